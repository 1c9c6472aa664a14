package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/** Shown for a moment while the city is entered, then the city opens. */
public final class TransitionScreen extends BaseScreen {
	private static TransitionScreen instance;
	private int ticks;

	public static TransitionScreen getInstance() {
		if (instance == null) {
			instance = new TransitionScreen();
		}
		return instance;
	}

	public void onEnter() {
		ticks = 0;
		super.onEnter();
	}

	/** After ten frames the city is entered and the pending action is done. */
	public void update() {
		if (++ticks >= 10) {
			ScreenLayout.pendingAction = 0;
			CityScene.getInstance().onEnter();
		}
	}

	public void paint(Graphics g) {
		Game.mapRenderer.paintBackground(g);
		g.setColor(ScrollList.colors[3]);
		Game.font.drawString(g, Strings.loadingText, Game.centerX, Game.centerY, 2);
		super.paint(g);
	}
}
