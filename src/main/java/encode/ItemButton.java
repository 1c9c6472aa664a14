package encode;

import javax.microedition.lcdui.Graphics;

final class ItemButton extends MenuItem {
    private Item item;

    private final int index;

    ItemButton(final FarmScene minigame, final String string, final Action action, final int n) {
        super(string, action);
        this.index = n;
        // The item is captured at construction, so a later reorder of the inventory does not
        // change it.
        this.item = (Item) FarmScene.inventory.elementAt(n);
    }

    @Override
    public final void paint(final Graphics graphics, final int n, final int n2) {
        FarmScene.findItemDef(this.item.id).draw(graphics, n + ItemGridMenu.cellSize / 2, n2 + ItemGridMenu.cellSize / 2, 0, 3);
    }

    @Override
    public final void onActivate() {
        // The grid lists sell items first. With 3 sell items and selectedIndex 5, this is
        // inventory index 2.
        if (ItemGridMenu.needsRepaint && this.index == ItemGridMenu.selectedIndex - FarmScene.getSellItems().size()) {
            ItemGridMenu.resetMessages();
            ItemGridMenu.addMessage(FarmScene.findItemDef(this.item.id).description);
            final ObjectRef facingObj = FarmScene.findItemDef(this.item.id);
            int n = this.item.count;
            // The shown quantity excludes items already placed: category 4 counts slotLists[1],
            // category 1 counts slotLists[0].
            if (facingObj.category == 4) {
                n -= FarmScene.slotLists[1].size();
            } else if (facingObj.category == 1) {
                n -= FarmScene.slotLists[0].size();
            }
            ItemGridMenu.addMessage(Strings.quantityPrefix + n);
        }
    }
}
