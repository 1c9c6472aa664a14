/*
 * Action that opens the primary entry 1 when the stored byte is 0, and the secondary entry 1
 * otherwise. In both cases it then reapplies the game options.
 */
package encode;

final class ToggleSoundAction implements Action {
    private final byte enable;

    ToggleSoundAction(ServerMenu menus, byte enable) {
        this.enable = enable;
    }

    public final void perform() {
        if (this.enable == 0)
            Navigator.getInstance().openPrimary(1);
        else
            Navigator.getInstance().openSecondary(1);
        encode.main.Game.applyOptions();
    }
}
