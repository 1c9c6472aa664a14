package encode;

import encode.main.Game;
import encode.main.GameMidlet;

/**
 * Asks for confirmation before acting on the local player. For any other target, perform does
 * nothing.
 */
final class ConfirmTargetAction implements Action
{
    private final Actor target;
    
    ConfirmTargetAction(final Actor target) {
        this.target = target;
    }
    
    @Override
    public final void perform() {
        // Only ask for confirmation when the target is the local player
        if (this.target.id == GameMidlet.player.id) {
            Game.confirm(Strings.selfTargetPrompt, new ChangePasswordAction(this));
        }
    }
}
