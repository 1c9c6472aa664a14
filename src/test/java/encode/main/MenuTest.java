package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import encode.WorldMapScreen;
import encode.ChatPanel;
import encode.CityScene;
import encode.World;
import encode.FloatingIcon;
import encode.FriendListScreen;
import encode.InputForm;
import encode.ItemGridMenu;
import encode.ItemSelectScreen;
import encode.MainScreen;
import encode.MenuItem;
import encode.ScrollText;
import encode.ScrollableText;
import encode.SelectionMenu;
import encode.SpinWheel;
import encode.StageScreen;
import encode.Strings;
import encode.TransitionScreen;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The city menus: the main menu's entries, poses, shops, status items, rewards, events, news, prompts, password, logout. */
public class MenuTest {
	private static final int LEFT_SOFT = -6;
	private static final int RIGHT_SOFT = -7;
	private static String password = "pw";

	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
	}

	/** Each test starts in a city; after the logout test the player logs in again. */
	@Before
	public void inCity() throws Exception {
		if (Game.currentScreen == CityScene.getInstance() && Game.dialog == null && World.focused == null) {
			return;
		}
		if (GameMidlet.screenId == 0) {
			Client.login(GameMidlet.player == null ? "register" : "login", "mia", password);
			Client.waitFor(new Client.Condition() {
				public boolean holds() {
					return Game.currentScreen == ItemSelectScreen.getInstance() || Game.currentScreen instanceof WorldMapScreen;
				}
			});
			if (Game.currentScreen == ItemSelectScreen.getInstance()) {
				Client.key(key(Game.FIRE));
			}
		}
		if (GameMidlet.screenId == 8) {
			await(WorldMapScreen.getInstance());
			Client.key(key(Game.FIRE));
		}
		Game.dialog = null;
		Game.hideLoading();
		CityScene.getInstance().onEnter();
		await(CityScene.getInstance());
		Client.frames(3);
		// Away from the icons, the right soft key opens the city menu.
		walk(120, 120, false);
	}

	@Test
	public void cityMenuEntriesOpenWhatTheyName() throws Exception {
		menu("Profile");
		await(ItemGridMenu.getInstance());
		Client.key(RIGHT_SOFT);
		await(CityScene.getInstance());
		menu("Actions");
		assertEquals(4, entries().size());
		Client.key(RIGHT_SOFT);
		menu("Faces");
		assertEquals(9, entries().size());
		Client.key(RIGHT_SOFT);
		menu(Strings.chatLabel);
		await(ChatPanel.getInstance());
		Client.key(RIGHT_SOFT);
		await(CityScene.getInstance());
		menu("News");
		Client.waitFor(listShown());
		Client.key(RIGHT_SOFT);
		await(CityScene.getInstance());
		menu("Log out");
		assertEquals(Strings.resetConfirm, dialogText());
		Client.key(RIGHT_SOFT);
		menu("Friends");
		await(FriendListScreen.getInstance());
		Client.key(RIGHT_SOFT);
		await(CityScene.getInstance());
	}

	@Test
	public void poseAndExpressionReachTheOthers() throws Exception {
		Bot bob = away(Bot.enter("bob", CityScene.regionId));
		// (The newcomer is told the hero's face first.)
		bob.waitFor(26);
		menu("Actions");
		menu(Strings.effectNames[0]);
		DataInputStream pose = bob.waitFor(26).input();
		assertEquals(GameMidlet.player.id, pose.readInt());
		assertEquals(10, pose.readByte());
		menu("Faces");
		Client.key(key(Game.FIRE));
		pose = bob.waitFor(26).input();
		assertEquals(GameMidlet.player.id, pose.readInt());
		// The expression the hero now shows, as a state code (100 + expression).
		assertEquals(100 + GameMidlet.player.state, pose.readByte());
		// The hero is drawn with it: the next face shows in place of this one.
		int state = GameMidlet.player.state, face = pixel(27);
		menu("Faces");
		Client.key(key(Game.RIGHT));
		Client.key(key(Game.FIRE));
		assertTrue(GameMidlet.player.state != state);
		assertTrue(pixel(27) != face);
		// And with a pose: sitting draws its own frame of the clothes.
		Client.waitFor(() -> GameMidlet.player.moveState == 0);
		int standing = pixel(17);
		menu("Actions");
		menu(Strings.effectNames[1]);
		Client.frames(3);
		assertTrue(pixel(17) != standing);
		bob.close();
	}

	/** The colour drawn that high above the hero's feet (27 its face, 17 its top). */
	private static int pixel(int height) {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(40, 60);
		GameMidlet.player.paintAt(image.getGraphics(), 20, 55, false);
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 20, 55 - height * encode.Scale.factor, 1, 1);
		return rgb[0];
	}

	@Test
	public void clothesBoughtWithCoinsCashRefused() throws Exception {
		trader("Clothes");
		int coins = GameMidlet.player.getCoins();
		// The shop's items in order (15 skirt, 17 boots, 21 hat, 22 jacket): the hat, 50 coins.
		Client.key(key(Game.RIGHT));
		Client.key(key(Game.RIGHT));
		// Paid with cash: refused, nothing changes.
		String worn = outfit();
		Client.key(LEFT_SOFT);
		Client.key(key(Game.DOWN));
		Client.key(key(Game.FIRE));
		Client.waitFor(dialogSays("Not paid: cash is not taken here."));
		Client.key(key(Game.FIRE));
		assertEquals(coins, GameMidlet.player.getCoins());
		assertEquals(worn, outfit());
		// Paid with coins: bought and worn.
		Client.key(LEFT_SOFT);
		Client.key(key(Game.FIRE));
		Client.waitFor(dialogSays("You bought Hat."));
		Client.key(key(Game.FIRE));
		coins -= 50;
		assertEquals(coins, GameMidlet.player.getCoins());
		assertTrue(wears(21));
		Client.frames(3);
		assertTrue(gridLines().contains(Strings.moneyLabel + coins));
		Client.key(RIGHT_SOFT);
		await(CityScene.getInstance());
		// Worn, the hat is listed in the own Equipment tab (the header's tap) with the shoes and the bottom.
		Client.tap(120, 3);
		await(ItemGridMenu.getInstance());
		assertEquals(3, ItemGridMenu.getInstance().itemLists[0].size());
		Client.key(RIGHT_SOFT);
	}

	@Test
	public void luckyWheelItemOpensTheWheel() throws Exception {
		trader("Lucky wheel");
		Client.key(LEFT_SOFT);
		assertEquals(Strings.useItemPrompt, dialogText());
		Client.key(key(Game.FIRE));
		await(SpinWheel.getInstance());
	}

	@Test
	public void statusItemBoughtWithCoinsCashRefused() throws Exception {
		trader("Drinks");
		final int coins = GameMidlet.player.getCoins();
		// The energy drink, 30 coins.
		Client.key(LEFT_SOFT);
		assertEquals(Strings.useConfirm, dialogText());
		Client.key(key(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return GameMidlet.player.getCoins() == coins - 30;
			}
		});
		// The big one is paid with cash: refused.
		Client.key(key(Game.RIGHT));
		Client.key(LEFT_SOFT);
		Client.key(key(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return "Not paid: cash is not taken here.".equals(field(Game.class, "notice", null));
			}
		});
		assertEquals(coins - 30, GameMidlet.player.getCoins());
		Client.key(RIGHT_SOFT);
	}

	@Test
	public void giftBoxRewardsTakenUntilTheListIsEmpty() throws Exception {
		walkTo(176, 120);
		final Object box = World.focused;
		Client.key(RIGHT_SOFT);
		Client.waitFor(listShown());
		assertEquals(3, listItems().size());
		// The box flies to the hero and is gone.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return !World.objects.contains(box);
			}
		});
		Client.key(LEFT_SOFT);
		Client.waitFor(dialogSays("You got 100 coins."));
		Client.key(key(Game.FIRE));
		int coins = GameMidlet.player.getCoins();
		Client.waitFor(listShown());
		Client.key(LEFT_SOFT);
		Client.waitFor(dialogSays("You got 20 coins."));
		Client.key(key(Game.FIRE));
		assertEquals(coins + 20, GameMidlet.player.getCoins());
		// No rewards left: only the close entry.
		Client.waitFor(listShown());
		assertEquals(1, listItems().size());
		Client.key(RIGHT_SOFT);
	}

	@Test
	public void gateEventGoesThroughTheTransition() throws Exception {
		menu("Gates");
		await(StageScreen.getInstance());
		Client.key(key(Game.DOWN));
		Client.key(LEFT_SOFT);
		await(TransitionScreen.getInstance());
		await(CityScene.getInstance());
		assertEquals(13, CityScene.regionId);
	}

	@Test
	public void galleryAndVote() throws Exception {
		menu("Gallery");
		assertEquals(3, entries().size());
		menu("Harbour");
		await(ScrollableText.getInstance());
		assertEquals("Harbour", field(ScrollableText.class, "title", ScrollableText.getInstance()));
		Client.key(LEFT_SOFT);
		await(CityScene.getInstance());
		menu("Vote");
		Client.waitFor(dialogSays("What should come next?"));
		Client.key(key(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return ("Thank you. \"" + "More cities\" has 1 votes.").equals(field(Game.class, "notice", null));
			}
		});
	}

	@Test
	public void newsPageScrollsAndTheListLeadsToTheShop() throws Exception {
		menu("News");
		Client.waitFor(listShown());
		Client.key(LEFT_SOFT);
		await(ScrollableText.getInstance());
		// Held down, the page scrolls.
		Game.canvas.keyPressed(key(Game.DOWN));
		Client.frames(10);
		Game.canvas.keyReleased(key(Game.DOWN));
		assertTrue((Integer) field(ScrollableText.class, "scrollPos", null) > 0);
		Client.key(LEFT_SOFT);
		await(CityScene.getInstance());
		// The last link: the shop.
		menu("News");
		Client.waitFor(listShown());
		for (int i = 0; i < 3; i++) {
			Client.key(key(Game.DOWN));
		}
		Client.key(LEFT_SOFT);
		await(ItemGridMenu.getInstance());
		Client.key(RIGHT_SOFT);
		await(CityScene.getInstance());
		// The second page's action key opens the world map.
		menu("News");
		Client.waitFor(listShown());
		Client.key(key(Game.DOWN));
		Client.key(LEFT_SOFT);
		await(ScrollableText.getInstance());
		Client.key(RIGHT_SOFT);
		await(WorldMapScreen.getInstance());
	}

	@Test
	public void serverTextPromptSendsTheTypedText() throws Exception {
		Bot bob = away(Bot.enter("ben", CityScene.regionId));
		Bot.Payload text = bob.payload();
		text.writeByte(0);
		text.writeUTF("Sign my book");
		bob.send(-75, text);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent() instanceof javax.microedition.lcdui.TextBox;
			}
		});
		Client.type("Hello from mia");
		DataInputStream chat = bob.waitFor(5).input();
		while (chat.readInt() != GameMidlet.player.id) {
			chat = bob.waitFor(5).input();
		}
		assertEquals("Hello from mia", chat.readUTF());
		bob.close();
	}

	@Test
	public void passwordFormReportsEachErrorAndSendsAValidChange() throws Exception {
		menu("Profile");
		await(ItemGridMenu.getInstance());
		Client.key(LEFT_SOFT);
		Client.key(key(Game.FIRE));
		assertSame(InputForm.getInstance(), Game.overlay);
		String[][] forms = { { "", "a", "a" }, { password, "", "b" }, { password, "a", "" }, { password, "a", "b" }, { password, password, password } };
		for (int error = 0; error < forms.length; error++) {
			fill(forms[error]);
			Client.key(LEFT_SOFT);
			assertEquals(Strings.formErrors[error], dialogText());
			Client.key(key(Game.FIRE));
		}
		fill(new String[] { password, "pw2", "pw2" });
		Client.key(LEFT_SOFT);
		Client.waitFor(dialogSays("Your password is changed."));
		Client.key(key(Game.FIRE));
		password = "pw2";
		Client.key(RIGHT_SOFT);
	}

	@Test
	public void logoutReturnsToTheFirstScreen() throws Exception {
		menu("Log out");
		Client.key(key(Game.FIRE));
		await(MainScreen.getInstance());
		assertEquals(0, GameMidlet.screenId);
	}

	// ---- helpers: what a user sees and does

	/** The other player walks off, so that the hero's soft keys stay the city's. */
	private static Bot away(Bot bot) throws Exception {
		Bot.Payload move = bot.payload();
		move.writeShort(400);
		move.writeShort(260);
		move.writeByte(0);
		bot.send(4, move);
		Client.frames(40);
		return bot;
	}

	private static int key(int gameAction) {
		return Game.canvas.getKeyCode(gameAction);
	}

	/** Opens the city menu (the right soft key) and runs the entry with the label. */
	private static void menu(String label) throws Exception {
		if (Game.currentScreen != SelectionMenu.getInstance()) {
			Client.key(RIGHT_SOFT);
			await(SelectionMenu.getInstance());
		}
		for (int i = 0; !((MenuItem) entries().elementAt((Integer) field(SelectionMenu.class, "selectedIndex", SelectionMenu.getInstance()))).text.equals(label); i++) {
			assertTrue(label, i < 30);
			Client.key(key(Game.RIGHT));
		}
		Client.key(key(Game.FIRE));
		Client.frames(2);
	}

	/** Walks to the trader, opens its menu and picks the entry; waits for the item grid. */
	private static void trader(String entry) throws Exception {
		walkTo(120, 80);
		Client.key(RIGHT_SOFT);
		Client.waitFor(listShown());
		Vector items = listItems();
		for (int i = 0; !((MenuItem) items.elementAt(i)).text.equals(entry); i++) {
			Client.key(key(Game.DOWN));
		}
		Client.key(LEFT_SOFT);
		await(ItemGridMenu.getInstance());
		Client.frames(3);
	}

	/** Holds the arrow keys until the floating icon at x, y is in focus. */
	private static void walkTo(final int x, final int y) throws Exception {
		walk(x, y, true);
		assertTrue(World.focused instanceof FloatingIcon);
	}

	/** Walks toward x, y until the icon there is in focus (or, with icon false, until nothing is). */
	private static void walk(int x, int y, boolean icon) throws Exception {
		for (int i = 0; i < 100 && (icon ? !(World.focused instanceof FloatingIcon && ((FloatingIcon) World.focused).startX == x) : World.focused != null); i++) {
			int dx = x - GameMidlet.player.posX;
			int dy = y - GameMidlet.player.posY;
			int key = Game.canvas.getKeyCode(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Game.RIGHT : Game.LEFT) : (dy > 0 ? Game.DOWN : Game.UP));
			Game.canvas.keyPressed(key);
			Client.frames(2);
			Game.canvas.keyReleased(key);
		}
	}

	private static void fill(String[] texts) throws Exception {
		for (int i = 0; i < texts.length; i++) {
			Client.key(key(Game.FIRE));
			Client.type(texts[i]);
			Client.key(key(Game.DOWN));
		}
	}

	private static boolean wears(int item) {
		return (" " + outfit()).indexOf(" " + item + " ") >= 0;
	}

	/** The ids of the items the hero wears, each followed by a space. */
	private static String outfit() {
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < GameMidlet.player.effects.size(); i++) {
			ids.append(((encode.ItemInfo) GameMidlet.player.effects.elementAt(i)).itemId).append(' ');
		}
		return ids.toString();
	}

	private static void await(final Object screen) throws InterruptedException {
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == screen;
			}
		});
	}

	private static Vector entries() {
		return (Vector) field(SelectionMenu.class, "entries", SelectionMenu.getInstance());
	}

	private static Vector listItems() {
		return (Vector) field(encode.PopupList.class, "items", Game.list);
	}

	private static Client.Condition listShown() {
		return new Client.Condition() {
			public boolean holds() {
				return Game.list.active && Game.dialog == null;
			}
		};
	}

	private static String dialogText() {
		return Game.dialog == null ? null : (String) field(Dialog.class, "text", Game.dialog);
	}

	/** A private field of the program: what the screen shows. */
	private static Object field(Class type, String name, Object owner) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Client.Condition dialogSays(final String text) {
		return new Client.Condition() {
			public boolean holds() {
				return text.equals(dialogText());
			}
		};
	}

	/** The lines about the selected item of the item grid. */
	private static Vector gridLines() {
		Vector lines = new Vector();
		Vector all = (Vector) field(ItemGridMenu.class, "messages", null);
		for (int i = 0; i < all.size(); i++) {
			lines.addElement(((ScrollText) all.elementAt(i)).text);
		}
		return lines;
	}
}
