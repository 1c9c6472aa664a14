package encode;

import encode.main.Game;

/**
 * The message is sent whether or not the client is connected.
 */
final class SendMessageAction implements Action
{
    private final String message;
    
    SendMessageAction(final Sound sound, final String message) {
        this.message = message;
    }
    
    @Override
    public final void perform() {
        // While disconnected, a connecting status is shown instead of closing the dialog.
        if (!NetClient.getInstance().connected) {
            Game.setStatus(Strings.connectingText);
            Game.showStatus();
        }
        else {
            Game.closeDialog();
        }
        Navigator.getInstance().sendMessage((byte)4, this.message);
    }
}
