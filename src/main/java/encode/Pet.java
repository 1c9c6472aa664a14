/*
 * Runs a pet that follows its host actor and draws itself from the host's pet template. update
 * animates it through frameIndexTable by phase, drops waypoints beside the host as the host moves,
 * and switches between idling (phase 0 or 2, counting down waitTicks) and walking (phase 1). Each
 * walk goes toward a target from pathQueue or a small random drift, along a straight line from the
 * start point in stepMovement; startNewRoute ends each leg. render and paintHealthBar draw it with
 * mode as the draw transform, plus shadows and a vertical bob once a frame shows it flying.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pet extends Entry {
    /**
     * Spot of the last waypoint queued; a new one is added once the host is more than 40 from it.
     */
    private int lastTargetY;
    /**
     * +1 or -1: the way bobOffset is moving.
     */
    private int bobDirection;
    /**
     * Taken from the template's shiftX; it sets the animation pace, the waypoint walk speed 2 +
     * aggression and the idle speed range.
     */
    private int aggression;
    private int lastTargetX;
    public Actor host;
    /**
     * Index 0 is drawn under a flying pet, 1 under a grounded one.
     */
    public static Image[] shadowImages;
    /**
     * Vertical draw offset while flying, kept between -4 and 4.
     */
    private int bobOffset;
    /**
     * Waypoints beside the host, taken oldest first by advancePosition.
     */
    private Vector pathQueue;
    /**
     * Set once a drawn frame sits more than 10 above the feet; nothing in this class clears it.
     */
    private boolean flying;
    // Sprite frame slot for each phase and animation tick
    private static final byte[][] frameIndexTable = new byte[][] {{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1}, {2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3}};

    static {
        shadowImages = new Image[2];
    }

    public Pet(final Actor actor) {
        this.pathQueue = new Vector();
        this.direction = 4;
        this.host = actor;
        this.target = new Point();
        // Spawns up to about 40 to either side of the host and 20 above or below; start, position
        // and target all begin there.
        this.target.x = this.host.posX - 40 + MathUtil.random(80);
        this.target.y = this.host.posY - 20 + MathUtil.random(40);
        this.startX = this.target.x;
        this.posX = this.target.x;
        this.startY = this.target.y;
        this.posY = this.target.y;
        this.aggression = ((SpriteFrame)Icons.getTemplate(this.host.petItemId)).shiftX;
    }

    /**
     * Takes the oldest waypoint, or else drifts x by up to 10, applied only while the target stays
     * within 35 of the player's x, with y kept at the current height.
     */
    public final void advancePosition() {
        if (this.pathQueue.size() > 0) {
            final Point point = (Point) this.pathQueue.elementAt(0);
            this.target.x = point.x;
            this.target.y = point.y;
            this.pathQueue.removeElementAt(0);
        }
        else {
            final int n = MathUtil.random(20) - 10;
            int n2;
            if (MathUtil.abs(this.target.x + n - GameMidlet.player.posX) < 35) {
                n2 = n;
            }
            else {
                n2 = 0;
            }
            this.target.x += n2;
            this.target.y = this.posY;
        }
        // Keeps the target 5 in from the map edges in pixels (24 per cell); the checks are
        // chained, so y is corrected only when x was in range.
        if (this.target.x < 0) {
            this.target.x = 5;
        }
        else if (this.target.x > World.columns * 24) {
            this.target.x = World.columns * 24 - 5;
        }
        else if (this.target.y < 0) {
            this.target.y = 5;
        }
        else if (this.target.y > World.rows * 24 - 24) {
            this.target.y = World.rows * 24 - 30;
        }
    }

    public final void updatePosition() {
        this.advancePosition();
    }

    public final void update() {
        // With aggression 0 the frame steps every third tick, with 1 every second.
        if (Game.frameCount % (3 - this.aggression) == 0) {
            ++this.frame;
        }
        // Bobs only while walking level (posY still equal to startY) and flying: the offset climbs
        // to 4, turns, falls to -4 and turns back.
        if (this.phase == 1 && super.posY == super.startY && this.flying) {
            if (this.bobDirection == 1) {
                ++this.bobOffset;
                if (this.bobOffset > 3) {
                    this.bobDirection = -1;
                }
            }
            else {
                --this.bobOffset;
                if (this.bobOffset < -3) {
                    this.bobDirection = 1;
                }
            }
        }
        // Each frameIndexTable row has 12 entries.
        if (this.frame >= 12) {
            this.frame = 0;
        }
        // Record a waypoint beside the host once it has moved far enough
        if (this.lastTargetX != this.host.posX || this.lastTargetY != this.host.posY) {
            final int distance = MathUtil.distance(this.lastTargetX, this.lastTargetY, this.host.posX, this.host.posY);
            // Waypoint goes 10 to 29 to one side of the host, to the left when host.mode is 0, or
            // on the host's own x when that tile is not 80.
            if (distance > 40) {
                int offset = 10 + MathUtil.random(20);
                if (this.host.mode == 0) {
                    offset = -(10 + MathUtil.random(20));
                }
                if (World.tileAt(this.host.posX + offset, this.host.posY) != 80) {
                    offset = 0;
                }
                this.pathQueue.addElement(new Point(this.host.posX + offset, this.host.posY));
                this.lastTargetX = this.host.posX + offset;
                this.lastTargetY = this.host.posY;
            }
        }
        // When waitTicks runs out the pet faces its target (mode 0 when it lies to the right) and
        // starts walking.
        if (this.phase != 1) {
            if (super.waitTicks <= 0) {
                this.advancePosition();
                if (this.target.x > this.posX) {
                    this.mode = 0;
                }
                else {
                    this.mode = WalkingUnit.MODE_DEFAULT;
                }
                this.beginMove();
                this.phase = 1;
                return;
            }
            // Each 12-frame cycle re-rolls the idle phase: only a roll of 2 keeps phase 2 with a
            // random facing, so higher aggression makes it rarer; a flying pet stays in phase 2.
            if (this.frame == 0) {
                this.phase = (byte)MathUtil.random(3 + (this.aggression << 1));
                if (this.phase != 2) {
                    this.phase = 0;
                }
                else {
                    this.mode = (byte)MathUtil.randomRange(0, WalkingUnit.MODE_DEFAULT);
                }
                if (this.flying) {
                    this.phase = 2;
                }
            }
            --super.waitTicks;
            // Too far from the host: the base route reset runs directly, skipping this class's
            // wait, so the next update starts walking.
            if (MathUtil.distance(this.posX, this.posY, this.host.posX, this.host.posY) > 35) {
                super.startNewRoute();
                super.waitTicks = 0;
                super.speed = 4;
            }
        }
        else {
            this.stepMovement();
        }
    }

    /**
     * With waypoints queued the pet walks on at once; otherwise it waits 50 + random(100) ticks.
     */
    public final void startNewRoute() {
        super.startNewRoute();
        super.waitTicks = 50 + MathUtil.random(100);
        if (this.pathQueue.size() > 0) {
            this.advancePosition();
            if (this.target.x > this.posX) {
                this.mode = 0;
            }
            else {
                this.mode = WalkingUnit.MODE_DEFAULT;
            }
            this.beginMove();
            this.phase = 1;
            super.waitTicks = 0;
            super.stepCount = 1;
            super.speed = (byte) (2 + this.aggression);
        }
        else {
            super.speed = (byte) (1 + MathUtil.random(this.aggression));
        }
    }

    public final void render(final Graphics graphics) {
        // Culls the pet when it lies 15 units or more outside the camera's horizontal view, when
        // the host is hidden, or while an overlay covers the selection menu.
        if ((this.posX + 15) * GameObject.scale < Camera.getInstance().scrollX || (this.posX - 15) * GameObject.scale > Camera.getInstance().scrollX + Game.screenWidth) {
            return;
        }
        if (this.host.hidden) {
            return;
        }
        if (Game.overlay != null && Game.currentScreen == SelectionMenu.getInstance()) {
            return;
        }
        final SpriteFrame spriteFrame = (SpriteFrame)Icons.getTemplate(this.host.petItemId);
        if (spriteFrame.spriteId == -1) {
            return;
        }
        // spriteId 2000 or more draws a whole region image; lower ids cut a frame rectangle from a
        // sheet, scaled by GameObject.scale.
        if (spriteFrame.spriteId >= 2000) {
            final ImageRegion region = Icons.getRegion(spriteFrame.frameIds[Pet.frameIndexTable[this.phase][this.frame]]);
            if (region.id == -1) {
                return;
            }
            // Example: offsetsY[0] -30 and height 12 give -18, below -10, so the pet starts
            // flying.
            if (!this.flying && spriteFrame.offsetsY[0] + region.height < -10 && region.height > 0) {
                this.flying = true;
                this.bobDirection = 1;
            }
            // With mode MODE_DEFAULT, x moves left by twice the frame's x offset plus its width,
            // both times Scale.factor.
            graphics.drawRegion(region.image, 0, 0, region.width, region.height, this.mode, this.posX * GameObject.scale + spriteFrame.offsetsX[Pet.frameIndexTable[this.phase][this.frame]] * GameObject.scale - ((this.mode == WalkingUnit.MODE_DEFAULT) ? (spriteFrame.offsetsX[Pet.frameIndexTable[this.phase][this.frame]] * Scale.factor << 1) + region.width * Scale.factor : 0), (this.posY + this.bobOffset) * GameObject.scale + spriteFrame.offsetsY[Pet.frameIndexTable[this.phase][this.frame]] * GameObject.scale, 0);
        }
        else {
            final FrameRegion frameRegion = Icons.frames[spriteFrame.frameIds[Pet.frameIndexTable[this.phase][this.frame]]];
            if (!this.flying && spriteFrame.offsetsY[0] + frameRegion.height < -10 && frameRegion.height > 0) {
                this.flying = true;
                this.bobDirection = 1;
            }
            // Anchor 3 centres the shadow one unit above the pet's position.
            graphics.drawImage(Pet.shadowImages[this.flying ? 0 : 1], this.posX * GameObject.scale, (this.posY - 1) * GameObject.scale, 3);
            graphics.drawRegion(Icons.getImage((int)frameRegion.imageIndex).image, frameRegion.srcX * GameObject.scale, frameRegion.srcY * GameObject.scale, frameRegion.width * GameObject.scale, frameRegion.height * GameObject.scale, this.mode, this.posX * GameObject.scale + spriteFrame.offsetsX[Pet.frameIndexTable[this.phase][this.frame]] * GameObject.scale - ((this.mode == WalkingUnit.MODE_DEFAULT) ? (spriteFrame.offsetsX[Pet.frameIndexTable[this.phase][this.frame]] * Scale.factor << 1) + frameRegion.width * Scale.factor : 0), (this.posY + this.bobOffset) * GameObject.scale + spriteFrame.offsetsY[Pet.frameIndexTable[this.phase][this.frame]] * GameObject.scale, 0);
        }
    }

    /**
     * Draws the pet at screen point n, n2 under a 20-pixel bar for n3 out of 100; for example, n3
     * of 50 fills 10 pixels.
     */
    public final void paintHealthBar(final Graphics graphics, final int n, final int n2, final int n3) {
        final SpriteFrame spriteFrame = (SpriteFrame)Icons.getTemplate(this.host.petItemId);
        if (spriteFrame.spriteId == -1) {
            return;
        }
        final int n4 = n2 + spriteFrame.offsetsY[Pet.frameIndexTable[this.phase][this.frame]];
        ScrollList.fillBox(n - 10, n4 - 10, 20, 3, 11381824, graphics);
        graphics.setColor(11072024);
        graphics.drawRect(n - 10, n4 - 10, 20, 3);
        ScrollList.fillBox(n - 9, n4 - 9, n3 * 20 / 100, 2, 16644608, graphics);
        if (spriteFrame.spriteId >= 2000) {
            final ImageRegion region = Icons.getRegion(spriteFrame.frameIds[Pet.frameIndexTable[this.phase][this.frame]]);
            if (region.id == -1) {
                return;
            }
            graphics.drawImage(Pet.shadowImages[this.flying ? 0 : 1], n, n2 - 1, 3);
            graphics.drawRegion(region.image, 0, 0, region.width, region.height, this.mode, n + spriteFrame.offsetsX[Pet.frameIndexTable[this.phase][this.frame]] * GameObject.scale - ((this.mode == WalkingUnit.MODE_DEFAULT) ? (spriteFrame.offsetsX[Pet.frameIndexTable[this.phase][this.frame]] * Scale.factor << 1) + region.width * Scale.factor : 0), n4 + this.bobOffset, 0);
        }
        else {
            final FrameRegion frameRegion = Icons.frames[spriteFrame.frameIds[Pet.frameIndexTable[this.phase][this.frame]]];
            graphics.drawImage(Pet.shadowImages[this.flying ? 0 : 1], n, n2 - 1, 3);
            graphics.drawRegion(Icons.getImage((int)frameRegion.imageIndex).image, frameRegion.srcX * GameObject.scale, frameRegion.srcY * GameObject.scale, frameRegion.width * GameObject.scale, frameRegion.height * GameObject.scale, this.mode, n + spriteFrame.offsetsX[Pet.frameIndexTable[this.phase][this.frame]] * GameObject.scale - ((this.mode == WalkingUnit.MODE_DEFAULT) ? (spriteFrame.offsetsX[Pet.frameIndexTable[this.phase][this.frame]] * Scale.factor << 1) + frameRegion.width * Scale.factor : 0), n4 + this.bobOffset, 0);
        }
    }

    public final void stepMovement() {
        // Speed 4 at petStatus 50 gives 2; at status 30 or less the full speed is kept, and never
        // below 1.
        int speed = super.speed * (100 - this.host.petStatus) / 100;
        if ((100 - this.host.petStatus) >= 70) {
            speed = super.speed;
        }
        if (speed < 1) {
            speed = 1;
        }
        // Moves stepCount steps along angle from the start point; the >> 10 divides the scaled
        // cosine and sine by 1024, and y is negated.
        final int n = speed * (super.stepCount * MathUtil.cos(MathUtil.angleIndex(super.angle)) >> 10);
        final int n2 = -speed * (super.stepCount * MathUtil.sin(MathUtil.angleIndex(super.angle))) >> 10;
        super.posX = super.startX + n;
        super.posY = super.startY + n2;
        final int distance = MathUtil.distance(super.startX, super.startY, super.posX, super.posY);
        ++super.stepCount;
        // Past the route's range, this class's startNewRoute picks the next leg.
        if (distance > super.range) {
            this.startNewRoute();
        }
    }
}
