package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Card game screen.
 * The local player arranges the rack, marks cards and plays or passes.
 */
public final class CardGameScreen extends BoardScreen {

	/** Singleton instance. */
	private static CardGameScreen cardGameScreen;
	/** Rack cursor: index of the card under it. */
	private int cursor;
	/** Id of the player on turn. */
	private int turnId;

	/** Last played cards, their ids and combination type. */
	private Vector pile;
	private byte[] pileCards;
	private byte pileType;

	/** Cards shown in the middle of the table. */
	private Vector hintItems;

	/** Marked cards of the local player and their combination type. */
	private byte[] markedCards;
	private byte markedType;

	/** Cards in the local player's rack. */
	private Vector items;

	private MenuItem passButton;
	private MenuItem cancelButton;

	/**
	 * False once the last played cards have arrived and still
	 * have to be drawn into the background buffer.
	 */
	private boolean needsRedraw = false;

	/**
	 * Width and height of a single card.
	 */
	private static int itemWidth, itemHeight;

	/**
	 * Index of the grabbed card, or -1.
	 */
	private int dragIndex = -1;

	private int rackStartX;  // X position of first card in rack
	private int rackBaseY;   // Resting Y position of cards
	private boolean wasDragging = false;
	private boolean dragging = false;

	private int dragOffset = 0;

	/**
	 * True while the play must include the card of type 0.
	 */
	private boolean confirmPending = false;

	/**
	 * When set, a player holding the card of type 0
	 * must include it in the play.
	 */
	public boolean interactive = true;

	/**
	 * Returns the singleton instance.
	 */
	public static CardGameScreen getInstance() {
		// Created on first call and reused afterwards; nothing resets it to null.
		if (cardGameScreen == null) {
			return cardGameScreen = new CardGameScreen();
		}
		return cardGameScreen;
	}

