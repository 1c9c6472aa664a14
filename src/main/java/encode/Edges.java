/*
 * Four public int edge coordinates in a mutable holder with no behavior.
 */
package encode;

public final class Edges
{
  public int left;
  public int top;
  public int right;
  public int bottom;
}
