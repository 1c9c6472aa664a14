/*
 * Draws one furniture cell centred on (x, y), with the title inset from its top edge and the price
 * inset from its bottom edge.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/** A cell of the furniture strip: the unit's icon with its title above and its price below. */
final class CatalogEntryItem extends MenuItem {
    private final Unit unit;

    private final int size;

    private final String price;

    private final String title;

    CatalogEntryItem(RoomEditor owner, String label, Action action, Unit unit, int size, String price, String title) {
        super(label, action);
        this.unit = unit;
        this.size = size;
        this.price = price;
        this.title = title;
    }

    public final void paint(Graphics g, int x, int y) {
        // y minus half the size is the cell's top edge; for example, size 60, y 100 and gap 2 give
        // 72.
        int top = y - size / 2 + Scale.gap;
        Game.font.drawString(g, title, x, top, 2);
        Icons.drawIcon(g, unit.iconId, x, y, Graphics.HCENTER | Graphics.VCENTER);
        // The price starts one font height plus the gap above the bottom edge, so it stays inside
        // the cell.
        Game.font.drawString(g, price, x, y + size / 2 - Scale.fontHeight - Scale.gap, 2);
    }
}
