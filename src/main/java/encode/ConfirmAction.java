package encode;

import encode.main.Game;

/** The password form's key: checks the three fields and sends the old and the new password. */
final class ConfirmAction implements Action {
	private final InputField[] fields;

	ConfirmAction(CityScene scene, InputField[] fields) {
		this.fields = fields;
	}

	public final void perform() {
		if (!CityScene.validateNames(fields)) {
			return;
		}
		Game.closeOverlay();
		Game.showLoading(Strings.sending);
		Navigator.getInstance().sendText((byte) 9, fields[0].getText() + "\n" + fields[1].getText());
	}
}
