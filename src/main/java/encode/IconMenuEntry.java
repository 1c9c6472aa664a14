/*
 * Grid cell that draws the icon at index. When it is the selected cell and the grid needs
 * repainting, it also puts the matching label in the grid's message area.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class IconMenuEntry extends MenuItem
{
    private final short[] icons;
    private final int index;
    private final String[] labels;
    
    IconMenuEntry(final CityScene cityScene, final String label, final Action action, final short[] icons, final int index, final String[] labels) {
        super(label, action);
        this.icons = icons;
        this.index = index;
        this.labels = labels;
    }
    
    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        // Anchor 3 is HCENTER | VCENTER, so the icon is centred in the square cell.
        Icons.drawIcon(graphics, this.icons[this.index], x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, 3);
    }
    
    @Override
    public final void onActivate() {
        // The old messages are cleared before the label is added, so only this cell's label is
        // shown.
        if (ItemGridMenu.needsRepaint && this.index == ItemGridMenu.selectedIndex) {
            ItemGridMenu.resetMessages();
            ItemGridMenu.addMessage(this.labels[this.index]);
        }
    }
}
