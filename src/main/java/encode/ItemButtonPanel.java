package encode;

import javax.microedition.lcdui.Graphics;

final class ItemButtonPanel extends MenuItem {
	private final ObjectRef painter;

	/**
	 * The scene argument is ignored; the painter is kept and used on every paint.
	 */
	ItemButtonPanel(FarmScene farmScene, String str, Action marketAction,
			ObjectRef objectRef) {
		super(str, marketAction);
		this.painter = objectRef;
	}

    public final void paint(Graphics graphics, int x, int y) {
        this.painter.draw(graphics, x, y, 0, 3);
    }
}
