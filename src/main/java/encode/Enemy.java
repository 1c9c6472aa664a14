package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Entry {
    private int lastTargetY;
    private int bobDirection;
    private int aggression;
    private int lastTargetX;
    public Actor host;
    public static Image[] flashImages;
    private int bobOffset;
    private Vector pathQueue;
    private boolean enraged;
    // Sprite frame slot for each phase and animation tick
    private static final byte[][] frameIndexTable = new byte[][] {{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1}, {2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3}};

    static {
        flashImages = new Image[2];
    }

    public Enemy(final Actor actor) {
        this.pathQueue = new Vector<Point>();
        this.direction = 4;
        this.host = actor;
        this.target = new Point();
        this.target.x = this.host.posX - 40 + MathUtil.randomInt(80);
        this.target.y = this.host.posY - 20 + MathUtil.randomInt(40);
        this.startX = this.target.x;
        this.posX = this.target.x;
        this.startY = this.target.y;
        this.posY = this.target.y;
        this.aggression = ((SpriteFrame)Icons.getSprite(this.host.spriteId)).shiftX;
    }

    public final void advancePosition() {
        if (this.pathQueue.size() > 0) {
            final Point point = (Point) this.pathQueue.elementAt(0);
            this.target.x = point.x;
            this.target.y = point.y;
            this.pathQueue.removeElementAt(0);
        }
        else {
            final int n = MathUtil.randomInt(20) - 10;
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
        if (this.target.x < 0) {
            this.target.x = 5;
        }
        else if (this.target.x > Effects.tileCols * 24) {
            this.target.x = Effects.tileCols * 24 - 5;
        }
        else if (this.target.y < 0) {
            this.target.y = 5;
        }
        else if (this.target.y > Effects.tileRows * 24 - 24) {
            this.target.y = Effects.tileRows * 24 - 30;
        }
    }

    public final void updatePosition() {
        this.advancePosition();
    }

    public final void update() {
        if (Game.frameCount % (3 - this.aggression) == 0) {
            ++this.frame;
        }
        final int frameCount = Game.frameCount;
        if (this.phase == 1 && super.posY == super.startY && this.enraged) {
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
        if (this.frame >= 12) {
            this.frame = 0;
        }
        // Record a waypoint beside the host once it has moved far enough
        if (this.lastTargetX != this.host.posX || this.lastTargetY != this.host.posY) {
            final int distance = MathUtil.distance(this.lastTargetX, this.lastTargetY, this.host.posX, this.host.posY);
            if (distance > 40) {
                int offset = 10 + MathUtil.randomInt(20);
                if (this.host.flip == 0) {
                    offset = -(10 + MathUtil.randomInt(20));
                }
                if (Effects.tileAt(this.host.posX + offset, this.host.posY) != 80) {
                    offset = 0;
                }
                this.pathQueue.addElement(new Point(this.host.posX + offset, this.host.posY));
                this.lastTargetX = this.host.posX + offset;
                this.lastTargetY = this.host.posY;
            }
        }
        if (this.phase != 1) {
            if (super.waitTicks <= 0) {
                this.advancePosition();
                if (this.target.x > this.posX) {
                    this.flip = 0;
                }
                else {
                    this.flip = WalkingUnit.MODE_DEFAULT;
                }
                this.beginMove();
                this.phase = 1;
                return;
            }
            if (this.frame == 0) {
                this.phase = (byte)MathUtil.randomInt(3 + (this.aggression << 1));
                if (this.phase != 2) {
                    this.phase = 0;
                }
                else {
                    this.flip = (byte)MathUtil.randomRange(0, WalkingUnit.MODE_DEFAULT);
                }
                if (this.enraged) {
                    this.phase = 2;
                }
            }
            --super.waitTicks;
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

    public final void startNewRoute() {
        super.startNewRoute();
        super.waitTicks = 50 + MathUtil.randomInt(100);
        if (this.pathQueue.size() > 0) {
            this.advancePosition();
            if (this.target.x > this.posX) {
                this.flip = 0;
            }
            else {
                this.flip = WalkingUnit.MODE_DEFAULT;
            }
            this.beginMove();
            this.phase = 1;
            super.waitTicks = 0;
            super.stepCount = 1;
            super.speed = 2 + this.aggression;
        }
        else {
            super.speed = 1 + MathUtil.randomInt(this.aggression);
        }
    }

    public final void paint(final Graphics graphics) {
        if ((this.posX + 15) * GameObject.platform < Camera.getInstance().scrollX || (this.posX - 15) * GameObject.platform > Camera.getInstance().scrollX + Game.screenWidth) {
            return;
        }
        if (this.host.hidden) {
            return;
        }
        if (Game.transitionTimer > 0 && Game.currentScreen == SelectionMenu.getInstance()) {
            return;
        }
        final SpriteFrame spriteFrame = (SpriteFrame)Icons.getSprite(this.host.spriteId);
        if (spriteFrame.kind == -1) {
            return;
        }
        if (spriteFrame.kind >= 2000) {
            final ImageRegion region = Icons.getRegion(spriteFrame.frameIds[Enemy.frameIndexTable[this.phase][this.frame]]);
            if (region.regionIndex == -1) {
                return;
            }
            if (!this.enraged && spriteFrame.offsetsY[0] + region.height < -10 && region.height > 0) {
                this.enraged = true;
                this.bobDirection = 1;
            }
            graphics.drawRegion(region.image, 0, 0, region.width, region.height, this.flip, this.posX * GameObject.platform + spriteFrame.offsetsX[Enemy.frameIndexTable[this.phase][this.frame]] * GameObject.platform - ((this.flip == WalkingUnit.MODE_DEFAULT) ? (spriteFrame.offsetsX[Enemy.frameIndexTable[this.phase][this.frame]] * Scale.scale << 1) + region.width * Scale.scale : 0), (this.posY + this.bobOffset) * GameObject.platform + spriteFrame.offsetsY[Enemy.frameIndexTable[this.phase][this.frame]] * GameObject.platform, 0);
        }
        else {
            final FrameRegion frameRegion = Icons.frameRegions[spriteFrame.frameIds[Enemy.frameIndexTable[this.phase][this.frame]]];
            if (!this.enraged && spriteFrame.offsetsY[0] + frameRegion.height < -10 && frameRegion.height > 0) {
                this.enraged = true;
                this.bobDirection = 1;
            }
            graphics.drawImage(Enemy.flashImages[this.enraged ? 0 : 1], this.posX * GameObject.platform, (this.posY - 1) * GameObject.platform, 3);
            graphics.drawRegion(Icons.getImage((int)frameRegion.imageIndex).image, frameRegion.srcX * GameObject.platform, frameRegion.srcY * GameObject.platform, frameRegion.width * GameObject.platform, frameRegion.height * GameObject.platform, this.flip, this.posX * GameObject.platform + spriteFrame.offsetsX[Enemy.frameIndexTable[this.phase][this.frame]] * GameObject.platform - ((this.flip == WalkingUnit.MODE_DEFAULT) ? (spriteFrame.offsetsX[Enemy.frameIndexTable[this.phase][this.frame]] * Scale.scale << 1) + frameRegion.width * Scale.scale : 0), (this.posY + this.bobOffset) * GameObject.platform + spriteFrame.offsetsY[Enemy.frameIndexTable[this.phase][this.frame]] * GameObject.platform, 0);
        }
    }

    public final void paintHealthBar(final Graphics graphics, final int n, final int n2, final int n3) {
        final SpriteFrame spriteFrame = (SpriteFrame)Icons.getSprite(this.host.spriteId);
        if (spriteFrame.kind == -1) {
            return;
        }
        final int n4 = n2 + spriteFrame.offsetsY[Enemy.frameIndexTable[this.phase][this.frame]];
        ScrollList.fillBox(n - 10, n4 - 10, 20, 3, 11381824, graphics);
        graphics.setColor(11072024);
        graphics.drawRect(n - 10, n4 - 10, 20, 3);
        ScrollList.fillBox(n - 9, n4 - 9, n3 * 20 / 100, 2, 16644608, graphics);
        if (spriteFrame.kind >= 2000) {
            final ImageRegion region = Icons.getRegion(spriteFrame.frameIds[Enemy.frameIndexTable[this.phase][this.frame]]);
            if (region.regionIndex == -1) {
                return;
            }
            graphics.drawImage(Enemy.flashImages[this.enraged ? 0 : 1], n, n2 - 1, 3);
            graphics.drawRegion(region.image, 0, 0, region.width, region.height, this.flip, n + spriteFrame.offsetsX[Enemy.frameIndexTable[this.phase][this.frame]] * GameObject.platform - ((this.flip == WalkingUnit.MODE_DEFAULT) ? (spriteFrame.offsetsX[Enemy.frameIndexTable[this.phase][this.frame]] * Scale.scale << 1) + region.width * Scale.scale : 0), n4 + this.bobOffset, 0);
        }
        else {
            final FrameRegion frameRegion = Icons.frameRegions[spriteFrame.frameIds[Enemy.frameIndexTable[this.phase][this.frame]]];
            graphics.drawImage(Enemy.flashImages[this.enraged ? 0 : 1], n, n2 - 1, 3);
            graphics.drawRegion(Icons.getImage((int)frameRegion.imageIndex).image, frameRegion.srcX * GameObject.platform, frameRegion.srcY * GameObject.platform, frameRegion.width * GameObject.platform, frameRegion.height * GameObject.platform, this.flip, n + spriteFrame.offsetsX[Enemy.frameIndexTable[this.phase][this.frame]] * GameObject.platform - ((this.flip == WalkingUnit.MODE_DEFAULT) ? (spriteFrame.offsetsX[Enemy.frameIndexTable[this.phase][this.frame]] * Scale.scale << 1) + frameRegion.width * Scale.scale : 0), n4 + this.bobOffset, 0);
        }
    }

    public final void stepMovement() {
        int speed = super.speed * this.host.healthPercent / 100;
        if (this.host.healthPercent >= 70) {
            speed = super.speed;
        }
        if (speed < 1) {
            speed = 1;
        }
        final int n = speed * (super.stepCount * MathUtil.cos(MathUtil.angleIndex(super.angle)) >> 10);
        final int n2 = -speed * (super.stepCount * MathUtil.sin(MathUtil.angleIndex(super.angle))) >> 10;
        super.posX = super.startX + n;
        super.posY = super.startY + n2;
        final int distance = MathUtil.distance(super.startX, super.startY, super.posX, super.posY);
        ++super.stepCount;
        if (distance > super.range) {
            this.startNewRoute();
        }
    }
}
