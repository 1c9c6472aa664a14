package encode;

/** The texts of the interface and the names of the resource packs. */
public final class Strings {
	/** Folder of the resource packs; pack names begin with "/". */
	public static String resourcePath() {
		return "/res";
	}

	public static final String uiPack = "/ui";
	public static final String resourceFile = "/list";

	public static String gameTitle = "Encode";
	public static String listEntry = "Servers";
	public static String listTitle = "Servers";
	public static String settingsTitle = "Settings";
	public static String selectLabel = "Select";
	public static String backLabel = "Open";
	public static String optionsLabel = "Reload";
	public static String exitLabel = "Exit";
	public static String confirmLabel = "Save";
	public static String ok = "OK";
	public static String cancel = "Cancel";
	public static String exitQuestion = "Leave the game?";
	public static String goodbyeText = "Thank you for playing. Choose OK to close the game.";
	public static String noticeText = "Connecting...";
	public static String loadingMessage = "Loading the list...";
	public static String loadedMessage = "No more lists to load.";
	/** Per option: the text for off, the text for on, the label. */
	public static String[][] optionTexts = {
		{ "Off", "On", "Sound" },
		{ "Off", "On", "Touch keys" },
		{ "", "", "Volume" },
		{ "Off", "On", "Names" },
		{ "Off", "On", "Alternate" } };
}
