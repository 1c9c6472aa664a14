package encode;

import encode.main.Game;

import java.util.Vector;

/** The gifts that can be bought for another player, and the shop requests (types 83, 85). */
public final class GiftShop {
	private static GiftShop instance;

	/** SpriteBase templates of the listed items. */
	public Vector items = new Vector();

	public static GiftShop getInstance() {
		if (instance == null) {
			instance = new GiftShop();
		}
		return instance;
	}

	/** Starts the list with the gifts of the given kind (template animState). */
	public final void loadItems(int kind, Actor target) {
		items.removeAllElements();
		collectItems(kind, target);
	}

	/**
	 * Adds the items of the given kind that can be bought as a gift (they have a price) and that
	 * the target does not carry already.
	 */
	public final void collectItems(int kind, Actor target) {
		for (int i = 0; i < Icons.templates.length; i++) {
			SpriteBase item = Icons.templates[i];
			if (item != null && item.animState == kind && (item.prices[0] > 0 || item.prices[1] > 0) && !carries(target, item.id)) {
				items.addElement(item);
			}
		}
	}

	private static boolean carries(Actor target, short id) {
		for (int i = 0; target.effects != null && i < target.effects.size(); i++) {
			if (((ItemInfo) target.effects.elementAt(i)).itemId == id) {
				return true;
			}
		}
		return false;
	}

	/** Asks for the shop (85); the answer opens CityScene.showItemList. */
	public static void openShop() {
		DataStreamWriter writer = ServerPacketSender.getInstance();
		writer.open((byte) 85);
		writer.send();
		Game.showLoading(Strings.waitingText);
	}

	/** Asks how to pay the item's price, in coins or in cash, then buys it. */
	public static void buyItem(final SpriteBase item) {
		Game.showPriceDialog(item.prices[0], item.prices[1], new Action() {
			public void perform() {
				buyItem(item, 1);
			}
		}, new Action() {
			public void perform() {
				buyItem(item, 2);
			}
		}, null);
	}

	/** Buys the item (83: item id, currency 1 coins or 2 cash); the server answers 83. */
	private static void buyItem(SpriteBase item, int currency) {
		DataStreamWriter writer = ServerPacketSender.getInstance();
		writer.open((byte) 83);
		writer.writeShort(item.id);
		writer.writeByte(currency);
		writer.send();
		Game.showLoading(Strings.waitingText);
	}
}
