/*
 * Menu entry that keeps its label and action in MenuItem and paints itself with the supplied
 * ObjectRef, centred on the given point.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class ItemButtonPanel extends MenuItem {
	private final ObjectRef painter;

	ItemButtonPanel(FarmScene farmScene, String label, Action action,
			ObjectRef painter) {
		super(label, action);
		this.painter = painter;
	}

    public final void paint(Graphics graphics, int x, int y) {
        this.painter.draw(graphics, x, y, 0, 3);
    }
}
