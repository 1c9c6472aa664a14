/*
 * One animation frame: parallel arrays giving each drawn part's region index and unscaled offset.
 */
package encode;

public final class AnimationFrame
{

	public short[] xOffsets;

	public short[] yOffsets;

	/**
	 * Matched against FrameRegion.index, not the regions array position.
	 */
	public byte[] regionIndexes;
}
