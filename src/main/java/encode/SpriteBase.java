package encode;

import javax.microedition.lcdui.Graphics;

/** A sprite template of the catalogue (Icons.templates): its ids, name, slot, prices and icon. */
public class SpriteBase {
	public short id;
	/** What draws it: -1 nothing, from 2000 up an Icons region, below that entries of Icons.frames. */
	public short spriteId = -1;
	public String name;
	/** The slot category: 10, 20, 30 and 50 are the outfit parts. */
	public byte category;
	/** The gender / mode it is for. */
	public byte mode;
	/** 0 when it can be chosen. */
	public byte state;
	/** The layer it is worn on; templates with the same animState share a slot, -1 none. */
	public short animState = -1;
	/** The template that this one is drawn as; -1 itself. */
	public short spriteKind = -1;
	/** Its icon: an index into Icons.frames. */
	public int frameIndex;
	/** Price in coins and in cash; 0 is not for sale that way. */
	public int[] prices = new int[2];
	/** The shop that sells it. */
	public int shopId;
	/** The image set that its icon is cut from. */
	public int imageKey;

	/** Draws the icon at the point with the anchor. */
	public void drawFrame(Graphics g, int x, int y, int anchor) {
		Icons.drawIcon(g, frameIndex, x, y, anchor);
	}

	/** Hook: draws part index of a sprite made of parts (SpriteFrame); a plain template has none. */
	public void drawOverlay(Graphics g, int index, int x, int y, int mode) {
	}
}
