package encode;

import java.util.Vector;

/**
 * A furniture definition: type id, icon, coin and cash price, draw offset and footprint cells.
 * footprint stays null until something assigns it.
 */
public final class Unit {
    public short typeId;

    public short iconId;

    public short coinPrice;

    public short cashPrice;

    public short offsetX;

    public short offsetY;

    public String name;

    public int collisionType;

    public byte kind;

    public Vector footprint;
}
