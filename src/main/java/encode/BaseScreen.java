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
}
