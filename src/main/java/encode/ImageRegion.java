package encode;

import javax.microedition.lcdui.Image;

/** A pre-cut image of the sprite catalogue (Icons.getRegion); id -1 marks one that is missing. */
public final class ImageRegion {
	public Image image;
	public short width;
	public short height;
	public int id = -1;
}
