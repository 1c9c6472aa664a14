/*
 * Sends the text through the navigator with type 4. Before sending, it shows a connecting status
 * if NetClient is not connected, and otherwise closes the menu.
 */
package encode;

import encode.main.Game;

final class SendMessageAction implements Action
{
    private final String message;
    
    SendMessageAction(final ServerConnector connector, final String message) {
        this.message = message;
    }
    
    @Override
    public final void perform() {
        if (!NetClient.getInstance().connected) {
            Game.showStatus(Strings.connectingText);
        }
        else {
            Game.closeMenu();
        }
        Navigator.getInstance().sendText((byte)4, this.message);
    }
}
