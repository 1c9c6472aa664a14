package encode;

import java.util.Vector;

/**
 * Mutable stat record with public fields. items stays null until something assigns it.
 */
public final class Unit {
    public short attack;

    public short defense;

    public short speed;

    public short hp;

    public short mp;

    public short luck;

    public String name;

    public int exp;

    public byte kind;

    public Vector items;
}
