/*
 * A labelled marker on the world map that bobs up and down. Update cycles frame through 0 to 7,
 * and paint raises the arrow and label by frame / 2 before scaling, so the motion steps through 0
 * to 3 units.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

public final class MapMarker extends Element
{
    private String label;
    private byte frame;
    private byte offset;
    
    public MapMarker(final String label, final int posX, final int posY) {
        this.offset = 0;
        this.posX = posX;
        this.posY = posY;
        this.label = label;
        // A random starting phase, so markers need not bob in step with each other.
        this.frame = (byte)MathUtil.random(8);
    }
    
    public final void update() {
        ++this.frame;
        if (this.frame >= 8) {
            this.frame = 0;
        }
    }
    
    public final void paint(final Graphics graphics) {
        // Option 1 set to 1 hides every marker.
        if (SettingsMenu.getInstance().optionValues[1] == 1) {
            return;
        }
        // Draw only when the marker lies inside the visible camera area
        if (this.posX * Scale.factor >= Camera.getInstance().scrollX && this.posX * Scale.factor <= Camera.getInstance().scrollX + Game.screenWidth && this.posY * Scale.factor >= Camera.getInstance().scrollY && this.posY * Scale.factor <= Camera.getInstance().scrollY + Game.screenHeight + 10 && Game.currentScreen != SelectionMenu.getInstance()) {
            // Anchor 3 centres the marker image on its point.
            graphics.drawImage(World.markerImage, this.posX * Scale.factor, this.posY * Scale.factor, 3);
            if (WorldMapScreen.getInstance().upArrow != null) {
                // At frame 5, the arrow's y is posY - 10 + 2, which is then multiplied by
                // Scale.factor.
                WorldMapScreen.getInstance().upArrow.drawFrame(0, this.posX * Scale.factor, (this.posY - 10 + this.frame / 2) * Scale.factor, 0, 33, graphics);
            }
            Game.font.drawString(graphics, this.label, this.posX * Scale.factor, (this.posY - 32 + this.frame / 2) * Scale.factor, 2);
        }
    }
}
