package encode;

/** The field of the farm map. */
public final class Field {
	/** Columns the plain map already has in the field. */
	public static int baseColumns;
}
