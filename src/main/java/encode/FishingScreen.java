/*
 * Runs the fishing screen on top of the city scene. Each update, key, input and paint call first
 * goes to CityScene, and the fishing logic only adds to it while the local rope is active and not
 * finished. Server events drive each rope in order: spawnRope creates and attaches it,
 * startChannel activates a settled rope and, for the local player, loads the prompt images and an
 * input buffer of the same length, recordInput fills that buffer and sends it once full,
 * endChannel marks the result, and removeRope or onResult clear it. Ropes are found by owner id
 * through findRope.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fishing minigame screen. It drives the local player's rope and records a direction sequence while
 * that rope is active and unfinished. Every actor's rope lives in CityScene.effectList.
 */
public final class FishingScreen extends BaseScreen {

    /**
     * The local player's rope. The constructor gives it an unattached rope so the active/finished
     * checks in update, handleInput and paint work before spawnRope replaces it.
     */
    private Rope rope;
    private static FishingScreen instance;
    private MenuItem startButton;
    private MenuItem exitButton;
    private MenuItem finishButton;
    public Image bobberImage;
    public SpriteSheet fishSprites;
    private int promptX;
    private int promptY;
    private int timeLimit;
    private Image[] promptImages;
    /**
     * Position in inputSequence and promptImages; it may run past their end, which paint and
     * recordInput guard against.
     */
    private int inputIndex = 0;
    private byte[] inputSequence;
    /**
     * Time of the last recorded or timed-out input; update compares it with inputDelay in
     * milliseconds, and paint uses it for the 50 ms highlight.
     */
    private long lastInputTime;
    private short inputDelay;
    /**
     * Frames left before update returns the rope to anchor 1; recordInput and startChannel set it
     * to 2.
     */
    private int anchorTimer;
    private int panelY;
    private int panelWidth;

    /**
     * Lazily creates the shared screen; Rope.render reads the bobber and fish images through it.
     */
    public static FishingScreen getInstance() {
        if (FishingScreen.instance == null) {
            return FishingScreen.instance = new FishingScreen();
        }
        return FishingScreen.instance;
    }

    /**
     * Command values match the ids given to the three buttons: 0 start, 1 finish, 2 exit.
     */
    public final void onKeyPressed(final int command) {
        switch (command) {
            case 0: {
                // States 2 and 13 are the two states Rope.selectAnchor sets; in any other state
                // the city scene is re-entered before the request.
                if (GameMidlet.player.state != 2 && GameMidlet.player.state != 13) {
                    CityScene.getInstance().onEnter();
                }
                final DataStreamWriter writer = ServerPacketSender.getInstance();
                // Opcode 82 goes out with no payload; clearing leftMenu hides the start button
                // until removeRope or onResult restores it.
                writer.open((byte)82);
                writer.send();
                Game.showLoading();
                this.leftMenu = null;
                return;
            }
            case 1: {
                ServerPacketSender.getInstance().sendStop();
                Game.showLoading();
                return;
            }
            case 2: {
                // leaveSpot runs first, so the local rope leaves the effect list before the stop
                // request.
                this.leaveSpot();
                ServerPacketSender.getInstance().sendStop();
                break;
            }
            default:
                break;
        }
    }

    public FishingScreen() {
        this.rope = new Rope();
        this.inputIndex = 0;
        this.startButton = new MenuItem(Strings.startLabel, 0);
        this.finishButton = new MenuItem(Strings.finishLabel, 1);
        this.exitButton = new MenuItem(Strings.exitLabel, 2);
        this.leftMenu = this.startButton;
        // The images are read while the fishing pack is open, and the pack is released afterwards,
        // so any further loads from it must sit between these calls. Fish frames are 14 pixels
        // scaled by Scale.factor.
        ResourcePack.open(Strings.fishingPack);
        this.bobberImage = ResourcePack.loadImage("cucphao");
        this.fishSprites = SpriteSheet.load("ca", 14 * Scale.factor, 14 * Scale.factor);
        ResourcePack.release();
        this.timeLimit = 530;
    }

    protected final void leaveSpot() {
        // Steps the player 18 units off the spot, left in mode 0 and right otherwise, and 10 up;
        // the camera look-ahead drops to a tenth of the width until onResult sets it to a third.
        GameMidlet.player.resetMotion();
        if (GameMidlet.player.mode == 0) {
            GameMidlet.player.posX -= 18;
        }
        else {
            GameMidlet.player.posX += 18;
        }
        GameMidlet.player.posY -= 10;
        Camera.setLookAheadDistance(Game.screenWidth / 10);
        CityScene.effectList.removeElement(this.rope);
        CityScene.getInstance().onEnter();
    }

