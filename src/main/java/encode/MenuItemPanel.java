package encode;

import javax.microedition.lcdui.Graphics;

final class MenuItemPanel extends MenuItem {
    private final Item data;

    MenuItemPanel(FarmScene farmScene, String str, Action marketAction, Item item) {
        super(str, marketAction);
        this.data = item;
    }

    /**
     * The sprite is looked up from the item's iconId on every paint, not kept here.
     */
    public final void paint(Graphics graphics, int x, int y) {
        SpriteBase image = Icons.getTemplate((short) this.data.iconId);
        image.drawOverlay(graphics, 7, x, y, 3);
    }
}
