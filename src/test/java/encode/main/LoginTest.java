package encode.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import encode.Actor;
import encode.WorldMapScreen;
import encode.FormScreen;
import encode.Icons;
import encode.ItemInfo;
import encode.ItemSelectScreen;
import encode.CityScene;
import encode.World;
import encode.MainScreen;
import encode.NetClient;
import encode.Strings;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {
	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
	}

	private static void waitForScreen(final Class<?> screen) throws InterruptedException {
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return screen.isInstance(Game.currentScreen);
			}
		});
	}

	private static void waitForDialog() throws InterruptedException {
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.dialog != null;
			}
		});
	}

	@Test
	public void newUserLogsInMakesACharacterAndComesBack() throws Exception {
		Client.login("login", "", "secret");
		waitForDialog();
		assertEquals(Strings.fieldErrors[0], Game.dialog.text);
		Client.key(-6);

		Client.login("login", "ann", "secret");
		waitForScreen(ItemSelectScreen.class);
		// The new character wears one item of each part and a face (slot 40, which the
		// expressions replace).
		int[] parts = new int[6];
		for (int i = 0; i < GameMidlet.player.effects.size(); i++) {
			parts[Icons.getTemplate(((ItemInfo) GameMidlet.player.effects.elementAt(i)).itemId).category / 10]++;
		}
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1, 1 }, parts);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		waitForScreen(WorldMapScreen.class);
		assertEquals(1, GameMidlet.player.emblem);
		// The coins come with the character: a new one has 500.
		assertEquals(500, GameMidlet.player.getCoins());
		// The player's own stats follow, unasked.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return GameMidlet.stats.speed == 10;
			}
		});

		// The world map's Leave logs out.
		WorldMapScreen.getInstance().onMenuSelect(6);
		assertSame(MainScreen.getInstance(), Game.currentScreen);
		assertEquals(false, NetClient.getInstance().connected);

		Client.login("login", "ann", "wrong");
		waitForDialog();
		assertSame(FormScreen.getInstance(), Game.currentScreen);
		Client.key(-6);
		Client.login("login", "ann", "secret");
		waitForScreen(WorldMapScreen.class);

		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		waitForScreen(CityScene.class);

		// The server going down ends the session with a message on the first screen, which
		// shows no map behind it.
		Client.server.stop();
		waitForDialog();
		assertSame(MainScreen.getInstance(), Game.currentScreen);
		assertEquals(0, World.columns);
	}

	@Test
	public void anItemTheCatalogueLacksIsPassedOverWhenTheLookIsOrdered() {
		// The hat (drawn at 60), an id with no sprite, the shoes (10): the shoes come first.
		Actor actor = new Actor();
		for (int id : new int[] { 21, 7777, 16 }) {
			actor.addEffect(new ItemInfo((short) id));
		}
		actor.sortEffects();
		assertEquals(16, ((ItemInfo) actor.effects.elementAt(0)).itemId);
	}
}
