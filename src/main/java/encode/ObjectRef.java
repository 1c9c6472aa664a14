package encode;

import javax.microedition.lcdui.Graphics;

/** The definition of a farm item (tool, feed, care item) from the server's catalogue. */
public final class ObjectRef {
	public short id;
	/** 4 used on an animal after walking there, 5 feed, 7 care with the action-3 animation. */
	public byte type;
	/** 0 crop care, 1..4 the animal category it serves, 100 all but pond animals, 101 all. */
	public int category;
	public String name;
	public String description;
	public boolean forSale;
	public int coinPrice;
	public int cashPrice;
	public int iconId;

	public void draw(Graphics g, int x, int y, int transform, int anchor) {
		Icons.drawIcon(g, iconId, x, y, anchor);
	}
}
