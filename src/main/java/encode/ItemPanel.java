package encode;

import javax.microedition.lcdui.Graphics;

final class ItemPanel extends MenuItem {
    private final ObjectRef painter;

    /**
     * The scene argument is not stored; only the label, the action and the painter are kept.
     */
    ItemPanel(FarmScene farmScene, String str, Action marketAction, ObjectRef objectRef) {
        super(str, marketAction);
        this.painter = objectRef;
    }

    public final void paint(Graphics graphics, int x, int y) {
        this.painter.draw(graphics, x, y, 0, 3);
    }
}
