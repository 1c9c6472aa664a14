/*
 * Plays a one-shot animation in the world. Each call to update advances one frame, and once the
 * whole sequence has played the effect removes itself. Paint draws the current frame part by part,
 * scaling every coordinate by Scale.factor. The anchor value chooses which World effect list holds
 * the effect, and anchor 0 makes the effect follow the object whose id is targetId.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

public final class AnimatedEffect extends WalkingUnit
{
    public short animationId;
    public short offsetX;
    public short offsetY;
    public int targetId;
    public byte anchor;
    /**
     * Index into the animation's sequence; it starts at 0 and only update moves it.
     */
    private byte frame;
    
    public AnimatedEffect() {
        this.offsetY = 0;
        this.offsetX = 0;
        this.frame = 0;
    }
    
    public final void update() {
        final Animation animation;
        // If the animation is missing, the effect is removed at once. With a 4-step sequence,
        // update leaves frames 1 to 3 in place and removes the effect on reaching 4, so a kept
        // frame stays below the sequence length.
        if ((animation = Icons.getAnimation(this.animationId)) != null) {
            ++this.frame;
            if (this.frame < animation.sequence.length) {
                return;
            }
        }
        this.remove();
    }
    
    public final void paint(final Graphics graphics) {
        // Nothing is drawn while an overlay is open over the selection menu.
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
            final int step = this.frame;
            // The sequence maps the step to a frame. Each part of that frame names a region by its
            // index, found by a linear search, so every part's index must exist among the
            // animation's regions.
            final AnimationFrame parts = animation.frames[animation.sequence[step]];
            for (int i = 0; i < parts.xOffsets.length; ++i) {
                final int partId = parts.regionIndexes[i];
                FrameRegion frameRegion = null;
                for (int j = 0; j < animation.regions.length; ++j) {
                    if (animation.regions[j].index == partId) {
                        frameRegion = animation.regions[j];
                        break;
                    }
                }
                // Region source and part offsets are in unscaled units and are multiplied by
                // Scale.factor. Each part's offset is added to the effect's position.
                graphics.drawRegion(animation.image, frameRegion.srcX * Scale.factor, frameRegion.srcY * Scale.factor, frameRegion.width * Scale.factor, frameRegion.height * Scale.factor, 0, posX * Scale.factor + parts.xOffsets[i] * Scale.factor, posY * Scale.factor + parts.yOffsets[i] * Scale.factor, 0);
            }
        }
    }
    
    private void remove() {
        // Anchors 0 to 3 map to the attached, back, front and top effect lists; any other anchor
        // removes nothing.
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
