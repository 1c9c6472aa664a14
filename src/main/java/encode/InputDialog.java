package encode;

import encode.main.Game;

/** Asks for a text in the native text box and sends it to the server as a text of its kind. */
public final class InputDialog implements Action {
	private static InputDialog instance;
	private byte kind;

	public static InputDialog getInstance() {
		if (instance == null) {
			instance = new InputDialog();
		}
		return instance;
	}

	/** Opens the text box titled title (the plain prompt when it is null or empty). */
	public void open(byte kind, String title) {
		this.kind = kind;
		Game.inputBox.show(title == null || title.length() == 0 ? Strings.textPrompt : title, this, 0);
	}

	/** OK: a text that is not blank is sent. */
	public void perform() {
		String text = Game.inputBox.getText();
		if (text.trim().length() > 0) {
			Navigator.getInstance().sendText(kind, text);
		}
	}
}
