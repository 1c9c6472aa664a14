package encode;

import javax.microedition.lcdui.Graphics;

final class ClearPlotButton extends MenuItem {
	ClearPlotButton(FarmScene farmScene, String label, Action action) {
		super(label, action);
	}

    /**
     * Draws frame 1 of the shared view sprite; WaterButton draws frame 0.
     */
    public final void paint(Graphics graphics, int x, int y) {
        FarmScene.viewSprite.drawFrame(1, x, y, 0, 3, graphics);
    }
}
