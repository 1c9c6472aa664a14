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
		g.drawRegion(Icons.getImage((int) this.imageIndex).image, this.srcX * Scale.scale, this.srcY * Scale.scale, this.width * Scale.scale, this.height * Scale.scale, 0, x, y, anchor);
	}
}
