/*
 * Sends the text in the shared input box to the player whose id the action holds, then closes the
 * menu.
 */
package encode;

import encode.main.Game;

final class AnswerOwnerAction implements Action
{
    private final int ownerId;
    
    AnswerOwnerAction(final ServerPacketHandler serverPacketHandler, final int ownerId) {
        this.ownerId = ownerId;
    }
    
    @Override
    public final void perform() {
        // The box is read before the menu closes, while it still holds the typed text.
        ServerPacketSender.getInstance().sendText(Game.inputBox.getText(), this.ownerId, 1);
        Game.closeMenu();
    }
}
