/*
 * Command listener for the exit dialog: a command labelled exactly "OK" ends the MIDlet through
 * notifyDestroyed, and any other label is ignored.
 */
package encode;

import encode.main.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandListener implements CommandListener {

    ExitCommandListener(ExitDialog dialog) {
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals("OK")) {
            GameMidlet.instance.notifyDestroyed();
        }
    }
}
