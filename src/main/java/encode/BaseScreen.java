package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * A full screen with the soft keys of Scale: onEnter makes it current, update runs its logic each
 * frame, handleInput its input, ending in the soft-key handling of Scale.
 */
public abstract class BaseScreen extends Scale {
	/** Height of a text row. */
	public static int lineSpacing;
	public int subIndex;
	public int itemHeight;
	public boolean autoScroll;

	public void onEnter() {
		if (itemHeight == 0) {
			itemHeight = lineSpacing;
		}
		Game.setScreen(this);
	}

	/** Per-frame logic; a screen without any keeps this. */
	public void update() {
	}

	public void handleInput() {
		super.update();
	}

	/** Paints the screen for a screen that lies over it. */
	public void paintItems(Graphics g) {
		paint(g);
	}


	/** Hook: the grid cursor (Game.scrollController) picked a cell; touched is true for a touch. */
	public void onItemSelected(int index, boolean touched) {
	}

	/** Hook: the grid cursor started (true) or ended (false) a drag. */
	public void setDragging(boolean dragging) {
	}


	/** A picture of the board room taken when a game starts, drawn behind the game; null when none. */
	public static javax.microedition.lcdui.Image cachedBackground;
	/** The screen that rebuildBackground pictures. */
	public static BaseScreen backgroundSource;

	/**
	 * Pictures the room of backgroundSource (a board screen) as it looks now into cachedBackground:
	 * the map and the heads-up display, as BoardScreen.paint draws them, without the players, whom
	 * each game screen draws where they sit during the game.
	 */
	public static void rebuildBackground() {
		if (backgroundSource == null) {
			return;
		}
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(Game.screenWidth, Game.fullHeight);
		Graphics g = image.getGraphics();
		g.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
		Game.mapRenderer.paintBase(g);
		if (Game.screenWidth > 150) {
			((BoardScreen) backgroundSource).paintHud(g);
		}
		cachedBackground = image;
	}

	public static void paintBackground(Graphics g) {
		if (cachedBackground != null) {
			g.drawImage(cachedBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			// No board pictured yet: the plain colour of the screens.
			g.setColor(ScrollList.colors[1]);
			g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		}
	}


	/** Receives the raw code of every key pressed while this screen is current. */
	public void handleKey(int keyCode) {
	}
}