	static {
		MathUtil.random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Clears all state flags.
	 */
	public final void resetFlags() {
		pile = new Vector();
		pileType = -1;
		pileCards = new byte[0];
		cursor = -1;
		markedCards = new byte[0];
		markedType = -1;
		turnId = -1;
		hintItems = new Vector();
		// Fields are cleared before the base reset runs.
		super.resetFlags();
	}

	/**
	 * Sorts cards by type.
	 */
	private static void sortByValue(Vector a) {
		// Exchange sort by card type, ascending. Cards with equal types are never swapped.
		// Quadratic, which suits rack-sized vectors.
		int n = a.size();
		for (int i = 0; i < n - 1; i++) {
			for (int j = i + 1; j < n; j++) {
				Card left = (Card) a.elementAt(i);
				Card right = (Card) a.elementAt(j);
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
			// Cancel: release the grabbed card.
			dragIndex = -1;
			break;
		case 21:
			// Pass: ask for confirmation.
			Game.confirm(Strings.confirmPass, 70);
			break;
		case 70:
			// Pass confirmed: end the turn and send the pass.
			turnId = -1;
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
	public CardGameScreen() {
		cancelButton = new MenuItem(Strings.cancelLabel, 20);
		passButton = new MenuItem(Strings.passLabel, 21);

		computeMetrics();
	}

	/**
	 * Updates screen-dependent layout values:
	 * rack position and card size.
	 */
	private void computeMetrics() {
		rackBaseY = Game.screenHeight - Game.barHeight;
		// Smaller cards on narrow screens.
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
	 * and discards the last played cards.
	 */
	public final void layoutSlots() {
		super.layoutSlots();
		computeMetrics();
		if (BoardScreen.paused) {
			layoutItems(false);
		}
		// With no last played cards, update and paint skip them and confirmMove skips the beats check.
		pile = null;
	}

	/**
	 * Resets all state and recalculates screen geometry.
	 */
	public final void refreshLayout() {
		resetFlags();
		super.refreshLayout();
	}

	/**
	 * Toggles the mark on the card under the cursor,
	 * recomputes the marked cards and their combination
	 * and shows the combination name.
	 */
	private void toggleCurrent() {
		Card card = (Card) items.elementAt(cursor);
		card.selected = !card.selected;
		// The combination is recomputed from every marked card, not just the toggled one.
		markedCards = collectMarked();
		markedType = HandRules.comboType(markedCards);
		if (markedType != -1) {
			BoardScreen.showPopup(Strings.comboNames[markedType],
				10, -1);
		}
		layoutItems(false);
	}

	/**
	 * Checks the marked cards and sends them as the play.
	 */
	protected final void confirmMove() {
		super.confirmMove();
		boolean ok;
		// Returning early keeps the turn and the marks, so the player can correct the play.
		if (confirmPending) {
			// The play must include the card of type 0.
			ok = false;
			for (int i = 0;
					i < markedCards.length; i++) {
				if (markedCards[i] == 0) {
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
		if (pile != null
				&& pile.size() != 0) {
			// The play has to beat the last played cards.
			if (!HandRules.beats(
					markedCards, markedType,
					pileCards, pileType)) {
				BoardScreen.showChat(
					GameMidlet.player.id,
					Strings.invalidPlay);
				return;
			}
		}
		NetworkSender.getInstance().sendBytes(markedCards);
		turnId = -1;
		rightMenu = null;
	}

	/**
	 * Sets the mark on the card under the cursor.
	 */
	private void setSelected(boolean want) {
		Card card = (Card)
			items.elementAt(cursor);
		card.selected = want;
		markedCards = collectMarked();
		markedType = HandRules.comboType(markedCards);
		layoutItems(false);
	}

	/**
	 * Moves the cursor, or the grabbed card, by one slot.
	 */
	private void moveCursor(int dir) {
		if (dragIndex == -1) {
			// Move cursor left or right.
			cursor += dir;
			if (cursor >= items.size()) {
				cursor = 0;
			}
			if (cursor < 0) {
				cursor = items.size() - 1;
			}
			return;
		}
		// Swap grabbed card with neighbor.
		if (dragIndex + dir >= 0
				&& dragIndex + dir < items.size()) {
			Card tmp =
				(Card) items.elementAt(
					dragIndex + dir);
			items.setElementAt(
				items.elementAt(dragIndex),
				dragIndex + dir);
			items.setElementAt(tmp, dragIndex);
			dragIndex += dir;
			cursor = dragIndex;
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
				// The hit box spans from the left edge of the first card to the right edge of the
				// last. It starts 30 px above the card tops and is itemHeight + 15 tall.
				if (Game.pointerIn(
						rackStartX
						- itemWidth / 2,
					rackBaseY - itemHeight / 2 - 30,
						cardSpacing * (n - 1)
						+ itemWidth,
						itemHeight + 15)) {
					dragging = true;
					Game.pointerPressed = false;
					// Slot under the press. With rackStartX 48, itemWidth 54 and cardSpacing 12, the
					// left edge is 21, so pressX 60 gives (60 - 21) / 12 = 3.
					dragOffset = (
						(
						Game.anchorX
						- (rackStartX - itemWidth / 2))
						/ cardSpacing);
					// The last card shows whole, so its right part is past the slots of the others.
					if (dragOffset >= n) {
						dragOffset = n - 1;
					}
					wasDragging = true;
					cursor = dragOffset;
				}
			}
			if (dragging) {
				k = Game.dragX();
				l = Game.dragY();
				if (Game.pointerDragged) {
					// A vertical drag beyond 10 px marks or unmarks the card. Only a horizontal
					// move beyond 10 px with neither moves the cursor or the grabbed card.
					if (l > 10) {
						setSelected(true);
					} else if (l < -10) {
						setSelected(false);
					} else if (MathUtil.abs(k) > 10) {
						// The first horizontal move of a press grabs the card that was pressed.
						if (wasDragging) {
							dragIndex = cursor;
						}
						wasDragging = false;
						ns = (Game.pointerX
							- (rackStartX - itemWidth / 2))
							/ cardSpacing;
						if (cursor != ns) {
							// The grabbed card moves one slot per frame toward the finger. The
							// return skips clamping and keys for this frame.
							if (dragIndex != -1) {
								if (ns < dragIndex) {
									moveCursor(-1);
								} else if (ns > dragIndex) {
									moveCursor(1);
								}
								cursor = dragIndex;
								wasDragging = true;
								return;
							} else {
								wasDragging = false;
							}
						}
						cursor = ns;
						if (cursor < 0) {
							cursor = 0;
						}
						if (cursor >= items.size()) {
							cursor = items.size() - 1;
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
							!((Card)
								items.elementAt(
									cursor)).selected);
					}
				}
			}
		}
		// Keyboard navigation: left/right (4/6).
		if (Game.isKeyPressed(6)) {
			moveCursor(1);
		} else if (Game.isKeyPressed(4)) {
			moveCursor(-1);
		}
		// Key 2: release a grabbed card or toggle the mark.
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
		// Key 8: unmark a marked card, otherwise grab it.
		if (Game.isKeyPressed(8)) {
			Card card =
				(Card) items.elementAt(
					cursor);
			if (card.selected) {
				toggleCurrent();
				layoutItems(true);
				return;
			}
			dragIndex = cursor;
			layoutItems(true);
		}
	}

	/**
	 * Steps card animations, expires the turn timer and
	 * updates the soft keys each frame.
	 */
	public final void update() {
		super.update();

		boolean hideMenu;

		// Step rack card animations; reveal cards that arrived.
		if (BoardScreen.paused) {
			if (items != null && items.size() > 0) {
		// Steps run from the last card backwards. While a card's step returns 1, the cards before
		// it are not stepped, so they move in one after another.
		for (int i = items.size() - 1;
			i >= 0; i--) {
			Card card =
				(Card)
				items.elementAt(i);
			int ax = card.step();
			if (ax != 1) {
				if (ax == -1) {
					// A step result of -1 reveals the card.
					card.hidden = false;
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
				if (turnId == GameMidlet.player.id) {
					NetworkSender.getInstance().sendRequest();
					turnId = -1;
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

		// While a card is grabbed only cancel is offered. The return also skips stepping the last
		// played cards this frame.
		if (dragIndex != -1) {
			leftMenu = null;
			rightMenu = null;
			centerMenu = cancelButton;
			return;
		} else if (BoardScreen.locked) {
			leftMenu = null;
			centerMenu = BoardScreen.menuBack;
			rightMenu = null;
		} else if (turnId == GameMidlet.player.id) {
			rightMenu = passButton;
			if (collectMarked().length > 0) {
				// The play key needs both marked cards and a recognised combination.
				if (markedType != -1) {
					centerMenu =
						BoardScreen.menuMove;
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

		// Step the last played cards until the last one arrives.
		CardGameScreen self = this;
		// Stepping stops when the last card returns 0. paint then copies the settled cards into
		// the buffer once and sets the flag again.
		if (self.pile != null
				&& self.needsRedraw) {
			for (int i = 0;
					i < self.pile.size();
					i++) {
				Card card =
					(Card
						) self.pile.elementAt(i);
				if (card == null) {
					continue;
				}
				int ax = card.step();
				if (i == self.pile.size()
						- 1 && ax == 0) {
					self.needsRedraw = false;
				}
			}
			return;
		}
	}

	/**
	 * Computes the rack spacing and the target position
	 * of every rack card.
	 */
	private void layoutItems(boolean preserveCursor) {
		int maxSpacing;

		if (items.size() > 0 && !preserveCursor) {
			maxSpacing = 12;
			if (Game.hasPointer) {
				maxSpacing = (Game.screenWidth
					- itemWidth / 2) / items.size();
				// On touch screens the spacing is capped at two thirds of a card: itemWidth 54
				// gives 36.
				if (maxSpacing > ((itemWidth / 3) << 1)) {
					maxSpacing = ((itemWidth / 3) << 1);
				}
			}

			// Example: width 176 and 13 cards gives 116 / 13 + 1 = 9. This is capped by maxSpacing
			// and raised to at least 9. Touch screens then use maxSpacing alone.
			cardSpacing = (Game.screenWidth - 60)
				/ items.size() + 1;
			if (cardSpacing > maxSpacing) {
				cardSpacing = maxSpacing;
			}
			if (cardSpacing < (12 / 4) * 3) {
				cardSpacing = (12 / 4) * 3;
			}
			if (Game.hasPointer) {
				cardSpacing = maxSpacing;
			}
			// Centers the span cardSpacing * (n - 1) + itemWidth and stores the first card's center.
			// Width 240, 13 cards, cardSpacing 12, itemWidth 54: (240 - 198) >> 1 = 21, plus 27 gives
			// 48.
			rackStartX = ( Game.screenWidth
				- ((cardSpacing * items.size())
					+ (itemWidth - cardSpacing)) >> 1)
					+ itemWidth / 2;
			if (rackStartX < itemWidth / 2) {
				rackStartX = itemWidth / 2;
			}
		}

		// Marked cards are raised.
		int n = items.size();
		int slotX = rackStartX;
		for (int i = 0; i < n; i++) {
			Card card = (Card)
				items.elementAt(i);
			int dragOff = 0;
			if (card.selected) {
				// Marked cards rise by 8 px per size level.
				dragOff = -8 * (Game.density + 1);
			}
			int slotY = rackBaseY + dragOff;
			// targetY receives the horizontal slot position and targetX the vertical one. All code
			// here reads them that way.
			card.targetY = slotX;
			card.targetX = slotY;
			// Speed is the full distance, so the move is meant to complete in one step unit.
			card.speed =
				MathUtil.distance(
					card.currentX, card.currentY,
					card.targetY, card.targetX);
			// Shift the grabbed card down.
			if (i == dragIndex
					&& !Game.hasPointer) {
				// Applied after the speed is computed, so this offset is not part of it.
				card.targetX += 8
					* (Game.density + 1);
			}
			slotX += cardSpacing;
			if (preserveCursor) {
				// With preserveCursor the spacing is kept and cards snap to their targets without
				// animating.
				card.currentX = card.targetY;
				card.currentY = card.targetX;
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
	 * Paints played cards, players, names, the turn timer,
	 * the rack and the cards in the middle.
	 */
	public final void paint(Graphics g) {
		super.paint(g);

		CardGameScreen self;

		// Draw the last played cards; once settled also into the buffer.
		if (BoardScreen.paused || BoardScreen.inMenu) {
			self = this;
			if (self.pile != null
					&& self.pile.size() != 0) {
				self.drawPile(g);
				if (!self.needsRedraw) {
					// Cards drawn into the background buffer persist without being redrawn each
					// frame.
					self.drawPile(BaseScreen.cachedBackground.getGraphics());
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
						!= self.turnId
						|| self.centerMenu
						== BoardScreen.menuBack) {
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

		// Cards in the middle of the table.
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
			Card card = (Card)
				items.elementAt(i);
			// Cards still moving in are drawn as a blank card.
			Card placeholder = new Card(
				(byte) -1, false);
			placeholder.currentX = card.currentX;
			placeholder.currentY = card.currentY;
			Card shown;
			if (!card.hidden) {
				shown = (Card) items.elementAt(i);
			} else {
				shown = placeholder;
			}
			if (Game.screenWidth < 150) {
				shown.paintFlipped(g, false);
			} else if (i != n - 1 && i != dragIndex
					&& !card.selected
					&& i != dragIndex - 1
					&& (shown == null
						|| !shown.selected)) {
				// paint is used only for narrow spacing and cards at rest.
				if (cardSpacing <= 14
						&& shown.currentX == shown.targetY
						&& shown.currentY == shown.targetX) {
					shown.paint(g);
				} else {
					shown.paintFront(g);
				}
			} else {
				shown.paintBack(g);
			}

			// Cursor at the current card.
			if (i == cursor) {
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

			// Blinking arrows beside the grabbed card.
			if (i == dragIndex
					&& (Game.frameCount % 10 > 6)
					&& Scale.factor == 1) {
				ScrollList.iconsB.drawFrameAt(
					0, card.currentX - 40,
					card.currentY - 30, 0, g);
				ScrollList.iconsB.drawFrameAt(
					0, card.currentX - 10,
					card.currentY - 30, 3, g);
			}
		}

		// Arrow above the card under the cursor.
		WorldMapScreen.getInstance().upArrow.drawFrame(
			0, cursorX, cursorY, 0, 33, g);
	}

	/**
	 * Paints the cards in the middle of the table.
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
			Card card = (Card)
				hintItems.elementAt(i);
			card.currentX = slotX;
			card.currentY = slotMid;
			slotX += slotW * Scale.factor;
			if (Game.screenWidth < 150) {
				card.paintFlipped(g, false);
				continue;
			}
			// Only the last card in the middle uses paintBack.
			if (i == n - 1) {
				card.paintBack(g);
			} else {
				card.paint(g);
			}
		}
	}

	/**
	 * Paints the last played cards.
	 */
	private void drawPile(Graphics g) {
		int n = pile.size();
		for (int i = 0; i < n; i++) {
			Card card = (Card)
				pile.elementAt(i);
			if (Game.screenWidth < 150) {
				card.paintFlipped(g, false);
				continue;
			}
			if (i == n - 1) {
				card.paintBack(g);
			} else {
				card.paint(g);
			}
		}
	}

	/**
	 * Opens the selection screen with the player's rack cards.
	 */
	public final void open(int seatId, byte deadline,
			Vector itemList) {
		Game.consumeKeys();
		computeMetrics();
		super.onGameStart(seatId, deadline);
		BoardScreen.paused = true;
		boolean ok;
		confirmPending = false;
		// The type-0 rule applies only when the local player opens with that card.
		if (interactive) {
			if (seatId == GameMidlet.player.id) {
				ok = false;
				for (int i = 0;
						i < itemList.size();
						i++) {
					Card card =
						(Card)
						itemList.elementAt(i);
					if (card.type == 0) {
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
		pile = new Vector();
		pileType = -1;
		pileCards = new byte[0];
		BoardScreen.locked = false;
		items = itemList;
		// items is the caller's vector, so the sort reorders it in place.
		sortByValue(itemList);
		for (int i = 0; i < items.size(); i++) {
			Card card = (Card)
				items.elementAt(i);
			// Cards start in the table's middle and stay hidden until their animation reports
			// arrival.
			card.currentX = Game.centerX;
			card.currentY = (
				Game.screenHeight
				+ Game.barHeight) / 2;
			card.hidden = true;
		}
	for (int i = 0; i < BoardScreen.playerCount; i++) {
		BoardScreen.players.elementAt(i);
	}
		BoardScreen.turnSeconds = deadline;
		// The deadline is given in seconds: 30 becomes 30,000 ms.
		BoardScreen.deadline = System.currentTimeMillis()
				+ (deadline * 1000);
		if (seatId == GameMidlet.player.id) {
			rightMenu = passButton;
		}
		WalkingUnit unit = BoardScreen.findPlayer(seatId);
		BoardScreen.showPopup(
			unit.name + Strings.turnSuffix, 20, unit.id);
		pileType = -1;
		pileCards = new byte[0];
		cursor = 2;
		this.turnId = seatId;
		recomputeSeats();
		layoutItems(false);
	}

	/**
	 * Receives cards played by a player, animates them to the
	 * middle and passes the turn on.
	 */
	public final void receiveCards(int slotFrom, byte[] cardIds,
			int nextOwner) {
		confirmPending = false;
		if (slotFrom != -1) {
			int i = BoardScreen.indexOfPlayer(slotFrom);
			byte[] cards = cardIds;
			CardGameScreen self = this;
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
				// The outer loop runs to index 0, so the matching rack card with the lowest index
				// supplies the start.
				for (int k = self.items.size() - 1;
						k >= 0; k--) {
					Card card = (Card)
						self.items.elementAt(k);
					for (int l = 0; l < cards.length; l++) {
						if (card.type == cards[l]) {
							startX = card.currentX;
							startY = card.currentY;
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
			int cardY = Game.centerY
				- 20 * Scale.factor
				+ MathUtil.random.nextInt(25);
			if (Game.screenWidth < 150) {
				cardY += 20;
			}
			int n = cards.length;
			int slotW = (Game.screenWidth - 60) / n + 1;
			if (slotW > 12) {
				slotW = 12;
			}
			// Half the row plus 6, shrinking per card. For 3 cards with slotW 12 the targets are
			// destX - 24, destX - 12 and destX.
			int slotX = (
				((slotW * n) >> 1)) + (3 << 1);
			self.needsRedraw = true;
			self.pile = new Vector();
			self.pileCards = cards;
			for (int i3 = 0; i3 < n; i3++) {
				Card card =
					new Card(
						cards[i3]);
				// Starts are staggered by the rack spacing.
				card.currentX = startX + i3 * self.cardSpacing;
				card.currentY = startY;
				card.targetY = destX
					- slotX;
				card.targetX = cardY;
				slotX -= slotW * Scale.factor;
				self.pile.addElement(card);
			}
			// Stored for the beats check in confirmMove.
			self.pileType = HandRules.comboType(
				self.pileCards);
		}
		if (slotFrom == GameMidlet.player.id) {
			// Removal follows building the start positions, which read the rack cards.
			removeMatching(cardIds);
			cursor = 0;
			layoutItems(false);
		}
		this.turnId = nextOwner;
		if (this.turnId
				== GameMidlet.player.id) {
			if (collectMarked().length == 0) {
				rightMenu = passButton;
			} else {
				rightMenu = BoardScreen.menuMove;
			}
		} else {
			rightMenu = null;
		}
		if (BoardScreen.turnSeconds == 0) {
			// A zero turn length falls back to 30 seconds.
			BoardScreen.turnSeconds = 30;
		}
		BoardScreen.deadline =
			System.currentTimeMillis()
			+ (BoardScreen.turnSeconds * 1000);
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
		this.turnId = turnOwner;
		// Clearing the last played cards lets the next player lead, as confirmMove then skips the beats
		// check.
		if (clearPending) {
			pile = new Vector();
			pileType = -1;
			pileCards = new byte[0];
		}
		if (this.turnId
				== GameMidlet.player.id) {
			if (collectMarked().length == 0) {
				rightMenu = passButton;
			} else {
				rightMenu = BoardScreen.menuMove;
			}
		} else {
			rightMenu = null;
		}
		BoardScreen.deadline =
			System.currentTimeMillis()
			+ (BoardScreen.turnSeconds * 1000);
	}

	/**
	 * Fills the middle of the table with the given cards.
	 */
	public final void showHints(int playerId, byte[] cardIds) {
		WalkingUnit unit = BoardScreen.findPlayer(playerId);
		// The caller's array is sorted in place.
		HandRules.sort(cardIds);
		hintItems = new Vector();
		for (int i = 0; i < cardIds.length; i++) {
			hintItems.addElement(
				new Card(
					cardIds[i]));
		}
		if (unit != null && unit.id == GameMidlet.player.id
				&& items != null) {
			items.removeAllElements();
		}
	}

	/**
	 * Updates a player's values and shows a message for the player.
	 */
	public static void applyEffect(int playerId, byte rank,
			int moneyDelta, int expDelta) {
		Actor actor;
		if ((actor = BoardScreen.findPlayer(playerId)) != null) {
			actor.ready = false;
			int experience;
			// Experience never drops below zero.
			if ((experience = actor.experience + expDelta) < 0) {
				experience = 0;
			}
			actor.setExperience(experience);
			actor.setCoins(actor.getCoins() + moneyDelta);
			if (actor.id
					== GameMidlet.player.id) {
				GameMidlet.player.setCoins(actor.getCoins());
			}
		}
		BoardScreen.showChat(playerId,
			Strings.rankPrefix + (rank + 1));
	}

	/**
	 * Locks the selection.
	 */
	public static void lockGame() {
		BoardScreen.locked = true;
	}

	/**
	 * Shows a message for the local player and gives them the turn.
	 */
	public final void showText(String s) {
		BoardScreen.showPopup(s, 100, GameMidlet.player.id);
		turnId = GameMidlet.player.id;
	}

	/**
	 * Leaves card selection.
	 */
	public static void closeScreen(boolean clearPending) {
		Game.consumeKeys();
		BoardScreen.paused = false;
	}

	/**
	 * Removes cards with the given types from the rack.
	 */
	private void removeMatching(byte[] cardIds) {
		for (int i = items.size() - 1;
				i >= 0; i--) {
			Card card =
				(Card)
				items.elementAt(i);
			for (int j = 0; j < cardIds.length; j++) {
				if (card.type != cardIds[j]) {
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
				((Card) items.elementAt(i)).selected = false;
			}
		}
		dragIndex = -1;
		markedCards = new byte[0];
		markedType = -1;
	}

	/**
	 * Collects the types of all marked rack cards, sorted.
	 */
	private byte[] collectMarked() {
		Vector marked = new Vector();
		int n = items.size();
		for (int i = 0; i < n; i++) {
			Card card =
				(Card) items.elementAt(i);
			if (card.selected) {
				marked.addElement(card);
			}
		}
		byte[] ids = new byte[marked.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Card)
				marked.elementAt(i)).type;
		}
		HandRules.sort(ids);
		return ids;
	}
}
