package encode;

/** One floor or wall tile on offer in the room editor, with its coin and cash price (-1 = not sold). */
public final class BuildSlot {
    public String name;

    public int primaryPrice;

    public int secondaryPrice;
}
