package encode;

/**
 * Plain holder. The one-argument constructor sets only itemId, so level stays 0 and label stays
 * null.
 */
public final class ItemInfo {

    public short itemId;

    public byte level;

    public String label;

    public ItemInfo() {
    }

    public ItemInfo(short itemId) {
        this.itemId = itemId;
    }
}
