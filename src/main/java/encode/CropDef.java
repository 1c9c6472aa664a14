package encode;

/** A crop from the server's catalogue; decorations use the same record. */
public final class CropDef {
	public int id;
	public String name;
	public int iconId;
	/** Frame region per growth stage; [5] is the ripe crop. */
	public short[] sprites;
	public int growMinutes;
	public int witherMinutes;
	/** Coin and cash price. */
	public int[] prices = new int[2];
}
