/*
 * Describes one rectangle of an icon image and draws it, with source coordinates kept in unscaled
 * units.
 */
package encode;

import javax.microedition.lcdui.Graphics;

public final class FrameRegion
{

	public short index;

	public short imageIndex;

	public short srcX;

	public short srcY;

	public short width;

	public short height;

	public final void draw(Graphics g, int x, int y, int anchor)
	{
		// Each source value is multiplied by the scale factor, so srcX 10 with factor 2 reads from
		// pixel 20; transform 0 draws the region unrotated.
		g.drawRegion(Icons.getImage((int) this.imageIndex).image, this.srcX * Scale.factor, this.srcY * Scale.factor, this.width * Scale.factor, this.height * Scale.factor, 0, x, y, anchor);
	}
}
