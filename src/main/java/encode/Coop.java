package encode;

/** The coop of the farm map. */
public final class Coop {
	/** Where the coop's product slots start. */
	public static Point origin;
}
