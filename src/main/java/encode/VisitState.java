package encode;

/** State of a visit to a farm: whether the player is visiting and how visitor actions are sent. */
public final class VisitState {
	public static boolean loaded;
	public static boolean visiting;
	/** Selected coop slot; -1 none. */
	public static int selection = -1;
	/** While above 0, a visitor's harvests and collections are queued and sent on leaving. */
	public static int batchDelay;
}
