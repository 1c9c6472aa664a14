package encode;

import javax.microedition.lcdui.Graphics;

final class SellItemButton extends MenuItem {

    private final int index;

    private Item item;

    SellItemButton(FarmScene farmScene, String label, Action action, int slot) {
        super(label, action);
        index = slot;
        // The item is taken once from the sell list at construction. slot must be a valid
        // position, or elementAt throws.
        item = (Item) FarmScene.getSellItems().elementAt(index);
    }

    public final void paint(Graphics g, int xPos, int yPos) {
        Icons.getTemplate((short) item.iconId).drawOverlay(g, 7, xPos + ItemGridMenu.cellSize / 2, yPos + ItemGridMenu.cellSize / 2, 3);
    }

    public final void onActivate() {
        // Unlike the choice and info cells, the selection index is compared directly, with no
        // offset.
        if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex) {
            ItemGridMenu.resetMessages();
            ItemGridMenu.addMessage(item.name);
            ItemGridMenu.addMessage(Strings.priceLabel + item.price);
        }
    }
}
