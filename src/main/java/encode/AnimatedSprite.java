/*
 * Animates a sprite from a shared sheet: nextFrame chooses a frame from one row of frameTable, or
 * a fixed frame when frozen, and draw copies that frame from icon region 874 to the sprite's
 * position.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite {
    private int posX; private int posY; private int row;
    /**
     * Frame size is static and every constructor rewrites it, so all sprites share the size set
     * last.
     */
    private static byte frameWidth; private static byte frameHeight;
    private static int[][] frameTable;

    private int frameIndex; private int currentFrame;
    boolean frozen; int staticFrame;

    public AnimatedSprite(int x, int y, int row, int staticFrame, boolean frozen) {
        posX = x; posY = y; this.row = row;
        this.staticFrame = staticFrame; this.frozen = frozen;
        frameWidth = 50; frameHeight = 54;
        if (Scale.factor == 2) { frameWidth = 108; frameHeight = 108; }
    }

    public final void draw(Graphics g) {
        if (Icons.getRegion((short) 874).id != -1)
            g.drawRegion(Icons.getRegion((short) 874).image, 0, currentFrame*frameWidth,
                frameHeight, frameWidth, 0, posX, posY, 17);
    }

    public final void nextFrame() {
        if (!frozen) {
            if (Game.frameCount % 2 == 0) {
                frameIndex++;
                // The index moves only on even Game.frameCount values; in an eight-entry row,
                // index 7 wraps back to 0.
                if (frameIndex > frameTable[row].length - 1) frameIndex = 0;
            }
            currentFrame = frameTable[row][frameIndex];
        } else {
            currentFrame = staticFrame;
        }
    }

    static {
        frameTable = new int[][] {
            {6, 0, 7, 1, 6, 2, 7, 3},
            {6, 5, 7, 4, 6, 3, 7, 2},
            {7, 4, 6, 1, 7, 3, 6, 5}
        };
    }
}
