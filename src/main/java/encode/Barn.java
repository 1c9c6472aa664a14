package encode;

/** The barn of the farm map: its slot point and the columns it adds to the map. */
public final class Barn {
	/** Selected barn slot; -1 none. */
	public static int selection = -1;
	/** Columns the plain map already has beside the barn. */
	public static int extraColumns;
	public static Point origin;
}
