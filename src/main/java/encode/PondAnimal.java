/*
 * A farm-field creature built on TargetUnit: resetState picks its animation frame, adds a random
 * blink hop and cycles a ripple ring, render draws the unit plus the ring, and spawn, relocate,
 * onArrived and tryMove pick positions on the field grid and drive movement.
 */
package encode;

import javax.microedition.lcdui.Graphics;

public final class PondAnimal extends TargetUnit {

    public static int maxHealth = 5;

    private Point bubble;

    private byte blinkTimer = 0;

    public PondAnimal(int typeId, byte cellX, byte cellY) {
        super(0, 0, typeId, cellX);
        linkedId = 0;
        listIndex = 1;
        direction = 7;
        // An x of -10 marks the ripple as not yet placed; z is its timer, started at a random
        // value.
        bubble = new Point(-10, 0, MathUtil.random(8));
    }

    public final void resetState() {
        // The ripple moves to the creature when its timer reaches 6 or it was never placed,
        // shifted 3 px by stage and idle.
        if (bubble.z == 6 || bubble.x == -10) {
            bubble.x = posX + (stage == 2 && idle == 0 ? 3 : -3);
            bubble.y = posY + 2;
        }
        bubble.z++;
        // The timer restarts after 17 * (3 - stage) ticks, 34 at stage 1, and every tick while
        // blinking.
        if (bubble.z > 17 * (3 - stage) || blinkTimer > 0) {
            bubble.z = 0;
        }
        frame = FarmCatalog.getAnimal(typeId).frameTable[moveState][dirIndex];
        // A blink hop starts when random(100) returns 2, only while moveState is 0 and no hop is
        // running, and lasts 8 ticks.
        if (MathUtil.random(100) == 2 && blinkTimer <= 0 && moveState == 0) {
            blinkTimer = 8;
        }
        if (blinkTimer > 0) {
            // The frame steps 2, 3, 4 as the timer falls; yOffset rises then falls, e.g. after the
            // decrement timer 7 gives -6, timer 4 gives -9 and timer 0 gives -5.
            frame = (byte) (2 - blinkTimer / 3 + 2);
            blinkTimer--;
            yOffset = blinkTimer;
            if (yOffset >= 4) {
                yOffset = (byte) (4 - blinkTimer % 4);
            }
            yOffset += 5;
            yOffset = (byte) -yOffset;
        } else {
            yOffset = 0;
        }
        super.resetState();
    }

    public final void render(Graphics g) {
        super.render(g);
        // Drawn only while the timer is under 16, growing with it. Coordinates are scaled by
        // GameObject.scale.
        if (bubble.z < 16) {
            g.setColor(Rope.colors[World.theme]);
            g.drawRoundRect((bubble.x - bubble.z / 2) * GameObject.scale, (bubble.y - bubble.z / 4) * GameObject.scale, bubble.z * GameObject.scale, bubble.z / 2 * GameObject.scale, bubble.z * GameObject.scale, bubble.z * GameObject.scale);
        }
    }

    public final void spawn() {
        target = new Point();
        // Places the enemy on a 24-px grid from fieldCell; y adds half a cell.
        target.x = anchorX = posX = FarmScene.fieldCell.x + MathUtil.random(FarmScene.fieldWidth - 1) * 24;
        target.y = anchorY = posY = FarmScene.fieldCell.y + 12 + MathUtil.random(3) * 24;
    }

    public final void relocate() {
        target = new Point(FarmScene.fieldCell.x + 30 + MathUtil.random(FarmScene.fieldWidth - 2) * 24, FarmScene.fieldCell.y + 12 + MathUtil.random(3) * 24);
    }

    public final void onArrived(Point target2) {
        target = new Point(target2.x - 10 + MathUtil.random(20), target2.y - 10 + MathUtil.random(20));
    }

    public final boolean tryMove(int dx, int dy) {
        if (moveState == -1) {
            moveX = 0;
            moveY = 0;
            return true;
        }
        // States 0 and 1 switch to walking, and the move is refused when the cell at anchor plus
        // offset is blocked. Returns true whenever the unit ends up not moving.
        if (moveState == 0 || moveState == 1) {
            moveState = 1;
            if (World.isBlocked(anchorX + dx, anchorY + dy)) {
                moveX = 0;
                moveY = 0;
                return true;
            }
            if (dx != 0) {
                if (dx > 0) {
                    moveX = speed;
                } else {
                    moveX = -speed;
                }
            }
            if (dy != 0) {
                if (dy > 0) {
                    moveY = speed;
                } else {
                    moveY = -speed;
                }
            }
            return false;
        }
        moveX = 0;
        moveY = 0;
        return true;
    }

    public final EffectHolder currentTarget() {
        EffectHolder target2;
        // Picks a random entry of its slot list and returns null instead when that entry's
        // position is blocked or its x is nonzero.
        if (World.isBlocked((target2 = (EffectHolder) FarmScene.slotLists[listIndex].elementAt(MathUtil.random(FarmScene.slotLists[listIndex].size()))).posX, target2.posY) || target2.x != 0) {
            return null;
        }
        return target2;
    }
}
