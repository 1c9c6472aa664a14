package encode;

import javax.microedition.lcdui.Graphics;

final class ToggleButtonPanel extends MenuItem {
    /**
     * The scene and index arguments are ignored; the item is always built with id 1.
     */
    ToggleButtonPanel(FarmScene farmScene, String str, int index) {
        super(str, 1);
    }

    public final void paint(Graphics graphics, int x, int y) {
        FarmScene.viewSprite.drawFrame(0, x, y, 0, 3, graphics);
    }
}
