package encode;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames are stacked vertically in one image, each the full image width.
 */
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
        // Rows left below the last whole frame are ignored. For example, a 100 px image with 32 px
        // frames gives 3 frames.
        this.frameCount = image.getHeight() / frameHeight;
    }
    
    public static SpriteSheet load(final String s, final int n, final int n2) {
        return new SpriteSheet(ResourcePack.loadImage(s), n, n2);
    }
    
    /**
     * Arguments are frame, x, y, transform and anchor. Frames outside 0..frameCount-1 draw
     * nothing.
     */
    public final void drawFrame(final int n, final int n2, final int n3, final int n4, final int n5, final Graphics graphics) {
        if (n < 0 || n >= this.frameCount) {
            return;
        }
        graphics.drawRegion(this.image, 0, n * this.frameHeight, this.width, this.frameHeight, n4, n2, n3, n5);
    }
    
    /**
     * There is no range check here, so n must lie within 0..frameCount-1. Anchor 0 is treated as
     * TOP | LEFT.
     */
    public final void drawFrameAt(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        graphics.drawRegion(this.image, 0, n * this.frameHeight, this.width, this.frameHeight, n4, n2, n3, 0);
    }
}
