package encode;

/** A counter sent by BatchSender.sendBatch; it starts again at 0 once sent. */
public final class Slot {
	public int count;
}
