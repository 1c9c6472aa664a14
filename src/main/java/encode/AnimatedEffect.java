package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * A one-shot animation. It removes itself after the last sequence entry, or at once when its
 * animation is missing.
 */
public final class AnimatedEffect extends WalkingUnit
{
    public short animationId;
    public short offsetX;
    public short offsetY;
    public int targetId;
    public byte anchor;
    /**
     * frame is a byte, so sequences must stay under 128 entries.
     */
    private byte frame;
    
    public AnimatedEffect() {
        this.offsetY = 0;
        this.offsetX = 0;
        this.frame = 0;
    }
    
    public final void update() {
        final Animation animation;
        if ((animation = Icons.getAnimation(this.animationId)) != null) {
            // The frame advances before the check, so paint never sees frame == sequence.length.
            ++this.frame;
            if (this.frame < animation.sequence.length) {
                return;
            }
        }
        this.remove();
    }
    
    public final void paint(final Graphics graphics) {
        // Hidden while an overlay is open over the selection menu.
        if (Game.overlay != null && Game.currentScreen == SelectionMenu.getInstance()) {
            return;
        }
        final Animation animation;
        if ((animation = Icons.getAnimation(this.animationId)) != null) {
            if (this.anchor == 0) {
                // Effects anchored to an object follow it; the effect ends when the object is gone
                final GameObject target;
                if ((target = World.findObject(this.targetId)) == null) {
                    this.remove();
                    return;
                }
                this.posX = target.posX + this.offsetX;
                this.posY = target.posY + this.offsetY;
            }
            final int posX = this.posX;
            final int posY = this.posY;
            final int n = this.frame;
            final AnimationFrame frameData2 = animation.frames[animation.sequence[n]];
            for (int i = 0; i < frameData2.xOffsets.length; ++i) {
                // Each part id of the frame is matched against region.index. Every id must have a
                // matching region, or frameRegion stays null.
                final int n2 = frameData2.regionIndexes[i];
                final Animation source = animation;
                final int n3 = n2;
                FrameRegion frameRegion = null;
                for (int j = 0; j < source.regions.length; ++j) {
                    if (source.regions[j].index == n3) {
                        frameRegion = source.regions[j];
                        break;
                    }
                }
                final FrameRegion frameRegion2 = frameRegion;
                // Source and destination are both multiplied by Scale.factor. With factor 2, a
                // 10x8 region at (5,4) is cut from (10,8) as 20x16.
                graphics.drawRegion(animation.image, frameRegion2.srcX * Scale.factor, frameRegion2.srcY * Scale.factor, frameRegion2.width * Scale.factor, frameRegion2.height * Scale.factor, 0, posX * Scale.factor + frameData2.xOffsets[i] * Scale.factor, posY * Scale.factor + frameData2.yOffsets[i] * Scale.factor, 0);
            }
        }
    }
    
    /**
     * anchor selects the list that holds the effect. An unknown anchor removes nothing.
     */
    private void remove() {
        switch (this.anchor) {
            case 0: {
                World.attachedEffects.removeElement(this);
                return;
            }
            case 1: {
                World.backEffects.removeElement(this);
                return;
            }
            case 2: {
                World.frontEffects.removeElement(this);
                return;
            }
            case 3: {
                World.topEffects.removeElement(this);
                break;
            }
            default:
                break;
        }
    }
}
