package encode;

import encode.main.Game;

/**
 * The command ids that the world screens share, looked at before the screen's own handling:
 * CHAT opens the text input box and gives the text to a screen that takes text (StringCallback).
 */
public final class KeyDispatcher {
	/** Command id of the chat entry (the '#' key). */
	public static final int CHAT = 35;
	private static KeyDispatcher instance;

	public static KeyDispatcher getInstance() {
		if (instance == null) {
			instance = new KeyDispatcher();
		}
		return instance;
	}

	public void dispatch(int id, BaseScreen screen) {
		if (id == CHAT && screen instanceof StringCallback) {
			final StringCallback target = (StringCallback) screen;
			Game.inputBox.show(Strings.chatLogTitle, new Action() {
				public void perform() {
					target.accept(Game.inputBox.getText());
				}
			}, 0);
		}
	}
}
