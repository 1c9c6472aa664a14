/*
 * Menu entry with a label and action whose icon is drawn by the given ObjectRef at the requested
 * position, anchor 3.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class ItemPanel extends MenuItem {
    private final ObjectRef painter;

    ItemPanel(FarmScene farmScene, String label, Action action, ObjectRef painter) {
        super(label, action);
        this.painter = painter;
    }

    public final void paint(Graphics graphics, int x, int y) {
        this.painter.draw(graphics, x, y, 0, 3);
    }
}
