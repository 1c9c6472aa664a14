package encode;

import javax.microedition.lcdui.Graphics;

/** A thing placed on the map that is drawn by paint rather than draw: markers, sprites, texts. */
public abstract class Element extends GameObject {
	public byte kind;

	public void paint(Graphics g) {
	}
}
