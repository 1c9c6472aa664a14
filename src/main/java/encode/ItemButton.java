/*
 * Inventory grid cell that draws its item's definition centred in the cell. When the grid is
 * marked for repaint and this cell is the selected one, it fills the grid's message area with the
 * item's description and the quantity left.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class ItemButton extends MenuItem {
    private Item item;

    private final int index;

    ItemButton(final FarmScene scene, final String label, final Action action, final int index) {
        super(label, action);
        this.index = index;
        // The Item is captured once here, so later replacement of that inventory element does not
        // reach this button.
        this.item = (Item) FarmScene.inventory.elementAt(index);
    }

    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        FarmScene.findItemDef(this.item.id).draw(graphics, x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, 0, 3);
    }

    @Override
    public final void onActivate() {
        // Grid selection lists the sell entries first, so inventory index 0 matches selectedIndex
        // equal to getSellItems().size(); with 3 sell items, selectedIndex 5 picks index 2.
        if (ItemGridMenu.needsRepaint && this.index == ItemGridMenu.selectedIndex - FarmScene.getSellItems().size()) {
            ItemGridMenu.resetMessages();
            ItemGridMenu.addMessage(FarmScene.findItemDef(this.item.id).description);
            final ObjectRef def = FarmScene.findItemDef(this.item.id);
            int count = this.item.count;
            if (def.category == 4) {
                count -= FarmScene.slotLists[1].size();
            } else if (def.category == 1) {
                count -= FarmScene.slotLists[0].size();
            }
            ItemGridMenu.addMessage(Strings.quantityPrefix + count);
        }
    }
}
