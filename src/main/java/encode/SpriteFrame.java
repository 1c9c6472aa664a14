/*
 * Draws one overlay frame, chosen by index, at an offset from a base point, with the offset scaled
 * by Scale.factor. Sprite ids of 2000 and above draw a region from Icons.getRegion(), skipping
 * regions whose id is -1; lower ids draw an entry from the Icons.frames table; id -1 draws
 * nothing. In WalkingUnit.MODE_DEFAULT the x offset is mirrored, so the frame spans from base
 * minus offset minus width to base minus offset.
 */
package encode;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame extends SpriteBase {
    public byte shiftY;
    public byte shiftX;
    /**
     * Parallel arrays indexed by the index argument of drawOverlay().
     */
    public short[] frameIds;
    public byte[] offsetsX;
    public byte[] offsetsY;

    public SpriteFrame() {
    }

    public final void drawOverlay(Graphics g, int index, int baseX, int baseY, int mode) {
        if (spriteId != -1) {
            if (spriteId >= 2000) {
                ImageRegion region = Icons.getRegion(frameIds[index]);
                if (region.id != -1) {
                    g.drawRegion(region.image, 0, 0, region.width, region.height, mode,
                            baseX + (offsetsX[index] * Scale.factor) - (mode == WalkingUnit.MODE_DEFAULT ? ((offsetsX[index] * Scale.factor) << 1) + (region.width) : 0),
                            baseY + (offsetsY[index] * Scale.factor),
                            0);
                }
            } else {
                FrameRegion frame = Icons.frames[frameIds[index]];
                Icons.drawFrame(g, frame.imageIndex, frame.srcX, frame.srcY, frame.width, frame.height,
                        baseX + (offsetsX[index] * Scale.factor) - (mode == WalkingUnit.MODE_DEFAULT ? ((offsetsX[index] * Scale.factor) << 1) + (frame.width * Scale.factor) : 0),
                        baseY + (offsetsY[index] * Scale.factor),
                        mode,
                        0);
            }
        }
    }
}
