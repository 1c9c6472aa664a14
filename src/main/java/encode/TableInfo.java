package encode;

/**
 * Plain mutable record: every field is public and starts at Java's default value.
 */
public final class TableInfo {
	public byte kind;
	public byte level;
	public byte flags;
	public boolean enabled;
	public boolean visible;
	public int score;
	public String label;
}