    public final boolean selectCell(final int cellX, final int cellY) {
        // Three quarters of the height, capped at height - 70 * Scale.factor. For example, height 320
        // at Scale.factor 1 gives 240.
        this.panelWidth = Game.screenHeight - Game.screenHeight / 4;
        if (this.panelWidth > Game.screenHeight - 70 * Scale.factor) {
            this.panelWidth = Game.screenHeight - 70 * Scale.factor;
        }
        // panelY starts at 60 and is raised to the centring offset of a World.columns * 24 wide
        // grid plus 50 * Scale.factor. For example, width 240 with 5 columns at factor 1 gives 60
        // + 50 = 110.
        this.panelY = 60;
        if (this.panelY < (Game.screenWidth - World.columns * 24) / 2 + 50 * Scale.factor) {
            this.panelY = (Game.screenWidth - World.columns * 24) / 2 + 50 * Scale.factor;
        }
        this.inputIndex = 0;
        final int cell = World.cellIndex(cellX, cellY);
        // The cell after the chosen one decides the mode: values 100, 16 and 13 give mode 0 and
        // mirror panelY across the width (110 becomes 130 at width 240); any other value gives the
        // default mode.
        if (World.cells[cell + 1] == 100 || World.cells[cell + 1] == 16 || World.cells[cell + 1] == 13) {
            GameMidlet.player.mode = 0;
            this.panelY = Game.screenWidth - this.panelY;
        }
        else {
            GameMidlet.player.mode = WalkingUnit.MODE_DEFAULT;
        }
        // Cell coordinates are turned into world coordinates in tile units before the hero moves
        // there. Request 86 follows, and the exit button becomes the right menu.
        GameMidlet.player.setPosition(cellX * World.tileSize, cellY * World.tileSize);
        CityScene.moveHeroTo(GameMidlet.player.posX, GameMidlet.player.posY, GameMidlet.player.mode);
        final DataStreamWriter writer = ServerPacketSender.getInstance();
        writer.open((byte)86);
        writer.send();
        Game.showLoading();
        this.rightMenu = this.exitButton;
        Game.closeMenu();
        return true;
    }

    public final void update() {
        CityScene.getInstance().update();
        if (this.rope.active && !this.rope.finished) {
            // If no key arrives within inputDelay ms, code 0 is recorded so the sequence still
            // completes. anchorTimer returns the rope to anchor 1 after 2 frames in state 2.
            if (this.inputIndex < this.inputSequence.length && System.currentTimeMillis() - this.lastInputTime > this.inputDelay) {
                this.recordInput(0);
            }
            if (GameMidlet.player.state == 2) {
                --this.anchorTimer;
                if (this.anchorTimer < 0) {
                    this.anchorTimer = 0;
                    this.rope.selectAnchor(1);
                }
            }
        }
    }

    public final void handleKey(final int keyCode) {
        if (this.rope.active && !this.rope.finished) {
            switch (keyCode) {
                // Only the digit keys '2', '4', '6' and '8' are latched, at pressedKeys indexes 2,
                // 4, 6 and 8. Every other key is swallowed while the channel runs and does not
                // reach the city scene.
                case 50:
                case 52:
                case 54:
                case 56: {
                    Game.pressedKeys[keyCode - 48] = true;
                    break;
                }
                default:
                    break;
            }
            return;
        }
        CityScene.getInstance().handleKey(keyCode);
    }

    public final void handleInput() {
        if (this.rope.active && !this.rope.finished) {
            // At most one direction is recorded per call, checked in the order 2, 4, 6, 8 and
            // stored as codes 2, 1, 3, 4; code 0 is left for the timeout in update.
            if (Game.isKeyPressed(2)) {
                this.recordInput(2);
            }
            else if (Game.isKeyPressed(4)) {
                this.recordInput(1);
            }
            else if (Game.isKeyPressed(6)) {
                this.recordInput(3);
            }
            else if (Game.isKeyPressed(8)) {
                this.recordInput(4);
            }
        }
        super.handleInput();
    }

    /**
     * inputIndex still advances past the array end. The full sequence marks the rope finished and
     * is sent once.
     */
    private void recordInput(final int direction) {
        this.lastInputTime = System.currentTimeMillis();
        if (this.inputIndex < this.inputSequence.length) {
            this.inputSequence[this.inputIndex] = (byte)direction;
        }
        ++this.inputIndex;
        // Outside state 2, the rope moves to anchor 0 (state 2) for two frames, after which update
        // moves it back to anchor 1. With an empty sequence, the first key already completes it
        // and sends it.
        if (GameMidlet.player.state != 2) {
            this.rope.selectAnchor(0);
            this.anchorTimer = 2;
        }
        if (this.inputIndex >= this.inputSequence.length) {
            this.rope.selectAnchor(0);
            this.rope.finished = true;
            ServerPacketSender.getInstance().sendInput(true, this.inputSequence);
            Game.showLoading();
        }
    }

