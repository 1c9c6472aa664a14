package encode;

/** The home screen to come back to, kept while the alternate mode is on. */
public final class SaveStore {
	private static SaveStore instance;
	public static boolean saved;
	public BaseScreen screen;

	public static SaveStore getInstance() {
		if (instance == null) {
			instance = new SaveStore();
		}
		return instance;
	}
}
