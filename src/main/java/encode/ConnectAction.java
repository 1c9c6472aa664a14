package encode;

import encode.main.Game;

/**
 * The input field's text is read when the action runs, not when it is built.
 */
final class ConnectAction implements Action
{
    private final int serverId;
    
    ConnectAction(final ServerPacketHandler serverPacketHandler, final int serverId) {
        this.serverId = serverId;
    }
    
    @Override
    public final void perform() {
        ServerPacketSender.getInstance().sendText(Game.inputBox.getText(), this.serverId, 1);
        Game.closeMenu();
    }
}
