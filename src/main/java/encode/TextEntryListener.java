/*
 * Listens to a text entry screen: the exit command sends the field's non-empty text through the
 * Navigator with type 2 and then shows the game canvas again in full-screen mode, while any other
 * command just returns to that canvas.
 */
package encode;

import encode.main.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

// sends the entered text when the command is confirmed, then returns to the game canvas
final class TextEntryListener implements CommandListener {
	private final Command exitCommand;
	private final TextField inputField;
	
	TextEntryListener(WorldMapScreen screen, Command exitCommand, TextField inputField) {
		this.exitCommand = exitCommand;
		this.inputField = inputField;
	}
	
	public final void commandAction(Command cmd, Displayable currentScreen) {
		if (cmd == exitCommand) {
			// Empty text returns early, so the entry screen stays showing and nothing is sent.
			if (inputField.getString().equals("")) {
				return;
			}
			Navigator.getInstance().sendText((byte)2, inputField.getString());
		}
		
		((Canvas)encode.main.Game.canvas).setFullScreenMode(true);
		Display.getDisplay(GameMidlet.instance).setCurrent(encode.main.Game.canvas);
	}
}
