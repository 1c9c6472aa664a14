/*
 * Sends three stored values to the server and then closes the menu, as the confirmed step of
 * ShowDialogAction.
 */
package encode;

import encode.main.Game;

final class ApplyValuesAction implements Action
{
    private final int slot;
    private final int amount;
    private final int level;
    
    /**
     * The dialog argument is not kept.
     */
    ApplyValuesAction(final ShowDialogAction showDialogAction, final int slot, final int amount, final int level) {
        this.slot = slot;
        this.amount = amount;
        this.level = level;
    }
    
    @Override
    public final void perform() {
        Network.getInstance().sendValues(this.slot, this.amount, this.level);
        Game.closeMenu();
    }
}
