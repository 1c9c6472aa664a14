package encode;

/** One prize of the lucky wheel: kind 1 item (spriteId, label), 2 coins, 3 experience, 4 gems. */
public final class Reward {
	public byte kind;
	public int coins;
	public int gems;
	public int xp;
	public short spriteId;
	public String label;
	public int posX;
	public int posY;
}
