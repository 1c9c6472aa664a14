package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import encode.Actor;
import encode.WorldMapScreen;
import encode.Camera;
import encode.ChatPanel;
import encode.CityScene;
import encode.World;
import encode.FriendListScreen;
import encode.Icons;
import encode.ItemGridMenu;
import encode.ItemSelectScreen;
import encode.MenuItem;
import encode.RoomEditor;
import encode.Scale;
import encode.SelectionMenu;
import encode.SpriteObject;
import encode.Strings;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The home, as hana uses it: entering, decorating, arranging, storage, a guest, a visit to a friend. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {
	static int region;
	static Bot bo;

	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
		Client.login("register", "hana", "pw");
		waitScreen(ItemSelectScreen.getInstance());
		press(Game.FIRE);
		Client.waitFor(() -> Game.currentScreen instanceof WorldMapScreen);
		press(Game.RIGHT);
		press(Game.FIRE);
		waitScreen(CityScene.getInstance());
		region = World.mapId;
	}

	static void press(int gameAction) throws InterruptedException {
		Client.key(Game.canvas.getKeyCode(gameAction));
	}

	static void waitScreen(Object screen) throws InterruptedException {
		Client.waitFor(() -> Game.currentScreen == screen);
	}

	static String waitDialog() throws InterruptedException {
		Client.waitFor(() -> Game.dialog != null);
		return Game.dialog.text;
	}

	/** Waits for the text box the game opened with that title, then types into it. */
	static void typeAsked(String title, String text) throws Exception {
		Client.waitFor(() -> Display.getDisplay(GameMidlet.instance).getCurrent() instanceof TextBox);
		assertEquals(title, Display.getDisplay(GameMidlet.instance).getCurrent().getTitle());
		Client.type(text);
	}

	static Object field(Class<?> owner, Object object, String name) throws Exception {
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static String notice() {
		try {
			return (String) field(Game.class, null, "notice");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Moves the selection of a menu, list or dialog to the entry whose text starts so, then keys it. */
	static void choose(Object list, String items, String selected, String text, int key) throws Exception {
		Client.waitFor(() -> list != Game.list || Game.list.active);
		Vector entries = (Vector) field(list.getClass(), list, items);
		for (int n = 0; !((MenuItem) entries.elementAt((Integer) field(list.getClass(), list, selected))).text.startsWith(text); n++) {
			assertTrue(text, n <= entries.size());
			press(list instanceof SelectionMenu ? Game.RIGHT : Game.DOWN);
		}
		Client.key(key);
	}

	static void cityMenu(String label) throws Exception {
		Client.key(-7);
		choose(SelectionMenu.getInstance(), "entries", "selectedIndex", label, Game.canvas.getKeyCode(Game.FIRE));
	}

	static void answer(String label) throws Exception {
		waitDialog();
		choose(Game.dialog, "items", "selected", label, -6);
	}

	/** Picks the entries of the lists that open one after the other. */
	static void pick(String... labels) throws Exception {
		for (String label : labels) {
			choose(Game.list, "items", "selected", label, -6);
		}
	}

	/** The room's options (centre key), then the entries. */
	static void options(String... labels) throws Exception {
		press(Game.FIRE);
		pick(labels);
	}

	static void home() throws Exception {
		cityMenu(Strings.homeLabel);
		pick(Strings.homeLabel);
		waitScreen(RoomEditor.getInstance());
	}

	static int cursor(String axis) throws Exception {
		return (Integer) field(RoomEditor.class, RoomEditor.getInstance(), "cursor" + axis);
	}

	static void cursorTo(int x, int y) throws Exception {
		while (cursor("X") != x) {
			press(cursor("X") < x ? Game.RIGHT : Game.LEFT);
		}
		while (cursor("Y") != y) {
			press(cursor("Y") < y ? Game.DOWN : Game.UP);
		}
	}

	/** The furniture in the room as "type@x,y/transform ", in drawing order. */
	static String furniture() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < World.sprites.size(); i++) {
			SpriteObject item = (SpriteObject) World.sprites.elementAt(i);
			text.append(item.typeId + "@" + item.posX / 24 + "," + item.posY / 24 + "/" + item.transform + " ");
		}
		return text.toString();
	}

	static void waitFurniture(String piece, boolean there) throws InterruptedException {
		Client.waitFor(() -> furniture().contains(piece) == there);
	}

	static int tile(int x, int y) {
		return World.tiles[y * World.columns + x];
	}

	@Test
	public void a_theHomeIsEnteredFromTheCityWithItsTableAutoPlaced() throws Exception {
		// A tile image of an older version (0) is stored: the server's (the stand-in's 1) replaces it.
		java.io.ByteArrayOutputStream old = new java.io.ByteArrayOutputStream();
		old.write(new byte[4]);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", old);
		encode.MathUtil.saveRecord("avatarTileMap", old.toByteArray());
		home();
		assertTrue(Client.server.received.containsAll(Arrays.asList(-67, -73, -65)));
		assertEquals(1, Icons.loadRecord("avatarTileMap").readShort());
		// The new home's table had no place: it went on the first floor cell and the server was told.
		assertEquals("1@0,2/0 ", furniture());
		assertTrue(Client.server.received.contains(-71));
	}

	@Test
	public void b_paintedTilesCostCoins_undoRevertsAcceptKeeps_cashTilesAreRefused() throws Exception {
		for (String choice : new String[] { Strings.revertLabel, Strings.acceptLabel }) {
			options(Strings.decorateLabel, Strings.floorLabel, "Stone");
			int x = cursor("X");
			int y = cursor("Y");
			Client.key(-6);
			assertEquals(1, tile(x, y));
			Client.key(-7);
			assertEquals("The new tiles cost 20 coins.", waitDialog());
			answer(choice);
			if (choice == Strings.acceptLabel) {
				assertEquals("Your home is decorated.", waitDialog());
				// The coins shown (the profile's) are what the stand-in left: 500 less 20.
				Client.waitFor(() -> GameMidlet.player.getCoins() == 480);
				press(Game.FIRE);
			}
			assertEquals(choice == Strings.acceptLabel ? 1 : 0, tile(x, y));
		}
		options(Strings.decorateLabel, Strings.floorLabel, "Carpet");
		press(Game.UP);
		Client.key(-6);
		Client.key(-7);
		assertEquals("Paying with cash is not available: the tiles were not laid.", waitDialog());
		press(Game.FIRE);
		assertEquals(0, tile(cursor("X"), cursor("Y") - 1));
		// The view follows the cursor, also to the top wall row and the right-hand cells.
		options(Strings.decorateLabel, Strings.floorLabel, "Stone");
		for (int i = 0; i < 15; i++) {
			press(Game.RIGHT);
			press(Game.UP);
		}
		Client.waitFor(() -> {
			try {
				int x = cursor("X") * 24 * Scale.factor - Camera.getInstance().scrollX;
				int y = cursor("Y") * 24 * Scale.factor - Camera.getInstance().scrollY;
				return x >= 0 && x + 24 * Scale.factor <= Game.screenWidth && y >= 0 && y + 24 * Scale.factor <= Game.screenHeight;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Client.key(-7);
	}

	@Test
	public void c_furnitureIsPaidWithCoins_cancelLeavesIt() throws Exception {
		for (String choice : new String[] { null, Strings.coinsLabel }) {
			options(Strings.decorateLabel, Strings.furnitureLabel, "Furniture", "");
			assertTrue(RoomEditor.previewMode);
			cursorTo(5, 6);
			press(Game.FIRE);
			waitDialog();
			if (choice == null) {
				Client.key(-7);
				assertFalse(RoomEditor.editing);
				continue;
			}
			// The catalogue has no cash price for it: only coins are offered.
			assertEquals(1, ((java.util.Vector) field(Dialog.class, Game.dialog, "items")).size());
			answer(choice);
			waitFurniture("1@5,6/0 ", true);
			assertEquals("You bought it for 100 coins.", waitDialog());
			assertEquals(380, GameMidlet.player.getCoins());
			press(Game.FIRE);
			Client.key(-7);
			Client.key(-7);
			assertFalse(Game.list.active);
		}
	}

	/** The first unit of a category at a cell: bought, or refused and then cancelled on another cell. */
	@Test
	public void d_furnitureGoesOnFreeFloor_aPictureUnderAWallAndOnlyOnce() throws Exception {
		String[] categories = { "Furniture", "Decoration", "Decoration", "Decoration" };
		int[] rows = { 1, 8, 2, 2 };
		String[] messages = { Strings.cannotPlaceMessage, Strings.needsWallMessage, null, Strings.alreadyPlacedMessage };
		for (int i = 0; i < rows.length; i++) {
			options(Strings.decorateLabel, Strings.furnitureLabel, categories[i], "");
			cursorTo(5, rows[i]);
			press(Game.FIRE);
			if (messages[i] == null) {
				answer(Strings.coinsLabel);
				waitFurniture("3@5,2/0 ", true);
				waitDialog();
				press(Game.FIRE);
				Client.key(-7);
				Client.key(-7);
			} else {
				assertEquals(messages[i], waitDialog());
				press(Game.FIRE);
				cursorTo(7, 2);
				press(Game.FIRE);
				waitDialog();
				Client.key(-7);
			}
			assertFalse(RoomEditor.editing);
		}
	}

	@Test
	public void e_arrangeMovesFlipsAndRemovesWhatIsUnderTheCursor() throws Exception {
		options(Strings.decorateLabel, Strings.arrangeLabel);
		cursorTo(9, 9);
		Client.key(-6);
		pick(Strings.moveLabel);
		assertEquals(Strings.noItemMessage, waitDialog());
		press(Game.FIRE);
		cursorTo(5, 6);
		Client.key(-6);
		pick(Strings.moveLabel);
		press(Game.DOWN);
		Client.key(-6);
		Client.key(-6);
		pick(Strings.flipLabel);
		assertTrue(furniture().contains("1@5,7/2 "));
		Client.key(-6);
		pick(Strings.removeLabel);
		assertEquals(Strings.removeConfirmMessage, waitDialog());
		press(Game.FIRE);
		waitFurniture("@5,7", false);
		// The table's two cells are free floor again.
		assertEquals(80, World.cells[7 * World.columns + 5]);
		assertEquals(80, World.cells[7 * World.columns + 6]);
		Client.key(-7);
		assertFalse(RoomEditor.editing);
	}

	@Test
	public void f_leavingGoesBackToTheCity_theHomeIsFoundAsLeft() throws Exception {
		String furniture = furniture();
		assertEquals(1, tile(8, 12));
		options(Strings.leaveLabel);
		waitScreen(CityScene.getInstance());
		assertEquals(region, World.mapId);
		// The city is drawn with its own tiles, without the home's.
		assertNull(World.tileImage);
		assertEquals("", furniture());
		home();
		assertEquals(furniture, furniture());
		assertEquals(1, tile(8, 12));
	}

	/** The storage grid's tabs: the inventory (the bag) and the storage. */
	static String tabs() {
		Vector[] lists = ItemGridMenu.getInstance().itemLists;
		return lists[0].size() + " " + lists[1].size();
	}

	/** Opens the storage, typing its code when it is asked for (the text box says so). */
	static void storage(String code) throws Exception {
		options(Strings.storageLabel);
		if (code != null) {
			typeAsked(Strings.inputTitle, code);
		}
		waitScreen(ItemGridMenu.getInstance());
	}

	/** Moves the selected item to the other tab, asked so. */
	static void moveSelected(String tabs, String question) throws Exception {
		Client.key(-6);
		assertEquals(question, waitDialog());
		press(Game.FIRE);
		Client.waitFor(() -> tabs().equals(tabs));
	}

	@Test
	public void g_theStorageTakesAnItemOfTheBagAndGivesItBack_itsCodeIsAskedOnceSet() throws Exception {
		// An item taken off in the city (the profile at the top of the screen) is in the bag.
		options(Strings.leaveLabel);
		waitScreen(CityScene.getInstance());
		Client.tap(120, 5);
		waitScreen(ItemGridMenu.getInstance());
		press(Game.FIRE);
		waitDialog();
		press(Game.FIRE);
		Client.waitFor(() -> GameMidlet.partyItems != null && GameMidlet.partyItems.size() == 1);
		Client.key(-7);
		home();
		storage(null);
		assertEquals("1 0", tabs());
		moveSelected("0 1", Strings.storeItemPrompt);
		press(Game.LEFT);
		moveSelected("1 0", Strings.takeItemPrompt);
		press(Game.FIRE);
		pick(Strings.changeCodeLabel);
		for (String text : new String[] { "1", "2468", "2468" }) {
			press(Game.FIRE);
			Client.type(text);
			press(Game.DOWN);
		}
		Client.key(-6);
		assertEquals("The storage code is set.", waitDialog());
		press(Game.FIRE);
		// Leaving the grid closed the storage.
		Client.waitFor(() -> Client.server.received.contains(-9));
		storage("2468");
		moveSelected("0 1", Strings.storeItemPrompt);
		press(Game.LEFT);
		press(Game.FIRE);
		pick(Strings.clearStorageLabel);
		assertEquals(Strings.confirmActionMessage, waitDialog());
		press(Game.FIRE);
		assertEquals("The storage is empty: its items are back in your bag.", waitDialog());
		press(Game.FIRE);
		storage("2468");
		assertEquals("1 0", tabs());
		Client.key(-7);
		waitScreen(RoomEditor.getInstance());
	}

	@Test
	public void h_aGuestWalksAndChats_theOwnerSendsHimTextAndSendsHimAway() throws Exception {
		bo = Bot.enter("bo", region);
		bo.send(57, new byte[] { 105 });
		Bot.Payload visit = bo.payload();
		visit.writeInt(GameMidlet.player.id);
		bo.send(-65, visit);
		bo.waitFor(-65);
		Client.waitFor(() -> World.findActor(bo.id) != null);
		Actor guest = (Actor) World.findActor(bo.id);
		// He shows the face he chose in the city (the client sends none on entering a home).
		Client.waitFor(() -> guest.state == 5);
		Bot.Payload walk = bo.payload();
		walk.writeShort(100);
		walk.writeShort(200);
		walk.writeByte(0);
		bo.send(4, walk);
		Client.waitFor(() -> guest.targetX == 100 && guest.targetY == 200);
		Client.tap(60, 200);
		assertEquals(GameMidlet.player.id, bo.waitFor(4).input().readInt());
		for (String text : new String[] { "hello bo", "Welcome" }) {
			if (text.equals("hello bo")) {
				Client.key(35);
			} else {
				options(Strings.sendTextLabel);
			}
			Client.type(text);
			DataInputStream chat = bo.waitFor(5).input();
			assertEquals(GameMidlet.player.id, chat.readInt());
			assertEquals(text, chat.readUTF());
		}
		// The room text also asks the guest for an answer.
		assertEquals(GameMidlet.player.id, bo.waitFor(-75).input().readInt());
		options(Strings.guestsLabel, "bo");
		bo.waitFor(3);
		Client.waitFor(() -> World.findActor(bo.id) == null);
	}

	@Test
	public void i_aFriendsHomeIsVisitedFromTheFriendList_hisQuestionIsAnswered() throws Exception {
		// bo makes his home, buys a picture and asks hana to be friends; she says yes in the chat.
		Bot.Payload enter = bo.payload();
		enter.writeInt(bo.id);
		bo.send(-65, enter);
		bo.waitFor(-65);
		Bot.Payload buy = bo.payload();
		buy.writeShort(3);
		buy.writeByte(5);
		buy.writeByte(2);
		buy.writeByte(1);
		bo.send(-74, buy);
		bo.waitFor(-74);
		CityTest.walk(bo, 80, 150);
		Bot.Payload ask = bo.payload();
		ask.writeInt(GameMidlet.player.id);
		ask.writeInt(100);
		bo.send(-9, ask);
		options(Strings.leaveLabel);
		waitScreen(CityScene.getInstance());
		cityMenu(Strings.chatLabel);
		while (!ChatPanel.activeChat.title.equals(Strings.requestTitle)) {
			press(Game.RIGHT);
		}
		Client.key(-6);
		waitDialog();
		press(Game.FIRE);
		Client.key(-7);
		waitScreen(CityScene.getInstance());
		cityMenu(Strings.homeLabel);
		pick(Strings.visitLabel);
		waitScreen(FriendListScreen.getInstance());
		press(Game.FIRE);
		waitScreen(RoomEditor.getInstance());
		assertEquals(bo.id, field(RoomEditor.class, RoomEditor.getInstance(), "ownerId"));
		assertEquals(GameMidlet.player.id, bo.waitFor(-1).input().readInt());
		// The visitor sees him where he walked to in his home, with his face.
		Actor host = (Actor) World.findActor(bo.id);
		assertEquals(80, host.posX);
		assertEquals(150, host.posY);
		Client.waitFor(() -> host.state == 5);
		// His table, never placed, is put down by the visitor's client, his picture where he bought it.
		assertEquals("3@5,2/0 1@0,2/0 ", furniture());
		Bot.Payload text = bo.payload();
		text.writeByte(0);
		text.writeUTF("Do you like it?");
		bo.send(-75, text);
		typeAsked(Strings.dialogTitle, "Yes");
		DataInputStream answer = bo.waitFor(5).input();
		assertEquals(GameMidlet.player.id, answer.readInt());
		assertEquals("Yes", answer.readUTF());
	}
}
