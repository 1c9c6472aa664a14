package encode;

/**
 * Seven independent byte fields, each -128..127, with no behaviour.
 */
public final class PlayerStats
{
	public byte slotA;
	public byte slotB;
	public byte slotC;
	public byte slotD;
	public byte slotE;
	public byte slotF;
	public byte slotG;

	/** Bonuses shown in the player's own profile: a value and a percent. */
	public byte bonusA;
	public byte bonusB;
}
