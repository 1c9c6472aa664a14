package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/** Draws the world under and over the screens; with no map loaded, a plain backdrop. */
public final class MapRenderer {
	private int frame;

	public void update() {
		frame++;
	}

	public void paintBackground(Graphics g) {
		g.setColor(ScrollList.colors[1]);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	}

	/** The band at the top of the backdrop drifts one pixel every fourth frame. */
	public void paintForeground(Graphics g) {
		g.setColor(ScrollList.colors[0]);
		for (int x = -(frame / 4 % 16); x < Game.screenWidth; x += 16) {
			g.fillRect(x, 0, 8, 4);
		}
	}
}
