/*
 * Farm grid-menu entry: paint draws the object reference centered in its cell, and onActivate
 * shows its description, the item's price and the city summary when this entry is selected.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class InfoItem extends MenuItem {

    private final ObjectRef def;

    private final int index;

    private final Item item;

    InfoItem(FarmScene farmScene, String label, Action action, ObjectRef ref, int slot, Item item) {
        super(label, action);
        def = ref;
        index = slot;
        this.item = item;
    }

    public final void paint(Graphics g, int xPos, int yPos) {
        def.draw(g, xPos + ItemGridMenu.cellSize / 2, yPos + ItemGridMenu.cellSize / 2, 0, 3);
    }

    public final void onActivate() {
        // These entries follow the storage entries, so the selection is offset by storage size;
        // with 4 stored, selectedIndex 6 matches slot 2.
        if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex - FarmScene.storage.size()) {
            ItemGridMenu.resetMessages();
            ItemGridMenu.addMessage(def.description);
            ItemGridMenu.addMessage(Strings.priceLabel + item.price);
            ItemGridMenu.addMessage(CityScene.describeCity());
        }
    }
}
