package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import encode.Actor;
import encode.WorldMapScreen;
import encode.Camera;
import encode.City;
import encode.ChatPanel;
import encode.CityScene;
import encode.World;
import encode.Network;
import encode.SelectionMenu;
import encode.Strings;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class CityTest {
	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
		Client.login("register", "cid", "pw");
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == encode.ItemSelectScreen.getInstance();
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		onWorldMap();
	}

	/** Waits for the world map, leaving the city by its back key first when the hero is in one. */
	private static void onWorldMap() throws InterruptedException {
		if (Game.currentScreen == CityScene.getInstance()) {
			Client.key(-6);
		}
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == WorldMapScreen.getInstance() && Game.dialog == null;
			}
		});
		Client.frames(2);
	}

	/** Enters the selected city of the world map, unless the hero is in a city. */
	private static void inCity() throws Exception {
		if (Game.currentScreen != CityScene.getInstance()) {
			Client.key(Game.canvas.getKeyCode(Game.FIRE));
			Client.waitFor(new Client.Condition() {
				public boolean holds() {
					return Game.currentScreen == CityScene.getInstance();
				}
			});
		}
		Client.frames(3);
	}

	/** Holds the key down for n frames. */
	private static void hold(int gameAction, int n) throws InterruptedException {
		int code = Game.canvas.getKeyCode(gameAction);
		Game.canvas.keyPressed(code);
		Client.frames(n);
		Game.canvas.keyReleased(code);
		Client.frames(3);
	}

	/** A tap on a point of the city's map. */
	private static void tapMap(int x, int y) throws InterruptedException {
		final Camera camera = Camera.getInstance();
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return camera.scrollX == camera.targetX && camera.scrollY == camera.targetY;
			}
		});
		Client.tap(x - Camera.getInstance().scrollX, y - Camera.getInstance().scrollY);
	}

	private static int scroll(String name) throws Exception {
		java.lang.reflect.Field field = WorldMapScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(null);
	}

	/** Takes the bot's messages of the type until one of the player with that id; returns the rest of it. */
	private static DataInputStream next(Bot bot, int type, int id) throws Exception {
		while (true) {
			DataInputStream in = bot.waitFor(type).input();
			if (in.readInt() == id) {
				return in;
			}
		}
	}

	/** Waits until the bot has seen the hero's move to x, y. */
	private static void seesMove(Bot bot, int x, int y) throws Exception {
		while (true) {
			DataInputStream in = next(bot, 4, GameMidlet.player.id);
			if (in.readShort() == x && in.readShort() == y) {
				return;
			}
		}
	}

	@Test
	public void worldMapKeysDragAndTapEnterACityAndBackLeavesIt() throws Exception {
		onWorldMap();
		WorldMapScreen map = WorldMapScreen.getInstance();
		map.selected = 3;
		Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		assertEquals(4, map.selected);
		Client.key(Game.canvas.getKeyCode(Game.LEFT));
		Client.key(Game.canvas.getKeyCode(Game.LEFT));
		assertEquals(2, map.selected);
		City from = (City) map.pieces.elementAt(2);
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		assertTrue(((City) map.pieces.elementAt(map.selected)).row > from.row);
		// The view eases to the selected city; a drag moves it with the finger.
		Client.frames(40);
		Game.canvas.pointerPressed(100, 100);
		Client.frames(2);
		int x = scroll("scrollX");
		Game.canvas.pointerDragged(80, 90);
		Client.frames(2);
		assertEquals(x + 20, scroll("scrollX"));
		Game.canvas.pointerReleased(80, 90);
		Client.frames(10);
		// A tap on another city selects it on the press and travels there on the release, also
		// when both come within one frame.
		int target = -1, y = 0;
		for (int i = 0; i < map.pieces.size() && target == -1; i++) {
			City city = (City) map.pieces.elementAt(i);
			x = city.column * 16 + 8 - scroll("scrollX");
			y = city.row * 16 - 10 - scroll("scrollY");
			// (Not on the squares at the top left, which switch options.)
			if (i != map.selected && x > 0 && x < 240 && y > 0 && y < 280 && (x > 100 || y > 50)) {
				target = i;
			}
		}
		byte[] codes = { 0, 13, 20, 9, 11, 12, 17 };
		Bot bot = Bot.enter("eve", codes[target]);
		// She shows a face (100 + 5) before the hero comes; her line back tells it is kept.
		bot.send(57, new byte[] { 105 });
		Bot.Payload line = bot.payload();
		line.writeUTF("hi");
		bot.send(5, line);
		bot.waitFor(5);
		Client.tap(x, y);
		assertEquals(target, map.selected);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == CityScene.getInstance();
			}
		});
		assertEquals(codes[target], World.mapId);
		assertEquals(codes[target], CityScene.regionId);
		assertTrue(World.objects.contains(GameMidlet.player));
		final Actor eve = World.findActor(bot.id);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return eve.state == 5;
			}
		});
		// The hero stands where the server put it (as the others are told), nudged one down.
		DataInputStream joined = next(bot, -1, GameMidlet.player.id);
		joined.readUTF();
		assertEquals(joined.readShort(), GameMidlet.player.posX);
		assertEquals(joined.readShort() + 1, GameMidlet.player.posY);
		Client.key(-6);
		onWorldMap();
		assertEquals(-1, World.mapId);
		next(bot, -2, GameMidlet.player.id);
		bot.close();
	}

	@Test
	public void theWorldMapMenuTakesTheKeysWhileOpenAndSendsACode() throws Exception {
		onWorldMap();
		WorldMapScreen map = WorldMapScreen.getInstance();
		int city = map.selected;
		Client.key(-6);
		assertTrue(Game.list.active);
		// Down and fire act in the menu (Chat, Info, Code, ...), not on the map behind it.
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		assertEquals(city, map.selected);
		assertSame(map, Game.currentScreen);
		Client.key(-6);
		Client.type("GIFT1");
		final java.lang.reflect.Field text = Dialog.class.getDeclaredField("text");
		text.setAccessible(true);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				try {
					return Game.dialog != null && "The code GIFT1 is not valid.".equals(text.get(Game.dialog));
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
	}

	@Test
	public void keysAndTapsWalkTheHeroWhoStopsAtWallsClimbsAndSits() throws Exception {
		inCity();
		Bot bot = Bot.enter("watcher", CityScene.regionId);
		Actor hero = GameMidlet.player;
		// (The newcomer is told the hero's face first.)
		next(bot, 26, hero.id);
		// A tap sends the hero walking there; on arrival the others are told.
		tapMap(120, 100);
		Client.frames(40);
		assertEquals(120, hero.posX);
		assertEquals(100, hero.posY);
		seesMove(bot, 120, 100);
		int cameraX = Camera.getInstance().scrollX;
		hold(Game.RIGHT, 15);
		assertTrue(hero.posX > 150);
		assertEquals(100, hero.posY);
		assertTrue(Camera.getInstance().scrollX > cameraX);
		seesMove(bot, hero.posX, hero.posY);
		// The map's top rows (0..2, up to y 48) are wall.
		hold(Game.UP, 40);
		assertTrue(hero.posY >= 48 && hero.posY < 56);
		seesMove(bot, hero.posX, hero.posY);
		tapMap(232, 80);
		Client.frames(30);
		assertEquals(232, hero.posX);
		assertEquals(80, hero.posY);
		seesMove(bot, 232, 80);
		// Above is a step (tile 67): the hero climbs it, and the others see the pose.
		hold(Game.UP, 10);
		assertEquals(4, hero.moveState);
		assertEquals(4, next(bot, 26, hero.id).readByte());
		// Walking down onto a seat (tile 79, row 8) sits the hero there, at the tile's bottom.
		tapMap(340, 136);
		Client.frames(40);
		assertEquals(2, hero.moveState);
		assertEquals(143, hero.posY);
		assertEquals(2, next(bot, 26, hero.id).readByte());
		bot.close();
	}

	/** The bot's walk to the point (message 4), as its client sends it. */
	static void walk(Bot bot, int x, int y) throws Exception {
		Bot.Payload walk = bot.payload();
		walk.writeShort(x);
		walk.writeShort(y);
		walk.writeByte(0);
		bot.send(4, walk);
	}

	@Test
	public void anotherPlayerJoinsWalksPosesAndLeaves() throws Exception {
		inCity();
		Bot bot = Bot.enter("bob", CityScene.regionId);
		Client.frames(3);
		final Actor bob = World.findActor(bot.id);
		assertNotNull(bob);
		assertEquals("bob", bob.name);
		// The first point places the newcomer; the next one it walks to.
		walk(bot, 60, 100);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return bob.posX == 60 && bob.posY == 100;
			}
		});
		walk(bot, 100, 100);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return bob.posX > 60;
			}
		});
		assertTrue(bob.posX < 90);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				// (Others stop within a step of their point.)
				return bob.posX > 96 - 4 && bob.moveState == 0;
			}
		});
		// A pose (2 sit), then an expression (100 + 5).
		bot.send(57, new byte[] { 2 });
		bot.send(57, new byte[] { 105 });
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return bob.moveState == 2 && bob.state == 5;
			}
		});
		bot.close();
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return World.findActor(bob.id) == null;
			}
		});
	}

	@Test
	public void publicChatBothWays() throws Exception {
		inCity();
		final Bot bot = Bot.enter("ann", CityScene.regionId);
		// Known to the client once both are in the city on the server.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return World.findActor(bot.id) != null;
			}
		});
		final Actor ann = World.findActor(bot.id);
		Bot.Payload chat = bot.payload();
		chat.writeUTF("hello");
		bot.send(5, chat);
		final Vector lines = ChatPanel.getInstance().chatLog.lines;
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return lines.contains("ann: hello");
			}
		});
		assertNotNull(ann.speechBubble);
		// The city menu's chat entry opens the chat panel; its write key sends to the others.
		// (Away from the hero, so that the right key is the menu's and not the one on her.)
		walk(bot, 300, 200);
		Client.frames(3);
		Client.key(-7);
		SelectionMenu menu = SelectionMenu.getInstance();
		assertSame(menu, Game.currentScreen);
		java.lang.reflect.Field entries = SelectionMenu.class.getDeclaredField("entries");
		entries.setAccessible(true);
		java.lang.reflect.Field index = SelectionMenu.class.getDeclaredField("selectedIndex");
		index.setAccessible(true);
		while (((Vector) entries.get(menu)).elementAt(index.getInt(menu)) != CityScene.getInstance().timerButton) {
			Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		}
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		assertSame(ChatPanel.getInstance(), Game.currentScreen);
		Client.key(-6);
		Client.type("   ");
		Client.key(-6);
		Client.type("hi all");
		// The blank line was not sent: the first line the others get is the next one.
		DataInputStream in = next(bot, 5, GameMidlet.player.id);
		assertEquals("hi all", in.readUTF());
		// The speaker's own line comes back: bubble and log line.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return lines.contains("cid: hi all");
			}
		});
		assertNotNull(GameMidlet.player.speechBubble);
		// Back in the city, the '#' key opens the entry too.
		Client.key(-7);
		assertSame(CityScene.getInstance(), Game.currentScreen);
		Client.key(35);
		Client.type("and you");
		assertEquals("and you", next(bot, 5, GameMidlet.player.id).readUTF());
		// Again and again: a press whose release went to the text box, then one that the
		// emulator gives as a repeat of it.
		Game.canvas.keyPressed(35);
		Client.frames(2);
		Client.type("again");
		Game.canvas.keyRepeated(35);
		Client.frames(2);
		Client.type("and again");
		assertEquals("again", next(bot, 5, GameMidlet.player.id).readUTF());
		assertEquals("and again", next(bot, 5, GameMidlet.player.id).readUTF());
		bot.close();
	}

	/**
	 * A tap in a corner square toggles it once and nothing under it takes the tap: in the city the
	 * square beside the top-left one (the touch keys) and the top-left one (the mute) over the
	 * header and the map, then the top-left one over the world map's cities.
	 */
	@Test
	public void aTapInACornerSquareTogglesItOnceAndNothingUnderIt() throws Exception {
		inCity();
		int touch = encode.SettingsMenu.getInstance().optionValues[4];
		boolean muted = encode.SettingsMenu.loadPending;
		Actor hero = GameMidlet.player;
		int x = hero.posX, y = hero.posY;
		for (int i = 1; i <= 2; i++) {
			Client.tap(60, 10);
			assertEquals(i % 2 == 1 ? 1 - touch : touch, encode.SettingsMenu.getInstance().optionValues[4]);
		}
		Client.tap(10, 40);
		assertEquals(!muted, encode.SettingsMenu.loadPending);
		Client.frames(10);
		assertSame(CityScene.getInstance(), Game.currentScreen);
		assertEquals(x, hero.posX);
		assertEquals(y, hero.posY);
		onWorldMap();
		// Settled on the city it opens on, the next city's box lies under the square.
		Client.frames(60);
		int selected = WorldMapScreen.getInstance().selected;
		int requests = Client.server.received.size();
		for (int i = 0; i < 2; i++) {
			Client.tap(10, 10);
		}
		Client.frames(10);
		assertEquals(!muted, encode.SettingsMenu.loadPending);
		assertEquals(selected, WorldMapScreen.getInstance().selected);
		assertSame(WorldMapScreen.getInstance(), Game.currentScreen);
		assertEquals(requests, Client.server.received.size());
		Client.tap(10, 10);
		assertEquals(muted, encode.SettingsMenu.loadPending);
	}

	@Test
	public void aRefusedRegionShowsTheMessageAndTheWorldMapAgain() throws Exception {
		onWorldMap();
		// As choosing a city does, with a code the server does not host.
		Game.showLoading(Strings.loadingText);
		Network.getInstance().sendRequest(99, -1);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.dialog != null;
			}
		});
		assertEquals(Strings.regionUnavailable, Game.dialog.text);
		int requests = Client.server.received.size();
		Client.key(-6);
		onWorldMap();
		assertEquals(Integer.valueOf(2), Client.server.received.get(requests));
		assertEquals(-1, World.mapId);
		// The map takes keys again: the loading is over.
		int selected = WorldMapScreen.getInstance().selected;
		Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		assertEquals((selected + 1) % 7, WorldMapScreen.getInstance().selected);
	}
}
