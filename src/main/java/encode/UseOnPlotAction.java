/*
 * Action that uses the captured item on the farm plot when its count is above zero. Otherwise it
 * shows the requirement prefix followed by the item's name.
 */
package encode;

final class UseOnPlotAction implements Action {
    private FarmScene owner;
    private final Item item;

    UseOnPlotAction(FarmScene farmScene, Item item) {
        this.owner = farmScene;
        this.item = item;
    }

    public final void perform() {
        if (this.item.count > 0)
            this.owner.useItemOnPlot(this.item);
        else
            encode.main.Game.showMessage(new StringBuffer(String.valueOf(Strings.requirementPrefix)).append(this.item.name).toString());
    }
}
