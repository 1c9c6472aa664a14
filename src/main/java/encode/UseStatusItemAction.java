/*
 * Sends the item's id to the server and then closes the menu; the scene argument is not kept.
 */
package encode;

import encode.main.Game;

final class UseStatusItemAction implements Action
{
    private final Item item;
    
    UseStatusItemAction(final CityScene cityScene, final Item item) {
        this.item = item;
    }
    
    @Override
    public final void perform() {
        Network.getInstance().sendItem(this.item.id);
        Game.closeMenu();
    }
}
