package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

/** The player's items that can be given to another player, and the shop requests (types 83, 85). */
public final class ItemListScreen {
	private static ItemListScreen instance;

	/** SpriteBase templates of the listed items. */
	public Vector items = new Vector();

	public static ItemListScreen getInstance() {
		if (instance == null) {
			instance = new ItemListScreen();
		}
		return instance;
	}

	/** Starts the list with the player's items of the given kind (template animState). */
	public final void loadItems(int kind, Actor target) {
		items.removeAllElements();
		collectItems(kind, target);
	}

	/** Adds the player's items of the given kind that the target does not carry already. */
	public final void collectItems(int kind, Actor target) {
		Vector own = GameMidlet.player.effects;
		for (int i = 0; own != null && i < own.size(); i++) {
			SpriteBase item = Icons.getTemplate(((ItemInfo) own.elementAt(i)).score);
			if (item != null && item.animState == kind && !items.contains(item) && !carries(target, item.id)) {
				items.addElement(item);
			}
		}
	}

	private static boolean carries(Actor target, short id) {
		for (int i = 0; target.effects != null && i < target.effects.size(); i++) {
			if (((ItemInfo) target.effects.elementAt(i)).score == id) {
				return true;
			}
		}
		return false;
	}

	/** Asks for the shop (85); the answer opens CityScene.showItemList. */
	public static void openShop() {
		DataStreamWriter writer = PacketSender2.getInstance();
		writer.open((byte) 85);
		writer.send();
		Game.showLoading(Strings.waitingText);
	}

	/** Buys the item with coins (83, currency 1); the server answers with a message. */
	public static void buyItem(SpriteBase item) {
		DataStreamWriter writer = PacketSender2.getInstance();
		writer.open((byte) 83);
		writer.writeShort2(item.id);
		writer.writeByte2(1);
		writer.send();
		Game.showLoading(Strings.waitingText);
	}
}
