package encode;

public final class City {
	public int bobFrame;
	public byte column;
	public byte row;
	public byte slot;
	public String name;
	public short iconId;

	public City() {
		// Each new instance starts with a bob frame from MathUtil.random(9), not a fixed default.
		this.bobFrame = MathUtil.random(9);
	}
}
