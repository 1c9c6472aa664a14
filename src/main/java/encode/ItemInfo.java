package encode;

/**
 * Plain holder. The one-argument constructor sets only score, so level stays 0 and label stays
 * null.
 */
public final class ItemInfo {

    public short score;

    public byte level;

    public String label;

    public ItemInfo() {
    }

    public ItemInfo(short pos) {
        score = pos;
    }
}
