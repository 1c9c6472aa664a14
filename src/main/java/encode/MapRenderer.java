package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the world under and over the screens: the tile map of World with its objects, seen
 * through the Camera that follows the player; with no map loaded, a plain backdrop. It also walks
 * the player by keys and by a tap on the map.
 */
public final class MapRenderer {
	private int frame;
	/** 0: the camera jumps to the player on the next frame; 1: it follows smoothly. */
	public int viewState;
	/** An arrow key walked the player in the last frame. */
	private boolean keyWalking;

	/**
	 * Loads map n (region n - 1) shipped with the game and shows it with its own tiles and only the
	 * player on it, none of the last map's things (a home's tile image and furniture, a farm's
	 * plots); the region's other players are added after.
	 */
	public void loadMap(int n) {
		World.loadMap(n);
		World.tileImage = null;
		World.sprites.removeAllElements();
		World.decorations.removeAllElements();
		World.objects.removeAllElements();
		World.overlays.removeAllElements();
		World.focused = null;
		World.addActor(GameMidlet.player);
		reload();
	}

	/** Shows the map now in World: loads its images, sorts its objects and places the camera. */
	public void reload() {
		loadImages();
		World.sortByDepth(World.objects);
		Camera.getInstance().updateBounds(World.mapId + 1);
		Camera.getInstance().snapToTarget();
	}

	/** The shadow, marker and cursor images, loaded once; actors are drawn with them on any screen. */
	public void loadImages() {
		if (World.shadowImage == null) {
			ResourcePack.open(Strings.cityPack);
			World.shadowImage = ResourcePack.loadImage("sh");
			World.markerImage = ResourcePack.loadImage("mk");
			CityScene.cursorImage = ResourcePack.loadImage("cur");
			// The two price choices of the gift menu (ChoiceItem).
			CityScene.mapView = SpriteSheet.load("mv", 16 * Scale.factor, 16 * Scale.factor);
			ResourcePack.release();
		}
	}

	private static boolean hasMap() {
		return World.columns > 0 && GameMidlet.player != null;
	}

	public void update() {
		frame++;
		if (!hasMap()) {
			return;
		}
		Actor player = GameMidlet.player;
		int fromX = player.posX;
		int fromY = player.posY;
		boolean tapWalk = player.command == -5;
		World.update();
		if (tapWalk && World.isWall(player.posX, player.posY)) {
			// A walk to a tapped point stops at the first wall on its way.
			player.setPosition(fromX, fromY);
			World.clearActiveActor();
			CityScene.moveHeroTo(fromX, fromY, player.mode);
		} else if (tapWalk && player.posX == player.targetX && player.posY == player.targetY) {
			// Arrived: the player has sent its place; the walk ends.
			World.clearActiveActor();
		}
		World.updateFocus();
		if (viewState == 0) {
			viewState = 1;
			Camera.getInstance().updateBounds(World.mapId + 1);
		} else if (!Camera.manualScroll) {
			Camera.getInstance().followPlayer();
		}
	}

	/** Arrow keys walk the player; a press on the map sends the player walking to that point. */
	public void handleInput() {
		Actor player = GameMidlet.player;
		if (!hasMap() || !World.objects.contains(player) || player.frozen) {
			return;
		}
		boolean arrows = Game.keyDown[2] || Game.keyDown[4] || Game.keyDown[6] || Game.keyDown[8];
		if (arrows && player.command == -5) {
			World.clearActiveActor();
		}
		player.handleInput();
		if (keyWalking && !arrows) {
			// The other players see where a walk by the keys ended.
			CityScene.moveHeroTo(player.posX, player.posY, player.mode);
		}
		keyWalking = arrows;
		// The walk starts with the press, at the point the screen left (the farm's is beside a plot).
		if (Game.pointerPressed && Game.pointerY < Game.screenHeight && player.moveState != -1) {
			Camera camera = Camera.getInstance();
			int x = (Game.pointerX + camera.scrollX) / Scale.factor;
			int y = (Game.pointerY + camera.scrollY) / Scale.factor;
			if (x >= 0 && y >= 0 && x < World.columns * World.tileSize && y < World.rows * World.tileSize) {
				Game.pointerPressed = false;
				player.command = -5;
				player.setTarget(x, y);
			}
		}
	}

	public void paintBackground(Graphics g) {
		if (!hasMap()) {
			g.setColor(ScrollList.colors[1]);
			g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			return;
		}
		g.setColor(World.backgroundColor);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		Camera camera = Camera.getInstance();
		int size = World.tileSize * Scale.factor;
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		g.translate(-camera.scrollX, -camera.scrollY);
		int firstCol = Math.max(0, camera.scrollX / size);
		int firstRow = Math.max(0, camera.scrollY / size);
		int lastCol = Math.min(World.columns - 1, (camera.scrollX + Game.screenWidth) / size);
		int lastRow = Math.min(World.rows - 1, (camera.scrollY + Game.screenHeight) / size);
		Image sheet = World.tileImage;
		int perRow = sheet == null ? 0 : sheet.getWidth() / size;
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				int i = row * World.columns + col;
				int tile = World.tiles[i];
				if (perRow > 0 && tile >= 0 && tile / perRow < sheet.getHeight() / size) {
					g.drawRegion(sheet, tile % perRow * size, tile / perRow * size, size, size, 0, col * size, row * size, 0);
				} else {
					paintPlaceholder(g, tile, i < World.cells.length ? World.cells[i] : 0, col * size, row * size, size);
				}
			}
		}
		World.paint(g);
		Game.resetClip(g);
	}

	/** A tile without art: floor, wall, water, or a seat or step the player can sit on or climb. */
	private static void paintPlaceholder(Graphics g, int tile, int kind, int x, int y, int size) {
		if (kind == World.WALL) {
			g.setColor(0x6A5A48);
		} else if (tile == 79 || tile == 81 || tile == 54 || tile == 90 || tile == 92 || tile == 67) {
			g.setColor(0xA87838);
		} else if (kind == World.FREE) {
			g.setColor((x + y) / size % 2 == 0 ? 0x7CB060 : 0x74A858);
		} else if (kind == 100 || kind == 16 || kind == 13) {
			// Water, where a line is cast (FishingScreen.selectCell).
			g.setColor(0x3C78C8);
		} else {
			g.setColor(0x9A9A9A);
		}
		g.fillRect(x, y, size, size);
		if (kind == World.WALL) {
			g.setColor(0x4A3C30);
			g.drawRect(x, y, size - 1, size - 1);
		}
	}

	/**
	 * The map of a board room as paintBackground draws it (whatever the graphics' translation),
	 * leaving the graphics translated by the camera: the players and the heads-up display are
	 * drawn over it in map coordinates.
	 */
	public void paintBase(Graphics g) {
		Game.resetClip(g);
		paintBackground(g);
		g.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
	}

	/** The band at the top of the backdrop drifts one pixel every fourth frame. */
	public void paintForeground(Graphics g) {
		if (hasMap()) {
			Camera camera = Camera.getInstance();
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			g.translate(-camera.scrollX, -camera.scrollY);
			World.paintTop(g);
			Game.resetClip(g);
			return;
		}
		g.setColor(ScrollList.colors[0]);
		for (int x = -(frame / 4 % 16); x < Game.screenWidth; x += 16) {
			g.fillRect(x, 0, 8, 4);
		}
	}
}
