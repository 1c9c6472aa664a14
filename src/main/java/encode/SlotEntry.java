package encode;

/** A card of NetworkSender.sendStates and its group (direction, 0 = none). */
public final class SlotEntry {
	public byte direction;
	public byte type;
}
