/*
 * Image whose frames are stacked vertically, each width wide and frameHeight tall, so frame n
 * starts at y = n * frameHeight. Both draw methods copy one such strip; only drawFrame checks the
 * range.
 */
package encode;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    public Image image;
    public int width;
    public int frameHeight;
    public int frameCount;
    
    public SpriteSheet(final Image image, final int width, final int frameHeight) {
        this.image = image;
        this.width = width;
        this.frameHeight = frameHeight;
        // Leftover rows at the bottom are dropped: a 100-pixel-high image with 32-pixel frames
        // gives 3 frames.
        this.frameCount = image.getHeight() / frameHeight;
    }
    
    public static SpriteSheet load(final String name, final int width, final int frameHeight) {
        return new SpriteSheet(ResourcePack.loadImage(name), width, frameHeight);
    }
    
    public final void drawFrame(final int frame, final int x, final int y, final int transform, final int anchor, final Graphics graphics) {
        // Negative or too-large frame numbers are skipped without drawing.
        if (frame < 0 || frame >= this.frameCount) {
            return;
        }
        graphics.drawRegion(this.image, 0, frame * this.frameHeight, this.width, this.frameHeight, transform, x, y, anchor);
    }
    
    /**
     * There is no range check here, so frame must lie within 0..frameCount-1. Anchor 0 is treated as
     * TOP | LEFT.
     */
    public final void drawFrameAt(final int frame, final int x, final int y, final int transform, final Graphics graphics) {
        graphics.drawRegion(this.image, 0, frame * this.frameHeight, this.width, this.frameHeight, transform, x, y, 0);
    }
}
