package encode.main;

import encode.Action;
import encode.MenuItem;
import encode.ScrollList;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box over the screen: a message or question, or a titled option list. OK (fire or the left
 * soft key) closes it and runs its action, sends its command id to the current screen, or
 * activates the chosen entry; Cancel closes it and runs the cancel action if there is one.
 */
final class Dialog {
	final String text;
	private final Action action;
	private final int command;
	private final boolean sendsCommand;
	private final MenuItem ok;
	private final MenuItem cancel;
	private final Vector items;
	private final Action cancelAction;
	private int selected;

	Dialog(String text, Action action, String okLabel, String cancelLabel) {
		this(text, action, 0, false, okLabel, cancelLabel, null, null);
	}

	/** OK sends the command id to the current screen. */
	Dialog(String text, int command, String okLabel, String cancelLabel) {
		this(text, null, command, true, okLabel, cancelLabel, null, null);
	}

	/** An option list under a title; OK activates the chosen entry. */
	Dialog(String title, Vector items, Action cancelAction) {
		this(title, null, 0, false, encode.Strings.selectLabel, encode.Strings.cancel, items, cancelAction);
	}

	private Dialog(String text, Action action, int command, boolean sendsCommand, String okLabel,
			String cancelLabel, Vector items, Action cancelAction) {
		this.text = text;
		this.action = action;
		this.command = command;
		this.sendsCommand = sendsCommand;
		this.ok = Game.softKey(okLabel);
		this.cancel = Game.softKey(cancelLabel);
		this.items = items;
		this.cancelAction = cancelAction;
	}

	void update() {
		if (items != null) {
			if (Game.isKeyPressed(2)) {
				selected = (selected + items.size() - 1) % items.size();
			} else if (Game.isKeyPressed(8)) {
				selected = (selected + 1) % items.size();
			} else if (Game.pointerReleased && Game.pointerTapped && Game.pointerY < Game.screenHeight) {
				int row = (Game.pointerY - rowsTop()) / Game.font.getHeight();
				if (Game.pointerY >= rowsTop() && row < items.size()) {
					selected = row;
					Game.pressedKeys[5] = true;
				}
			}
		}
		boolean onBar = Game.pointerReleased && Game.pointerY >= Game.screenHeight;
		int side = Game.skin.getPressedIndex();
		if (ok != null && (Game.isKeyPressed(5) || Game.isKeyPressed(12) || (onBar && side == 0))) {
			Game.dialog = null;
			if (items != null) {
				((MenuItem) items.elementAt(selected)).activate();
			} else if (action != null) {
				action.perform();
			} else if (sendsCommand && Game.currentScreen != null) {
				Game.currentScreen.onKeyPressed(command);
			}
		} else if (cancel != null && (Game.isKeyPressed(13) || (onBar && side == 2))) {
			Game.dialog = null;
			if (cancelAction != null) {
				cancelAction.perform();
			}
		}
	}

	/** Top of the first entry row: the rows sit under the title in a box centred on the play area. */
	private int rowsTop() {
		int lineHeight = Game.font.getHeight();
		return Game.centerY - (items.size() + 1) * lineHeight / 2 - 3;
	}

	void paint(Graphics g) {
		if (items == null) {
			Game.skin.drawMessage(g, text);
		} else {
			int lineHeight = Game.font.getHeight();
			int width = Game.screenWidth * 4 / 5;
			int x = Game.centerX - width / 2;
			int top = rowsTop() - lineHeight - 3;
			ScrollList.drawFrame(g, x, top, width, (items.size() + 1) * lineHeight + 12);
			g.setColor(ScrollList.colors[3]);
			Game.boldFont.drawString(g, text, Game.centerX, top + 3, 2);
			for (int i = 0; i < items.size(); i++) {
				if (i == selected) {
					Game.skin.drawSelector(g, x + 4, rowsTop() + i * lineHeight, width - 8, lineHeight);
				}
				g.setColor(ScrollList.colors[3]);
				Game.font.drawString(g, ((MenuItem) items.elementAt(i)).text, Game.centerX, rowsTop() + i * lineHeight, 2);
			}
		}
		Game.drawBackground(g);
		Game.skin.drawSoftKeys(g, ok, null, cancel);
	}
}
