package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tile selection screen.
 * The local player arranges the rack, marks tiles and plays or passes.
 */
public final class TileRackScreen extends BoardScreen {

	/** Singleton instance. */
	private static TileRackScreen instance5;
	/** Rack cursor: index of the card under it. */
	private int menuEmpty;
	/** Id of the player on turn. */
	private int menuOwner;

	/** Last played tiles, their ids and combination type. */
	private Vector pendingItems;
	private byte[] pendingBytes;
	private byte pendingIndex;

	/** Tiles shown in the middle of the table. */
	private Vector hintItems;

	/** Marked tiles of the local player and their combination type. */
	private byte[] selectedBytes;
	private byte selectedIndex;

	/** Tiles in the local player's rack. */
	private Vector items;

	private MenuItem okButton;
	private MenuItem cancelButton;

	/**
	 * False once the last played tiles have arrived and still
	 * have to be drawn into the background buffer.
	 */
	private boolean needsRedraw = false;

	/**
	 * Width and height of a single tile.
	 */
	private static int itemWidth, itemHeight;

	/**
	 * Index of the grabbed tile, or -1.
	 */
	private int dragIndex = -1;

	private int rackStartX;  // X position of first tile in rack
	private int rackBaseY;   // Resting Y position of tiles
	private boolean wasDragging = false;
	private boolean dragging = false;

	private int dragOffset = 0;

	/**
	 * True while the play must include the tile of type 0.
	 */
	private boolean confirmPending = false;

	/**
	 * When set, a player holding the tile of type 0
	 * must include it in the play.
	 */
	public boolean interactive = true;

	/**
	 * Returns the singleton instance.
	 */
	public static TileRackScreen refreshBoard() {
		// Created on first call and reused afterwards; nothing resets it to null.
		if (instance5 == null) {
			return instance5 = new TileRackScreen();
		}
		return instance5;
	}

