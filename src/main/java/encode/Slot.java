package encode;

/** A counter sent by PacketSender3.sendBatch; it starts again at 0 once sent. */
public final class Slot {
	public int count;
}
