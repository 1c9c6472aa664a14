package encode;

import java.util.Vector;

/** The screens to go back to: Game.popScreen() shows the last one pushed. */
public final class ScreenHistory {
	private static ScreenHistory instance;
	private final Vector screens = new Vector();

	public static ScreenHistory getInstance() {
		if (instance == null) {
			instance = new ScreenHistory();
		}
		return instance;
	}

	public void push(BaseScreen screen) {
		screens.addElement(screen);
	}

	/** The last screen pushed, taken off the history; null when there is none. */
	public BaseScreen pop() {
		if (screens.isEmpty()) {
			return null;
		}
		BaseScreen screen = (BaseScreen) screens.lastElement();
		screens.removeElementAt(screens.size() - 1);
		return screen;
	}


	/** How many screens there are to go back to. */
	public int depth() {
		return screens.size();
	}
}
