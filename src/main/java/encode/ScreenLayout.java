package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * How the city and the lobby screens are laid out: compactMode picks the compact tabs and
 * background, pendingAction says whether the city is entered at once (0) or after the transition
 * screen (2). Nothing in the program turns compact mode on or sets pendingAction before an entry.
 */
public final class ScreenLayout {
	private static ScreenLayout instance;
	public static boolean compactMode;
	public static int pendingAction;

	public static ScreenLayout getInstance() {
		if (instance == null) {
			instance = new ScreenLayout();
		}
		return instance;
	}

	/** Centres the shared panel again for the compact screen. */
	public static void updateLayout() {
		ScrollList.getInstance().layout();
	}

	/** The compact background is the soft-key bar alone. */
	public static void drawBackground(Graphics g) {
		Game.drawBackground(g);
	}
}
