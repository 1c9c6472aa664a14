package encode;

import javax.microedition.lcdui.Image;

/**
 * An animation of the catalogue (Icons.getAnimation): frames made of parts cut from one image, and
 * the order in which the frames play.
 */
public final class Animation {
	public Image image;
	/** The parts; a frame names them by their index. */
	public FrameRegion[] regions;
	public AnimationFrame[] frames;
	/** Frame numbers in playing order, one a tick. */
	public byte[] sequence;
}
