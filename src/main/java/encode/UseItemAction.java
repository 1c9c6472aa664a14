/*
 * Action that refreshes the game, has the city scene use the stored sprite's spriteId, then closes
 * the item grid menu.
 */
package encode;

final class UseItemAction implements Action {

    private final SpriteBase item;

    UseItemAction(CityScene holder, SpriteBase item) {
        this.item = item;
    }

    public final void perform() {
        encode.main.Game.refresh();
        CityScene.getInstance().useItem(item.spriteId);
        ItemGridMenu.getInstance().closeMenu();
    }
}
