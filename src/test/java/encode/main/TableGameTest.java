package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import encode.BoardScreen;
import encode.WorldMapScreen;
import encode.CityScene;
import encode.EffectHolder;
import encode.World;
import encode.FloatingIcon;
import encode.GemBoardScreen;
import encode.HandRules;
import encode.ItemGridScreen;
import encode.ItemSelectScreen;
import encode.LobbyHandler;
import encode.Strings;
import encode.Card;
import encode.CardGameScreen;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The gem-swap battle and the 13-card game, played through the lobby against bots. */
public class TableGameTest {
	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
		Client.login("register", "tia", "pw");
		Client.waitFor(() -> Game.currentScreen == ItemSelectScreen.getInstance());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(() -> Game.currentScreen instanceof WorldMapScreen);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(() -> Game.currentScreen == CityScene.getInstance());
	}

	/** Card b: rank b / 4 (0 the three .. 12 the two), suit b % 4. */
	@Test
	public void handRulesNameAndCompareCombinations() {
		assertEquals(HandRules.SINGLE, HandRules.comboType(new byte[] { 9 }));
		assertEquals(HandRules.PAIR, HandRules.comboType(new byte[] { 5, 4 }));
		assertEquals(HandRules.TRIPLE, HandRules.comboType(new byte[] { 4, 5, 6 }));
		assertEquals(HandRules.FOUR, HandRules.comboType(new byte[] { 4, 5, 6, 7 }));
		assertEquals(HandRules.STRAIGHT, HandRules.comboType(new byte[] { 8, 0, 4 }));
		assertEquals(HandRules.PAIRS, HandRules.comboType(new byte[] { 0, 1, 4, 5, 8, 9 }));
		assertEquals(-1, HandRules.comboType(new byte[0]));
		assertEquals(-1, HandRules.comboType(new byte[] { 0, 4 }));
		assertEquals(-1, HandRules.comboType(new byte[] { 40, 44, 48 }));

		assertTrue(beats(new byte[] { 9 }, new byte[] { 8 }));
		assertFalse(beats(new byte[] { 8 }, new byte[] { 9 }));
		assertFalse(beats(new byte[] { 4, 5 }, new byte[] { 0 }));
		assertFalse(beats(new byte[] { 4, 8, 12 }, new byte[] { 0, 4, 8, 12 }));
		assertTrue(beats(new byte[] { 0, 1, 2, 3 }, new byte[] { 51 }));
		assertTrue(beats(new byte[] { 0, 1, 4, 5, 8, 9 }, new byte[] { 50 }));
		assertFalse(beats(new byte[] { 0, 1, 4, 5, 8, 9 }, new byte[] { 48, 49 }));
		assertTrue(beats(new byte[] { 0, 1, 2, 3 }, new byte[] { 48, 49 }));
		assertFalse(beats(new byte[] { 0, 4 }, new byte[] { 0 }));
	}

	private static boolean beats(byte[] mine, byte[] pile) {
		return HandRules.beats(mine, HandRules.comboType(mine), pile, HandRules.comboType(pile));
	}

	/**
	 * On boards made here: with no move left the client asks for a new board (24); a swap by keys
	 * without a line slides back; a swap by drag that lines up three in the bottom row is kept and
	 * sent, the line is reported, the columns drop, and the dropped gems line up again (combo 2);
	 * the bot's red bar loses 60. Then, while the bot ends its turns, swaps by keys that line up
	 * three across and three down at once, until the bar is empty: the battle's result.
	 */
	@Test
	public void gemBattle() throws Exception {
		Client.server.received.clear();
		openTable(3);
		Bot bot = botJoins(3, "gembot");
		GemBoardScreen gems = GemBoardScreen.getInstance();
		Client.key(-7);
		bot.waitFor(20);
		waitForTurn(gems);
		byte[][] none = rows("01201201", "12012012", "20120120", "01201201", "12012012", "20120120", "01201201",
				"12012012");
		gems.restoreLevel(GameMidlet.player.id, none);
		bot.waitFor(24);
		waitForTurn(gems);
		// The new board may be read a moment after the bot has it.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return !java.util.Arrays.deepEquals(none, ids(gems));
			}
		});

		byte[][] board = rows("25104411", "34041310", "45154545", "40133045", "03040530", "41002325", "35314524",
				"33554153");
		gems.restoreLevel(GameMidlet.player.id, board);
		waitForTurn(gems);
		swapByKeys(gems, 4 * 8 + 5, Game.RIGHT);
		Client.frames(15);
		waitForTurn(gems);
		assertEquals(0, count(21));
		assertBoard(gems, board);

		int cell = (Integer) field(gems, "cellSize");
		// The cursor's colour shows at the edge of its cell, round the gem (hidden one frame in ten).
		int at = (Integer) field(gems, "cursorCell");
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
		int[] edge = new int[1];
		Client.waitFor(() -> {
			Game.canvas.paint(shot.getGraphics());
			shot.getRGB(edge, 0, 1, (Integer) field(gems, "boardX") + at % 8 * cell, (Integer) field(gems, "boardY") + at / 8 * cell, 1, 1);
			return (edge[0] & 0xffffff) == 0x28dcdc;
		});
		int x = (Integer) field(gems, "boardX") + 2 * cell + cell / 2;
		int y = (Integer) field(gems, "boardY") + 6 * cell + cell / 2;
		Game.canvas.pointerPressed(x, y);
		Client.frames(1);
		Game.canvas.pointerDragged(x, y + cell);
		Client.frames(1);
		Game.canvas.pointerReleased(x, y + cell);
		byte[][] dropped = rows("00004411", "25141310", "34054545", "45133045", "40140530", "03002325", "41014524",
				"35554153");
		DataInputStream first = bot.waitFor(64).input();
		first.skipBytes(2);
		assertEquals(3, first.readByte());
		for (int line = 56; line < 59; line++) {
			assertEquals(line, first.readByte());
			int top = first.readByte();
			dropped[top / 8][top % 8] = first.readByte();
		}
		assertBoard(gems, dropped);
		DataInputStream second = bot.waitFor(64).input();
		second.skipBytes(2);
		java.util.List<Byte> removed = new java.util.ArrayList<Byte>();
		for (int n = second.readByte(); n > 0; n--) {
			removed.add(second.readByte());
			second.skipBytes(2);
		}
		assertTrue(removed.containsAll(java.util.Arrays.asList((byte) 57, (byte) 58, (byte) 59)));
		assertEquals(2, second.readByte());
		Client.waitFor(() -> BoardScreen.findPlayer(GameMidlet.player.id).comboValue > 0);
		Client.waitFor(() -> BoardScreen.findPlayer(bot.id).barValue + BoardScreen.findPlayer(bot.id).barDelta <= 90);

		while (gems.rightMenu != BoardScreen.menuBack) {
			if (gems.selectedId == bot.id) {
				bot.send(49, header(bot));
				Client.waitFor(() -> gems.selectedId != bot.id);
			} else if (myTurn(gems)) {
				bot.received.clear();
				gems.restoreLevel(GameMidlet.player.id, rows("00152033", "40505451", "32030544", "05405532",
						"02121155", "32203520", "45520412", "25522441"));
				waitForTurn(gems);
				swapByKeys(gems, 4 * 8 + 3, Game.DOWN);
				DataInputStream cross = bot.waitFor(64).input();
				cross.skipBytes(2);
				assertEquals(5, cross.readByte());
				for (int line : new int[] { 41, 42, 43, 51, 59 }) {
					assertEquals(line, cross.readByte());
					cross.skipBytes(2);
				}
				Client.waitFor(() -> gems.selectedId != GameMidlet.player.id || gems.rightMenu == BoardScreen.menuBack);
			}
			Client.frames(1);
		}
		bot.waitFor(51);
		Client.waitFor(() -> gems.rightMenu == BoardScreen.menuBack);
		assertTrue(String.valueOf(field(encode.MessageBox.getInstance(), "lines")).indexOf("tia: " + Strings.gainLabel) >= 0);
		leaveTable();
	}

	/**
	 * First a rack made here, as the first game of the screen with card 0 held: a play without
	 * card 0 is refused, one with it goes out. Then a dealt game against the bot: a pair on a single
	 * is refused, a valid play and a confirmed pass go round, the bot plays out and the ranks show.
	 */
	@Test
	public void cardGame() throws Exception {
		Client.server.received.clear();
		openTable(2);
		CardGameScreen cards = CardGameScreen.getInstance();
		int me = GameMidlet.player.id;
		Vector<Card> hand = new Vector<Card>();
		for (int card : new int[] { 0, 5, 9, 10, 11, 20, 24, 30, 33, 40, 41, 47, 51 }) {
			hand.add(new Card((byte) card));
		}
		// As the first game of the screen, whichever game ran here before.
		cards.interactive = true;
		cards.open(me, (byte) 30, hand);
		Client.key(Game.canvas.getKeyCode(Game.LEFT));
		Client.key(Game.canvas.getKeyCode(Game.UP));
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		assertEquals(Strings.mustIncludeFirst, bubble(me));
		Client.key(Game.canvas.getKeyCode(Game.UP));
		Client.key(Game.canvas.getKeyCode(Game.LEFT));
		Client.key(Game.canvas.getKeyCode(Game.UP));
		assertEquals(0, count(21));
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		waitForCount(21, 1);
		cards.refreshLayout();

		Bot bot = botJoins(2, "cardbot");
		Client.key(-7);
		DataInputStream deal = bot.waitFor(20).input();
		deal.skipBytes(3);
		java.util.List<Byte> botHand = new java.util.ArrayList<Byte>();
		for (int i = 0; i < 13; i++) {
			botHand.add(deal.readByte());
		}
		java.util.Collections.sort(botHand);
		int first = deal.readInt();
		waitForCount(53, 1);
		Client.waitFor(() -> rack(cards).size() == 13);
		Client.waitFor(() -> !rack(cards).get(0).hidden);
		byte lowest = rack(cards).get(0).type;
		rackCursor(cards, 0);
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		Client.key(Game.canvas.getKeyCode(Game.UP));
		assertEquals(lowest, rack(cards).get(1).type);
		touchRack(cards, 1, -20, 0);
		assertEquals(lowest, rack(cards).get(0).type);
		touchRack(cards, 0, 0, -20);
		assertTrue(rack(cards).get(0).selected);
		// A tap on the right part of the last card, which shows whole, marks it; a second unmarks it.
		int last = rack(cards).size() - 1;
		int x = (Integer) field(cards, "rackStartX") + (Integer) field(cards, "itemWidth") / 2 + last * cards.cardSpacing - 2;
		int y = (Integer) field(cards, "rackBaseY") - (Integer) field(cards, "itemHeight") / 2;
		Client.tap(x, y);
		assertTrue(rack(cards).get(last).selected);
		Client.tap(x, y);
		markCards(cards, 0);
		if (first == me) {
			playCards(cards, 0);
			botPlays(bot, cards, botHand.remove(12));
		} else {
			botPlays(bot, cards, botHand.remove(0));
		}
		Vector<Card> rack = rack(cards);
		int pair = 0;
		while (rack.get(pair).type / 4 != rack.get(pair + 1).type / 4) {
			pair++;
		}
		int played = count(21);
		playCards(cards, pair, pair + 1);
		assertEquals(Strings.invalidPlay, bubble(me));
		assertEquals(played, count(21));
		markCards(cards, pair, pair + 1);
		if (first != me) {
			playCards(cards, rack.size() - 1);
			waitForCount(21, played + 1);
			bot.send(49, header(bot));
			Client.waitFor(() -> turn(cards) == me);
		}
		Client.key(-7);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		waitForCount(49, 1);
		Bot.Payload rest = header(bot);
		bot.waitFor(49);
		rest.writeByte(botHand.size());
		for (byte card : botHand) {
			rest.writeByte(card);
		}
		bot.send(21, rest);
		bot.waitFor(50);
		Client.waitFor(() -> (Strings.rankPrefix + 2).equals(bubble(me)) && (Strings.rankPrefix + 1).equals(bubble(bot.id)));
		leaveTable();
	}

	/**
	 * The bot leaves mid-battle: it is told its coins; the client is told the result, has won the bet
	 * and its coins show it; at the next table its seat has the coins the stand-in now keeps.
	 */
	@Test
	public void aBattleLeftMidGameIsWonAndTheCoinsMove() throws Exception {
		int coins = GameMidlet.player.getCoins();
		openTable(3);
		GemBoardScreen gems = GemBoardScreen.getInstance();
		assertEquals(coins, BoardScreen.findPlayer(GameMidlet.player.id).getCoins());
		Bot bot = botJoins(3, "quitter");
		Client.key(-7);
		bot.waitFor(20);
		waitForTurn(gems);
		bot.send(101, header(bot));
		// The leaver is told its coins, as after a purchase.
		java.io.DataInputStream told = bot.waitFor(83).input();
		told.readUTF();
		assertEquals(500 - 10, told.readInt());
		Client.waitFor(() -> gems.rightMenu == BoardScreen.menuBack);
		assertTrue(String.valueOf(field(encode.MessageBox.getInstance(), "lines")).indexOf("tia: " + Strings.gainLabel) >= 0);
		assertEquals(coins + 10, GameMidlet.player.getCoins());
		leaveTable();
		openTable(3);
		assertEquals(coins + 10, BoardScreen.findPlayer(GameMidlet.player.id).getCoins());
		leaveToCity();
	}

	/** The bot leaves mid-game at the cards: the game is over, the client first, and it can leave. */
	@Test
	public void aCardGameLeftMidGameEnds() throws Exception {
		openTable(2);
		CardGameScreen cards = CardGameScreen.getInstance();
		Bot bot = botJoins(2, "leaver");
		Client.key(-7);
		bot.waitFor(20);
		Client.waitFor(() -> rack(cards).size() == 13);
		bot.send(101, header(bot));
		Client.waitFor(() -> cards.centerMenu == BoardScreen.menuBack && (Strings.rankPrefix + 1).equals(bubble(GameMidlet.player.id)));
		leaveTable();
	}

	/** The player who leads passes: the other leads a new round, and after its play the turn goes round. */
	@Test
	public void whenAllButOneHavePassedTheRoundIsNew() throws Exception {
		Client.server.received.clear();
		openTable(2);
		CardGameScreen cards = CardGameScreen.getInstance();
		int me = GameMidlet.player.id;
		Bot bot = botJoins(2, "passer");
		Client.key(-7);
		DataInputStream deal = bot.waitFor(20).input();
		deal.skipBytes(3);
		byte[] hand = new byte[13];
		deal.readFully(hand);
		int first = deal.readInt();
		Client.waitFor(() -> rack(cards).size() == 13 && !rack(cards).get(12).hidden);
		if (first == me) {
			Client.key(-7);
			Client.key(Game.canvas.getKeyCode(Game.FIRE));
			waitForCount(49, 1);
			botPlays(bot, cards, hand[12]);
		} else {
			bot.send(49, header(bot));
			Client.waitFor(() -> turn(cards) == me);
			playCards(cards, 12);
			Client.waitFor(() -> turn(cards) == bot.id);
		}
		bot.send(101, header(bot));
		leaveTable();
	}

	/** The bot's swap and the lines that empty the client's red bar come at once: the loser gets the back key. */
	@Test
	public void theBattlesLoserCanLeave() throws Exception {
		openTable(3);
		GemBoardScreen gems = GemBoardScreen.getInstance();
		Bot bot = botJoins(3, "winner");
		Client.key(-7);
		bot.waitFor(20);
		waitForTurn(gems);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(() -> gems.selectedId == bot.id);
		Bot.Payload swap = header(bot);
		swap.writeByte(0);
		swap.writeByte(1);
		bot.send(21, swap);
		Bot.Payload lines = header(bot);
		for (int cell = 8; cell < 8 + 15; cell++) {
			lines.writeByte(cell);
		}
		bot.send(64, lines);
		Client.waitFor(() -> gems.rightMenu == BoardScreen.menuBack);
		Client.key(-6);
		Client.frames(20);
		assertEquals(BoardScreen.menuBack, gems.rightMenu);
		leaveTable();
	}

	// -- helpers --

	/**
	 * From the city: walks to the room's door (region code 30 + room) and takes it, then opens a
	 * new table from the room's menu with a bet of 10 and no password; the client owns it.
	 */
	private static void openTable(int room) throws Exception {
		FloatingIcon door = null;
		for (Object o : World.objects) {
			if (o instanceof FloatingIcon && ((FloatingIcon) o).serverId == 30 + room) {
				door = (FloatingIcon) o;
			}
		}
		FloatingIcon target = door;
		hold(Game.UP, () -> GameMidlet.player.posY <= 102);
		hold(target.posX > GameMidlet.player.posX ? Game.RIGHT : Game.LEFT, () -> World.focused == target);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(() -> Game.currentScreen == ItemGridScreen.getInstance());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Client.key(-6);
		Client.type("10");
		Client.type("");
		Client.waitFor(() -> LobbyHandler.currentScreen != null && Game.currentScreen == LobbyHandler.currentScreen);
	}

	/** Holds the arrow key until the condition holds. */
	private static void hold(int action, Client.Condition condition) throws InterruptedException {
		if (!condition.holds()) {
			int key = Game.canvas.getKeyCode(action);
			Game.canvas.keyPressed(key);
			Client.waitFor(condition);
			Game.canvas.keyReleased(key);
			Client.frames(3);
		}
	}

	/** After the game: the result closed, the wait key, the table menu's leave entry, the tables closed. */
	private static void leaveTable() throws Exception {
		if (Game.overlay != null) {
			Client.key(-6);
		}
		Client.key(Game.currentScreen.rightMenu == BoardScreen.menuBack ? -7 : Game.canvas.getKeyCode(Game.FIRE));
		leaveToCity();
	}

	/** The table's menu, its leave entry, then the tables closed. */
	private static void leaveToCity() throws Exception {
		Client.key(-6);
		Vector<?> entries = (Vector<?>) field(Game.list, "items");
		for (int i = 0; !((encode.MenuItem) entries.elementAt(i)).text.equals(Strings.leaveTableLabel); i++) {
			Client.key(Game.canvas.getKeyCode(Game.DOWN));
		}
		Client.key(-6);
		Client.waitFor(() -> Game.currentScreen == ItemGridScreen.getInstance());
		Client.key(-7);
	}

	/** A bot sits at the client's table and is ready. */
	private static Bot botJoins(int room, String name) throws Exception {
		Bot bot = Bot.enter(name, 0);
		Bot.Payload join = bot.payload();
		join.writeByte(room);
		join.writeByte(BoardScreen.table);
		join.writeUTF("");
		bot.send(8, join);
		bot.waitFor(8);
		Bot.Payload ready = header(bot);
		ready.writeBoolean(true);
		bot.send(16, ready);
		Client.waitFor(() -> BoardScreen.findPlayer(bot.id) != null && BoardScreen.findPlayer(bot.id).ready);
		return bot;
	}

	@SuppressWarnings("unchecked")
	private static Vector<Card> rack(CardGameScreen cards) {
		return (Vector<Card>) field(cards, "items");
	}

	private static int turn(CardGameScreen cards) {
		return (Integer) field(cards, "turnId");
	}

	/** Moves the rack cursor to each card and toggles its mark (key 2). */
	private static void markCards(CardGameScreen cards, int... indexes) throws Exception {
		for (int index : indexes) {
			rackCursor(cards, index);
			Client.key(Game.canvas.getKeyCode(Game.UP));
		}
	}

	private static void rackCursor(CardGameScreen cards, int index) throws Exception {
		while ((Integer) field(cards, "cursor") != index) {
			Client.key(Game.canvas.getKeyCode((Integer) field(cards, "cursor") < index ? Game.RIGHT : Game.LEFT));
		}
	}

	/** Presses the rack card (the strip of it that shows) and drags the finger by dx, dy, then lets go. */
	private static void touchRack(CardGameScreen cards, int index, int dx, int dy) throws Exception {
		int spacing = cards.cardSpacing;
		int x = (Integer) field(cards, "rackStartX") - (Integer) field(cards, "itemWidth") / 2 + index * spacing + spacing / 2;
		int y = (Integer) field(cards, "rackBaseY") - (Integer) field(cards, "itemHeight") / 2;
		Game.canvas.pointerPressed(x, y);
		Client.frames(1);
		for (int step = 1; step <= 4; step++) {
			Game.canvas.pointerDragged(x + dx * step / 4, y + dy * step / 4);
			Client.frames(2);
		}
		Game.canvas.pointerReleased(x + dx, y + dy);
		Client.frames(2);
	}

	/** Marks the cards and presses play (the centre key). */
	private static void playCards(CardGameScreen cards, int... indexes) throws Exception {
		markCards(cards, indexes);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
	}

	/** The bot plays one card when its turn has come; the client then has the turn. */
	private static void botPlays(Bot bot, CardGameScreen cards, byte card) throws Exception {
		Client.waitFor(() -> turn(cards) != GameMidlet.player.id);
		Bot.Payload play = header(bot);
		play.writeByte(1);
		play.writeByte(card);
		bot.send(21, play);
		Client.waitFor(() -> turn(cards) == GameMidlet.player.id);
	}

	/** The text of the player's speech bubble at the table. */
	private static String bubble(int id) {
		StringBuffer text = new StringBuffer();
		for (String line : (String[]) field(BoardScreen.findPlayer(id).speechBubble, "lines")) {
			text.append(text.length() > 0 ? " " : "").append(line);
		}
		return text.toString();
	}

	private static Bot.Payload header(Bot bot) throws Exception {
		Bot.Payload payload = bot.payload();
		payload.writeByte(BoardScreen.room);
		payload.writeByte(BoardScreen.table);
		return payload;
	}

	private static int count(int type) {
		int n = 0;
		for (int t : Client.server.received) {
			n += t == type ? 1 : 0;
		}
		return n;
	}

	private static void waitForCount(int type, int n) throws InterruptedException {
		Client.waitFor(() -> count(type) >= n);
	}

	/** The local turn with the select key offered, all gems landed. */
	private static boolean myTurn(GemBoardScreen gems) {
		return gems.selectedId == GameMidlet.player.id && gems.rightMenu != null
				&& gems.rightMenu.text == Strings.selectLabel && !(Boolean) field(gems, "settling");
	}

	private static void waitForTurn(GemBoardScreen gems) throws InterruptedException {
		Client.waitFor(() -> myTurn(gems));
	}

	private static byte[][] rows(String... rows) {
		byte[][] board = new byte[8][8];
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < rows[r].length(); c++) {
				board[r][c] = (byte) (rows[r].charAt(c) - '0');
			}
		}
		return board;
	}

	private static byte[][] ids(GemBoardScreen gems) {
		EffectHolder[][] cells = (EffectHolder[][]) field(gems, "cells");
		byte[][] ids = new byte[8][8];
		for (int i = 0; i < 64; i++) {
			ids[i / 8][i % 8] = (byte) cells[i / 8][i % 8].id;
		}
		return ids;
	}

	private static void assertBoard(GemBoardScreen gems, byte[][] board) throws Exception {
		Client.waitFor(() -> java.util.Arrays.deepEquals(board, ids(gems)));
	}

	/** Moves the cursor to the cell, selects it (right key) and swaps it with a neighbour by the arrow. */
	private static void swapByKeys(GemBoardScreen gems, int cell, int arrow) throws Exception {
		while ((Integer) field(gems, "cursorCell") != cell) {
			int at = (Integer) field(gems, "cursorCell");
			int action = at / 8 < cell / 8 ? Game.DOWN : at / 8 > cell / 8 ? Game.UP : at % 8 < cell % 8 ? Game.RIGHT : Game.LEFT;
			Client.key(Game.canvas.getKeyCode(action));
		}
		Client.key(-7);
		Client.key(Game.canvas.getKeyCode(arrow));
	}

	private static Object field(Object target, String name) {
		try {
			java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
