/*
 * Plain holder for one entity's type, level, price, cost, power, speed, range and label.
 */
package encode;

public final class EntityRecord
{
    public short type;
    public byte level;
    public int price;
    public int cost;
    public int power;
    public int speed;
    public int range;
    public String label;
}
