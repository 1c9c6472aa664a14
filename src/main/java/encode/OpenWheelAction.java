/*
 * Closes the item grid and opens the spin wheel over the current screen, using the stored item id.
 */
package encode;

import encode.main.Game;

final class OpenWheelAction implements Action
{
    private final short itemId;
    
    OpenWheelAction(final BuyItemAction buyItemAction, final short itemId) {
        this.itemId = itemId;
    }
    
    @Override
    public final void perform() {
        ItemGridMenu.getInstance().closeMenu();
        SpinWheel.getInstance().open(Game.currentScreen, this.itemId);
    }
}
