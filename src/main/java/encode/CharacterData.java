package encode;

public final class CharacterData {
	public int id;
	public byte type;
	public byte rank;
	public byte slot;
	public String name;
	public short cost;

	public CharacterData() {
		// Each new instance starts with an id from MathUtil.random(9), not a fixed default.
		this.id = MathUtil.random(9);
	}
}
