/*
 * Plain record of an item: a numeric id, five strings and a child Vector.
 */
package encode;

import java.util.Vector;

public final class ItemData
{
	public int id;
	public String name;
	public String label;
	public String detail;
	public String hint;
	public String extra;
	public Vector children;
}
