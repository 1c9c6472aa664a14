/*
 * An action that hands its stored item to CityScene.onItemSelected when performed.
 */
package encode;

final class ItemSelectAction implements Action
{

    private CityScene screen;
    private final Item itemDef;

    ItemSelectAction(final CityScene screen, final Item itemDef) {
        this.screen = screen;
        this.itemDef = itemDef;
    }

    public final void perform() {
        this.screen.onItemSelected(this.itemDef);
    }
}
