/*
 * A pair of 16-bit signed coordinates.
 */
package encode;

public final class ShortPoint
{
    public short x;
    public short y;
}