	static {
		MathUtil.random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Clears all state flags.
	 */
	public final void resetFlags() {
		pendingItems = new Vector();
		pendingIndex = -1;
		pendingBytes = new byte[0];
		menuEmpty = -1;
		selectedBytes = new byte[0];
		selectedIndex = -1;
		menuOwner = -1;
		hintItems = new Vector();
		// Fields are cleared before the base reset runs.
		super.resetFlags();
	}

	/**
	 * Sorts tiles by type.
	 */
	private static void sortByValue(Vector a) {
		// Exchange sort by tile type, ascending. Tiles with equal types are never swapped.
		// Quadratic, which suits rack-sized vectors.
		int n = a.size();
		for (int i = 0; i < n - 1; i++) {
			for (int j = i + 1; j < n; j++) {
				Tile left = (Tile) a.elementAt(i);
				Tile right = (Tile) a.elementAt(j);
				if (left.type > right.type) {
					Object tmp = a.elementAt(i);
					a.setElementAt(a.elementAt(j), i);
					a.setElementAt(tmp, j);
				}
			}
		}
	}

	/**
	 * Handles menu button commands.
	 */
	public final void handleCommand(int idx) {
		switch (idx) {
		case 20:
			// Cancel: release the grabbed tile.
			dragIndex = -1;
			break;
		case 21:
			// Pass: ask for confirmation.
			Game.confirm(Strings.confirmPass, 70);
			break;
		case 70:
			// Pass confirmed: end the turn and send the pass.
			menuOwner = -1;
			confirmPending = false;
			// Clearing the owner first means update no longer treats the local player as being on
			// turn.
			NetworkSender.getInstance().sendRequest();
			break;
		default:
			break;
		}
		super.handleCommand(idx);
	}

	/**
	 * Creates the screen with its buttons
	 * and computes layout dimensions.
	 */
	public TileRackScreen() {
		cancelButton = new MenuItem(Strings.cancelLabel, 20);
		okButton = new MenuItem(Strings.passLabel, 21);

		computeMetrics();
	}

	/**
	 * Updates screen-dependent layout values:
	 * rack position and tile size.
	 */
	private void computeMetrics() {
		rackBaseY = Game.screenHeight - Game.barHeight;
		// Smaller tiles on narrow screens.
		if (Game.screenWidth < 150) {
			itemWidth = 26;
			itemHeight = 32;
		} else {
			itemWidth = 54;
			itemHeight = 72;
		}
		// A scale factor of 2 overrides both width-based sizes.
		if (Scale.factor == 2) {
			itemWidth = 144;
			itemHeight = 194;
		}
	}

	/**
	 * Recalculates the layout after a screen change
	 * and discards the last played tiles.
	 */
	public final void layoutSlots() {
		super.layoutSlots();
		computeMetrics();
		if (BoardScreen.paused) {
			layoutItems(false);
		}
		// With no last played tiles, update and paint skip them and onHide skips the beats check.
		pendingItems = null;
	}

	/**
	 * Resets all state and recalculates screen geometry.
	 */
	public final void refreshLayout() {
		resetFlags();
		super.refreshLayout();
	}

	/**
	 * Toggles the mark on the tile under the cursor,
	 * recomputes the marked tiles and their combination
	 * and shows the combination name.
	 */
	private void toggleCurrent() {
		Tile tile = (Tile) items.elementAt(menuEmpty);
		tile.selected = !tile.selected;
		// The combination is recomputed from every marked tile, not just the toggled one.
		selectedBytes = showKickMenu();
		selectedIndex = HandRules.comboType(selectedBytes);
		if (selectedIndex != -1) {
			BoardScreen.showPopup(Strings.comboNames[selectedIndex],
				10, -1);
		}
		layoutItems(false);
	}

	/**
	 * Checks the marked tiles and sends them as the play.
	 */
	protected final void onHide() {
		super.onHide();
		boolean ok;
		// Returning early keeps the turn and the marks, so the player can correct the play.
		if (confirmPending) {
			// The play must include the tile of type 0.
			ok = false;
			for (int i = 0;
					i < selectedBytes.length; i++) {
				if (selectedBytes[i] == 0) {
					ok = true;
				}
			}
			if (!ok) {
				BoardScreen.showChat(
					GameMidlet.player.id,
					Strings.mustIncludeFirst);
				return;
			}
			confirmPending = false;
		}
		// When nothing has been played yet, any marked set is sent without comparison.
		if (pendingItems != null
				&& pendingItems.size() != 0) {
			// The play has to beat the last played tiles.
			if (!HandRules.beats(
					selectedBytes, selectedIndex,
					pendingBytes, pendingIndex)) {
				BoardScreen.showChat(
					GameMidlet.player.id,
					Strings.invalidPlay);
				return;
			}
		}
		NetworkSender.getInstance().sendBytes(selectedBytes);
		menuOwner = -1;
		rightMenu = null;
	}

	/**
	 * Sets the mark on the tile under the cursor.
	 */
	private void setSelected(boolean want) {
		Tile tile = (Tile)
			items.elementAt(menuEmpty);
		tile.selected = want;
		selectedBytes = showKickMenu();
		selectedIndex = HandRules.comboType(selectedBytes);
		layoutItems(false);
	}

	/**
	 * Moves the cursor, or the grabbed tile, by one slot.
	 */
	private void assignSeat(int dir) {
		if (dragIndex == -1) {
			// Move cursor left or right.
			menuEmpty += dir;
			if (menuEmpty >= items.size()) {
				menuEmpty = 0;
			}
			if (menuEmpty < 0) {
				menuEmpty = items.size() - 1;
			}
			return;
		}
		// Swap grabbed tile with neighbor.
		if (dragIndex + dir >= 0
				&& dragIndex + dir < items.size()) {
			Tile tmp =
				(Tile) items.elementAt(
					dragIndex + dir);
			items.setElementAt(
				items.elementAt(dragIndex),
				dragIndex + dir);
			items.setElementAt(tmp, dragIndex);
			dragIndex += dir;
			menuEmpty = dragIndex;
		}
		layoutItems(true);
	}

	/**
	 * Handles touch dragging, cursor movement and keyboard
	 * input for the rack each frame.
	 */
	public final void handleInput() {
		super.handleInput();
		int n, k, l, ns;
		if (!BoardScreen.paused) {
			return;
		}
		n = items.size();
		if (items == null || n <= 0) {
			// Skip drag handling.
		} else {
			// Touch/drag handling.
			if (Game.pointerPressed) {
				// The hit box spans from the left edge of the first tile to the right edge of the
				// last. It starts 30 px above the tile tops and is itemHeight + 15 tall.
				if (Game.pointerIn(
						rackStartX
						- itemWidth / 2,
					rackBaseY - itemHeight / 2 - 30,
						mapWidth * (n - 1)
						+ itemWidth,
						itemHeight + 15)) {
					dragging = true;
					Game.pointerPressed = false;
					// Slot under the press. With rackStartX 48, itemWidth 54 and mapWidth 12, the
					// left edge is 21, so pressX 60 gives (60 - 21) / 12 = 3.
					dragOffset = (
						(
						Game.anchorX
						- (rackStartX - itemWidth / 2))
						/ mapWidth);
					// The last tile shows whole, so its right part is past the slots of the others.
					if (dragOffset >= n) {
						dragOffset = n - 1;
					}
					wasDragging = true;
					menuEmpty = dragOffset;
				}
			}
			if (dragging) {
				k = Game.dragX();
				l = Game.dragY();
				if (Game.pointerDragged) {
					// A vertical drag beyond 10 px marks or unmarks the tile. Only a horizontal
					// move beyond 10 px with neither moves the cursor or the grabbed tile.
					if (l > 10) {
						setSelected(true);
					} else if (l < -10) {
						setSelected(false);
					} else if (MathUtil.abs(k) > 10) {
						// The first horizontal move of a press grabs the tile that was pressed.
						if (wasDragging) {
							dragIndex = menuEmpty;
						}
						wasDragging = false;
						ns = (Game.pointerX
							- (rackStartX - itemWidth / 2))
							/ mapWidth;
						if (menuEmpty != ns) {
							// The grabbed tile moves one slot per frame toward the finger. The
							// return skips clamping and keys for this frame.
							if (dragIndex != -1) {
								if (ns < dragIndex) {
									assignSeat(-1);
								} else if (ns > dragIndex) {
									assignSeat(1);
								}
								menuEmpty = dragIndex;
								wasDragging = true;
								return;
							} else {
								wasDragging = false;
							}
						}
						menuEmpty = ns;
						if (menuEmpty < 0) {
							menuEmpty = 0;
						}
						if (menuEmpty >= items.size()) {
							menuEmpty = items.size() - 1;
						}
						layoutItems(true);
					}
				}
				if (Game.pointerReleased) {
					dragging = false;
					dragIndex = -1;
					// A release within 10 px on both axes counts as a tap and toggles the mark.
					if (MathUtil.abs(k) <= 10
						&& MathUtil.abs(l) <= 10) {
						setSelected(
							!((Tile)
								items.elementAt(
									menuEmpty)).selected);
					}
				}
			}
		}
		// Keyboard navigation: left/right (4/6).
		if (Game.isKeyPressed(6)) {
			assignSeat(1);
		} else if (Game.isKeyPressed(4)) {
			assignSeat(-1);
		}
		// Key 2: release a grabbed tile or toggle the mark.
		if (Game.isKeyPressed(2)) {
			// Returning here keeps key 8 from acting in the same frame.
			if (dragIndex != -1) {
				dragIndex = -1;
				layoutItems(true);
				return;
			}
			toggleCurrent();
			layoutItems(true);
		}
		// Key 8: unmark a marked tile, otherwise grab it.
		if (Game.isKeyPressed(8)) {
			Tile tile =
				(Tile) items.elementAt(
					menuEmpty);
			if (tile.selected) {
				toggleCurrent();
				layoutItems(true);
				return;
			}
			dragIndex = menuEmpty;
			layoutItems(true);
		}
	}

	/**
	 * Steps tile animations, expires the turn timer and
	 * updates the soft keys each frame.
	 */
	public final void update() {
		super.update();

		boolean hideMenu;

		// Step rack tile animations; reveal tiles that arrived.
		if (BoardScreen.paused) {
			if (items != null && items.size() > 0) {
		// Steps run from the last tile backwards. While a tile's step returns 1, the tiles before
		// it are not stepped, so they move in one after another.
		for (int i = items.size() - 1;
			i >= 0; i--) {
			Tile tile =
				(Tile)
				items.elementAt(i);
			int ax = tile.step();
			if (ax != 1) {
				if (ax == -1) {
					// A step result of -1 reveals the tile.
					tile.hidden = false;
				}
			} else {
				break;
			}
		}
			} // items null check
		} // paused check

		// On timeout the local player passes.
		if (BoardScreen.deadline != 0L) {
			// paint reads this value for the timer text.
			BoardScreen.now = System.currentTimeMillis();
			if (BoardScreen.now
					> BoardScreen.deadline) {
				// Only the player on turn passes automatically. The deadline is cleared for
				// everyone, so the timeout fires once.
				if (menuOwner == GameMidlet.player.id) {
					NetworkSender.getInstance().sendRequest();
					menuOwner = -1;
				}
				BoardScreen.deadline = 0L;
			}
		}

		// Not selecting and no menu active.
		hideMenu = (!BoardScreen.paused
			&& !BoardScreen.inMenu);

		if (hideMenu) {
			clearSelection();
			// Between games the right key readies, or starts for the owner, as at the other tables.
			updateCountdownMenu();
			centerMenu = null;
			return;
		}

		// While a tile is grabbed only cancel is offered. The return also skips stepping the last
		// played tiles this frame.
		if (dragIndex != -1) {
			leftMenu = null;
			rightMenu = null;
			centerMenu = cancelButton;
			return;
		} else if (BoardScreen.locked) {
			leftMenu = null;
			centerMenu = BoardScreen.menuWait;
			rightMenu = null;
		} else if (menuOwner == GameMidlet.player.id) {
			rightMenu = okButton;
			if (showKickMenu().length > 0) {
				// The play key needs both marked tiles and a recognised combination.
				if (selectedIndex != -1) {
					centerMenu =
						BoardScreen.menuOwner;
				} else {
					centerMenu = null;
				}
			} else {
				centerMenu = null;
			}
		} else {
			rightMenu = null;
			centerMenu = null;
		}

		// Step the last played tiles until the last one arrives.
		TileRackScreen self = this;
		// Stepping stops when the last tile returns 0. paint then copies the settled tiles into
		// the buffer once and sets the flag again.
		if (self.pendingItems != null
				&& self.needsRedraw) {
			for (int i = 0;
					i < self.pendingItems.size();
					i++) {
				Tile tile =
					(Tile
						) self.pendingItems.elementAt(i);
				if (tile == null) {
					continue;
				}
				int ax = tile.step();
				if (i == self.pendingItems.size()
						- 1 && ax == 0) {
					self.needsRedraw = false;
				}
			}
			return;
		}
	}

	/**
	 * Computes the rack spacing and the target position
	 * of every rack tile.
	 */
	private void layoutItems(boolean preserveCursor) {
		int maxSpacing;

		if (items.size() > 0 && !preserveCursor) {
			maxSpacing = 12;
			if (Game.hasPointer) {
				maxSpacing = (Game.screenWidth
					- itemWidth / 2) / items.size();
				// On touch screens the spacing is capped at two thirds of a tile: itemWidth 54
				// gives 36.
				if (maxSpacing > ((itemWidth / 3) << 1)) {
					maxSpacing = ((itemWidth / 3) << 1);
				}
			}

			// Example: width 176 and 13 tiles gives 116 / 13 + 1 = 9. This is capped by maxSpacing
			// and raised to at least 9. Touch screens then use maxSpacing alone.
			mapWidth = (Game.screenWidth - 60)
				/ items.size() + 1;
			if (mapWidth > maxSpacing) {
				mapWidth = maxSpacing;
			}
			if (mapWidth < (12 / 4) * 3) {
				mapWidth = (12 / 4) * 3;
			}
			if (Game.hasPointer) {
				mapWidth = maxSpacing;
			}
			// Centers the span mapWidth * (n - 1) + itemWidth and stores the first tile's center.
			// Width 240, 13 tiles, mapWidth 12, itemWidth 54: (240 - 198) >> 1 = 21, plus 27 gives
			// 48.
			rackStartX = ( Game.screenWidth
				- ((mapWidth * items.size())
					+ (itemWidth - mapWidth)) >> 1)
					+ itemWidth / 2;
			if (rackStartX < itemWidth / 2) {
				rackStartX = itemWidth / 2;
			}
		}

		// Marked tiles are raised.
		int n = items.size();
		int slotX = rackStartX;
		for (int i = 0; i < n; i++) {
			Tile tile = (Tile)
				items.elementAt(i);
			int dragOff = 0;
			if (tile.selected) {
				// Marked tiles rise by 8 px per size level.
				dragOff = -8 * (Game.density + 1);
			}
			int slotY = rackBaseY + dragOff;
			// targetY receives the horizontal slot position and targetX the vertical one. All code
			// here reads them that way.
			tile.targetY = slotX;
			tile.targetX = slotY;
			// Speed is the full distance, so the move is meant to complete in one step unit.
			tile.speed =
				MathUtil.distance(
					tile.currentX, tile.currentY,
					tile.targetY, tile.targetX);
			// Shift the grabbed tile down.
			if (i == dragIndex
					&& !Game.hasPointer) {
				// Applied after the speed is computed, so this offset is not part of it.
				tile.targetX += 8
					* (Game.density + 1);
			}
			slotX += mapWidth;
			if (preserveCursor) {
				// With preserveCursor the spacing is kept and tiles snap to their targets without
				// animating.
				tile.currentX = tile.targetY;
				tile.currentY = tile.targetX;
			}
		}
	}

	/**
	 * Paints the screen, then the base scene.
	 */
	public final void paintScene(Graphics g) {
		paint(g);
		super.paintScene(g);
	}

	/**
	 * Paints player avatars and badges.
	 */
	public final void paintPlayers(Graphics g) {
		int scale = Scale.factor;
		if (BoardScreen.paused || BoardScreen.inMenu) {
			// During selection or a menu, positions are used unscaled.
			scale = 1;
		}
	for (int i = 0; i < BoardScreen.playerCount; i++) {
		Actor actor =
			(Actor)
			BoardScreen.players.elementAt(i);
		if (actor.id == -1) {
			continue;
		}
		// The local avatar is not drawn while the rack is shown.
		if (actor.id
				!= GameMidlet.player.id
				|| !BoardScreen.paused) {
			actor.paintAt(
				g,
				actor.posX * scale,
				actor.posY * scale, false);
		}
		actor.drawOverlays(g,
				actor.posX * scale,
				actor.posY * scale);
		// Scale 2 and posY 100 give (100 - 50) * 2 - 10 = 90.
		BoardScreen.paintBadge(
			g,
			actor.posX * scale,
			(actor.posY - 50)
				* scale - 10 * (scale - 1),
			3, actor);
	}
	}

	/**
	 * Paints played tiles, players, names, the turn timer,
	 * the rack and the tiles in the middle.
	 */
	public final void paint(Graphics g) {
		super.paint(g);

		TileRackScreen self;

		// Draw the last played tiles; once settled also into the buffer.
		if (BoardScreen.paused || BoardScreen.inMenu) {
			self = this;
			if (self.pendingItems != null
					&& self.pendingItems.size() != 0) {
				self.drawPending(g);
				if (!self.needsRedraw) {
					// Tiles drawn into the background buffer persist without being redrawn each
					// frame.
					self.drawPending(BaseScreen.cachedBackground.getGraphics());
					self.needsRedraw = true;
				}
			}
		}

		paintPlayers(g);

		// Player names and the turn timer.
		if (BoardScreen.paused || BoardScreen.inMenu) {
			self = this;
		// Always visits four seats, so players must hold at least four entries.
		for (int i = 0; i < 4; i++) {
			Actor actor =
				(Actor)
				BoardScreen.players.elementAt(i);
			if (actor.id == -1) {
				continue;
			}
				int worked = 0;
				int labelOffY = 0;
				// Seat 2 is the local player's own seat, whose name is lifted 100 px.
				if (BoardScreen.seatOrder[i] == 2) {
					worked = -(100);
				}
				if (BoardScreen.seatOrder[i] == 1) {
					// This offset is added to x: left seats move 10 px left, right seats 10 px
					// right.
					labelOffY = -(10);
				} else if (BoardScreen.seatOrder[i] == 3) {
					labelOffY = 10;
				}
				if (Game.screenWidth > 160) {
					Game.font.drawString(g,
							actor.coinsText,
						BoardScreen.spawns[
							BoardScreen.seatOrder[i]]
								.x + labelOffY,
						BoardScreen.spawns[
							BoardScreen.seatOrder[i]]
								.y + (5)
							+ worked,
						BoardScreen.spawns[
							BoardScreen.seatOrder[i]]
								.z);
					}
				// Only the player on turn shows the timer.
					if (actor.id
						!= self.menuOwner
						|| self.centerMenu
						== BoardScreen.menuWait) {
					continue;
				}
			String timerStr = "";
			if (BoardScreen.deadline != 0L) {
				// Remaining seconds. A deadline 12,500 ms ahead gives -12500 / 1000 = -12, shown
				// as "12".
				long rem = (BoardScreen.now
				- BoardScreen.deadline) / 1000L;
				timerStr = timerStr + (-rem);
			}
			int barX = BoardScreen.spawns[
				BoardScreen.seatOrder[i]].x;
			int barY = BoardScreen.spawns[
				BoardScreen.seatOrder[i]].y + 13 * Scale.factor;
			// The own seat's timer sits just above the rack.
			if (BoardScreen.seatOrder[i] == 2) {
						barY = self.rackBaseY
						- itemHeight / 2 - 20 * Scale.factor;
			}
			ScrollList.fillBox(barX
				- 10 * Scale.factor,
					barY, 20 * Scale.factor,
					Game.barHeight,
				16776365, g);
			g.setColor(332544);
			g.drawRect(barX - 10
					* Scale.factor, barY, 20 * Scale.factor,
					Game.barHeight);
		Game.textRenderer.drawString(g, timerStr,
					barX,
						barY + 1, 2);
			}
		}

		if (BoardScreen.paused) {
			drawItems(g);
		}

		// Tiles in the middle of the table.
		if (BoardScreen.paused || BoardScreen.inMenu) {
			drawHints(g);
		}

		BoardScreen.paintPlayerOverlays(g);

		Game.resetClip(g);
	}

	/**
	 * Paints the rack with the cursor arrow.
	 */
	private void drawItems(Graphics g) {
		if (!BoardScreen.paused) {
			return;
		}
		if (items == null || items.size() <= 0) {
			return;
		}
		int n = items.size();
		int cursorY = 0;
		int cursorX = 0;

		for (int i = 0; i < n; i++) {
			Tile tile = (Tile)
				items.elementAt(i);
			// Tiles still moving in are drawn as a blank tile.
			Tile placeholder = new Tile(
				(byte) -1, false);
			placeholder.currentX = tile.currentX;
			placeholder.currentY = tile.currentY;
			Tile shown;
			if (!tile.hidden) {
				shown = (Tile) items.elementAt(i);
			} else {
				shown = placeholder;
			}
			if (Game.screenWidth < 150) {
				shown.paintFlipped(g, false);
			} else if (i != n - 1 && i != dragIndex
					&& !tile.selected
					&& i != dragIndex - 1
					&& (shown == null
						|| !shown.selected)) {
				// paint is used only for narrow spacing and tiles at rest.
				if (mapWidth <= 14
						&& shown.currentX == shown.targetY
						&& shown.currentY == shown.targetX) {
					shown.paint(g);
				} else {
					shown.paintFront(g);
				}
			} else {
				shown.paintBack(g);
			}

			// Cursor at the current tile.
			if (i == menuEmpty) {
				// The cursor bobs 2 px in frames 5 to 9 of every 10.
				cursorY = shown.currentY
					- itemHeight / 2 - 2
					+ (((Game.frameCount % 10 > 4)
						? 2
						: 0));
				cursorX = shown.currentX
					- itemWidth / 2
					+ 5 * Scale.factor;
			}

			// Blinking arrows beside the grabbed tile.
			if (i == dragIndex
					&& (Game.frameCount % 10 > 6)
					&& Scale.factor == 1) {
				ScrollList.iconsB.drawFrameAt(
					0, tile.currentX - 40,
					tile.currentY - 30, 0, g);
				ScrollList.iconsB.drawFrameAt(
					0, tile.currentX - 10,
					tile.currentY - 30, 3, g);
			}
		}

		// Arrow above the tile under the cursor.
		BoardScreen2.getInstance().upArrow.drawFrame(
			0, cursorX, cursorY, 0, 33, g);
	}

	/**
	 * Paints the tiles in the middle of the table.
	 */
	private void drawHints(Graphics g) {
		if (hintItems == null
				|| hintItems.size() == 0) {
			return;
		}
		int n = hintItems.size();
		int slotW;
		slotW = (Game.screenWidth - 60)
			/ n + 1;
		if (slotW > 12) {
			slotW = 12;
		}
		int slotX = Game.centerX
			- (slotW * n >> 1) + 6;
		int slotMid = (Game.screenHeight
			+ Game.barHeight) / 2;
		for (int i = 0; i < n; i++) {
			Tile tile = (Tile)
				hintItems.elementAt(i);
			tile.currentX = slotX;
			tile.currentY = slotMid;
			slotX += slotW * Scale.factor;
			if (Game.screenWidth < 150) {
				tile.paintFlipped(g, false);
				continue;
			}
			// Only the last tile in the middle uses paintBack.
			if (i == n - 1) {
				tile.paintBack(g);
			} else {
				tile.paint(g);
			}
		}
	}

	/**
	 * Paints the last played tiles.
	 */
	private void drawPending(Graphics g) {
		int n = pendingItems.size();
		for (int i = 0; i < n; i++) {
			Tile tile = (Tile)
				pendingItems.elementAt(i);
			if (Game.screenWidth < 150) {
				tile.paintFlipped(g, false);
				continue;
			}
			if (i == n - 1) {
				tile.paintBack(g);
			} else {
				tile.paint(g);
			}
		}
	}

	/**
	 * Opens the selection screen with the player's rack tiles.
	 */
	public final void open(int seatId, byte deadline,
			Vector itemList) {
		Game.consumeKeys();
		computeMetrics();
		super.onSlotChange(seatId, deadline);
		BoardScreen.paused = true;
		boolean ok;
		confirmPending = false;
		// The type-0 rule applies only when the local player opens with that tile.
		if (interactive) {
			if (seatId == GameMidlet.player.id) {
				ok = false;
				for (int i = 0;
						i < itemList.size();
						i++) {
					Tile tile =
						(Tile)
						itemList.elementAt(i);
					if (tile.type == 0) {
						ok = true;
						break;
					}
				}
				if (ok) {
					confirmPending = true;
				}
			}
		}
		hintItems = null;
		pendingItems = new Vector();
		pendingIndex = -1;
		pendingBytes = new byte[0];
		BoardScreen.locked = false;
		items = itemList;
		// items is the caller's vector, so the sort reorders it in place.
		sortByValue(itemList);
		for (int i = 0; i < items.size(); i++) {
			Tile tile = (Tile)
				items.elementAt(i);
			// Tiles start in the table's middle and stay hidden until their animation reports
			// arrival.
			tile.currentX = Game.centerX;
			tile.currentY = (
				Game.screenHeight
				+ Game.barHeight) / 2;
			tile.hidden = true;
		}
	for (int i = 0; i < BoardScreen.playerCount; i++) {
		BoardScreen.players.elementAt(i);
	}
		BoardScreen.lobbyState = deadline;
		// The deadline is given in seconds: 30 becomes 30,000 ms.
		BoardScreen.deadline = System.currentTimeMillis()
				+ (deadline * 1000);
		if (seatId == GameMidlet.player.id) {
			rightMenu = okButton;
		}
		WalkingUnit unit = BoardScreen.findPlayer(seatId);
		BoardScreen.showPopup(
			unit.name + Strings.turnSuffix, 20, unit.id);
		pendingIndex = -1;
		pendingBytes = new byte[0];
		menuEmpty = 2;
		this.menuOwner = seatId;
		recomputeSeats();
		layoutItems(false);
	}

	/**
	 * Receives tiles played by a player, animates them to the
	 * middle and passes the turn on.
	 */
	public final void receiveTiles(int slotFrom, byte[] tileIds,
			int nextOwner) {
		confirmPending = false;
		if (slotFrom != -1) {
			int i = BoardScreen.indexOfPlayer(slotFrom);
			byte[] tiles = tileIds;
			TileRackScreen self = this;
			int startX = 0;
			int startY = 0;
			switch (BoardScreen.seatOrder[i]) {
			case 0: // top
				startX = Game.centerX;
				startY = -(27);
				break;
			case 1: // left
				startX = -10;
				startY = (Game.screenHeight
					+ Game.barHeight) / 2 - 20;
				break;
			case 2: // own rack
				startX = Game.centerX;
				startY = Game.screenHeight
					+ Game.barHeight - 20;
				// The outer loop runs to index 0, so the matching rack tile with the lowest index
				// supplies the start.
				for (int k = self.items.size() - 1;
						k >= 0; k--) {
					Tile tile = (Tile)
						self.items.elementAt(k);
					for (int l = 0; l < tiles.length; l++) {
						if (tile.type == tiles[l]) {
							startX = tile.currentX;
							startY = tile.currentY;
							break;
						}
					}
				}
				break;
			case 3: // right
				startX = Game.screenWidth + 10;
				startY = (Game.screenHeight
					+ Game.barHeight) / 2 - 20;
				break;
			default:
				break;
			}
			// Random jitter of 0 to 19 px in x and 0 to 24 px in y keeps successive plays from
			// stacking exactly.
			int destX = Game.centerX
				+ MathUtil.random.nextInt(20);
			int tileY = Game.centerY
				- 20 * Scale.factor
				+ MathUtil.random.nextInt(25);
			if (Game.screenWidth < 150) {
				tileY += 20;
			}
			int n = tiles.length;
			int slotW = (Game.screenWidth - 60) / n + 1;
			if (slotW > 12) {
				slotW = 12;
			}
			// Half the row plus 6, shrinking per tile. For 3 tiles with slotW 12 the targets are
			// destX - 24, destX - 12 and destX.
			int slotX = (
				((slotW * n) >> 1)) + (3 << 1);
			self.needsRedraw = true;
			self.pendingItems = new Vector();
			self.pendingBytes = tiles;
			for (int i3 = 0; i3 < n; i3++) {
				Tile tile =
					new Tile(
						tiles[i3]);
				// Starts are staggered by the rack spacing.
				tile.currentX = startX + i3 * self.mapWidth;
				tile.currentY = startY;
				tile.targetY = destX
					- slotX;
				tile.targetX = tileY;
				slotX -= slotW * Scale.factor;
				self.pendingItems.addElement(tile);
			}
			// Stored for the beats check in onHide.
			self.pendingIndex = HandRules.comboType(
				self.pendingBytes);
		}
		if (slotFrom == GameMidlet.player.id) {
			// Removal follows building the start positions, which read the rack tiles.
			removeMatching(tileIds);
			menuEmpty = 0;
			layoutItems(false);
		}
		this.menuOwner = nextOwner;
		if (this.menuOwner
				== GameMidlet.player.id) {
			if (showKickMenu().length == 0) {
				rightMenu = okButton;
			} else {
				rightMenu = BoardScreen.menuOwner;
			}
		} else {
			rightMenu = null;
		}
		if (BoardScreen.lobbyState == 0) {
			// A zero turn length falls back to 30 seconds.
			BoardScreen.lobbyState = 30;
		}
		BoardScreen.deadline =
			System.currentTimeMillis()
			+ (BoardScreen.lobbyState * 1000);
	}

	/**
	 * Shows a player's pass message and passes the turn on.
	 */
	public final void showMessage(int playerId,
			int turnOwner, boolean clearPending) {
		if (clearPending) {
			Game.consumeKeys();
		}
		WalkingUnit unit = BoardScreen.findPlayer(playerId);
		Object o = null;
		String s;
		if (unit.name.equals("")) {
			s = Strings.passedText;
		} else {
			s = Strings.passLabel;
		}
		BoardScreen.showPopup(s, 60, unit.id);
		this.menuOwner = turnOwner;
		// Clearing the last played tiles lets the next player lead, as onHide then skips the beats
		// check.
		if (clearPending) {
			pendingItems = new Vector();
			pendingIndex = -1;
			pendingBytes = new byte[0];
		}
		if (this.menuOwner
				== GameMidlet.player.id) {
			if (showKickMenu().length == 0) {
				rightMenu = okButton;
			} else {
				rightMenu = BoardScreen.menuOwner;
			}
		} else {
			rightMenu = null;
		}
		BoardScreen.deadline =
			System.currentTimeMillis()
			+ (BoardScreen.lobbyState * 1000);
	}

	/**
	 * Fills the middle of the table with the given tiles.
	 */
	public final void showHints(int seatFrom, byte[] tileCounts) {
		WalkingUnit unit = BoardScreen.findPlayer(seatFrom);
		// The caller's array is sorted in place.
		HandRules.sort(tileCounts);
		hintItems = new Vector();
		for (int i = 0; i < tileCounts.length; i++) {
			hintItems.addElement(
				new Tile(
					tileCounts[i]));
		}
		if (unit != null && unit.id == GameMidlet.player.id
				&& items != null) {
			items.removeAllElements();
		}
	}

	/**
	 * Updates a player's values and shows a message for the player.
	 */
	public static void applyEffect(int seatFrom, byte tokenId,
			int maxHpBoost, int expBoost) {
		Actor actor;
		if ((actor = BoardScreen.findPlayer(seatFrom)) != null) {
			actor.ready = false;
			int experience;
			// Experience never drops below zero.
			if ((experience = actor.experience + expBoost) < 0) {
				experience = 0;
			}
			actor.setExperience(experience);
			actor.setCoins(actor.getCoins() + maxHpBoost);
			if (actor.id
					== GameMidlet.player.id) {
				GameMidlet.player.setCoins(actor.getCoins());
			}
		}
		BoardScreen.showChat(seatFrom,
			Strings.rankPrefix + (tokenId + 1));
	}

	/**
	 * Locks the selection.
	 */
	public static void tryStartGame() {
		BoardScreen.locked = true;
	}

	/**
	 * Shows a message for the local player and gives them the turn.
	 */
	public final void showText(String s) {
		BoardScreen.showPopup(s, 100, GameMidlet.player.id);
		menuOwner = GameMidlet.player.id;
	}

	/**
	 * Leaves tile selection.
	 */
	public static void closeScreen(boolean clearPending) {
		Game.consumeKeys();
		BoardScreen.paused = false;
	}

	/**
	 * Removes tiles with the given types from the rack.
	 */
	private void removeMatching(byte[] tileIds) {
		for (int i = items.size() - 1;
				i >= 0; i--) {
			Tile tile =
				(Tile)
				items.elementAt(i);
			for (int j = 0; j < tileIds.length; j++) {
				if (tile.type != tileIds[j]) {
					continue;
				}
				items.removeElementAt(i);
			}
		}
	}

	/** Drops the marks and the grabbed card while no game is being played. */
	private void clearSelection() {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				((Tile) items.elementAt(i)).selected = false;
			}
		}
		dragIndex = -1;
		selectedBytes = new byte[0];
		selectedIndex = -1;
	}

	/**
	 * Collects the types of all marked rack tiles, sorted.
	 */
	private byte[] showKickMenu() {
		Vector marked = new Vector();
		int n = items.size();
		for (int i = 0; i < n; i++) {
			Tile tile =
				(Tile) items.elementAt(i);
			if (tile.selected) {
				marked.addElement(tile);
			}
		}
		byte[] ids = new byte[marked.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Tile)
				marked.elementAt(i)).type;
		}
		HandRules.sort(ids);
		return ids;
	}
}
