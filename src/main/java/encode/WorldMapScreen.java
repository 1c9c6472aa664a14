/*
 * Shows a tile map of cities, one of them selected, and scrolls the view to follow the selection.
 * loadMap supplies tiles, the City list and the confirm button, and then computeBounds sets the
 * centring offsets and scroll limits. Each update runs updateScroll, which eases the scroll toward
 * a target using fling decay and a spring step. It then handles pointer presses, drags, releases
 * and the direction keys that change the selection. paintBoard draws in map pixels by translating
 * by the offset and the negative scroll.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;

/**
 * Scrollable world map with selectable cities. Scroll and particle state are static, so every
 * instance shares them; use getInstance for the single one.
 */
public final class WorldMapScreen extends BaseScreen {
	private SpriteSheet tileSet;
	public SpriteSheet upArrow;
	private byte[] tileMap;
	public Vector pieces;
	private byte cols;
	private byte rows;
	private byte tileSize;
	/**
	 * offsetX and offsetY centre a map smaller than the screen; they are 0 when the map is larger.
	 */
	private int offsetX, offsetY;
	private static Image dotImage, selectImage;
	public int selected;
	/**
	 * scrollX/Y is the current view origin in map pixels and targetScroll is the goal; spring
	 * carries the sub-pixel remainder, and maxScroll bounds both.
	 */
	private static int targetScrollX, targetScrollY, scrollX, scrollY, springX, springY, pullX, pullY, maxScrollX, maxScrollY;
	public Action pendingAction;
	private boolean dragging;
	public static boolean advancedMode = false;

	public static Image[] particleImages = new Image[2];
	private static Vector particles = new Vector();
	private static SpriteSheet selectedSprite;
	private MenuItem confirmButton;

	private int flingY, flingX, dragStartX, dragStartY, touchStartY, touchStartX;
	private long touchStartTime, frameTime;
	
	public static WorldMapScreen instance;
	
