/*
 * Menu entry that paints the icon template of its item, looked up by the item's iconId, as overlay
 * 7 anchored at 3.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class MenuItemPanel extends MenuItem {
    private final Item item;

    MenuItemPanel(FarmScene farmScene, String label, Action action, Item item) {
        super(label, action);
        this.item = item;
    }

    public final void paint(Graphics graphics, int x, int y) {
        SpriteBase image = Icons.getTemplate((short) this.item.iconId);
        image.drawOverlay(graphics, 7, x, y, 3);
    }
}
