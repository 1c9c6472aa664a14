package encode;

import encode.main.Game;

/**
 * Sends the item id, then closes the dialog.
 */
final class ClosePanelAction implements Action
{
    private final Item item;
    
    ClosePanelAction(final CityScene cityScene, final Item item) {
        this.item = item;
    }
    
    @Override
    public final void perform() {
        Network.getInstance().sendItem(this.item.id);
        Game.closeMenu();
    }
}
