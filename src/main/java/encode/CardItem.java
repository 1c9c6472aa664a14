package encode;

import javax.microedition.lcdui.Graphics;

final class CardItem extends MenuItem {

    private final int index;

    private Item card;

    CardItem(FarmScene farmScene, String label, Action action, int slot) {
        super(label, action);
        index = slot;
        // The card is taken once from the sell list at construction. slot must be a valid
        // position, or elementAt throws.
        card = (Item) FarmScene.getSellItems().elementAt(index);
    }

    public final void paint(Graphics g, int xPos, int yPos) {
        Icons.getTemplate((short) card.iconId).drawOverlay(g, 7, xPos + ItemGridMenu.cellSize / 2, yPos + ItemGridMenu.cellSize / 2, 3);
    }

    public final void onActivate() {
        // Unlike the choice and info cells, the selection index is compared directly, with no
        // offset.
        if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex) {
            ItemGridMenu.resetMessages();
            ItemGridMenu.addMessage(card.name);
            ItemGridMenu.addMessage(Strings.priceLabel + card.price);
        }
    }
}
