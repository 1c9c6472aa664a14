package encode;

/** Whether the engine has been initialised. */
public final class Startup {
	public static boolean done;
}
