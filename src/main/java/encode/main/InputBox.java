package encode.main;

import encode.Action;
import encode.Strings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The text input box: a native text screen over the game. OK keeps the text, returns to the canvas
 * and runs the action or sends the command id to the current screen; Cancel only returns.
 */
public final class InputBox implements CommandListener {
	private final Command okCommand = new Command(Strings.ok, Command.OK, 1);
	private final Command cancelCommand = new Command(Strings.cancel, Command.CANCEL, 2);
	private TextBox box;
	private String text = "";
	private Action action;
	private int command;

	/** Mode 1 takes digits only, other modes any text. */
	public void show(String prompt, int command, int mode) {
		this.action = null;
		this.command = command;
		open(prompt, mode);
	}

	public void show(String prompt, Action action, int mode) {
		this.action = action;
		open(prompt, mode);
	}

	private void open(String prompt, int mode) {
		box = new TextBox(prompt, "", 64, mode == 1 ? TextField.NUMERIC : TextField.ANY);
		box.addCommand(okCommand);
		box.addCommand(cancelCommand);
		box.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(box);
	}

	/** The text confirmed last. */
	public String getText() {
		return text;
	}

	/** Returns to the canvas if the box is shown. */
	void close() {
		if (box != null) {
			box = null;
			Display.getDisplay(GameMidlet.instance).setCurrent(Game.canvas);
		}
	}

	public void commandAction(Command c, Displayable d) {
		synchronized (Game.canvas) {
			if (c == okCommand) {
				text = box.getString();
			}
			close();
			if (c != okCommand) {
				return;
			}
			if (action != null) {
				action.perform();
			} else if (Game.currentScreen != null) {
				Game.currentScreen.onKeyPressed(command);
			}
		}
	}
}
