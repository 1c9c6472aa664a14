package encode;

/** A gem the server puts on the board after a cascade: its cell (row * 8 + column) and gem type. */
public final class GemPos {
	public byte cell;
	public byte type;
}
