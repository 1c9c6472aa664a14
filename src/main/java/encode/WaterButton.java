package encode;

import javax.microedition.lcdui.Graphics;

final class WaterButton extends MenuItem {
    /**
     * The index argument is ignored; the item always runs the scene's menu command 1 (water).
     */
    WaterButton(FarmScene farmScene, String label, int index) {
        super(label, new SceneMenuAction(farmScene, 1));
    }

    public final void paint(Graphics graphics, int x, int y) {
        FarmScene.viewSprite.drawFrame(0, x, y, 0, 3, graphics);
    }
}
