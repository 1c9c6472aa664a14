package encode;

import java.util.Vector;

/** A stack of one kind of thing the player holds: seeds, stored crops and products, items. */
public final class Item {
	public short id;
	public int count;
	public String name;
	public int iconId;
	/** Unit price in coins shown in the grids. */
	public int price;
	/** Coin and cash price. */
	public int[] prices = new int[2];
	public byte category;

	/** The stack with this id in the list, or null. */
	public static Item find(Vector list, int id) {
		for (int i = 0; i < list.size(); i++) {
			Item item = (Item) list.elementAt(i);
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}
}
