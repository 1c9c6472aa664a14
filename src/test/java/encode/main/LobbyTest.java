package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import encode.Actor;
import encode.ChessScreen;
import encode.BoardPainter;
import encode.BoardScreen;
import encode.WorldMapScreen;
import encode.FiveInARowScreen;
import encode.ChatPanel;
import encode.CityScene;
import encode.World;
import encode.FloatingIcon;
import encode.Icons;
import encode.ItemGridMenu;
import encode.ItemGridScreen;
import encode.ItemSelectScreen;
import encode.MessageBox;
import encode.Strings;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game lobby and its tables, five in a row and Chinese chess, against a second player (Bot). */
public class LobbyTest {
	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
		Client.login("register", "ann", "pw");
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemSelectScreen.getInstance();
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		worldMapToCity();
	}

	@Test
	public void gridMenuRefreshQuickJoinCloseAndHome() throws Exception {
		Bot watcher = Bot.enter("watcher", CityScene.regionId);
		enterLobby(31);
		// In the rooms the player is out of its city: the others there see it leave.
		while (watcher.waitFor(-2).input().readInt() != GameMidlet.player.id) {
		}
		watcher.close();
		assertEquals(0, ((java.util.Vector) field(ItemGridScreen.getInstance(), "items")).size());
		// An arrow key in the empty room leaves it working: the menu below still opens.
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Bot bob = Bot.enter("bob", 0);
		send(bob, 104, (byte) 1, (byte) 5, "");
		bob.waitFor(8);
		menu(1);
		until(new Client.Condition() {
			public boolean holds() {
				return ((java.util.Vector) field(ItemGridScreen.getInstance(), "items")).size() == 1;
			}
		});
		// Quick game: the free table of the room.
		menu(0);
		atTable(FiveInARowScreen.class);
		assertEquals(bob.id, BoardScreen.ownerId);
		assertEquals(bob.id, ((Actor) BoardScreen.players.elementAt(0)).id);
		DataInputStream sits = body(bob, 100);
		assertEquals(1, sits.readByte());
		assertEquals(ann(), sits.readInt());
		// Leave the table (no game runs: no question): back to the tables.
		tableMenu(Strings.leaveTableLabel);
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridScreen.getInstance();
			}
		});
		assertEquals(ann(), body(bob, 101).readInt());
		// Close: back to the city.
		Client.key(-7);
		assertSame(CityScene.getInstance(), Game.currentScreen);
		// Home: the world map.
		enterLobby(31);
		menu(4);
		worldMapToCity();
		bob.close();
	}

	@Test
	public void createTableReadyStartAndWinFiveInARowByKeysAndTouch() throws Exception {
		enterLobby(31);
		// New table: a bet of 20 and no password.
		menu(2);
		Client.type("20");
		Client.type("");
		final FiveInARowScreen table = atTable(FiveInARowScreen.class);
		assertEquals(ann(), BoardScreen.ownerId);
		assertEquals(20, field(BoardScreen.class, "stake"));
		// The two sides' stones, and the owner's and the ready badges, are told apart.
		assertFalse(sameFill((javax.microedition.lcdui.Image[]) field(table, "images")));
		assertFalse(sameFill((javax.microedition.lcdui.Image[]) field(BoardScreen.class, "icons")));
		int coins = GameMidlet.player.getCoins();
		Bot cid = Bot.enter("cid", 0);
		send(cid, 8, (byte) 1, (byte) tableOf(cid, 1, 20), "");
		cid.waitFor(8);
		until(new Client.Condition() {
			public boolean holds() {
				return ((Actor) BoardScreen.players.elementAt(1)).id != -1;
			}
		});
		final Actor other = (Actor) BoardScreen.players.elementAt(1);
		assertEquals("cid", other.name);
		// Not ready yet: the owner's start is refused.
		Client.frames(20);
		assertEquals(2, table.rightMenu.id);
		Client.key(-7);
		assertNotNull(Game.dialog);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		send(cid, 16, header(), true);
		until(new Client.Condition() {
			public boolean holds() {
				return other.ready;
			}
		});
		Client.key(-7);
		until(new Client.Condition() {
			public boolean holds() {
				return BoardScreen.paused && table.selectedId == ann();
			}
		});
		DataInputStream start = body(cid, 20);
		start.readByte();
		assertEquals(ann(), start.readInt());
		// Scrolled fully right and down, a tap at the viewport's far corner puts the cursor on the
		// last cell; the keys bring it back to the centre.
		int left = (Integer) field(table, "boardLeft");
		int top = (Integer) field(table, "boardTop");
		Game.canvas.pointerPressed(left + 120, top + 120);
		Client.frames(1);
		Game.canvas.pointerDragged(left, top);
		Client.frames(2);
		Game.canvas.pointerReleased(left, top);
		Client.frames(2);
		Client.tap(left + (Integer) field(table, "boardW"), top + (Integer) field(table, "boardH"));
		assertEquals(19, field(table, "cursorX"));
		assertEquals(19, field(table, "cursorY"));
		for (int i = 0; i < 9; i++) {
			Client.key(Game.canvas.getKeyCode(Game.LEFT));
			Client.key(Game.canvas.getKeyCode(Game.UP));
		}
		// Five across row 10 from (10, 10), the centre; the other answers under each stone, where
		// the cursor follows. Keys, keys, touch, keys, keys.
		for (int x = 10; x < 15; x++) {
			if (x == 12) {
				tapCell(table, 12, 10);
				tapCell(table, 12, 10);
			} else {
				if (x > 10) {
					Client.key(Game.canvas.getKeyCode(Game.UP));
					Client.key(Game.canvas.getKeyCode(Game.RIGHT));
				}
				Client.key(-7);
			}
			DataInputStream move = body(cid, x < 14 ? 21 : 22);
			assertEquals(ann(), move.readInt());
			assertEquals(x, move.readByte());
			assertEquals(10, move.readByte());
			if (x < 14) {
				send(cid, 21, header(), (byte) x, (byte) 11);
				body(cid, 21);
				until(new Client.Condition() {
					public boolean holds() {
						return table.selectedId == ann();
					}
				});
			}
		}
		until(new Client.Condition() {
			public boolean holds() {
				return Game.dialog != null;
			}
		});
		// The winner's message, then the results over the table.
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		assertFalse(BoardScreen.paused);
		assertSame(MessageBox.getInstance(), Game.overlay);
		assertEquals("ann: " + Strings.labelPositive, ((java.util.Vector) field(MessageBox.getInstance(), "lines")).elementAt(0));
		// The bet's coins have moved: the own money and the other's seat show it.
		assertEquals(coins + 20, GameMidlet.player.getCoins());
		assertEquals(480, other.getCoins());
		cid.close();
		leaveToCity();
	}

	@Test
	public void tableMenuChatBetPasswordSendOffAndLeaveDuringAGame() throws Exception {
		enterLobby(31);
		int coins = GameMidlet.player.getCoins();
		menu(2);
		Client.type("7");
		Client.type("");
		final FiveInARowScreen table = atTable(FiveInARowScreen.class);
		Bot dan = Bot.enter("dan", 0);
		int number = tableOf(dan, 1, 7);
		send(dan, 8, (byte) 1, (byte) number, "");
		dan.waitFor(8);
		final Actor other = seated(dan);
		// The other's chat shows over its seat; the own goes through the chat's write key.
		send(dan, 9, header(), "hello");
		until(new Client.Condition() {
			public boolean holds() {
				// The bubble, then the log's line (the two are set one after the other).
				return other.speechBubble != null && "hello".equals(String.join(" ", (String[]) field(other.speechBubble, "lines")))
						&& ChatPanel.getInstance().chatLog.lines.contains("dan: hello");
			}
		});
		// The table's players: the other's profile opens over the table, and closes back to it.
		tableMenu(Strings.showPlayers);
		Client.key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridMenu.getInstance();
			}
		});
		Client.key(-7);
		assertSame(table, Game.currentScreen);
		tableMenu(Strings.tableChatLabel);
		assertSame(ChatPanel.getInstance(), Game.currentScreen);
		Client.key(-6);
		Client.type("hi");
		DataInputStream chat = body(dan, 9);
		assertEquals(ann(), chat.readInt());
		assertEquals("hi", chat.readUTF());
		assertNotNull(BoardScreen.findPlayer(ann()).speechBubble);
		assertTrue(ChatPanel.getInstance().chatLog.lines.contains("ann: hi"));
		Client.key(-7);
		assertSame(table, Game.currentScreen);
		// The owner's options: the bet, then the password, which locks the table in the list.
		tableMenu(Strings.tableOptionsLabel);
		Client.key(-6);
		Client.type("50");
		assertEquals(50, body(dan, 11).readInt());
		assertEquals(50, field(BoardScreen.class, "stake"));
		tableMenu(Strings.tableOptionsLabel);
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Client.key(-6);
		Client.type("secret");
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		send(dan, 7, (byte) 1);
		assertTrue(locked(dan.waitFor(7).input(), number));
		// Send the other off: it is told and gone from its seat.
		tableMenu(Strings.sendOffLabel);
		Client.key(-6);
		dan.waitFor(25);
		assertEquals(dan.id, body(dan, 101).readInt());
		until(new Client.Condition() {
			public boolean holds() {
				return ((Actor) BoardScreen.players.elementAt(1)).id == -1;
			}
		});
		// It comes back with the password and gets ready; leaving the game asks first.
		send(dan, 8, (byte) 1, (byte) number, "secret");
		dan.waitFor(8);
		final Actor back = seated(dan);
		send(dan, 16, header(), true);
		until(new Client.Condition() {
			public boolean holds() {
				return back.ready;
			}
		});
		Client.key(-7);
		until(new Client.Condition() {
			public boolean holds() {
				return BoardScreen.paused;
			}
		});
		tableMenu(Strings.leaveTableLabel);
		assertNotNull(Game.dialog);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridScreen.getInstance();
			}
		});
		assertEquals(ann(), body(dan, 101).readInt());
		DataInputStream ended = body(dan, 23);
		ended.readInt();
		assertEquals("ann left: the game is over.", ended.readUTF());
		dan.close();
		// She is told her coins: the bet is lost.
		until(() -> Game.dialog != null);
		Client.key(-6);
		assertEquals(coins - 50, GameMidlet.player.getCoins());
		Client.key(-7);
		Client.frames(5);
	}

	@Test
	public void joinALockedTableAndMateInChineseChess() throws Exception {
		Bot eve = Bot.enter("eve", 0);
		send(eve, 104, (byte) 0, (byte) 5, "pw");
		eve.waitFor(8);
		enterLobby(30);
		// The locked table asks for its password.
		Client.key(-6);
		Client.type("pw");
		final ChessScreen table = atTable(ChessScreen.class);
		assertEquals(eve.id, BoardScreen.ownerId);
		DataInputStream sits = body(eve, 100);
		sits.readByte();
		assertEquals(ann(), sits.readInt());
		final Actor self = BoardScreen.findPlayer(ann());
		until(new Client.Condition() {
			public boolean holds() {
				return self.seatState == 0;
			}
		});
		Client.key(-7);
		DataInputStream ready = body(eve, 16);
		assertEquals(ann(), ready.readInt());
		assertTrue(ready.readBoolean());
		// The owner starts and moves first (red): the client's board is drawn turned.
		send(eve, 20, header());
		until(new Client.Condition() {
			public boolean holds() {
				return BoardScreen.paused;
			}
		});
		Client.frames(2);
		assertTrue(BoardPainter.flipped);
		// The keys move the cursor from the start, wherever the last tap (on the city's door) was.
		Game.pointerX = 120;
		Game.pointerY = 150;
		Client.frames(2);
		Object board = field(ChessScreen.class, "board");
		int col = (Integer) field(board, "cursorCol");
		Client.key(Game.canvas.getKeyCode(Game.LEFT));
		assertEquals((col + 8) % 9, field(board, "cursorCol"));
		// Each side's seven kinds of piece have fills of their own.
		javax.microedition.lcdui.Image pieces = Icons.getRegion((short) 883).image;
		int size = pieces.getWidth();
		java.util.Set<Integer> fills = new java.util.HashSet<Integer>();
		for (int piece = 0; piece < 14; piece++) {
			fills.add(fill(pieces, piece * size + size / 2));
		}
		assertEquals(14, fills.size());
		opponent(eve, table, 3, 9, 3, 8);
		move(eve, table, 11, 6, 11, 7);
		opponent(eve, table, 10, 10, 10, 3);
		// A chariot does not go aslant; the elephant may not leave the general to the cannon.
		select(11, 3);
		select(10, 4);
		assertEquals(Strings.INVALID_MOVE, popup());
		select(9, 3);
		select(11, 5);
		assertEquals(Strings.INVALID_MOVE, popup());
		Client.key(-7);
		assertEquals(ann(), table.selectedId);
		move(eve, table, 10, 5, 10, 8);
		opponent(eve, table, 11, 12, 11, 11);
		move(eve, table, 10, 8, 9, 8);
		opponent(eve, table, 6, 12, 7, 11);
		// The cannon behind the advisor: mate, which the client reports.
		select(9, 8);
		select(9, 12);
		Client.key(-7);
		DataInputStream won = body(eve, 22);
		assertEquals(ann(), won.readInt());
		assertEquals(cell(9, 8), won.readUnsignedByte());
		until(new Client.Condition() {
			public boolean holds() {
				return Game.dialog != null;
			}
		});
		// The game is over: a confirm with no move pending (a tap on an empty cell clears it) is nothing.
		((BoardPainter) field(ChessScreen.class, "board")).lastMove = null;
		java.lang.reflect.Method confirm = ChessScreen.class.getDeclaredMethod("confirmMove");
		confirm.setAccessible(true);
		confirm.invoke(table);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		assertFalse(BoardScreen.paused);
		assertSame(MessageBox.getInstance(), Game.overlay);
		Client.key(-6);
		// The owner sends the client off: it is told so over the room's tables.
		send(eve, 19, header(), ann());
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridScreen.getInstance() && Game.dialog != null;
			}
		});
		assertEquals(Strings.kickedMsg, field(Game.dialog, "text"));
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		eve.close();
		Client.key(-7);
		Client.frames(5);
	}

	// ---- helpers

	/** The colour in the middle of the image's row y. */
	private static int fill(javax.microedition.lcdui.Image image, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, image.getWidth() / 2, y, 1, 1);
		return rgb[0];
	}

	private static boolean sameFill(javax.microedition.lcdui.Image[] images) {
		return fill(images[0], images[0].getHeight() / 2) == fill(images[1], images[1].getHeight() / 2);
	}

	private static int cell(int col, int row) {
		return col + (row << 4);
	}

	/** Moves the chess cursor to the cell (the board drawn turned) and presses the centre key. */
	private static void select(int col, int row) throws Exception {
		final Object board = field(ChessScreen.class, "board");
		until(new Client.Condition() {
			public boolean holds() {
				return !(Boolean) field(board, "animating");
			}
		});
		int[] want = { 11 - col, 12 - row };
		String[] names = { "cursorCol", "cursorRow" };
		int[][] keys = { { Game.RIGHT, Game.LEFT }, { Game.DOWN, Game.UP } };
		for (int axis = 0; axis < 2; axis++) {
			int delta = want[axis] - (Integer) field(board, names[axis]);
			for (int i = 0; i < Math.abs(delta); i++) {
				Client.key(Game.canvas.getKeyCode(keys[axis][delta > 0 ? 0 : 1]));
			}
		}
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
	}

	/** The client's move, confirmed with the right key; the other sees it with its turn next. */
	private static void move(Bot other, ChessScreen table, int fromCol, int fromRow, int toCol, int toRow) throws Exception {
		select(fromCol, fromRow);
		select(toCol, toRow);
		Client.key(-7);
		DataInputStream move = body(other, 21);
		assertEquals(ann(), move.readInt());
		assertEquals(cell(fromCol, fromRow), move.readUnsignedByte());
		assertEquals(cell(toCol, toRow), move.readUnsignedByte());
		assertEquals(other.id, move.readInt());
		// The other answers once the move has been shown.
		final Object board = field(ChessScreen.class, "board");
		until(new Client.Condition() {
			public boolean holds() {
				return (Integer) field(board, "state") == 2;
			}
		});
	}

	/** The other's move, relayed to the client, whose turn it is then. */
	private static void opponent(Bot other, final ChessScreen table, int fromCol, int fromRow, int toCol, int toRow) throws Exception {
		send(other, 21, header(), (byte) cell(fromCol, fromRow), (byte) cell(toCol, toRow));
		body(other, 21);
		until(new Client.Condition() {
			public boolean holds() {
				return table.selectedId == ann();
			}
		});
		// The message is read whole before the next frame: the move's animation has begun.
		Client.frames(2);
	}

	/** The text of the board's pop-up. */
	private static String popup() {
		return String.join(" ", (String[]) field(field(BoardScreen.class, "popup"), "lines"));
	}

	/** The bot's seat at the client's table, once the client has seen it sit down. */
	private static Actor seated(final Bot bot) throws InterruptedException {
		until(new Client.Condition() {
			public boolean holds() {
				return BoardScreen.findPlayer(bot.id) != null;
			}
		});
		return BoardScreen.findPlayer(bot.id);
	}

	/** Whether the table list shows the table locked. */
	private static boolean locked(DataInputStream list, int table) throws Exception {
		list.readByte();
		for (int n = list.readByte(); n > 0; n--) {
			int number = list.readByte();
			list.skipBytes(2);
			boolean locked = list.readBoolean();
			list.skipBytes(5);
			if (number == table) {
				return locked;
			}
		}
		throw new AssertionError("no table " + table);
	}

	/** The table header: the room and the table the client sits at. */
	private static Object[] header() {
		return new Object[] { BoardScreen.room, BoardScreen.table };
	}

	/** The number of the room's table with the bet, from the table list the bot asks for. */
	private static int tableOf(Bot bot, int room, int bet) throws Exception {
		send(bot, 7, (byte) room);
		DataInputStream in = bot.waitFor(7).input();
		in.readByte();
		for (int n = in.readByte(); n > 0; n--) {
			int number = in.readByte();
			in.skipBytes(4);
			if (in.readInt() == bet) {
				return number;
			}
		}
		throw new AssertionError("no table with the bet " + bet);
	}

	/** Taps the cell of the five-in-a-row board where the board shows it now. */
	private static void tapCell(FiveInARowScreen table, int x, int y) throws InterruptedException {
		Client.frames(10);
		int cell = (Integer) field(FiveInARowScreen.class, "cellSize");
		Client.tap((Integer) field(table, "boardLeft") - (Integer) field(table, "camX") + x * cell + cell / 2,
				(Integer) field(table, "boardTop") - (Integer) field(table, "camY") + y * cell + cell / 2);
	}

	/** The table's menu: leave; then close the tables: back in the city. */
	private static void leaveToCity() throws Exception {
		if (Game.overlay != null) {
			// The results box closes with its left key.
			Client.key(-6);
		}
		tableMenu(Strings.leaveTableLabel);
		if (Game.dialog != null) {
			Client.key(Game.canvas.getKeyCode(Game.FIRE));
		}
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridScreen.getInstance();
			}
		});
		Client.key(-7);
		Client.frames(5);
	}

	private static int ann() {
		return GameMidlet.player.id;
	}

	/** The next message of the type to the bot, after its table header. */
	private static DataInputStream body(Bot bot, int type) throws Exception {
		DataInputStream in = bot.waitFor(type).input();
		in.skipBytes(2);
		return in;
	}

	private static void until(Client.Condition condition) throws InterruptedException {
		Client.waitFor(condition);
	}

	private static void worldMapToCity() throws InterruptedException {
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen instanceof WorldMapScreen;
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == CityScene.getInstance();
			}
		});
		Client.frames(3);
	}

	/** Walks along the street to the door of the room and takes it: the room's tables show. */
	private static void enterLobby(final int code) throws InterruptedException {
		final FloatingIcon[] door = new FloatingIcon[1];
		until(new Client.Condition() {
			public boolean holds() {
				for (Object o : World.objects.toArray()) {
					if (o instanceof FloatingIcon && ((FloatingIcon) o).serverId == code) {
						door[0] = (FloatingIcon) o;
					}
				}
				return Game.currentScreen == CityScene.getInstance() && door[0] != null;
			}
		});
		final FloatingIcon target = door[0];
		// Along the row of the doors, the other doors of the street out of reach.
		hold(Game.UP, new Client.Condition() {
			public boolean holds() {
				return GameMidlet.player.posY <= 102;
			}
		});
		hold(target.posX > GameMidlet.player.posX ? Game.RIGHT : Game.LEFT, new Client.Condition() {
			public boolean holds() {
				return World.focused == target;
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridScreen.getInstance();
			}
		});
	}

	/** Holds the arrow key until the condition holds (at once when it holds already). */
	private static void hold(int action, Client.Condition condition) throws InterruptedException {
		if (!condition.holds()) {
			int key = Game.canvas.getKeyCode(action);
			Game.canvas.keyPressed(key);
			until(condition);
			Game.canvas.keyReleased(key);
			Client.frames(3);
		}
	}

	/** The grid's menu (centre key), its entry: 0 quick game, 1 refresh, 2 new table, 3 chat, 4 home. */
	private static void menu(int entry) throws InterruptedException {
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		for (int i = 0; i < entry; i++) {
			Client.key(Game.canvas.getKeyCode(Game.DOWN));
		}
		Client.key(-6);
	}

	/** The table's menu (left key), the entry with the label. */
	private static void tableMenu(String label) throws Exception {
		Client.key(-6);
		java.util.Vector items = (java.util.Vector) field(Game.list, "items");
		for (int i = 0; i < items.size() && !((encode.MenuItem) items.elementAt(i)).text.equals(label); i++) {
			Client.key(Game.canvas.getKeyCode(Game.DOWN));
		}
		Client.key(-6);
	}

	private static <T extends BoardScreen> T atTable(final Class<T> kind) throws InterruptedException {
		until(new Client.Condition() {
			public boolean holds() {
				return kind.isInstance(Game.currentScreen);
			}
		});
		Client.frames(3);
		return kind.cast(Game.currentScreen);
	}

	/** Sends a message from the bot: Byte, Integer, Boolean and String parts in order. */
	private static void send(Bot bot, int type, Object... parts) throws Exception {
		Bot.Payload out = bot.payload();
		java.util.List<Object> flat = new java.util.ArrayList<Object>();
		for (Object part : parts) {
			if (part instanceof Object[]) {
				flat.addAll(java.util.Arrays.asList((Object[]) part));
			} else {
				flat.add(part);
			}
		}
		for (Object part : flat) {
			if (part instanceof Byte) {
				out.writeByte((Byte) part);
			} else if (part instanceof Integer) {
				out.writeInt((Integer) part);
			} else if (part instanceof Boolean) {
				out.writeBoolean((Boolean) part);
			} else {
				out.writeUTF((String) part);
			}
		}
		bot.send(type, out);
	}

	private static Object field(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
