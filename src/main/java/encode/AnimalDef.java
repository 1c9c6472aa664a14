package encode;

/**
 * An animal of the farm catalogue: category, prices, icon, product icon (-1 none), stage icons,
 * frame table.
 */
public final class AnimalDef {
    public byte kind;
    public byte subKind;
    public byte category;
    public int value;
    public int[] prices;
    public short rarity;
    public short iconId;
    public short productIconId;
    public short secondaryId;
    public short[] stageIcons;
    public byte[][] frameTable;
    public String name;
    public String description;
    public int growMinutes;

    /**
     * Both ids start at -1. Prices, stage icons and frame table come preallocated at sizes 2, 3
     * and 3 by 12.
     */
    public AnimalDef() {
        prices = new int[2];
        productIconId = -1;
        secondaryId = -1;
        stageIcons = new short[3];
        frameTable = new byte[3][12];
    }
}