	/**
	 * Lazily creates the shared instance; the first call pays for the constructor's image loads.
	 */
	public static WorldMapScreen getInstance() {
		if (instance == null) {
			instance = new WorldMapScreen();
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * The history records the current screen only if it already has entries. centerOnSelected
	 * reads the selected piece, so loadMap must have run first.
	 */
	@Override
	public final void onEnter() {
		super.onEnter();
		if (!Startup.done) {
			Game.initialize();
		}
		if (ScreenHistory.getInstance().depth() > 0) {
			ScreenHistory.getInstance().push(Game.currentScreen);
		}
		if (Game.mapRenderer.viewState == 0) {
			Game.mapRenderer.viewState = 1;
		}
		this.centerOnSelected();
	}

	public WorldMapScreen() {
		this.tileSize = 16;
		// Packs are opened and released one at a time, because ResourcePack keeps a single open
		// instance.
		ResourcePack.open(Strings.uiPack);

		this.upArrow = SpriteSheet.load("up", 13 * Scale.factor, 11 * Scale.factor);

		ResourcePack.release();
		ResourcePack.open(Strings.mapPack);
		WorldMapScreen.dotImage = ResourcePack.loadImage("sIc");
		WorldMapScreen.selectImage = ResourcePack.loadImage("b_p");
		// The two kinds of clouds that drift over the map.
		WorldMapScreen.particleImages[0] = ResourcePack.loadImage("c1");
		WorldMapScreen.particleImages[1] = ResourcePack.loadImage("c2");
		ResourcePack.release();

		this.leftMenu = new MenuItem(Strings.menu, 0);
	}

	/**
	 * Key id 0 builds the board menu, whose entry ids 7 and 2 to 6 match the cases of
	 * onMenuSelect; id 1 enters the city scene and clears the advanced-mode sprite; other ids go
	 * to onMenuSelect.
	 */
	public final void onKeyPressed(final int id) {
		switch (id) {
			case 0: {
				final Vector vector = new Vector();
				if (GameMidlet.edition == 0) {
					vector.addElement(CityScene.getInstance().timerButton);
				}
				vector.addElement(new MenuItem(Strings.boardEntryInfo, 7));
				vector.addElement(new MenuItem(Strings.boardEntryInput, 2));
				vector.addElement(new MenuItem(Strings.boardEntryList, 3));
				vector.addElement(new MenuItem(Strings.boardEntryPhone, 4));
				vector.addElement(new MenuItem(Strings.boardEntryMessage, 5));
				vector.addElement(new MenuItem(Strings.boardEntryLeave, 6));
				Game.list.showList(vector, 0);
				return;
			}
			case 1:
				CityScene.getInstance().onEnter();
				WorldMapScreen.selectedSprite = null;
				break;
			default:
				onMenuSelect(id);
		}
	}

	public final void onMenuSelect(final int id) {
		switch (id) {
			case 7:
				InfoScreen.getInstance().open();
				return;
			case 2:
				InputDialog.getInstance().open((byte) 6, "");
				return;
			case 3:
				CityScene.getInstance().openList();
				return;
			case 4: {
				// Phone number entry form
				final Form form = new Form(Strings.phoneFormTitle);
				// MIDP constants: TextField constraint 3 is PHONENUMBER, and Command types 4 and 2
				// are OK and BACK.
				final TextField field = new TextField(Strings.phoneFieldLabel, "", 50, 3);
				form.append(field);
				form.append(Strings.phoneFormNote);
				final Command command = new Command(Strings.ok, 4, 1);
				form.addCommand(command);
				form.addCommand(new Command(Strings.back, 2, 1));
				form.setCommandListener(new TextEntryListener(this, command, field));
				Display.getDisplay(GameMidlet.instance).setCurrent(form);
				return;
			}
			case 5:
				InputDialog.getInstance().open((byte) 3, null);
				return;
			case 6:
				CityScene.getInstance().leaveBoard();
				break;
			default:
				// The city's commands while the map is up, e.g. 0x34 after a refused region.
				CityScene.getInstance().handleCommand(id);
				break;
		}
	}

	/**
	 * Must run before update or paint, which read pieces and tileMap. It resets the selection to
	 * city 0, the scroll to 0 and the seven clouds, so pieces must not be empty.
	 */
	public final void loadMap(final SpriteSheet tileSet, final byte[] tileMap, final Vector pieces, final byte cols, final int tileSize, final MenuItem confirmButton) {
		Icons.load((short) 839);
		Game.hideLoading();

		this.tileSize = (byte) tileSize;
		this.tileSet = tileSet;
		this.tileMap = tileMap;
		this.pieces = pieces;
		this.cols = cols;
		this.confirmButton = confirmButton;

		if (GameMidlet.edition == 0) {
			this.rightMenu = confirmButton;
		}

		// rows is tiles / cols, so 120 tiles in 12 columns gives 10 rows; as bytes, rows and cols
		// stay at 127 or below.
		this.rows = (byte) (tileMap.length / this.cols);
		this.centerMenu = null;
		this.computeBounds();

		this.pendingAction = null;
		WorldMapScreen.particles.removeAllElements();
		for (int i = 0; i < 7; ++i) {
			// Cloud i starts at x = i × mapWidth / 10 + 50, so a 400-pixel map puts cloud 3 at
			// 170; z indexes particleImages and sets the drift speed.
			WorldMapScreen.particles.addElement(new Point(i * (int) (this.cols * this.tileSize) / 10 + 50, MathUtil.random(10) * (int) (this.rows * this.tileSize / 10) + 20, MathUtil.random(2)));
		}

		this.selected = 0;
		WorldMapScreen.targetScrollX = 0;
		WorldMapScreen.scrollX = 0;
		WorldMapScreen.scrollY = 0;
		WorldMapScreen.targetScrollY = 0;

		this.centerOnSelected();

		if (WorldMapScreen.advancedMode) {
			ResourcePack.open(Strings.mapPack);
			WorldMapScreen.selectedSprite = new SpriteSheet(ResourcePack.loadImage("k"), 40 * Scale.factor, 40 * Scale.factor);
			ResourcePack.release();
		}
	}

	/**
	 * For a 320-pixel-wide map on a 240-pixel screen, offsetX (240 − 320) / 2 = −40 clamps to 0
	 * and maxScrollX is 80; a narrower map gets a positive offset, and maxScrollX and scrollX are
	 * both 0.
	 */
	public final void computeBounds() {
		this.offsetX = (Game.screenWidth - this.cols * this.tileSize) / 2;
		this.offsetY = (Game.screenHeight - Game.barHeight - this.rows * this.tileSize) / 2;
		if (this.offsetX < 0) {
			this.offsetX = 0;
		}
		if (this.offsetY < 0) {
			this.offsetY = 0;
		}
		WorldMapScreen.maxScrollX = this.cols * this.tileSize - Game.screenWidth;
		WorldMapScreen.maxScrollY = this.rows * this.tileSize - Game.screenHeight;
		if (WorldMapScreen.maxScrollX < 0) {
			WorldMapScreen.maxScrollX = WorldMapScreen.scrollX = 0;
		}
		if (WorldMapScreen.maxScrollY < 0) {
			WorldMapScreen.maxScrollY = WorldMapScreen.scrollY = 0;
		}
	}

	public final void updateScroll() {
		if (this.flingY != 0) {
			if (WorldMapScreen.scrollY < 0 || WorldMapScreen.scrollY > WorldMapScreen.maxScrollY) {
				this.flingY -= this.flingY / 4;
				WorldMapScreen.scrollY += this.flingY / 20;
				if (this.flingY / 10 <= 1) {
					this.flingY = 0;
				}
			}
			// Each frame a fling moves the scroll by a tenth of itself and loses a tenth: fling
			// 200 moves 20 and drops to 180, and it stops below 10.
			WorldMapScreen.scrollY += this.flingY / 10;
			this.flingY -= this.flingY / 10;
			WorldMapScreen.targetScrollY = WorldMapScreen.scrollY;
			if (this.flingY / 10 == 0) {
				this.flingY = 0;
			}
		}
		// Leaving the range ends the fling and sets the target to that edge.
		if (WorldMapScreen.scrollY < 0) {
			WorldMapScreen.targetScrollY = 0;
			this.flingY = 0;
		} else if (WorldMapScreen.scrollY > WorldMapScreen.maxScrollY) {
			WorldMapScreen.targetScrollY = WorldMapScreen.maxScrollY;
			this.flingY = 0;
		}
		if (this.flingX != 0) {
			if (WorldMapScreen.scrollX < 0 || WorldMapScreen.scrollX > WorldMapScreen.maxScrollX) {
				this.flingX -= this.flingX / 4;
				WorldMapScreen.scrollX += this.flingX / 20;
				if (this.flingX / 10 <= 1) {
					this.flingX = 0;
				}
			}
			WorldMapScreen.scrollX += this.flingX / 10;
			this.flingX -= this.flingX / 10;
			WorldMapScreen.targetScrollX = WorldMapScreen.scrollX;
			if (this.flingX / 10 == 0) {
				this.flingX = 0;
			}
		}
		if (WorldMapScreen.scrollX < 0) {
			WorldMapScreen.targetScrollX = 0;
			this.flingX = 0;
		} else if (WorldMapScreen.scrollX > WorldMapScreen.maxScrollX) {
			WorldMapScreen.targetScrollX = WorldMapScreen.maxScrollX;
			this.flingX = 0;
		}
		if (WorldMapScreen.targetScrollY != WorldMapScreen.scrollY) {
			// The spring moves a quarter of the gap per frame and keeps the low 4 bits: gap 100
			// gives pull 400 and a step of 25; gap 75 gives 300, a step of 18 and a carry of 12.
			WorldMapScreen.pullY = WorldMapScreen.targetScrollY - WorldMapScreen.scrollY << 2;
			WorldMapScreen.springY += WorldMapScreen.pullY;
			WorldMapScreen.scrollY += WorldMapScreen.springY >> 4;
			WorldMapScreen.springY &= 0xF;
		}
		if (WorldMapScreen.targetScrollX != WorldMapScreen.scrollX) {
			WorldMapScreen.pullX = WorldMapScreen.targetScrollX - WorldMapScreen.scrollX << 2;
			WorldMapScreen.springX += WorldMapScreen.pullX;
			WorldMapScreen.scrollX += WorldMapScreen.springX >> 4;
			WorldMapScreen.springX &= 0xF;
		}
		// Final hard clamp: scroll and target both end inside 0..maxScroll every frame.
		if (WorldMapScreen.targetScrollY < 0 || WorldMapScreen.scrollY < 0) {
			WorldMapScreen.scrollY = 0;
			WorldMapScreen.targetScrollY = 0;
		}
		if (WorldMapScreen.targetScrollY > WorldMapScreen.maxScrollY || WorldMapScreen.scrollY > WorldMapScreen.maxScrollY) {
			final int maxScrollY;
			WorldMapScreen.scrollY = (maxScrollY = WorldMapScreen.maxScrollY);
			WorldMapScreen.targetScrollY = maxScrollY;
		}
		if (WorldMapScreen.targetScrollX < 0 || WorldMapScreen.scrollX < 0) {
			WorldMapScreen.scrollX = 0;
			WorldMapScreen.targetScrollX = 0;
		}
		if (WorldMapScreen.targetScrollX > WorldMapScreen.maxScrollX || WorldMapScreen.scrollX > WorldMapScreen.maxScrollX) {
			final int maxScrollX;
			WorldMapScreen.scrollX = (maxScrollX = WorldMapScreen.maxScrollX);
			WorldMapScreen.targetScrollX = maxScrollX;
		}
		// Clouds drift left z pixels per frame, plus 1 on every fifth frame; past 50 pixels left
		// of the map they respawn right of it with a new row and speed.
		for (int i = 0; i < WorldMapScreen.particles.size(); ++i) {
			final Point point = (Point) WorldMapScreen.particles.elementAt(i);
			point.x -= point.z + ((Game.frameCount % 5 == 1) ? 1 : 0);
			if (point.x < -this.offsetX - 50) {
				point.x = this.offsetX + MathUtil.random(4) * 50 + this.cols * this.tileSize;
				point.y = MathUtil.random(10) * (int) (this.rows * this.tileSize / 10) + 10;
				point.z = MathUtil.random(2);
			}
		}
	}

	/**
	 * Set when a key changes the selection in this update, so the view recentres at the end of it.
	 */
	boolean needsRefresh = false;

	@Override
	public final void update() {
		++this.frameTime;
		// The view eases to the selected city and the clouds drift every frame.
		this.updateScroll();
		super.update();
		this.needsRefresh = false;
		if (Game.pointerIn(0, 0, Game.screenWidth, Game.screenHeight)) {
			final int mouseX = Game.dragX();
			final int mouseY = Game.dragY();
			if (Game.pointerPressed) {
				Game.pointerPressed = false;
				for (int i = 0; i < this.pieces.size(); ++i) {
					final City piece = (City) this.pieces.elementAt(i);
					// The hit box is 48×56 scaled units, centred on the tile and ending at its
					// top, moved into screen space by offset and scroll; a hit returns at once,
					// skipping drag, release and keys.
					if (Game.pointerIn(this.offsetX + piece.column * this.tileSize + this.tileSize / 2 - 24 * Scale.factor - WorldMapScreen.scrollX, this.offsetY + piece.row * this.tileSize - 56 * Scale.factor - WorldMapScreen.scrollY, 48 * Scale.factor, 56 * Scale.factor)) {
						this.selected = i;
						return;
					}
				}
			}
			if (Game.pointerDragged) {
				// Samples the pointer every third frame, so release measures speed over a short
				// recent window.
				if (Game.frameCount % 3 == 0) {
					this.touchStartY = Game.pointerY;
					this.touchStartX = Game.pointerX;
					this.touchStartTime = this.frameTime;
				}
				this.flingY = 0;
				this.flingX = 0;
				// The first dragged frame stores the scroll as base; dragX/dragY are added to it
				// and the view follows directly, without the spring.
				if (!this.dragging) {
					this.dragging = true;
					this.dragStartX = WorldMapScreen.scrollX;
					this.dragStartY = WorldMapScreen.scrollY;
				}
				WorldMapScreen.targetScrollY = this.dragStartY + mouseY;
				WorldMapScreen.targetScrollX = this.dragStartX + mouseX;
				WorldMapScreen.clampScroll();
				WorldMapScreen.scrollY = WorldMapScreen.targetScrollY;
				WorldMapScreen.scrollX = WorldMapScreen.targetScrollX;
			}
			if (Game.pointerReleased) {
				// A release within 10 frames of the last sample flings at pixels / frames × 10: 60
				// pixels over 3 frames gives 200, which moves the view 20 pixels next frame. Only
				// an axis whose target is inside its range flings.
				final int elapsed = (int) (this.frameTime - this.touchStartTime);
				final int deltaY = this.touchStartY - Game.pointerY;
				if (elapsed < 10) {
					if (WorldMapScreen.targetScrollY >= 0 && WorldMapScreen.targetScrollY < WorldMapScreen.maxScrollY) {
						this.flingY = deltaY / elapsed * 10;
					}
					final int deltaX = this.touchStartX - Game.pointerX;
					if (WorldMapScreen.targetScrollX >= 0 && WorldMapScreen.targetScrollX < WorldMapScreen.maxScrollX) {
						this.flingX = deltaX / elapsed * 10;
					}
				}
				this.touchStartTime = -1L;
				this.dragging = false;
				// A release under 10 pixels counts as a tap: on the selected city it activates the
				// confirm button, and elsewhere it aims the view so the tapped point moves to the
				// anchor.
				if (MathUtil.abs(mouseX) < 10 && MathUtil.abs(mouseY) < 10) {
					final City piece = (City) this.pieces.elementAt(this.selected);
					if (Game.pointerIn(this.offsetX + piece.column * this.tileSize + this.tileSize / 2 - 24 * Scale.factor - WorldMapScreen.scrollX, this.offsetY + piece.row * this.tileSize - 56 * Scale.factor - WorldMapScreen.scrollY, 48 * Scale.factor, 56 * Scale.factor)) {
						this.confirmButton.activate();
						return;
					}
					WorldMapScreen.targetScrollX = Game.pointerX + WorldMapScreen.scrollX - Game.anchorX;
					WorldMapScreen.targetScrollY = Game.pointerY + WorldMapScreen.scrollY - Game.anchorY;
					WorldMapScreen.clampScroll();
				}
			}
		}
		// While pendingAction is set it runs every frame and the direction keys are ignored.
		if (this.pendingAction == null) {
			// Keys 2 and 4 step back and keys 8 and 6 step forward, wrapping at both ends; with 5
			// cities, stepping back from 0 gives 4.
			if (Game.isKeyPressed(2) || Game.isKeyPressed(4)) {
				--this.selected;
				if (this.selected < 0) {
					this.selected = this.pieces.size() - 1;
				}
				this.needsRefresh = true;
			} else if (Game.isKeyPressed(8) || Game.isKeyPressed(6)) {
				++this.selected;
				if (this.selected >= this.pieces.size()) {
					this.selected = 0;
				}
				this.needsRefresh = true;
			}
		} else {
			this.pendingAction.perform();
		}
		if (this.needsRefresh) {
			this.centerOnSelected();
		}
	}

	private void centerOnSelected() {
		final City piece = (City) this.pieces.elementAt(this.selected);
		// Column 10 with 16-pixel tiles on a 240-wide screen gives targetScrollX 160 − 120 = 40;
		// updateScroll then eases toward it.
		WorldMapScreen.targetScrollX = piece.column * this.tileSize - Game.screenWidth / 2;
		WorldMapScreen.targetScrollY = piece.row * this.tileSize - Game.screenHeight / 2;
		WorldMapScreen.clampScroll();
	}

	/**
	 * Clamps only the targets; updateScroll limits the current scroll.
	 */
	private static void clampScroll() {
		if (WorldMapScreen.targetScrollY < 0) {
			WorldMapScreen.targetScrollY = 0;
		}
		if (WorldMapScreen.targetScrollY > WorldMapScreen.maxScrollY) {
			WorldMapScreen.targetScrollY = WorldMapScreen.maxScrollY;
		}
		if (WorldMapScreen.targetScrollX < 0) {
			WorldMapScreen.targetScrollX = 0;
		}
		if (WorldMapScreen.targetScrollX > WorldMapScreen.maxScrollX) {
			WorldMapScreen.targetScrollX = WorldMapScreen.maxScrollX;
		}
	}

	@Override
	public final void paint(final Graphics graphics) {
		this.paintBoard(graphics);
		super.paint(graphics);
	}

	public final void paintBoard(final Graphics graphics) {
		Game.resetClip(graphics);
		graphics.setColor(0);
		graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		graphics.translate(this.offsetX, this.offsetY);
		graphics.translate(-WorldMapScreen.scrollX, -WorldMapScreen.scrollY);
		for (int i = 0; i < this.tileMap.length; ++i) {
			// Tiles are row-major, so tile i sits at column i % cols, row i / cols, in map pixels.
			this.tileSet.drawFrameAt(this.tileMap[i], i % this.cols * this.tileSize, i / this.cols * this.tileSize, 0, graphics);
		}
		for (int j = 0; j < this.pieces.size(); ++j) {
			final City piece = (City) this.pieces.elementAt(j);
			if (j == this.selected) {
				// Anchor 33 is HCENTER | BOTTOM, which places images centred above the point.
				graphics.drawImage(WorldMapScreen.selectImage, piece.column * this.tileSize + this.tileSize / 2, piece.row * this.tileSize, 33);
				if (WorldMapScreen.advancedMode) {
					WorldMapScreen.selectedSprite.drawFrame(j, piece.column * this.tileSize + this.tileSize / 2, piece.row * this.tileSize - 12 * Scale.factor, 0, 33, graphics);
				} else {
					Icons.drawIcon(graphics, piece.iconId, piece.column * this.tileSize + this.tileSize / 2, piece.row * this.tileSize - 12 * Scale.factor, 33);
				}
			} else {
				// bobFrame cycles 0 to 8 once per paint and lifts the dot by bobFrame / 3, which
				// is 0, 1 or 2 pixels.
				graphics.drawImage(WorldMapScreen.dotImage, piece.column * this.tileSize + this.tileSize / 2, piece.row * this.tileSize - piece.bobFrame / 3, 33);
				if (++piece.bobFrame >= 9) {
					piece.bobFrame = 0;
				}
			}
		}
		
		// Draw player bubbles, kept inside the visible area
		for (int j = 0; j < this.pieces.size(); ++j) {
			final City piece = (City) this.pieces.elementAt(j);
			int bubX = piece.column * this.tileSize;
			int bubY = piece.row * this.tileSize;
			// Margins are 50 below the view's top, 20 above its bottom, 20 from its left and 47
			// from its right.
			if (bubY < WorldMapScreen.scrollY + 50) {
				bubY = WorldMapScreen.scrollY + 50;
			}
			if (bubY > WorldMapScreen.scrollY + Game.screenHeight - 20) {
				bubY = WorldMapScreen.scrollY + Game.screenHeight - 20;
			}
			if (bubX < WorldMapScreen.scrollX + 20) {
				bubX = WorldMapScreen.scrollX + 20;
			}
			if (bubX > WorldMapScreen.scrollX + Game.screenWidth - 47) {
				bubX = WorldMapScreen.scrollX + Game.screenWidth - 47;
			}
			// The selected city's name sits 70 scaled units above the clamped point and other
			// names 35, and each name follows its city's bob.
			Game.boldFont.drawString(graphics, piece.name, bubX + 10, bubY - ((j == this.selected) ? 70 * Scale.factor : 35 * Scale.factor) - piece.bobFrame / 3, 2);
		}

		// Draw floating particles
		for (int n = WorldMapScreen.particles.size(), k = 0; k < n; ++k) {
			Point p;
			// Only clouds within 30 pixels across or 20 pixels down of the view are drawn, centred
			// by anchor 3 (HCENTER | VCENTER).
			if ((p = (Point) WorldMapScreen.particles.elementAt(k)).x > WorldMapScreen.scrollX - 30 && p.x < WorldMapScreen.scrollX + 30 + Game.screenWidth && p.y > WorldMapScreen.scrollY - 20 && p.y < WorldMapScreen.scrollY + 20 + Game.screenHeight) {
				graphics.drawImage(WorldMapScreen.particleImages[p.z], p.x, p.y, 3);
			}
		}
	}
}
