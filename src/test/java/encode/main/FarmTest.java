package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import encode.WorldMapScreen;
import encode.Camera;
import encode.CityScene;
import encode.World;
import encode.Entry;
import encode.FarmScene;
import encode.Item;
import encode.ItemGridMenu;
import encode.MenuItem;
import encode.PopupList;
import encode.SelectionMenu;
import encode.Strings;
import encode.FarmPlot;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The farm as a new player meets it: from the city's menu, with the stand-in's clock sped up. */
public class FarmTest {
	static final int FIRE = -5;

	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
		standin.FarmService.minute = 200;
		Client.login("register", "fay", "pw");
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == encode.ItemSelectScreen.getInstance();
			}
		});
		key(FIRE);
	}

	static void key(int code) throws Exception {
		Client.key(code == FIRE ? Game.canvas.getKeyCode(Game.FIRE) : code < -100 ? Game.canvas.getKeyCode(-code - 100) : code);
	}

	static void until(Client.Condition condition) throws Exception {
		try {
			Client.waitFor(condition);
		} catch (AssertionError e) {
			System.out.println("STATE pos " + GameMidlet.player.posX + "," + GameMidlet.player.posY + " mode " + GameMidlet.player.mode + " dialog " + dialog() + " screen " + Game.currentScreen + " list " + Game.list.active
				+ " center " + (FarmScene.getInstance().centerMenu == null ? null : FarmScene.getInstance().centerMenu.id) + " focused " + World.focused + " inv " + FarmScene.inventory.size() + " slots " + FarmScene.slotLists[0].size() + " objs " + FarmScene.placedObjects.size() + " recv " + Client.server.received);
			for (int i = 0; i < FarmScene.placedObjects.size(); i++) {
				Entry a = (Entry) FarmScene.placedObjects.elementAt(i);
				System.out.println(" animal " + a.posX + "," + a.posY + " produce " + a.produce + " target " + (a.target == null ? null : a.target.x + "," + a.target.y));
			}
			for (int i = 0; i < FarmScene.slotLists[0].size(); i++) {
				encode.EffectHolder f = (encode.EffectHolder) FarmScene.slotLists[0].elementAt(i);
				System.out.println(" feed " + f.posX + "," + f.posY + " v " + f.x + "," + f.y);
			}
			throw e;
		}
	}

	static String dialog() {
		return Game.dialog == null ? null : Game.dialog.text;
	}

	/** Waits for the message and closes it. */
	static void message(final String text) throws Exception {
		until(new Client.Condition() {
			public boolean holds() {
				return text.equals(dialog());
			}
		});
		key(-6);
	}

	/** Steps through a list of MenuItems with the key until the entry of that label is selected, then picks it. */
	static void pick(Object menu, String listField, String indexField, int step, String label) throws Exception {
		Field list = menu.getClass().getDeclaredField(listField);
		Field index = menu.getClass().getDeclaredField(indexField);
		list.setAccessible(true);
		index.setAccessible(true);
		for (int i = 0; i < 20 && !((MenuItem) ((Vector) list.get(menu)).elementAt(index.getInt(menu))).text.equals(label); i++) {
			key(-100 - step);
		}
		key(menu instanceof SelectionMenu ? FIRE : -6);
	}

	/** One's own farm, entered from the city's menu unless the player is on it. */
	static void ownFarm() throws Exception {
		if (Game.currentScreen == FarmScene.getInstance() && FarmScene.farmId == GameMidlet.player.id) {
			return;
		}
		city();
		key(-7);
		pick(SelectionMenu.getInstance(), "entries", "selectedIndex", Game.RIGHT, Strings.myFarmLabel);
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == FarmScene.getInstance() && FarmScene.farmId == GameMidlet.player.id;
			}
		});
	}

	/** The first city of the world map. */
	static void city() throws Exception {
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen instanceof WorldMapScreen || Game.currentScreen == CityScene.getInstance();
			}
		});
		if (Game.currentScreen instanceof WorldMapScreen) {
			key(FIRE);
			until(new Client.Condition() {
				public boolean holds() {
					return Game.currentScreen == CityScene.getInstance();
				}
			});
		}
	}

	/** The farm menu (right soft key), then its entry of that label. */
	static void farmMenu(String label) throws Exception {
		key(-7);
		pick(Game.list, "items", "selected", Game.DOWN, label);
	}

	/** Walks to the cell beside the plot cell and faces it, as a tap on the plot does. */
	static void stepTo(int col, int row) throws Exception {
		for (int i = 0; i < 150 && (FarmScene.cursorCell.x != col || FarmScene.cursorCell.y != row || GameMidlet.player.command != 0); i++) {
			// Not once the cursor is on it: a tap there runs the cell's action.
			if (i % 50 == 0 && (FarmScene.cursorCell.x != col || FarmScene.cursorCell.y != row)) {
				tap(col * World.tileSize + World.tileSize / 2, row * World.tileSize + World.tileSize / 2);
			}
			Client.frames(1);
		}
		if (FarmScene.cursorCell.x != col) System.out.println("STEP pos " + GameMidlet.player.posX + "," + GameMidlet.player.posY + " target " + GameMidlet.player.targetX + "," + GameMidlet.player.targetY + " cmd " + GameMidlet.player.command + " state " + GameMidlet.player.state + " moveState " + GameMidlet.player.moveState + " action " + FarmScene.actionType + " frozen " + GameMidlet.player.frozen + " objects " + World.objects.contains(GameMidlet.player) + " dialog " + dialog() + " list " + Game.list.active + " screen " + Game.currentScreen + " loading " + Game.canvas);
		assertEquals(col + "," + row, FarmScene.cursorCell.x + "," + FarmScene.cursorCell.y);
	}

	static FarmPlot plot(int index) {
		return (FarmPlot) FarmScene.plots.elementAt(index);
	}

	/** The first animal of the type on the farm; null when there is none. */
	static Entry animal(int type) {
		for (int i = 0; i < FarmScene.placedObjects.size(); i++) {
			if (((Entry) FarmScene.placedObjects.elementAt(i)).typeId == type) {
				return (Entry) FarmScene.placedObjects.elementAt(i);
			}
		}
		return null;
	}

	static int stored(Vector list, int id) {
		Item item = Item.find(list, id);
		return item == null ? 0 : item.count;
	}

	@Test
	public void aCropIsGrownFromTheCityToTheCoins() throws Exception {
		ownFarm();
		assertEquals(24, World.mapId);
		assertEquals(12, FarmScene.plots.size());
		final FarmPlot plot = plot(0);
		stepTo(4, 8);
		// The action key on an untilled plot: clear (till) it.
		key(FIRE);
		pick(Game.list, "items", "selected", Game.RIGHT, Strings.clearLabel);
		until(new Client.Condition() {
			public boolean holds() {
				return plot.tileCode == 34;
			}
		});
		// On the tilled plot: the seed list, the one wheat seed.
		key(FIRE);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return plot.cropId == 1;
			}
		});
		// Water it.
		key(FIRE);
		pick(Game.list, "items", "selected", Game.RIGHT, Strings.waterLabel);
		until(new Client.Condition() {
			public boolean holds() {
				return !plot.needsWater && FarmScene.actionType == -1;
			}
		});
		// No seed is left for the next plot.
		stepTo(5, 8);
		key(FIRE);
		pick(Game.list, "items", "selected", Game.RIGHT, Strings.clearLabel);
		until(new Client.Condition() {
			public boolean holds() {
				return plot(1).tileCode == 34;
			}
		});
		key(FIRE);
		message(Strings.noSeedsMessage);
		// Ripe on the stand-in's clock: harvest it into the storage.
		stepTo(4, 8);
		until(new Client.Condition() {
			public boolean holds() {
				return plot.stage == 5;
			}
		});
		key(FIRE);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.storage, 1) > 0;
			}
		});
		assertEquals(6, plot.stage);
		int amount = stored(FarmScene.storage, 1);
		int coins = GameMidlet.player.resources[1];
		// Sell it from the storage.
		farmMenu(Strings.storageTab);
		assertSame(ItemGridMenu.getInstance(), Game.currentScreen);
		key(-6);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return dialog() != null && dialog().startsWith(Strings.soldPrefix);
			}
		});
		assertEquals(coins + amount * 3, GameMidlet.player.resources[1]);
		assertEquals(0, stored(FarmScene.storage, 1));
		key(-6);
		key(-7);
		assertSame(FarmScene.getInstance(), Game.currentScreen);
	}

	@Test
	public void aTapOnAPlotReleasedFramesLaterWalksBesideIt() throws Exception {
		ownFarm();
		walk(9, 7);
		final Camera camera = Camera.getInstance();
		until(new Client.Condition() {
			public boolean holds() {
				return camera.scrollX == camera.targetX && camera.scrollY == camera.targetY;
			}
		});
		int x = (7 * World.tileSize + World.tileSize / 2) * encode.Scale.factor - camera.scrollX;
		int y = (9 * World.tileSize + World.tileSize / 2) * encode.Scale.factor - camera.scrollY;
		Game.canvas.pointerPressed(x, y);
		Client.frames(2);
		Game.canvas.pointerReleased(x, y);
		// The hero stops on the cell left of the tapped plot, facing it: its action is on offer.
		until(new Client.Condition() {
			public boolean holds() {
				return GameMidlet.player.command == 0 && FarmScene.cursorCell.x >= 0
						&& GameMidlet.player.posX / World.tileSize == FarmScene.cursorCell.x - 1
						&& GameMidlet.player.posY / World.tileSize == FarmScene.cursorCell.y;
			}
		});
	}

	@Test
	public void seedsAndItemsAreBoughtWithCoinsButNotWithCash() throws Exception {
		ownFarm();
		final int coins = GameMidlet.player.resources[1];
		final Vector seeds = seeds();
		final int wheat = stored(seeds, 1);
		farmMenu(Strings.shopTab);
		// Wheat: the quantity panel, then the price dialog; cash is refused.
		buy(2);
		key(-100 - Game.DOWN);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return dialog() != null && dialog().indexOf("not") > 0;
			}
		});
		key(-6);
		assertEquals(coins, GameMidlet.player.resources[1]);
		buy(1);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(seeds(), 1) == wheat + 1;
			}
		});
		assertEquals(coins - 10, GameMidlet.player.resources[1]);
		// The items tab: pest spray.
		for (int i = 0; i < 5; i++) {
			key(-100 - Game.RIGHT);
		}
		assertEquals(1, ItemGridMenu.tabIndex);
		buy(2);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.inventory, 111) == 2;
			}
		});
		assertEquals(coins - 10 - 2 * 15, GameMidlet.player.resources[1]);
		key(-7);
		// The bought seed planted, the spray used on the crop.
		stepTo(6, 8);
		key(FIRE);
		pick(Game.list, "items", "selected", Game.RIGHT, Strings.clearLabel);
		until(new Client.Condition() {
			public boolean holds() {
				return plot(2).tileCode == 34;
			}
		});
		key(FIRE);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return plot(2).cropId == 1;
			}
		});
		key(FIRE);
		pick(Game.list, "items", "selected", Game.RIGHT, "Pest spray(2)");
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.inventory, 111) == 1;
			}
		});
	}

	static Vector seeds() {
		try {
			Field seeds = FarmScene.class.getDeclaredField("sellItems");
			seeds.setAccessible(true);
			return (Vector) seeds.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** In the shop: the selected cell's quantity panel set to the count, then its price dialog. */
	static void buy(int count) throws Exception {
		key(-6);
		assertTrue(ItemGridMenu.isDetailShowing());
		for (int i = 0; i < 100 && ItemGridMenu.getQuantity() != count; i++) {
			key(-100 - (ItemGridMenu.getQuantity() < count ? Game.RIGHT : Game.LEFT));
		}
		key(-6);
		assertTrue(dialog() != null);
	}

	@Test
	public void aHenIsBoughtFedAndCollectedFromThenSold() throws Exception {
		ownFarm();
		final int coins = GameMidlet.player.resources[1];
		farmMenu(Strings.shopTab);
		// The hen, after the two crops; paid with coins.
		key(-100 - Game.RIGHT);
		key(-100 - Game.RIGHT);
		// Her lines end with the coins the player has.
		Field messages = ItemGridMenu.class.getDeclaredField("messages");
		messages.setAccessible(true);
		assertEquals(Strings.balanceLabel + coins + Strings.currency, ((encode.ScrollText) ((Vector) messages.get(null)).lastElement()).text);
		key(-6);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return animal(50) != null;
			}
		});
		assertEquals(coins - 50, GameMidlet.player.resources[1]);
		final Entry hen = animal(50);
		assertTrue(World.objects.contains(hen));
		// The farm sent again shows her; then her feed, on the items tab.
		assertSame(FarmScene.getInstance(), Game.currentScreen);
		farmMenu(Strings.shopTab);
		for (int i = 0; i < 7; i++) {
			key(-100 - Game.RIGHT);
		}
		assertEquals(1, ItemGridMenu.tabIndex);
		buy(3);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.inventory, 113) == 3;
			}
		});
		key(-7);
		// Beside her, the animal menu: drop the feed; she eats it and lays.
		final int used = sent(65);
		animalMenu(hen);
		pick(Game.list, "items", "selected", Game.RIGHT, "Chicken feed(3)");
		// All of it lies on the ground: none is left to drop.
		animalMenu(hen);
		pick(Game.list, "items", "selected", Game.RIGHT, "Chicken feed(0)");
		message(Strings.noItemsLeftMessage);
		// Feed thrown off the map's edge (she wanders to it at times) is lost, not eaten: thrown again.
		for (int i = 0; i < 5; i++) {
			until(new Client.Condition() {
				public boolean holds() {
					return FarmScene.slotLists[0].size() == 0;
				}
			});
			Client.frames(10);
			if (sent(65) > used) {
				break;
			}
			animalMenu(hen);
			pick(Game.list, "items", "selected", Game.RIGHT, "Chicken feed(3)");
		}
		until(new Client.Condition() {
			public boolean holds() {
				return FarmScene.slotLists[0].size() == 0 && hen.produce > 0;
			}
		});
		// The coop's product slot, faced from the left: collect.
		for (int i = 0; i < 3 && (FarmScene.getInstance().centerMenu == null || FarmScene.getInstance().centerMenu.id != 4); i++) {
			walk(4, 2);
			walk(5, 2);
		}
		key(FIRE);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.storage, 50) > 0;
			}
		});
		assertEquals(0, hen.produce);
		// Sold from the animal menu.
		final int before = GameMidlet.player.resources[1];
		sell(hen);
		until(new Client.Condition() {
			public boolean holds() {
				return animal(50) == null && GameMidlet.player.resources[1] > before;
			}
		});
		assertTrue(!World.objects.contains(hen));
	}

	/** A tap on the map point; one off the screen first walks the player toward it. */
	static void tap(int x, int y) throws Exception {
		for (int i = 0; i < 5; i++) {
			// The cursor may be on the cell now: a tap there would run its action.
			if (i > 0 && FarmScene.cursorCell.x == x / World.tileSize && FarmScene.cursorCell.y == y / World.tileSize) {
				return;
			}
			int screenX = x * encode.Scale.factor - Camera.getInstance().scrollX;
			int screenY = y * encode.Scale.factor - Camera.getInstance().scrollY;
			// The top left corner of the screen holds the sound and view switches.
			boolean shown = screenX >= 0 && screenX < Game.screenWidth && screenY >= 0 && screenY < Game.screenHeight && (screenX > 100 || screenY > 50);
			if (!shown) {
				screenX = Math.max(10, Math.min(Game.screenWidth - 10, screenX));
				screenY = Math.max(60, Math.min(Game.screenHeight - 10, screenY));
			}
			// Press and release in one frame, as a quick tap is.
			synchronized (Game.canvas) {
				Game.canvas.pointerPressed(screenX, screenY);
				Game.canvas.pointerReleased(screenX, screenY);
			}
			Client.frames(shown ? 2 : 30);
			if (shown) {
				return;
			}
			// The walk toward the edge rests before the cursor is looked at again.
			for (int f = 0, x0 = -1, y0 = -1; f < 50 && (x0 != GameMidlet.player.posX || y0 != GameMidlet.player.posY); f++) {
				x0 = GameMidlet.player.posX;
				y0 = GameMidlet.player.posY;
				Client.frames(2);
			}
		}
	}

	/** Walks to the middle of the cell. */
	static void walk(int col, int row) throws Exception {
		int x = col * World.tileSize + World.tileSize / 2;
		int y = row * World.tileSize + World.tileSize / 2;
		for (int i = 0; i < 100 && (GameMidlet.player.posX != x || GameMidlet.player.posY != y); i++) {
			if (i % 30 == 0) {
				tap(x, y);
			}
			Client.frames(1);
		}
		// (A tap made while the camera still glides may end a pixel off the middle.)
		assertEquals(col + "," + row, GameMidlet.player.posX / World.tileSize + "," + GameMidlet.player.posY / World.tileSize);
	}

	/** Walks up to the animal and opens its menu with the action key (it wanders: tries again). */
	static void animalMenu(Entry animal) throws Exception {
		Field items = PopupList.class.getDeclaredField("items");
		items.setAccessible(true);
		for (int i = 0; i < 20; i++) {
			// Beside it, or further off where a product slot lies ahead (the action key collects there).
			tap(animal.posX - (i % 2 == 0 ? 10 : 30), animal.posY);
			for (int wait = 0; wait < 60 && GameMidlet.player.command != 0; wait++) {
				Client.frames(1);
			}
			MenuItem action = FarmScene.getInstance().centerMenu;
			if (World.focused == animal && action != null && action.id == 2) {
				key(FIRE);
				if (Game.list.active && ((MenuItem) ((Vector) items.get(Game.list)).elementAt(0)).text == Strings.confirmLabel) {
					return;
				}
				key(-7);
			}
		}
		throw new AssertionError("no animal menu");
	}

	/** How many messages of the type the server has received. */
	static int sent(int type) {
		return java.util.Collections.frequency(Client.server.received, type);
	}

	/** Sells the animal from its menu; one that wandered out of reach meanwhile is not sold (nothing sent): tries again. */
	static void sell(Entry animal) throws Exception {
		for (int i = 0; i < 5; i++) {
			int sales = sent(72);
			animalMenu(animal);
			pick(Game.list, "items", "selected", Game.RIGHT, Strings.confirmLabel);
			for (int wait = 0; wait < 50 && sent(72) == sales; wait++) {
				Client.frames(1);
			}
			if (sent(72) > sales) {
				return;
			}
		}
	}

	@Test
	public void aFriendsFarmIsVisitedFromTheFriendListAndTakenFromOnce() throws Exception {
		Bot bob = Bot.enter("bob", 0);
		Bot.Payload ask = bob.payload();
		ask.writeInt(GameMidlet.player.id);
		ask.writeInt(100);
		bob.send(-9, ask);
		Thread.sleep(500);
		encode.Network.getInstance().sendReply(bob.id, true);
		bob.waitFor(31);
		// Bob plants his seed.
		Bot.Payload farm = bob.payload();
		farm.writeInt(bob.id);
		bob.send(61, farm);
		bob.waitFor(61);
		Bot.Payload plant = bob.payload();
		plant.writeInt(bob.id);
		plant.writeByte(0);
		plant.writeByte(1);
		bob.send(64, plant);
		bob.waitFor(64);
		// Fay, from a city through her farm's exit: the world map's menu, the friend list, the centre
		// key on bob.
		toCity();
		final int city = World.mapId;
		final int x = GameMidlet.player.posX, y = GameMidlet.player.posY;
		ownFarm();
		// A step by key on the farm is sent as a move, but is not her city position.
		key(-100 - Game.DOWN);
		Client.frames(20);
		farmMenu(Strings.exitLabel);
		until(() -> Game.currentScreen instanceof WorldMapScreen);
		key(-6);
		pick(Game.list, "items", "selected", Game.DOWN, Strings.boardEntryList);
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == encode.FriendListScreen.getInstance() && encode.FriendListScreen.friends != null;
			}
		});
		key(FIRE);
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == FarmScene.getInstance() && FarmScene.farmId == bob.id;
			}
		});
		// His storage is not hers to open.
		farmMenu(Strings.storageTab);
		message(Strings.notOwnFarmMessage);
		// His ripe wheat: she takes a share, once.
		final int wheat = stored(FarmScene.storage, 1);
		stepTo(4, 8);
		until(new Client.Condition() {
			public boolean holds() {
				return plot(0).stage == 5;
			}
		});
		key(FIRE);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.storage, 1) == wheat + 2;
			}
		});
		key(FIRE);
		message(Strings.alreadyTakenMessage);
		// Bob harvests the rest.
		Bot.Payload harvest = bob.payload();
		harvest.writeInt(bob.id);
		harvest.writeByte(0);
		bob.send(66, harvest);
		java.io.DataInputStream harvested = bob.waitFor(66).input();
		harvested.readByte();
		assertTrue(harvested.readShort() <= 10 - 2);
		// Bob buys a hen and sells it: she sees it come, and go.
		Bot.Payload buy = bob.payload();
		buy.writeByte(50);
		buy.writeByte(1);
		bob.send(71, buy);
		until(new Client.Condition() {
			public boolean holds() {
				return animal(50) != null;
			}
		});
		Bot.Payload sale = bob.payload();
		sale.writeInt(bob.id);
		sale.writeByte(0);
		bob.send(72, sale);
		until(new Client.Condition() {
			public boolean holds() {
				return animal(50) == null;
			}
		});
		// The visit's time is up (the clock sped up): the server asks her to leave; she is back in
		// the city she was last in (scene 25), where she stood, drawn without the farm's plots.
		standin.FarmService.minute = 20;
		until(new Client.Condition() {
			public boolean holds() {
				return Strings.leaveConfirmText.equals(dialog());
			}
		});
		key(-6);
		standin.FarmService.minute = 200;
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == CityScene.getInstance() && World.mapId == city;
			}
		});
		assertEquals(0, World.decorations.size());
		assertTrue(Math.abs(GameMidlet.player.posX - x) + Math.abs(GameMidlet.player.posY - y) < 4);
		bob.close();
	}

	/** Leaves a farm by its menu's exit for the world map, then the city. */
	static void toCity() throws Exception {
		if (Game.currentScreen == FarmScene.getInstance()) {
			farmMenu(Strings.exitLabel);
		}
		city();
	}

	@Test
	public void landIsBoughtThroughTheServersChoiceAndTheMenuLeadsOut() throws Exception {
		ownFarm();
		final int coins = GameMidlet.player.resources[1];
		final int plots = FarmScene.plots.size();
		// The cell after the last plot: the server offers the land for coins or cash.
		stepTo(4 + plots % 12 % 6 + 6 * (plots / 12 % 2), 8 + plots % 12 / 6 + 3 * (plots / 24));
		key(FIRE);
		until(new Client.Condition() {
			public boolean holds() {
				return dialog() != null && dialog().startsWith("A new plot");
			}
		});
		key(-100 - Game.DOWN);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return dialog() != null && dialog().indexOf("not") > 0;
			}
		});
		key(-6);
		assertEquals(plots, FarmScene.plots.size());
		key(FIRE);
		until(new Client.Condition() {
			public boolean holds() {
				return dialog() != null && dialog().startsWith("A new plot");
			}
		});
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return FarmScene.plots.size() == plots + 1;
			}
		});
		assertEquals(coins - 100, GameMidlet.player.resources[1]);
		key(-6);
		// Walking right ends at the farm's wall, not where the farm looks past the map's edge.
		int right = Game.canvas.getKeyCode(Game.RIGHT);
		Game.canvas.keyPressed(right);
		for (int i = 0; i < 10; i++) {
			Client.frames(30);
		}
		Game.canvas.keyReleased(right);
		assertTrue(GameMidlet.player.posX + 12 < World.columns * World.tileSize);
		// The farm menu's exit: the world map.
		farmMenu(Strings.exitLabel);
		until(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen instanceof WorldMapScreen;
			}
		});
	}

	@Test
	public void aSickCowIsCuredLedToTheTroughAndMilked() throws Exception {
		ownFarm();
		final int coins = GameMidlet.player.resources[1];
		// Medicine and hay, then the cow.
		farmMenu(Strings.shopTab);
		for (int i = 0; i < 5; i++) {
			key(-100 - Game.RIGHT);
		}
		key(-100 - Game.DOWN);
		buy(1);
		key(-6);
		key(-100 - Game.UP);
		for (int i = 0; i < 4; i++) {
			key(-100 - Game.RIGHT);
		}
		buy(1);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.inventory, 115) == 1 && stored(FarmScene.inventory, 116) == 1;
			}
		});
		for (int i = 0; i < 5; i++) {
			key(-100 - Game.LEFT);
		}
		for (int i = 0; i < 3; i++) {
			key(-100 - Game.RIGHT);
		}
		key(-6);
		standin.FarmService.minute = 10;
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return animal(51) != null;
			}
		});
		final Entry cow = animal(51);
		// Left hungry she falls sick: the server asks to pay the vet.
		until(new Client.Condition() {
			public boolean holds() {
				return dialog() != null && dialog().startsWith("Some of your animals are sick");
			}
		});
		standin.FarmService.minute = 200;
		key(-6);
		message("The vet cured your animals.");
		assertEquals(coins - 40 - 10 - 200 - 50, GameMidlet.player.resources[1]);
		// Hay chosen at the barn's slot; the medicine makes her come, and she walks to the trough.
		for (int i = 0; i < 3 && (FarmScene.getInstance().centerMenu == null || FarmScene.getInstance().centerMenu.id != 4); i++) {
			walk(2, 7);
			walk(1, 7);
		}
		key(FIRE);
		pick(Game.list, "items", "selected", Game.RIGHT, "Hay(1)");
		animalMenu(cow);
		pick(Game.list, "items", "selected", Game.RIGHT, "Medicine(1)");
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.inventory, 115) == 0 && stored(FarmScene.inventory, 116) == 0 && cow.produce > 0;
			}
		});
		// Her milk, from the barn's slot.
		for (int i = 0; i < 3 && (FarmScene.getInstance().centerMenu == null || FarmScene.getInstance().centerMenu.id != 4); i++) {
			walk(2, 7);
			walk(1, 7);
		}
		key(FIRE);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.storage, 51) > 0;
			}
		});
		key(-7);
		sell(cow);
		until(new Client.Condition() {
			public boolean holds() {
				return animal(51) == null;
			}
		});
	}

	@Test
	public void fishAreFedFromTheBank() throws Exception {
		ownFarm();
		farmMenu(Strings.shopTab);
		for (int i = 0; i < 4; i++) {
			key(-100 - Game.RIGHT);
		}
		key(-6);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return animal(52) != null;
			}
		});
		farmMenu(Strings.shopTab);
		for (int i = 0; i < 8; i++) {
			key(-100 - Game.RIGHT);
		}
		buy(3);
		key(-6);
		until(new Client.Condition() {
			public boolean holds() {
				return stored(FarmScene.inventory, 114) == 3;
			}
		});
		key(-7);
		// Above the pond the action key drops the fish food; the fish eat it.
		walk(17, 2);
		key(FIRE);
		pick(Game.list, "items", "selected", Game.RIGHT, "Fish food");
		for (int i = 0; i < 600 && stored(FarmScene.inventory, 114) == 3; i++) {
			Client.frames(1);
		}
		assertTrue(stored(FarmScene.inventory, 114) < 3);
	}
}
