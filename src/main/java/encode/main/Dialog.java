package encode.main;

import encode.Action;
import encode.MenuItem;

import javax.microedition.lcdui.Graphics;

/**
 * A message with an OK soft key and, for a question, a Cancel soft key. OK closes it and runs its
 * action; Cancel only closes it.
 */
final class Dialog {
	private final String text;
	private final Action action;
	private final MenuItem ok;
	private final MenuItem cancel;

	Dialog(String text, Action action, String okLabel, String cancelLabel) {
		this.text = text;
		this.action = action;
		this.ok = Game.softKey(okLabel);
		this.cancel = Game.softKey(cancelLabel);
	}

	void update() {
		boolean onBar = Game.pointerReleased && Game.pointerY >= Game.screenHeight;
		int side = Game.skin.getPressedIndex();
		if (Game.isKeyPressed(5) || Game.isKeyPressed(12) || (onBar && side == 0)) {
			Game.dialog = null;
			if (action != null) {
				action.perform();
			}
		} else if (Game.isKeyPressed(13) || (onBar && side == 2)) {
			Game.dialog = null;
		}
	}

	void paint(Graphics g) {
		Game.skin.drawMessage(g, text);
		Game.drawBackground(g);
		Game.skin.drawSoftKeys(g, ok, null, cancel);
	}
}
