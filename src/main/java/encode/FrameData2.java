package encode;

public final class FrameData2
{

	public short[] xOffsets;

	public short[] yOffsets;

	public byte[] bytes;
}