    public final void paint(final Graphics graphics) {
        CityScene.getInstance().paint(graphics);
        if (this.rope.active && !this.rope.finished) {
            Game.resetClip(graphics);
            // Drawing happens in world coordinates. The prompt sits at the bobber position stored
            // by startChannel, and only its y is scaled by Scale.factor.
            graphics.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
            graphics.setColor(8575990);
            if (this.promptImages != null && this.inputIndex < this.promptImages.length) {
                // The frame behind the current prompt uses one colour for the first 50 ms after an
                // input and another colour afterwards; it is one pixel larger than the image on
                // each side.
                if (System.currentTimeMillis() - this.lastInputTime > 50L) {
                    graphics.setColor(1423411);
                }
                else {
                    graphics.setColor(15612731);
                }
                graphics.fillRoundRect(this.promptX - 1, this.promptY * Scale.factor - 1, this.promptImages[this.inputIndex].getWidth() + 2, this.promptImages[this.inputIndex].getHeight() + 2, 5, 5);
                graphics.drawImage(this.promptImages[this.inputIndex], this.promptX, this.promptY * Scale.factor, 0);
            }
        }
        super.paint(graphics);
    }

    public final void spawnRope(final int actorId) {
        final Actor actor = World.findActor(actorId);
        if (actor != null) {
            // The actor's earlier rope, the first one found, is dropped so that each actor keeps
            // one rope.
            final Rope existing = findRope(actor.id);
            if (existing != null) {
                CityScene.effectList.removeElement(existing);
            }
            Rope rope = new Rope();
            // Only the local player's rope is kept in this.rope; other actors get a separate
            // instance.
            if (actor.id == GameMidlet.player.id) {
                Game.hideLoading();
                this.rope = rope;
            }
            else {
                rope = new Rope();
            }
            CityScene.effectList.addElement(rope);
            // Outside state 2, another actor's rope is parked as pending, and Rope.update attaches
            // it once the owner reaches state 2 or 13. In state 2 it is attached at once, which
            // starts the cast.
            if (actor.state != 2) {
                if (actor.id != GameMidlet.player.id) {
                    rope.owner = actor;
                    rope.pending = true;
                }
                return;
            }
            rope.attach(actor);
        }
    }

    public final void startChannel(final int actorId, final int prize, final short inputDelay, final byte[][] images) {
        final Rope target = findRope(actorId);
        // Requires a settled rope (Rope.update sets phase 1 when no link moved), an owner in state
        // 2 or 13, and a rope that is not yet active; a repeated start is ignored.
        if (target != null && target.phase != 0) {
            if (target.owner.state != 13) {
                if (target.owner.state != 2) {
                    return;
                }
            }
            if (target.active) {
                return;
            }
            target.active = true;
            target.selectAnchor(0);
            target.owner.state = 2;
            target.prize = prize;
            Game.showFloatingText(Strings.channelStartText, target.owner.posX, target.owner.posY - 60, -1, 1, -1);
            // For the local player there is one prompt image and one input slot per image array,
            // and the prompt is placed 30 above the bobber point of this.rope.
            if (actorId == GameMidlet.player.id) {
                this.lastInputTime = System.currentTimeMillis();
                this.inputIndex = 0;
                this.anchorTimer = 2;
                this.promptImages = new Image[images.length];
                this.inputSequence = new byte[images.length];
                for (int i = 0; i < this.promptImages.length; ++i) {
                    this.promptImages[i] = MathUtil.createImage(images[i]);
                }
                this.inputDelay = inputDelay;
                this.promptX = this.rope.screenPoints[this.rope.segmentCount - 2].x;
                this.promptY = this.rope.screenPoints[this.rope.segmentCount - 2].y - 30;
            }
        }
    }

    /**
     * A rope whose owner left states 2 and 13 is removed. A negative prize shows the fail text.
     */
    public final void endChannel(final int actorId, final int prize) {
        final Rope target = findRope(actorId);
        if (target != null) {
            if (target.owner.state != 2) {
                if (target.owner.state != 13) {
                    CityScene.effectList.removeElement(target);
                    return;
                }
            }
            if (prize < 0) {
                Game.showFloatingText(Strings.channelFailText, target.owner.posX, target.owner.posY - 60, -1, 1, -1);
            }
            target.prize = prize;
            target.finished = true;
            target.selectAnchor(0);
            // Only the local player gets the finish button; finished stops the input handling in
            // update, handleKey, handleInput and paint.
            if (target.owner.id == GameMidlet.player.id) {
                this.rightMenu = this.finishButton;
                Game.hideLoading();
            }
        }
    }

