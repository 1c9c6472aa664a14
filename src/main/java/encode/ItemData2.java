package encode;

/**
 * An animal of the farm catalogue: category, prices (coords), icon (count), product icon
 * (primaryId, -1 none), stage icons (params), frame table (dataTable).
 */
public final class ItemData2 {
    public byte kind;
    public byte subKind;
    public byte category;
    public int value;
    public int[] coords;
    public short rarity;
    public short count;
    public short primaryId;
    public short secondaryId;
    public short[] params;
    public byte[][] dataTable;
    public String name;
    public String description;
    public int growMinutes;

    /**
     * Both ids start at -1. Coords, params and dataTable come preallocated at sizes 2, 3 and 3 by
     * 12.
     */
    public ItemData2() {
        coords = new int[2];
        primaryId = -1;
        secondaryId = -1;
        params = new short[3];
        dataTable = new byte[3][12];
    }
}
