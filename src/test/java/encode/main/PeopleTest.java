/*
 * Drives the client against the test server and bot players to check what two players in one city
 * can do to each other: the player menu, friend requests, private chat, profiles, worn items,
 * gifts and challenges. The class setup registers ann, sends bob into the same city and parks ann
 * where bob can stand next to her and stay focused; friendList and bobComesBack restore that
 * state. Tests run in name order and share bob and the server's accounts, so the friendship made
 * in the friend request test is counted in the request test and dropped when bob ends it.
 */
package encode.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import encode.WorldMapScreen;
import encode.Camera;
import encode.ChatPanel;
import encode.FriendListScreen;
import encode.CityScene;
import encode.World;
import encode.Icons;
import encode.ItemGridMenu;
import encode.ItemInfo;
import encode.ItemSelectScreen;
import encode.MenuItem;
import encode.Scale;
import encode.SelectionMenu;
import encode.Strings;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Two players in one city: the player menu, friends, private chat, profiles, equipment, gifts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleTest {
	/**
	 * The one bot kept for the whole class; tests that need more players enter and close their
	 * own.
	 */
	static Bot bob;

	/**
	 * Registering makes a new account, so the item select screen comes first; its fire key
	 * confirms the look and leads to the world map.
	 */
	@BeforeClass
	public static void enterCityWithBob() throws Exception {
		Client.start();
		Client.login("register", "ann", "secret");
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemSelectScreen.getInstance();
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen instanceof WorldMapScreen;
			}
		});
		// Bob must enter the region the fire key is about to open: the array turns the map's
		// selected index into that region id, so a selection of 1 puts him in region 13.
		bob = Bot.enter("bob", new int[] { 0, 13, 20, 9, 11, 12, 17 }[WorldMapScreen.getInstance().selected]);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				// Waiting for selectedPlayer as well as the screen means bob is already seen
				// before ann walks.
				return Game.currentScreen == CityScene.getInstance() && CityScene.selectedPlayer != null;
			}
		});
		// Two taps send ann to a quiet corner, away from the doors and from where players enter.
		Client.frames(5);
		walkAnnTo(56, 112);
		walkAnnTo(40, 200);
		// Ends with bob next to ann and focused, the state the tests expect when they begin.
		bobComesBack();
	}

	/** The text of the next message box, once it shows. */
	private static String message() throws Exception {
		// Waits for any dialog, not a new one: if a box is still showing, its text comes back at
		// once, so callers close each box with the fire key before expecting the next.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.dialog != null;
			}
		});
		return Game.dialog.text;
	}

	private static Vector entries() throws Exception {
		java.lang.reflect.Field field = SelectionMenu.class.getDeclaredField("entries");
		field.setAccessible(true);
		return (Vector) field.get(SelectionMenu.getInstance());
	}

	/** Ann walks to about (x, y) by a tap on the map. */
	private static void walkAnnTo(final int x, final int y) throws Exception {
		// Map coordinates become screen ones by scaling and subtracting the camera's scroll; with
		// a factor of 2 and scrollX 30, x 56 taps at 82.
		Client.tap(x * Scale.factor - Camera.getInstance().scrollX, y * Scale.factor - Camera.getInstance().scrollY);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				// Only the y distance is checked, within 10 units, together with command back at
				// 0; x may end away from the tap.
				return GameMidlet.player.command == 0 && Math.abs(GameMidlet.player.posY - y) < 10;
			}
		});
	}

	/** Runs the player menu entry at that place (0 Friend request ... 6 Withdraw request). */
	private static void playerMenu(int entry) throws Exception {
		// The fire key opens the player menu only while a player is focused; the assertion fails
		// otherwise.
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		assertSame(SelectionMenu.getInstance(), Game.currentScreen);
		// Entries are numbered as in the labels of the focusing test, so 3 is Gift, 4 Challenge
		// and 5 Decline request.
		while (selected() != entry) {
			Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		}
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
	}

	/** The friends the list shows, once the stand-in's answer is in. */
	private static Vector friendList() throws Exception {
		// Bob must leave focus first: with him focused the right key opens his profile instead of
		// the city menu, as the profile test shows.
		walkOff(bob);
		cityMenu(Strings.cityEntryExit);
		assertSame(FriendListScreen.getInstance(), Game.currentScreen);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return FriendListScreen.state == 0;
			}
		});
		// The vector is taken before the screen closes; closing it and bringing bob back both
		// happen before the caller looks at it.
		Vector shown = FriendListScreen.shownFriends;
		Client.key(-7);
		bobComesBack();
		return shown;
	}

	/** The bots walk off, so that none of them is focused (the right key is the city menu's then). */
	private static void walkOff(final Bot... bots) throws Exception {
		for (int i = 0; i < bots.length; i++) {
			Bot.Payload move = bots[i].payload();
			// Bots stop 20 apart from 80 right of ann, so with ann at x 40, bob, dan and eve stop
			// at 120, 140 and 160.
			move.writeShort(GameMidlet.player.posX + 80 + 20 * i);
			move.writeShort(GameMidlet.player.posY);
			move.writeByte(0);
			bots[i].send(4, move);
		}
		// The wait checks only that no bot is focused, not that the moves are over.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				for (int i = 0; i < bots.length; i++) {
					if (World.focused instanceof encode.Actor && ((encode.Actor) World.focused).id == bots[i].id) {
						return false;
					}
				}
				return true;
			}
		});
		Client.frames(2);
	}

	/** Bob comes back next to ann, so that he is focused. */
	private static void bobComesBack() throws Exception {
		Bot.Payload move = bob.payload();
		// The wait checks selectedPlayer's id too, so another bot standing near ann does not
		// satisfy it.
		move.writeShort(GameMidlet.player.posX + 10);
		move.writeShort(GameMidlet.player.posY);
		move.writeByte(0);
		bob.send(4, move);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return World.focused != null && CityScene.selectedPlayer != null && CityScene.selectedPlayer.id == bob.id;
			}
		});
		Client.frames(2);
	}

	/** Opens the city menu with the right key and runs its entry with that label. */
	private static void cityMenu(String label) throws Exception {
		Client.key(-7);
		// Holds only when no player is focused; callers run walkOff first.
		assertSame(SelectionMenu.getInstance(), Game.currentScreen);
		// Steps right until the label is selected and fails once the steps reach the entry count,
		// so a missing label ends the test instead of looping.
		for (int i = 0; !label.equals(((MenuItem) entries().elementAt(selected())).text); i++) {
			assertTrue(i < entries().size());
			Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		}
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
	}

	private static int selected() throws Exception {
		java.lang.reflect.Field field = SelectionMenu.class.getDeclaredField("selectedIndex");
		field.setAccessible(true);
		return field.getInt(SelectionMenu.getInstance());
	}

	/** In the chat panel, moves to the next request tab. */
	private static void requestTab() throws Exception {
		// Fails after ten steps, so a panel with no request tab cannot loop forever.
		for (int i = 0; !ChatPanel.activeChat.title.equals(Strings.requestTitle); i++) {
			assertTrue(i < 10);
			Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		}
	}

	private static String[] tabNames() throws Exception {
		java.lang.reflect.Field field = ItemGridMenu.class.getDeclaredField("tabNames");
		field.setAccessible(true);
		// A null owner works because the field is static; the names tell which profile layout was
		// built.
		return (String[]) field.get(null);
	}

	private static void waitForGrid() throws Exception {
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemGridMenu.getInstance();
			}
		});
	}

	/** Gives bob the first gift of the player menu's Details, paying with the price dialog's entry. */
	private static void giveBob(int payment) throws Exception {
		// Entry 3 is Gift; the assertion checks that its grid's left key is the give action, which
		// opens the price dialog.
		playerMenu(3);
		waitForGrid();
		assertEquals(Strings.give, ItemGridMenu.getInstance().leftMenu.text);
		Client.key(-6);
		assertEquals(Strings.priceTitle, Game.dialog.text);
		// Each down press moves to the next payment: 0 presses pay with coins and 1 with cash, as
		// the gift test uses them.
		for (int i = 0; i < payment; i++) {
			Client.key(Game.canvas.getKeyCode(Game.DOWN));
		}
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
	}

	@Test
	public void focusingBobPutsHisNameOnTheCentreKeyWhichOpensThePlayerMenu() throws Exception {
		// Focus alone puts bob's name on the centre key, before any key is pressed.
		assertEquals("bob", CityScene.getInstance().centerMenu.text);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		assertSame(SelectionMenu.getInstance(), Game.currentScreen);
		Vector entries = entries();
		String[] labels = { "Friend request", "Private chat", "End friendship", "Gift", "Challenge", "Decline request",
				"Withdraw request" };
		assertEquals(labels.length, entries.size());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((MenuItem) entries.elementAt(i)).text);
		}
		Client.key(-7);
		assertSame(CityScene.getInstance(), Game.currentScreen);
	}

	@Test
	public void aFriendRequestWalksToBobAndHisYesPutsHimOnTheFriendList() throws Exception {
		// Runs before any friendship is made, so the list starts empty.
		assertEquals(0, friendList().size());
		playerMenu(0);
		// Type 30 is the request as bob gets it: ann's id, her name, then the text shown to him.
		java.io.DataInputStream in = bob.waitFor(30).input();
		assertEquals(GameMidlet.player.id, in.readInt());
		assertEquals("ann", in.readUTF());
		assertEquals("ann asks to be your friend.", in.readUTF());
		Bot.Payload yes = bob.payload();
		yes.writeInt(GameMidlet.player.id);
		// Byte 1 after ann's id answers yes to her request.
		yes.writeByte(1);
		bob.send(-5, yes);
		assertEquals("bob is your friend now.", message());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Vector friends = friendList();
		assertEquals(1, friends.size());
		assertEquals("bob", ((encode.Actor) friends.elementAt(0)).name);
		// A second request to a friend is refused by the server (onDialogResult, code -1).
		playerMenu(0);
		assertEquals("You are friends with bob already.", message());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
	}

	@Test
	public void aRequestToAnnOpensATabWhoseOkAndLeaveGoBack() throws Exception {
		Bot dan = Bot.enter("dan", CityScene.regionId);
		Bot eve = Bot.enter("eve", CityScene.regionId);
		Bot.Payload ask = dan.payload();
		ask.writeInt(GameMidlet.player.id);
		ask.writeInt(100);
		// The unread count is taken before sending and each request is awaited on its own, so both
		// reach the chat.
		final int unread = Game.unread;
		dan.send(-9, ask);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.unread == unread + 1;
			}
		});
		// Eve sends the same payload, with ann's id, so both ask ann.
		eve.send(-9, ask);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.unread == unread + 2;
			}
		});
		// The city shows that something waits in the chat, by the soft keys.
		assertFalse(java.util.Arrays.equals(softKeyBar(0), softKeyBar(Game.unread)));
		// All three must leave focus, or the right key would not open the city menu.
		walkOff(bob, dan, eve);
		cityMenu(Strings.chatLabel);
		assertSame(ChatPanel.getInstance(), Game.currentScreen);
		requestTab();
		assertEquals("dan asks to be your friend.", ChatPanel.activeChat.lines.elementAt(0));
		// The left key on a request tab says yes: dan gets true and his message on type 31.
		Client.key(-6);
		java.io.DataInputStream in = dan.waitFor(31).input();
		assertTrue(in.readBoolean());
		assertEquals("ann is your friend now.", in.readUTF());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		requestTab();
		assertEquals("eve asks to be your friend.", ChatPanel.activeChat.lines.elementAt(0));
		// The right key on eve's tab says no, which she gets as false.
		Client.key(-7);
		in = eve.waitFor(31).input();
		assertFalse(in.readBoolean());
		assertEquals("ann said no to your request.", in.readUTF());
		dan.close();
		eve.close();
		// This right key leaves the chat panel for the city.
		Client.key(-7);
		bobComesBack();
		// Ann's list was loaded before her yes: it shows dan now.
		Vector friends = friendList();
		// Bob, from the friend request test that runs earlier, and dan; their order is not fixed,
		// so either place is accepted.
		assertEquals(2, friends.size());
		assertTrue("dan".equals(((encode.Actor) friends.elementAt(0)).name) || "dan".equals(((encode.Actor) friends.elementAt(1)).name));
	}

	/** The pixels of the soft-key bar under the city, painted with that many unread lines. */
	private static int[] softKeyBar(int unread) {
		// The canvas's monitor is held while Game.unread is swapped and restored, so other code
		// locking the canvas cannot paint with the borrowed value.
		synchronized (Game.canvas) {
			int keep = Game.unread;
			Game.unread = unread;
			javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(Game.screenWidth, Game.fullHeight);
			CityScene.getInstance().paint(image.getGraphics());
			Game.unread = keep;
			// Only the barHeight rows starting at screenHeight are read, where the bar lies within
			// the full height.
			int[] pixels = new int[Game.screenWidth * Game.barHeight];
			image.getRGB(pixels, 0, Game.screenWidth, 0, Game.screenHeight, Game.screenWidth, Game.barHeight);
			return pixels;
		}
	}

	@Test
	public void aPrivateLineReachesBobOnlyAndHisAnswerFillsHisTab() throws Exception {
		// Who joins stands on ann's place until the first move.
		Bot carl = Bot.enter("carl", CityScene.regionId);
		// Carl's first move takes him off ann's place, so bob stays the focused player for the
		// menu.
		walkOff(carl);
		playerMenu(1);
		assertSame(ChatPanel.getInstance(), Game.currentScreen);
		assertEquals("bob", ChatPanel.activeChat.title);
		// The left key starts a line in the chat panel; the typed text goes to bob as a type -12
		// message.
		Client.key(-6);
		Client.type("hello bob");
		java.io.DataInputStream in = bob.waitFor(-12).input();
		assertEquals(GameMidlet.player.id, in.readInt());
		assertEquals("ann", in.readUTF());
		assertEquals("hello bob", in.readUTF());
		Bot.Payload answer = bob.payload();
		answer.writeInt(GameMidlet.player.id);
		answer.writeUTF("hi ann");
		bob.send(-10, answer);
		// Ann's own line comes first, so bob's answer is the second line, led by his name.
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return ChatPanel.activeChat.lines.size() == 2;
			}
		});
		assertEquals("bob: hi ann", ChatPanel.activeChat.lines.elementAt(1));
		// Carl got everything sent to the city's players; no -12 among it means the line went to
		// bob alone.
		for (int i = 0; i < carl.received.size(); i++) {
			assertFalse(carl.received.get(i).type == -12);
		}
		carl.close();
		Client.key(-7);
	}

	@Test
	public void bobsProfileAndAnnsOwnOpenWithTheirTabs() throws Exception {
		// With bob focused, the right key opens his profile, not the city menu.
		Client.key(-7);
		waitForGrid();
		// Another player's profile has three tabs, equipment twice around the stats; the own one
		// has two.
		assertArrayEquals(new String[] { Strings.equipment, Strings.stats, Strings.equipment }, tabNames());
		java.lang.reflect.Field line = Class.forName("encode.ActorMenuItem").getDeclaredField("scrollText");
		line.setAccessible(true);
		// The first fallback item is the header; its line begins with the money label and bob's
		// 500 coins.
		Object header = ((Vector) field(ItemGridMenu.getInstance(), "fallbackItems")).elementAt(0);
		assertTrue(((encode.ScrollText) line.get(header)).text.startsWith(Strings.moneyLabel + "500 "));
		// The header of another player's profile asks nothing.
		Client.key(-6);
		assertNull(Game.dialog);
		Client.key(-7);
		assertSame(CityScene.getInstance(), Game.currentScreen);
		walkOff(bob);
		cityMenu(Strings.cityEntryCharacter);
		assertArrayEquals(new String[] { Strings.equipment, Strings.stats }, tabNames());
		// On the own profile the same key brings up the self-target prompt.
		Client.key(-6);
		assertEquals(Strings.selfTargetPrompt, Game.dialog.text);
		// The first right key closes the prompt, the second the profile.
		Client.key(-7);
		Client.key(-7);
		assertSame(CityScene.getInstance(), Game.currentScreen);
		bobComesBack();
	}

	@Test
	public void takingAnItemOffAndPuttingItOnAgainChangesTheEquipmentTab() throws Exception {
		// A tap on the header asks for the own profile: the stats and the bag (the party tab).
		Client.tap(120, 3);
		waitForGrid();
		assertArrayEquals(new String[] { Strings.equipment, Strings.party }, tabNames());
		assertEquals(0, GameMidlet.partyItems.size());
		// The worn item at index 0 is kept so that it can be found again after it moves.
		final ItemInfo worn = (ItemInfo) GameMidlet.player.effects.elementAt(0);
		Client.key(-6);
		// Left key then fire takes it off; the wait shows it has moved into partyItems.
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return GameMidlet.partyItems != null && GameMidlet.partyItems.size() == 1;
			}
		});
		assertEquals(worn.itemId, ((ItemInfo) GameMidlet.partyItems.elementAt(0)).itemId);
		assertFalse(GameMidlet.player.effects.contains(worn));
		// Bob is told of the change on type 34 with ann's id and the item id.
		java.io.DataInputStream in = bob.waitFor(34).input();
		assertEquals(GameMidlet.player.id, in.readInt());
		assertEquals(worn.itemId, in.readShort());
		// On the party tab the centre key puts it on again.
		for (int i = 0; i < 5; i++) {
			Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		}
		// Five steps right must leave tab 1, the party tab; the assertion catches a grid laid out
		// otherwise.
		assertEquals(1, ItemGridMenu.tabIndex);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		// Two fire presses put the item on; the wait accepts it worn at any position once
		// partyItems is empty.
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return GameMidlet.partyItems != null && GameMidlet.partyItems.size() == 0
						&& Icons.findItem(GameMidlet.player.effects, worn.itemId) != null;
			}
		});
		Client.key(-7);
		assertSame(CityScene.getInstance(), Game.currentScreen);
	}

	@Test
	public void aGiftPaidWithCoinsIsWornByBobOneInCashIsRefused() throws Exception {
		// Bob's actor is kept so that his worn items can be checked later without relying on
		// focus.
		final encode.Actor bobInCity = CityScene.selectedPlayer;
		giveBob(1);
		// Cash is refused with a message, which is closed before paying with coins.
		assertEquals("Not paid: payments in cash are not available.", message());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		giveBob(0);
		// Bob is asked whether he takes ann's gift; his yes hands it over.
		java.io.DataInputStream in = bob.waitFor(39).input();
		// Type 39 offers the gift to bob: byte 0, then the giver's id.
		assertEquals(0, in.readByte());
		assertEquals(GameMidlet.player.id, in.readInt());
		Bot.Payload yes = bob.payload();
		// Here -7 is a message type, not the soft key; int 1 then ann's id is bob's yes.
		yes.writeInt(1);
		yes.writeInt(GameMidlet.player.id);
		bob.send(-7, yes);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Icons.findItem(bobInCity.effects, 800) != null;
			}
		});
		// Ann's coins go from 500 to 480: the first gift costs 20 and is paid on bob's yes.
		assertEquals(500 - 20, GameMidlet.player.getCoins());
		assertSame(CityScene.getInstance(), Game.currentScreen);
	}

	@Test
	public void bobsGiftIsOfferedInAPromptAndTakenWithOk() throws Exception {
		final encode.Actor bobInCity = CityScene.selectedPlayer;
		Bot.Payload gift = bob.payload();
		gift.writeInt(GameMidlet.player.id);
		// This -7 carries ann's id, item 801 and a 1, and ann gets a prompt naming bob.
		gift.writeInt(801);
		gift.writeInt(1);
		bob.send(-7, gift);
		assertEquals(Strings.itemPromptPrefix + "bob. " + Strings.itemPromptSuffix, message());
		// Bob is walking when ann's yes comes, and his client walks him to ann on the 29 it gets.
		walkBob(GameMidlet.player.posX + 150);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		bob.waitFor(29);
		walkBob(GameMidlet.player.posX + 15);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				// Ann must wear 801 and bob's actor must be back at command 0.
				return Icons.findItem(GameMidlet.player.effects, 801) != null && bobInCity.command == 0;
			}
		});
		assertSame(CityScene.getInstance(), Game.currentScreen);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				// Waiting until bob's actions run out and he stands at his target keeps the next
				// move from mixing with this one.
				return bobInCity.actions.size() == 0 && bobInCity.posX == bobInCity.targetX;
			}
		});
		bobComesBack();
	}

	private static void walkBob(int x) throws Exception {
		Bot.Payload move = bob.payload();
		move.writeShort(x);
		move.writeShort(GameMidlet.player.posY);
		move.writeByte(0);
		bob.send(4, move);
	}

	@Test
	public void aChallengeWalksAnnToBobAndEndsInConfetti() throws Exception {
		final int layers = Game.particles.size();
		// Entry 4 is Challenge; bob gets type 27 with ann's id, his own id and 0.
		playerMenu(4);
		java.io.DataInputStream in = bob.waitFor(27).input();
		assertEquals(GameMidlet.player.id, in.readInt());
		assertEquals(bob.id, in.readInt());
		assertEquals(0, in.readInt());
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				// More particle layers than before are the confetti.
				return Game.particles.size() > layers;
			}
		});
	}

	@Test
	public void bobEndsTheFriendshipAndAnnsListDropsHim() throws Exception {
		Bot.Payload end = bob.payload();
		// Type 15 with byte 0 and ann's id ends the friendship from bob's side; he is told with
		// true on 31 and ann gets a message.
		end.writeByte(0);
		end.writeInt(GameMidlet.player.id);
		bob.send(15, end);
		java.io.DataInputStream told = bob.waitFor(31).input();
		assertTrue(told.readBoolean());
		assertEquals("ann is not your friend any more.", told.readUTF());
		assertEquals("bob is not your friend any more.", message());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Vector friends = friendList();
		// Only bob is checked as gone; dan from the request test may still be listed.
		for (int i = 0; i < friends.size(); i++) {
			assertFalse("bob".equals(((encode.Actor) friends.elementAt(i)).name));
		}
	}

	@Test
	public void bobsRequestIsDeclinedFromThePlayerMenu() throws Exception {
		Bot.Payload ask = bob.payload();
		ask.writeInt(GameMidlet.player.id);
		ask.writeInt(100);
		final int unread = Game.unread;
		// The rise in unread shows the request arrived before the menu is used.
		bob.send(-9, ask);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.unread > unread;
			}
		});
		// Entry 5, Decline request, answers no: bob gets false on 31 and ann a message.
		playerMenu(5);
		java.io.DataInputStream in = bob.waitFor(31).input();
		assertFalse(in.readBoolean());
		assertEquals("ann said no to your request.", in.readUTF());
		assertEquals("You said no to bob's request.", message());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
	}

	/** The coins the stand-in keeps for that account; with a value, sets them first. */
	private static int coins(String name, int... value) throws Exception {
		// The server keeps its accounts in a private map keyed by name; a name with no account
		// gives null, and getClass then throws.
		Object account = ((java.util.Map<?, ?>) field(Client.server, "accounts")).get(name);
		java.lang.reflect.Field coins = account.getClass().getDeclaredField("coins");
		coins.setAccessible(true);
		if (value.length > 0) {
			coins.setInt(account, value[0]);
		}
		return coins.getInt(account);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass is not found.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void moneyOfTheGiftMenuGoesToBobOnHisYes() throws Exception {
		// Setting ann's server coins to 2500 frees the result from what earlier tests spent.
		coins("ann", 2500);
		int bobs = coins("bob");
		playerMenu(3);
		waitForGrid();
		// The second amount comes after the gifts and the first amount.
		while (ItemGridMenu.selectedIndex != encode.GiftShop.getInstance().items.size() + 1) {
			Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		}
		Client.key(-6);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		java.io.DataInputStream in = bob.waitFor(39).input();
		assertEquals(0, in.readByte());
		assertEquals(GameMidlet.player.id, in.readInt());
		Bot.Payload yes = bob.payload();
		yes.writeInt(1);
		yes.writeInt(GameMidlet.player.id);
		bob.send(-7, yes);
		assertEquals("bob took your gift of 2000 coins.", message());
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		// 2500 less the 2000 given leaves 500, and bob's server balance rises by the same 2000.
		assertEquals(500, GameMidlet.player.getCoins());
		assertEquals(bobs + 2000, coins("bob"));
	}

	@Test
	public void twoLikeItemsOneTakenOffAndPutOnAgainAreWornAlikeEverywhere() throws Exception {
		final Bot finn = Bot.enter("finn", CityScene.regionId);
		Bot.Payload look = finn.payload();
		// Finn's -3 message, byte 2 then item 4 twice, gives him two jackets; waitFor(-3) waits
		// for its answer.
		look.writeByte(2);
		look.writeShort(4);
		look.writeShort(4);
		finn.send(-3, look);
		finn.waitFor(-3);
		// Finn comes in again, so that ann sees his new look: two jackets.
		Bot.Payload enter = finn.payload();
		enter.writeInt(CityScene.regionId);
		enter.writeInt(-1);
		finn.send(3, enter);
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return jackets(finn) == 2;
			}
		});
		// Two type 2 messages with 12 and item 4, mode 0 then 1, each answered by 33; the 83 after
		// them carries the notice.
		for (int mode = 0; mode < 2; mode++) {
			Bot.Payload item = finn.payload();
			item.writeByte(12);
			item.writeInt(4);
			item.writeInt(mode);
			finn.send(2, item);
			finn.waitFor(33);
		}
		assertEquals("You wear it already.", finn.waitFor(83).input().readUTF());
		Client.frames(5);
		// After a few frames ann sees one jacket, and the server's outfit for finn holds item 4
		// once.
		assertEquals(1, jackets(finn));
		short[] outfit = (short[]) field(((java.util.Map<?, ?>) field(Client.server, "accounts")).get("finn"), "outfit");
		assertArrayEquals(new short[] { 4 }, outfit);
		finn.close();
	}

	/** The jackets (item 4) ann sees on that bot. */
	private static int jackets(Bot bot) {
		encode.Actor actor = (encode.Actor) World.findActor(bot.id);
		int count = 0;
		// A bot ann has no actor for, or an actor without effects, counts 0.
		for (int i = 0; actor != null && actor.effects != null && i < actor.effects.size(); i++) {
			count += ((ItemInfo) actor.effects.elementAt(i)).itemId == 4 ? 1 : 0;
		}
		return count;
	}
}
