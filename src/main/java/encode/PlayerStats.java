package encode;

/**
 * Seven independent byte fields, each -128..127, with no behaviour.
 */
public final class PlayerStats
{
	public byte speed;
	public byte luck;
	public byte wisdom;
	public byte skill;
	public byte charm;
	public byte slotF;
	public byte strength;

	/** Bonuses shown in the player's own profile: a value and a percent. */
	public byte bonus;
	public byte bonusPercent;
}
