package encode;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/** The last screen before the game ends: its OK command ends the MIDlet. */
final class ExitDialog extends Form {
	ExitDialog() {
		super(Strings.gameTitle);
		append(Strings.goodbyeText);
		addCommand(new Command("OK", Command.EXIT, 1));
		setCommandListener(new ExitCommandListener(this));
	}
}
