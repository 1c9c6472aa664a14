/*
 * Shows a fixed information text over the map backdrop, wrapped to the screen width, with a Back
 * soft key. One shared instance is reused, and open must run before any key press because
 * onKeyPressed re-enters the screen that open recorded.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The information text of the world map's menu; Back returns to the screen it was opened from. */
public final class InfoScreen extends BaseScreen {
	private static InfoScreen instance;
	private BaseScreen parent;

	public static InfoScreen getInstance() {
		if (instance == null) {
			instance = new InfoScreen();
		}
		return instance;
	}

	public void open() {
		parent = Game.currentScreen;
		rightMenu = new MenuItem(Strings.back, 0);
		onEnter();
	}

	public void onKeyPressed(int id) {
		// Any key id, not only Back, returns to the recorded screen.
		parent.onEnter();
	}

	public void paint(Graphics g) {
		Game.mapRenderer.paintBackground(g);
		// Wrapping leaves 8 pixels on each side, and each line is drawn one font height below the
		// one before, starting at y 8.
		Vector lines = Game.font.wrapText(Strings.infoText, Game.screenWidth - 16);
		g.setColor(ScrollList.colors[3]);
		for (int i = 0; i < lines.size(); i++) {
			Game.font.drawString(g, (String) lines.elementAt(i), 8, 8 + i * Game.font.getHeight(), 0);
		}
		super.paint(g);
	}
}