    /**
     * Scans the shared effect list in order and returns the first rope with that owner id, or
     * null. Every element is cast to Rope and must have an owner.
     */
    public static Rope findRope(final int actorId) {
        for (int i = 0; i < CityScene.effectList.size(); ++i) {
            final Rope rope = (Rope)CityScene.effectList.elementAt(i);
            if (rope.owner.id == actorId) {
                return rope;
            }
        }
        return null;
    }

    public final void removeRope(final int actorId) {
        final Rope target = findRope(actorId);
        // Menus are restored for the local player even when no rope is found.
        if (actorId == GameMidlet.player.id) {
            this.leftMenu = this.startButton;
            this.rightMenu = this.exitButton;
            Game.hideLoading();
        }
        if (target != null) {
            // A positive prize is used as a sprite id; its icon floats above the owner before the
            // rope is removed.
            if (target.prize > 0) {
                final SpriteBase sprite = Icons.getTemplate((short)target.prize);
                if (sprite != null) {
                    final FrameRegion frameRegion = Icons.frames[sprite.frameIndex];
                    // Cuts the prize's frame out of its image set at the current Scale.factor.
                    final Image image = Image.createImage(Icons.getImage(frameRegion.imageIndex).image, frameRegion.srcX * Scale.factor, frameRegion.srcY * Scale.factor, frameRegion.width * Scale.factor, frameRegion.height * Scale.factor, 0);
                    Game.showFloatingText(1, target.owner.posX, target.owner.posY + target.owner.heightOffset - 50, -1, image, -1);
                }
            }
            CityScene.effectList.removeElement(target);
        }
    }

    public final void onResult(final boolean success, final String message) {
        if (success) {
            // On success the local rope goes back to phase 0, so it must settle again, and the
            // camera look-ahead widens to a third of the width. On failure the message is shown
            // with an action that leaves the level.
            this.rope.reset();
            this.leftMenu = this.startButton;
            this.onEnter();
            Camera.setLookAheadDistance(Game.screenWidth / 3);
            Game.hideLoading();
        }
        else {
            Game.setAction(message, new ExitLevelAction(this));
        }
    }

    /**
     * Rebuilds an in-progress rope already settled. The tail lands 70 + 35 * (Scale.factor - 1) +
     * MathUtil.random(25) ahead. Mode 2 is active; mode 3 is also finished with a short link.
     */
    public static void restoreRope(final int actorId, final int mode) {
        final Actor actor = World.findActor(actorId);
        if (actor != null && (actor.state == 2 || actor.state == 13)) {
            final Rope rope = new Rope();
            CityScene.effectList.addElement(rope);
            // attach sets the anchors and reload gathers all points at anchor 1. Setting phase 1
            // and shotTimer -1 then skips the cast flight and its animation.
            rope.attach(actor);
            rope.reload();
            rope.points[rope.segmentCount - 1].x = actor.posX + 70 + (Scale.factor - 1) * 35 + MathUtil.random(25);
            rope.points[rope.segmentCount - 1].y = actor.posY;
            rope.phase = 1;
            rope.shotTimer = -1;
            rope.selectAnchor(1);
            // Any other mode value leaves the rope settled but inactive.
            if (mode == 2) {
                rope.active = true;
            }
            else if (mode == 3) {
                rope.active = true;
                rope.finished = true;
                rope.step = 2;
            }
        }
    }

    public final void showDialog(final int actorId, final byte category, final byte level, final int amount, final short detailId) {
        Actor actor = World.findActor(actorId);
        // Actors not found in the world are looked up among friends; the loop does not break, so
        // the last match wins.
        if (actor == null && FriendListScreen.friends != null) {
            for (int i = 0; i < FriendListScreen.friends.size(); ++i) {
                final Actor candidate = (Actor)FriendListScreen.friends.elementAt(i);
                if (candidate.id == actorId) {
                    actor = candidate;
                }
            }
        }
        final Actor target = actor;
        if (actor != null) {
            final Vector items = new Vector();
            items.addElement(new UnitDetailsPanel(this, null, new NoOpAction(this), target, category, level, amount, detailId));
            // The menu gets one title, one empty tab slot and the details panel as its only item.
            ItemGridMenu.getInstance().open(new String[] { Strings.dialogTitle }, new Vector[1], items);
            ItemGridMenu.getInstance().onEnter();
        }
        // Loading is hidden even when no actor is found.
        Game.hideLoading();
    }
}
