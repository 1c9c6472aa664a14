package encode;

/**
 * Plain holder. The one-argument constructor sets only position, so type stays 0 and label stays
 * null.
 */
public final class ItemInfo {

    public short position;

    public byte type;

    public String label;

    public ItemInfo() {
    }

    public ItemInfo(short pos) {
        position = pos;
    }
}
