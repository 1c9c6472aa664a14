package encode;

/** A row of the settings; soundOn is whether sound plays. */
public final class MenuRow {
	public static boolean soundOn = true;
}
