package encode;

import javax.microedition.lcdui.Image;

/**
 * Plain holder for one animation frame: origin, duration, raw pixel bytes and the image.
 */
public final class FrameData {
	public short originX;
	public short originY;
	public short duration;
	public byte[] pixelData;
	public Image image;

	/** Version of the room tile map kept in the record store (RoomEditor). */
	public short version;
}
