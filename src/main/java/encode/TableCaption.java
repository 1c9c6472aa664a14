package encode;

/** The caption of the table game being played and its board screen, which gets the lobby's messages. */
public final class TableCaption {
	/** Shown in the board's heads-up display. */
	public static String title = "";

	/** caption: 0 card or gem table, 2 five in a row, 3 Chinese chess. */
	public static void setCaption(int caption, BoardScreen screen) {
		title = Strings.gameCaptions[caption];
		LobbyHandler.currentScreen = screen;
	}
}
