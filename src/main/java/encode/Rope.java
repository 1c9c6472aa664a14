/*
 * Simulates and draws one fishing line as a chain of points from the anchor at points[0] to the
 * tail at the last point, with the bobber drawn at the second to last. attach places two anchors
 * from the owner's sprite and starts a cast animation. reload then gathers the chain and enables
 * the physics in update, which flings the tail forward and pulls links to the step length until
 * nothing moves, then marks the line settled. While settled, the tail drifts toward random targets
 * and rings spread round the bobber. The active and finished flags, set by FishingScreen, shorten
 * the links, alternate the anchors and finally hang the line.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

public final class Rope {

    public Actor owner;
    /**
     * Set once from 7 plus MathUtil.random(4); every point array has this length.
     */
    public byte segmentCount;
    /**
     * Holds world positions. screenPoints holds the same points mirrored about the owner; it is
     * rebuilt at the end of each update and used for drawing.
     */
    Point[] points;
    Point[] screenPoints;
    /**
     * Target link length: 10 after reload, 7 once settled, shrinking to 4 while active and set to
     * 2 when the finished line hangs.
     */
    int step;
    /**
     * 0 while the line is flying, 1 once a physics pass moved no point.
     */
    int phase;
    /**
     * Non-zero after reload; while it is 0, update skips the physics.
     */
    private int tick;
    /**
     * Cast animation counter, -1 when idle; attach starts it at 0.
     */
    int shotTimer;
    private Point targetPoint;
    private Point cursor;
    private int direction;
    /**
     * Two rings, with x -10 marking one not yet placed and z holding its current size. They start
     * 15 apart, so they pulse out of step.
     */
    private Point[] ripples;
    /**
     * Vertical step of the flying tail. It grows by one each frame, so the tail rises and then
     * falls.
     */
    private int dropSpeed;
    int prize;
    private int maxSwing;
    boolean active;
    boolean finished;
    private int waitTimer;
    /**
     * The two possible first points, chosen by selectAnchor, which also sets the owner's state.
     */
    private Point[] anchors;
    /**
     * z is -1 before the drift aim is fixed, 0 once it is fixed, and -2 after the line hangs
     * straight.
     */
    private Point aimPoint;
    /**
     * The attach is put off until the owner reaches state 2 or 13.
     */
    boolean pending;
    /**
     * Set when the finished line hangs with every link within one unit horizontally; together with
     * a positive prize it starts the swing.
     */
    private boolean stuck;
    public static int[] colors;
    private int swingCounter;
    private int swingTimer;
    private static int defaultStep = 10;
    private int frameCounter;

    static {
        // Indexed by World.theme in render, so the theme must be 0 or 1 or the lookup throws.
        int[] rope = new int[2];
        rope[0] = 12577266;
        rope[1] = 10341591;
        colors = rope;
    }

    public Rope() {
        this.direction = 1;
        this.swingCounter = 0;
        this.swingTimer = 0;
        this.frameCounter = 0;
        this.tick = 0;
        this.step = Rope.defaultStep;
        this.dropSpeed = -8;
        this.phase = 0;
        this.shotTimer = -1;
        this.maxSwing = 25;
        this.prize = -1;
        this.active = false;
        this.finished = false;
        this.pending = false;
        this.stuck = false;
        this.segmentCount = (byte)(7 + MathUtil.random(4));
        this.ripples = new Point[2];
        for (int i = 0; i < 2; ++i) {
            this.ripples[i] = new Point(-10, 0, i * 15);
        }
        this.anchors = new Point[2];
        this.anchors[0] = new Point();
        this.anchors[1] = new Point();
        this.points = new Point[this.segmentCount];
        this.screenPoints = new Point[this.segmentCount];
        for (int i = 0; i < this.segmentCount; ++i) {
            this.points[i] = new Point();
            this.screenPoints[i] = new Point();
        }
        this.aimPoint = new Point(0, 0, -1);
        this.targetPoint = new Point(0, 0, -1);
        this.cursor = new Point();
    }

    /**
     * Clears the flight and channel flags but keeps owner, points and prize. phase returns to 0,
     * so the rope must settle again before startChannel accepts it.
     */
    public final void reset() {
        this.tick = 0;
        this.phase = 0;
        // Picks a new random negative launch speed for the next flight; tick 0 holds back the
        // physics until reload.
        this.dropSpeed = -(10 + MathUtil.random(4));
        this.shotTimer = -1;
        this.active = false;
        this.finished = false;
        this.stuck = false;
    }

    public final void attach(final Actor owner) {
        this.owner = owner;
        // Mode 0 gives direction +1; any other mode mirrors with -1.
        if (owner.mode == 0) {
            this.direction = 1;
        }
        else {
            this.direction = -1;
        }
        this.reset();
        // shotTimer 0 starts the cast animation in update, which calls reload at its end; prize 0
        // means no catch yet.
        this.shotTimer = 0;
        this.prize = 0;
        // Part 70 of the owner's effects gives the sprite whose frames 3 and 14 place the two
        // anchors; a non-negative spriteKind is replaced by its template.
        SpriteBase sprite = Icons.getPart(owner.effects, 70);
        if (sprite.spriteKind >= 0) {
            sprite = Icons.getTemplate(sprite.spriteKind);
        }
        final SpriteFrame spriteFrame = (SpriteFrame)sprite;
        final FrameRegion frameRegion = Icons.frames[spriteFrame.frameIds[3]];
        final FrameRegion frameRegion2 = Icons.frames[spriteFrame.frameIds[14]];
        final int posX = owner.posX;
        final int baseY = owner.posY + owner.heightOffset;
        // Each anchor sits at the right edge of its frame: owner x plus the scaled frame offset
        // and width. Its y is lifted 5 per extra scale step, for example 5 at Scale.factor 2.
        this.anchors[0].x = posX + spriteFrame.offsetsX[3] * Scale.factor + frameRegion.width * Scale.factor;
        this.anchors[0].y = baseY + spriteFrame.offsetsY[3] * Scale.factor - 5 * (Scale.factor - 1);
        this.anchors[1].x = posX + spriteFrame.offsetsX[14] * Scale.factor + frameRegion2.width * Scale.factor;
        this.anchors[1].y = baseY + spriteFrame.offsetsY[14] * Scale.factor - 5 * (Scale.factor - 1);
        this.aimPoint.z = -1;
        if (owner.id == GameMidlet.player.id) {
            CityScene.getInstance();
            // The sound plays only for the local player's rope.
            CityScene.playSound((byte)13);
        }
    }

    public final void reload() {
        ++this.tick;
        this.step = Rope.defaultStep;
        for (int i = 0; i < this.segmentCount; ++i) {
            // Every point starts at anchor 1, so the line unspools from there; tick only needs to
            // be non-zero.
            this.points[i].x = this.anchors[1].x;
            this.points[i].y = this.anchors[1].y;
        }
    }

    public final void selectAnchor(final int index) {
        // Only points[0] moves. Index 1 puts the owner in state 13, and any other index puts it in
        // state 2.
        this.points[0].x = this.anchors[index].x;
        this.points[0].y = this.anchors[index].y;
        if (index == 1) {
            this.owner.state = 13;
            return;
        }
        this.owner.state = 2;
    }

    public final void update() {
        if (this.owner == null) {
            return;
        }
        ++this.frameCounter;
        // frameCounter cycles from 0 to 5; render divides it by 3 to pick fish frame 0 or 1.
        if (this.frameCounter >= 6) {
            this.frameCounter = 0;
        }
        if (this.tick != 0) {
            // A settled line sags: the middle points (1 to segmentCount - 3) drop 6 each frame,
            // and the link pass below pulls them back.
            if (this.phase == 1) {
                for (int i = 1; i < this.segmentCount - 2; ++i) {
                    final Point point = this.points[i];
                    point.y += 6;
                }
                if (this.stuck && this.prize > 0) {
                    ++this.swingCounter;
                    if (this.swingCounter < 2) {
                        for (int j = 1; j < this.segmentCount; ++j) {
                            final Point point2 = this.points[j];
                            point2.x -= 6;
                        }
                    }
                    else if (this.swingCounter > 4 && this.swingCounter < 8) {
                        for (int k = 1; k < this.segmentCount; ++k) {
                            final Point point3 = this.points[k];
                            point3.x += 6;
                        }
                    }
                    else if (this.swingCounter > 14) {
                        --this.swingTimer;
                        if (this.swingTimer < 0) {
                            this.swingCounter = 0;
                            this.swingTimer = MathUtil.random(20);
                        }
                    }
                }
                else {
                    this.swingTimer = MathUtil.random(20);
                }
                // The first settled frame shortens the links from 10 to 7.
                if (this.step == Rope.defaultStep) {
                    this.step = 7;
                }
            }
            boolean moved = false;
            final int segmentCount = this.segmentCount - 1;
            // While the line is settled and unfinished, the first pass stops before the tail, so
            // the tail stays where the drift puts it; once finished, every link is pulled.
            int phase = 1;
            if (this.finished) {
                phase = 0;
            }
            // pull each segment towards the previous one while the link is overstretched
            for (int l = 1; l < this.segmentCount - this.phase * phase; ++l) {
                final int distance = MathUtil.distance(this.points[l].x, this.points[l].y, this.points[l - 1].x, this.points[l - 1].y);
                if (distance > this.step + 1) {
                    moved = true;
                    final int excess = distance - this.step;
                    final int zero = 0;
                    // getAngle takes y pointing up, hence the negated dy input and result. sin and
                    // cos are scaled by 1024, so >> 10 gives whole units. For example, a 14 unit
                    // link with step 10 moves its point 4 units along the link.
                    final int angle = MathUtil.getAngle(this.points[l - 1].x - this.points[l].x, -(this.points[l - 1].y - this.points[l].y));
                    final int dx = excess * MathUtil.cos(MathUtil.angleIndex(angle)) >> 10;
                    final int dy = -(excess * MathUtil.sin(MathUtil.angleIndex(angle))) >> 10;
                    final Point point4 = this.points[l];
                    point4.x += dx;
                    final Point point5 = this.points[l];
                    point5.y += dy;
                }
            }
            // While the tail is above the owner base + 5, it flies 10 right and dropSpeed
            // vertically. For example, starting from -10 it rises 10, 9, 8 and so on, then falls
            // once dropSpeed turns positive.
            if (this.points[segmentCount].y < this.owner.posY + this.owner.heightOffset + 5) {
                final Point point6 = this.points[segmentCount];
                point6.x += 10;
                final Point point7 = this.points[segmentCount];
                point7.y += this.dropSpeed;
                ++this.dropSpeed;
            }
            // Skipped once the line is finished, so the tail no longer drags the chain.
            if (!this.finished) {
                // pull each segment towards the next one, starting from the tail
                for (int idx = segmentCount - 1; idx > 0; --idx) {
                    final int distance = MathUtil.distance(this.points[idx].x, this.points[idx].y, this.points[idx + 1].x, this.points[idx + 1].y);
                    if (distance > this.step + 1) {
                        moved = true;
                        final int angle = MathUtil.getAngle(this.points[idx + 1].x - this.points[idx].x, -(this.points[idx + 1].y - this.points[idx].y));
                        final int excess = distance - this.step;
                        final int zero = 0;
                        final int dx = excess * MathUtil.cos(MathUtil.angleIndex(angle)) >> 10;
                        final int dy = -(excess * MathUtil.sin(MathUtil.angleIndex(angle))) >> 10;
                        final Point point8 = this.points[idx];
                        point8.x += dx;
                        final Point point9 = this.points[idx];
                        point9.y += dy;
                    }
                }
            }
            // A frame in which no link was pulled marks the line settled.
            if (!moved) {
                this.phase = 1;
            }
        }
        if (this.shotTimer != -1) {
            ++this.shotTimer;
            // Every fourth frame the owner toggles between states 2 and 13. When a toggle leaves
            // state 2 with the timer past 16, reload releases the line and the timer stops.
            if (Game.frameCount % 4 == 2) {
                if (this.owner.state == 2) {
                    this.owner.state = 13;
                    if (this.shotTimer > 16) {
                        this.reload();
                        this.shotTimer = -1;
                    }
                }
                else {
                    this.owner.state = 2;
                }
            }
        }
        if (this.active) {
            // Non-player owners alternate anchors every 6 frames, while the local player's anchor
            // is driven from FishingScreen input.
            if (this.step > 4 && Game.frameCount % 6 == 3) {
                --this.step;
            }
            if (!this.finished && Game.frameCount % 6 == 3 && this.owner != GameMidlet.player) {
                if (this.owner.state == 2) {
                    this.selectAnchor(1);
                }
                else {
                    this.selectAnchor(0);
                }
            }
            // A finished line at the shortest step hangs with step 2; the x check runs only until
            // stuck is set.
            if (this.finished && this.step <= 4) {
                this.step = 2;
                int misaligned = 0;
                if (!this.stuck) {
                    for (int idx = 0; idx < this.segmentCount - 1; ++idx) {
                        final Point point10 = this.points[idx];
                        final int nextX = this.points[idx + 1].x;
                        int gap = 1;
                        if (MathUtil.abs(nextX - point10.x) <= 1) {
                            gap = 0;
                        }
                        if (gap != 0) {
                            ++misaligned;
                        }
                    }
                }
                if (misaligned == 0 && !this.stuck) {
                    this.aimPoint.z = -2;
                    this.stuck = true;
                }
            }
        }
        // attach resets the line and starts its cast, the same as an immediate attach in
        // spawnRope.
        if (this.pending && (this.owner.state == 2 || this.owner.state == 13)) {
            this.attach(this.owner);
            this.pending = false;
        }
        if (this.phase != 0) {
            for (int i = 0; i < 2; ++i) {
                // A ring is re-centred on the bobber when it is unplaced or has just reset to 0.
                // It grows 2 per frame while active and 1 otherwise, and resets past 35 or 25. For
                // example, active growth reaches 36 after 18 frames.
                if (this.ripples[i].z == 0 || this.ripples[i].x == -10) {
                    this.ripples[i].x = this.screenPoints[this.segmentCount - 2].x;
                    this.ripples[i].y = this.screenPoints[this.segmentCount - 2].y;
                }
                if (this.active) {
                    this.ripples[i].z += 2;
                }
                else {
                    ++this.ripples[i].z;
                }
                if (this.ripples[i].z > this.maxSwing + (this.active ? 10 : 0)) {
                    this.ripples[i].z = 0;
                }
            }
        }
        Label_1627: {
            if (!this.finished) {
                if (this.phase == 1) {
                    // The first settled frame fixes aimPoint, targetPoint and cursor at the tail.
                    // The cursor is then already on target, so a wait and a new target are chosen
                    // on that same frame.
                    if (this.aimPoint.z == -1) {
                        final Point point11 = this.aimPoint;
                        final Point point12 = this.targetPoint;
                        final Point point13 = this.cursor;
                        final int headX = this.points[this.segmentCount - 1].x;
                        point12.x = (point13.x = headX);
                        point11.x = headX;
                        final Point point14 = this.aimPoint;
                        final Point point15 = this.targetPoint;
                        final Point point16 = this.cursor;
                        final int headY = this.points[this.segmentCount - 1].y;
                        point15.y = (point16.y = headY);
                        point14.y = headY;
                        this.aimPoint.z = 0;
                        this.waitTimer = -1;
                    }
                    final int dx = this.cursor.x - this.targetPoint.x;
                    final int dy = this.cursor.y - this.targetPoint.y;
                    if (this.waitTimer > 0) {
                        --this.waitTimer;
                    }
                    // On odd frames, once the wait is over or the line is active, the cursor steps
                    // one unit per axis toward the target and the tail follows it.
                    if ((this.waitTimer <= 0 || this.active) && Game.frameCount % 2 == 1) {
                        if (MathUtil.abs(dx) > 0) {
                            if (dx > 0) {
                                final Point cursor = this.cursor;
                                --cursor.x;
                            }
                            else {
                                final Point cursor2 = this.cursor;
                                ++cursor2.x;
                            }
                            this.points[this.segmentCount - 1].x = this.cursor.x;
                        }
                        if (MathUtil.abs(dy) > 0) {
                            if (dy > 0) {
                                final Point cursor3 = this.cursor;
                                --cursor3.y;
                            }
                            else {
                                final Point cursor4 = this.cursor;
                                ++cursor4.y;
                            }
                            this.points[this.segmentCount - 1].y = this.cursor.y;
                        }
                    }
                    // On arrival the line waits 50 + MathUtil.random(100) frames and then aims at
                    // aimPoint.x + 10 minus MathUtil.random(20), and at aimPoint.y plus
                    // MathUtil.random(6).
                    if (MathUtil.abs(dx) <= 0 && MathUtil.abs(dy) <= 0) {
                        this.waitTimer = 50 + MathUtil.random(100);
                        this.targetPoint.x = this.aimPoint.x + 10 - MathUtil.random(20);
                        this.targetPoint.y = this.aimPoint.y + MathUtil.random(6);
                    }
                }
            }
            if (this.owner.mode == 0) {
                this.direction = 1;
            }
            else {
                this.direction = -1;
            }
            int i = 0;
            while (true) {
                Label_1904: {
                    if (i >= this.segmentCount) {
                        break Label_1904;
                    }
                    final int offset = this.points[i].x - this.owner.posX;
                    // Screen x mirrors each point about the owner: owner.posX * Scale.factor +
                    // direction * offset. The bobber point is only updated when it would move more
                    // than one unit, which keeps it from jittering.
                    if (i != this.segmentCount - 2 || MathUtil.abs(this.screenPoints[i].x - (this.owner.posX * Scale.factor + this.direction * offset)) > 1) {
                        this.screenPoints[i].x = this.owner.posX * Scale.factor + this.direction * offset;
                    }
                    this.screenPoints[i].y = this.points[i].y;
                    ++i;
                    continue;
                }
                break;
            }
        }
    }

    public final void render(final Graphics graphics) {
        // Nothing is drawn while waiting to attach or during the cast animation.
        if (this.pending || this.shotTimer != -1) {
            return;
        }
        // Above Scale.factor 1, drawing is offset by the owner's y; the closing translate must
        // stay paired with this one.
        if (Scale.factor > 1) {
            graphics.translate(0, this.owner.posY);
        }
        // Rings show only on a settled, unfinished line whose first ring lies inside the camera's
        // horizontal range. Each ring is an ellipse z wide and z / 2 high.
        if (this.phase != 0 && !this.finished && this.ripples[0].x > 0 && this.ripples[0].x > Camera.getInstance().scrollX && this.ripples[0].x < Camera.getInstance().scrollX + Game.screenWidth) {
            graphics.setColor(Rope.colors[World.theme]);
            for (int i = 0; i < 2; ++i) {
                graphics.drawRoundRect(this.ripples[i].x - this.ripples[i].z / 2, this.ripples[i].y - this.ripples[i].z / 4, this.ripples[i].z, this.ripples[i].z / 2, this.ripples[i].z, this.ripples[i].z);
            }
        }
        graphics.setColor(8685448);
        // The line is drawn when either end is horizontally on screen.
        if (this.screenPoints[0].x > Camera.getInstance().scrollX && this.screenPoints[0].x < Camera.getInstance().scrollX + Game.screenWidth || this.screenPoints[this.segmentCount - 1].x > Camera.getInstance().scrollX && this.screenPoints[this.segmentCount - 1].x < Camera.getInstance().scrollX + Game.screenWidth) {
            // A settled line skips its last link, from bobber to tail. Any link whose end point
            // lies 20 or more below the owner base is also left out.
            for (int j = 0; j < this.segmentCount - 1 - this.phase; ++j) {
                if (this.screenPoints[j + 1].y < this.owner.posY + this.owner.heightOffset + 20) {
                    graphics.drawLine(this.screenPoints[j].x, this.screenPoints[j].y, this.screenPoints[j + 1].x, this.screenPoints[j + 1].y);
                }
            }
            // While flying, the tail is drawn as a 2 by 2 box until it falls to base + 10.
            if (this.phase == 0 && this.screenPoints[this.segmentCount - 1].y < this.owner.posY + this.owner.heightOffset + 10) {
                ScrollList.fillBox(this.screenPoints[this.segmentCount - 1].x, this.screenPoints[this.segmentCount - 1].y, 2, 2, 0, graphics);
            }
            graphics.drawImage(FishingScreen.getInstance().bobberImage, this.screenPoints[this.segmentCount - 2].x, this.screenPoints[this.segmentCount - 2].y, 3);
            // A finished line with a catch shows a two-frame fish at the bobber.
            if (this.finished && this.prize > 0) {
                FishingScreen.getInstance().fishSprites.drawFrame(0 + this.frameCounter / 3, this.screenPoints[this.segmentCount - 2].x + 2, this.screenPoints[this.segmentCount - 2].y + 4, 0, 24, graphics);
                // The prize icon for sprite id prize blinks, shown 4 of every 10 frames.
                if (Game.frameCount % 10 > 5) {
                    final SpriteBase sprite = Icons.getTemplate((short)this.prize);
                    if (sprite != null) {
                        sprite.drawFrame(graphics, this.owner.posX * Scale.factor, this.owner.posY - 55 * Scale.factor, 3);
                    }
                }
            }
        }
        if (Scale.factor > 1) {
            graphics.translate(0, -this.owner.posY);
        }
    }
}
