package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import encode.Actor;
import encode.WorldMapScreen;
import encode.CityScene;
import encode.World;
import encode.FloatingIcon;
import encode.FishingScreen;
import encode.ItemGridMenu;
import encode.Reward;
import encode.Rope;
import encode.SpinWheel;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WheelFishingTest {
	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
		Client.login("register", "finn", "pw");
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == encode.ItemSelectScreen.getInstance();
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen instanceof WorldMapScreen;
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == CityScene.getInstance();
			}
		});
	}

	/** Steps the player up to the nearest floating icon of that kind (and id, -1 any) until it is in focus. */
	static void walkTo(int kind, int id) throws Exception {
		for (int i = 0, dx = 99, dy = 99; !focused(kind, id) || Math.abs(dx) + Math.abs(dy) > 16; i++) {
			assertTrue("no icon", i < 200);
			dx = dy = 999;
			synchronized (Game.canvas) {
				for (Object o : World.objects) {
					FloatingIcon icon = o instanceof FloatingIcon ? (FloatingIcon) o : null;
					int x = icon == null ? 0 : icon.startX - GameMidlet.player.posX;
					int y = icon == null ? 0 : icon.startY - GameMidlet.player.posY;
					if (icon != null && icon.iconKind == kind && (id == -1 || icon.serverId == id) && Math.abs(x) + Math.abs(y) < Math.abs(dx) + Math.abs(dy)) {
						dx = x;
						dy = y;
					}
				}
			}
			int key = Game.canvas.getKeyCode(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Game.RIGHT : Game.LEFT) : (dy > 0 ? Game.DOWN : Game.UP));
			Game.canvas.keyPressed(key);
			Client.frames(1);
			Game.canvas.keyReleased(key);
			Client.frames(1);
		}
	}

	static boolean focused(int kind, int id) {
		return World.focused instanceof FloatingIcon && ((FloatingIcon) World.focused).iconKind == kind
				&& (id == -1 || ((FloatingIcon) World.focused).serverId == id);
	}

	static Object field(Object owner, Class<?> type, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static boolean flag(Rope rope, String name) {
		try {
			return (Boolean) field(rope, Rope.class, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The digit key for the arrow on the prompt picture: its white triangle's base lies opposite the point. */
	static int keyFor(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		double x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
				x += i % image.getWidth();
				y += i / image.getWidth();
				n++;
			}
		}
		x = x / n - (image.getWidth() - 1) / 2.0;
		y = y / n - (image.getHeight() - 1) / 2.0;
		if (Math.abs(x) > Math.abs(y)) {
			return x > 0 ? '4' : '6';
		}
		return y > 0 ? '2' : '8';
	}

	static void enterFishingPlace() throws Exception {
		walkTo(5, 45);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return World.mapId == 45 && Game.currentScreen == CityScene.getInstance();
			}
		});
	}

	/** Casts and waits for the bite; returns the keys the prompts ask for. */
	static int[] castAndWaitForBite() throws Exception {
		Client.key(-6);
		final int me = GameMidlet.player.id;
		long end = System.currentTimeMillis() + 20000;
		while (FishingScreen.findRope(me) == null || !flag(FishingScreen.findRope(me), "active")) {
			assertTrue("no bite", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		Image[] frames;
		// The pictures are read in full once the message that started the prompts is handled.
		synchronized (Game.canvas) {
			frames = (Image[]) field(FishingScreen.getInstance(), FishingScreen.class, "promptImages");
		}
		int[] keys = new int[frames.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keyFor(frames[i]);
		}
		return keys;
	}

	static void waitForLine(final int actorId, final String state) throws Exception {
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return FishingScreen.findRope(actorId) != null && flag(FishingScreen.findRope(actorId), state);
			}
		});
	}

	/** Whether a floating text with that text is shown. */
	static boolean floating(String text) throws Exception {
		synchronized (Game.canvas) {
			for (Object popup : Game.popups) {
				if (text.equals(field(popup, encode.PopupText.class, "text"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void a_wheelBoughtWithCoinsTurnsForThreePrizes() throws Exception {
		// The trader's lucky wheel shop, its item used.
		walkTo(5, 40);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.list.active;
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Client.key(-6);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridMenu.getInstance();
			}
		});
		int coins = GameMidlet.player.getCoins();
		int experience = GameMidlet.player.experience;
		Client.key(-6);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		final SpinWheel wheel = SpinWheel.getInstance();
		assertSame(wheel, Game.currentScreen);
		// Spin arms the key; holding it charges, letting go sends the strength.
		Client.key(-7);
		int fire = Game.canvas.getKeyCode(Game.FIRE);
		Game.canvas.keyPressed(fire);
		Client.frames(15);
		Game.canvas.keyReleased(fire);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == wheel && wheel.rightMenu.text == encode.Strings.turningLabel;
			}
		});
		Vector rewards = (Vector) field(wheel, SpinWheel.class, "results");
		assertEquals(3, rewards.size());
		// Done only once the third prize is shown.
		final boolean[] revealed = (boolean[]) field(wheel, SpinWheel.class, "resultsRevealed");
		for (long end = System.currentTimeMillis() + 30000; !revealed[1]; Thread.sleep(20)) {
			assertTrue("still turning", System.currentTimeMillis() < end);
		}
		assertTrue("done before the third prize", revealed[2] || wheel.rightMenu.text == encode.Strings.turningLabel);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return wheel.rightMenu.text == encode.Strings.doneLabel;
			}
		});
		assertTrue(revealed[2]);
		Client.key(-7);
		assertSame(CityScene.getInstance(), Game.currentScreen);
		// The spin is paid with the item's coin price; the coins won are added.
		coins -= encode.Icons.getTemplate((Short) field(wheel, SpinWheel.class, "resultSlot")).prices[0];
		for (Object o : rewards) {
			Reward reward = (Reward) o;
			coins += reward.coins;
			experience += reward.xp;
		}
		assertEquals(coins, GameMidlet.player.getCoins());
		assertEquals(experience, GameMidlet.player.experience);
	}

	@Test
	public void b_linesOfAnotherPlayerAreShown() throws Exception {
		Bot bot = Bot.enter("bea", 45);
		CityTest.walk(bot, 60, 90);
		bot.send(86, new byte[0]);
		bot.waitFor(86);
		bot.send(82, new byte[0]);
		bot.waitFor(82);
		enterFishingPlace();
		final Actor other = World.findActor(bot.id);
		// The newcomer sees her at the spot she walked to.
		assertEquals(60, other.posX);
		assertEquals(90, other.posY);
		// The line already out is put back.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return FishingScreen.findRope(other.id) != null;
			}
		});
		bot.waitFor(88);
		waitForLine(other.id, "active");
		Bot.Payload keys = bot.payload();
		keys.writeBoolean(true);
		keys.writeByte(0);
		bot.send(-8, keys);
		waitForLine(other.id, "finished");
		bot.send(-37, new byte[0]);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return FishingScreen.findRope(other.id) == null;
			}
		});
		// A new cast is seen as it is made; leaving the spot takes it in.
		bot.send(82, new byte[0]);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return FishingScreen.findRope(other.id) != null;
			}
		});
		// Leaving the spot gives back the face: the worn one (4), as bea chose none.
		bot.send(-37, new byte[0]);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return FishingScreen.findRope(other.id) == null && other.state == 4;
			}
		});
		bot.close();
	}

	@Test
	public void c_catchAFish() throws Exception {
		if (World.mapId != 45) {
			enterFishingPlace();
		}
		walkTo(FloatingIcon.SPOT, -1);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == FishingScreen.getInstance();
			}
		});
		assertEquals(0, GameMidlet.player.mode);
		int[] keys = castAndWaitForBite();
		// Fishing (states 2 and 13) shows a face in the face's place.
		assertEquals(40, encode.Icons.getTemplate(GameMidlet.player.state).animState);
		// The cast line plays its tune, which the server sends when it is asked for.
		Client.waitFor(() -> encode.MusicPlayer.instance.indexOfName("13") >= 0);
		for (int key : keys) {
			Client.key(key);
		}
		final Rope rope = FishingScreen.findRope(GameMidlet.player.id);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return flag(rope, "finished") && FishingScreen.getInstance().rightMenu.text == encode.Strings.finishLabel;
			}
		});
		// The fish on the line is the prize.
		assertTrue((Integer) field(rope, Rope.class, "prize") > 0);
		// The prize is shown in a dialog once the line is in.
		Client.key(-7);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridMenu.getInstance();
			}
		});
		assertNull(FishingScreen.findRope(GameMidlet.player.id));
		Client.key(-7);
		assertSame(FishingScreen.getInstance(), Game.currentScreen);
	}

	@Test
	public void d_aMissedPromptLosesTheFish() throws Exception {
		int[] keys = castAndWaitForBite();
		for (int i = 0; i < keys.length - 1; i++) {
			Client.key(keys[i]);
		}
		// The last prompt is left until its time is up.
		Rope rope = FishingScreen.findRope(GameMidlet.player.id);
		waitForLine(GameMidlet.player.id, "finished");
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return FishingScreen.getInstance().rightMenu.text == encode.Strings.finishLabel;
			}
		});
		assertTrue(floating(encode.Strings.channelFailText));
		assertEquals(-1, field(rope, Rope.class, "prize"));
		Client.key(-7);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return FishingScreen.getInstance().rightMenu.text == encode.Strings.exitLabel;
			}
		});
		assertSame(FishingScreen.getInstance(), Game.currentScreen);
		// Leaving the spot gives the rod back.
		Client.key(-7);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == CityScene.getInstance() && GameMidlet.player.state == 4
						&& encode.Icons.getPart(GameMidlet.player.effects, 70) == null;
			}
		});
		assertNull(Game.dialog);
	}

	@Test
	public void e_backFromTheFishingPlaceTheHeroStandsWhereItLeftTheCity() throws Exception {
		walkTo(5, -1);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(() -> World.mapId != 45 && Game.currentScreen == CityScene.getInstance());
		walkTo(5, 45);
		int x = GameMidlet.player.posX, y = GameMidlet.player.posY;
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(() -> World.mapId == 45 && Game.currentScreen == CityScene.getInstance());
		walkTo(5, -1);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(() -> World.mapId != 45 && Game.currentScreen == CityScene.getInstance());
		// Where its last step by key was sent: the entry of the fishing place is far from there.
		assertTrue(Math.abs(x - GameMidlet.player.posX) + Math.abs(y - GameMidlet.player.posY) <= 2);
	}
}
