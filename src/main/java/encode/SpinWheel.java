/*
 * Wheel screen drawn over its parent screen. Holding the key swings a pointer from 90 toward 270
 * degrees, and releasing sends the strength to the server and pops the screen. When the local
 * player's results arrive, the wheel spins at a speed tied to that strength and slows to a stop.
 * The rewards are then revealed one by one, half a second apart, with spark bursts, and the done
 * key applies them to the player. Results for other actors are applied to them at once as floating
 * text.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinWheel
    extends BaseScreen
{

    public final void open(BaseScreen bmenu, short slot)
    {
        // The parent keeps being updated and painted beneath the wheel.
        parent = bmenu;
        // The wheel goes back to its parent while the server picks the rewards.
        ScreenHistory.getInstance().push(bmenu);
        resultSlot = slot;
        // Clearing key 5 keeps a press held over from the previous screen from charging the
        // pointer.
        Game.keyDown[5] = false;
        super.onEnter();
    }

    public final void onKeyPressed(int i)
    {
        // The ids match the buttons built in the constructor. 0 arms charging, and 1 is shown
        // while the wheel turns. 2 returns to the parent, clears the reveal flags and sparks, and
        // applies the stored rewards to the player.
        switch(i)
        {
        case 0:
            released = true;
            break;

        case 1:
            break;

        case 2:
            parent.onEnter();
            revealing = false;
            rightMenu = idleButton;
            for(int reward = 0; reward < 3; reward++)
                resultsRevealed[reward] = false;

            particles.removeAllElements();
            applyResults(results, GameMidlet.player, 0);
            break;

        default:
            break;
        }
    }

    public SpinWheel()
    {
        results = new Vector();
        startTime = 0L;
        released = false;
        // All images come from one pack, which is released right after loading.
        ResourcePack.open(Strings.wheelPack);
        dotImage = ResourcePack.loadImage("c");
        frameImage = ResourcePack.loadImage("sq");
        shadowImage = ResourcePack.loadImage("q");
        sparkFx = SpriteSheet.load("st", 11 * Scale.factor, 11 * Scale.factor);
        tickImage = ResourcePack.loadImage("cb");
        ResourcePack.release();
        // Radius 80 is used on screens narrower than 200 pixels.
        if(Game.screenWidth < 200)
            radius = 80;
        else
            radius = 90;
        // The centre sits on the right screen edge at half height, so only the left half of the
        // wheel is visible.
        center = new Point(Game.screenWidth, Game.screenHeight / 2);
        sectorAngle = 30;
        // 30-degree sectors give 12 dots.
        sectorCount = 360 / sectorAngle;
        idleButton = new MenuItem(Strings.spinButtonLabel, 0);
        spinButton = new MenuItem(Strings.turningLabel, 1);
        doneButton = new MenuItem(Strings.doneLabel, 2);
        rightMenu = idleButton;
        // 90 degrees points straight up, because sin is negated for screen y.
        pointerAngle = 90;
        resultsRevealed = new boolean[3];
        particles = new Vector();
    }

    /**
     * Applies each reward to the actor and floats text above it. Coin, gem and xp lines each push
     * the offset y down by 20 so they stack. An item shows its cropped icon at the current offset
     * without advancing it. Unknown kinds show nothing.
     */
    private static void applyResults(Vector rewardList, Actor player, int y)
    {
        for(int i = 0; i < rewardList.size(); i++)
        {
            Reward reward = (Reward)rewardList.elementAt(i);
            String label = "";
            switch(reward.kind)
            {
            default:
                break;

            case 2:
                label = (new StringBuffer()).append("+").append(reward.coins).append(Strings.coinsLabel).toString();
                // Slot 0 is used as the current coin balance and goes through setCoins. Gems, by
                // contrast, are added to slot 2 directly.
                player.setCoins(player.slots[0] + reward.coins);
                y += 20;
                break;

            case 4:
                label = (new StringBuffer()).append("+").append(reward.gems).append(Strings.gemsLabel).toString();
                player.slots[2] += reward.gems;
                y += 20;
                break;

            case 1:
                SpriteBase sprite = Icons.getTemplate(reward.spriteId);
                FrameRegion frame = Icons.frames[sprite.frameIndex];
                int srcX = frame.srcX * Scale.factor;
                int srcY = frame.srcY * Scale.factor;
                // The item's frame is cut out of its atlas image, with the source rectangle scaled
                // by Scale.factor.
                Image icon = Image.createImage(Icons.getImage(frame.imageIndex).image, srcX, srcY, frame.width * Scale.factor, frame.height * Scale.factor, 0);
                Game.showFloatingText(0, player.posX, player.posY - 50, -1, icon, y);
                break;

            case 3:
                label = (new StringBuffer()).append("+").append(reward.xp).append(" xp").toString();
                player.setExperience(player.experience + reward.xp);
                y += 20;
                break;
            }
            if(!label.equals(""))
                Game.showFloatingText(label, player.posX, player.posY - 50, -1, 1, y);
        }

    }

    public final void update()
    {
        parent.update();
        if(spinTicks > 0)
        {
            // The angle drops by spinTicks each frame and wraps at 7200. Above 10, the speed
            // decays by one per frame. Below 10 it holds until angle/20 is a multiple of 30, a
            // 20-unit window that a step under 10 cannot skip. Example: strength 60 gives speed
            // 160, which reaches 9 after 151 frames.
            angle -= spinTicks;
            if(angle < 0)
                angle += 7200;
            if(spinTicks < 10)
            {
                if(angle / 20 % 30 == 0)
                    spinTicks = 0;
            } else
            {
                spinTicks--;
            }
            // Every eighth frame, sparks burst at a random dot. The summed degree is folded back
            // once when it passes 360.
            if(Game.frameCount % 8 == 4)
            {
                int sectorIndex = MathUtil.random(sectorCount);
                int deg = angle / 20 + sectorIndex * sectorAngle;
                if(deg > 360)
                    deg -= 360;
                int c = MathUtil.angleIndex(deg);
                // Shifting by 10 divides out the fixed-point scale of the sine table. Example:
                // radius 90 at 180 degrees gives dx -90.
                int dx = radius * MathUtil.cos(c) >> 10;
                int dy = -(radius * MathUtil.sin(c)) >> 10;
                spawnParticles(center.x + dx, center.y + dy);
            }
        } else
        if(spinRequested)
        {
            spinRequested = false;
            revealing = true;
            released = false;
            startTime = System.currentTimeMillis() / 100L;
            for(int rewardIndex = 0; rewardIndex < results.size(); rewardIndex++)
            {
                Reward reward = (Reward)results.elementAt(rewardIndex);
                int angleDeg;
                if(rewardIndex == 0)
                    angleDeg = 150;
                else
                if(rewardIndex == 1)
                    angleDeg = 180;
                else
                    angleDeg = 210;
                int c = MathUtil.angleIndex(angleDeg);
                int dx = radius * MathUtil.cos(c) >> 10;
                int dy = -(radius * MathUtil.sin(c)) >> 10;
                reward.posX = center.x + dx;
                reward.posY = center.y + dy;
            }

        }
        if(rightMenu == spinButton)
        {
            int revealed = 0;
            for(int idx = 0; idx < resultsRevealed.length; idx++)
                if(resultsRevealed[idx])
                    revealed++;

            // Done state is reached only when every reward is revealed.
            if(revealed == results.size())
                rightMenu = doneButton;
        }
        // Sparks drift: the horizontal speed steps one per frame toward ±1, while the vertical
        // speed (kept in height) grows by one as gravity. A spark is removed after 20 frames, with
        // i stepped back so the next spark isn't skipped.
        for(int i = 0; i < particles.size(); i++)
        {
            EffectHolder particle = (EffectHolder)particles.elementAt(i);
            particle.posX += particle.x;
            if(particle.x > 1 || particle.x < -1)
                particle.x -= particle.x / MathUtil.abs(particle.x);
            particle.posY += particle.height;
            particle.height++;
            particle.frame++;
            if(particle.frame > 20)
                particles.removeElementAt(i--);
        }

        if(revealing)
        {
            // Reward i is revealed once (i + 1) half-seconds have passed, with a burst of sparks
            // at its place.
            for(int rewardIndex = 0; rewardIndex < results.size(); rewardIndex++)
                if(!resultsRevealed[rewardIndex] && System.currentTimeMillis() / 100L - startTime > (rewardIndex + 1) * 5)
                {
                    resultsRevealed[rewardIndex] = true;
                    Reward reward = (Reward)results.elementAt(rewardIndex);
                    spawnParticles(reward.posX, reward.posY);
                }

        }
    }

    /**
     * Adds ten sparks at a point, with even-numbered ones heading left. The speeds are a tenth of
     * random(80) and a negated tenth of random(70), so a nonnegative draw starts the spark rising.
     */
    private void spawnParticles(int x, int y)
    {
        for(int i = 0; i < 10; i++)
        {
            int dir = 1;
            if(i % 2 == 0)
                dir = -1;
            EffectHolder particle;
            (particle = new EffectHolder(x, y)).frame = 0;
            particle.x = dir * (MathUtil.random(80) / 10);
            particle.height = -MathUtil.random(70) / 10;
            particles.addElement(particle);
        }

    }

    public final void handleInput()
    {
        if(!revealing)
        {
            // In input mode 1, key 12 also counts as key 5.
            if(Game.inputMode == 1)
            {
                if(Game.keyDown[12])
                    Game.keyDown[5] = true;
                if(Game.pressedKeys[12])
                    Game.pressedKeys[5] = true;
            }
            // Only after release is armed does holding move the pointer, 3 degrees per frame up to
            // exactly 270; otherwise it sinks back by 3. The release frame lowers the pointer
            // first, so holding for 20 frames (150) sends strength 57.
            if(Game.keyDown[5] && !spinRequested && released)
            {
                if(pointerAngle < 270)
                    pointerAngle += 3;
            } else
            if(pointerAngle > 90)
                pointerAngle -= 3;
            if(!Game.keyDown[5])
            {
                // A release at rest does nothing. Otherwise the strength resultAngle − 90 (3 to 180)
                // goes to the server and this screen is popped.
                if(pointerAngle > 90 && !spinRequested && released)
                {
                    resultAngle = pointerAngle;
                    Navigator.getInstance().selectSlot(resultSlot, resultAngle - 90);
                    Game.popScreen();
                }
                Game.pressedKeys[5] = false;
            }
        }
        super.handleInput();
    }

    public final void receiveResults(int actorId, int y, Vector rewardList)
    {
        // Another actor's results are applied at once with the text 120 lower, and are dropped if
        // that actor isn't found. The local player's results are stored, and the wheel screen is
        // re-entered with spin speed 100 plus the strength sent.
        if(actorId != GameMidlet.player.id)
        {
            Actor actor;
            if((actor = World.findActor(actorId)) != null)
                applyResults(rewardList, actor, y + 100 + 20);
        } else
        {
            rightMenu = spinButton;
            results = rewardList;
            spinTicks = 100 + (resultAngle - 90);
            spinRequested = true;
            onEnter();
        }
    }

    public final void paint(Graphics g)
    {
        // The parent is painted first so the wheel lies over it.
        parent.paint(g);
        Game.resetClip(g);
        int base = angle / 20;
        int deg;
        for(int s = 0; s < sectorCount; s++)
        {
            if((deg = base + s * sectorAngle) > 360)
                deg -= 360;
            // Dots outside 82 to 278 degrees have positive dx and would fall right of the centre,
            // off the screen.
            if(deg < 82 || deg > 278)
                continue;
            int c = MathUtil.angleIndex(deg);
            int dx = radius * MathUtil.cos(c) >> 10;
            int dy = -(radius * MathUtil.sin(c)) >> 10;
            g.drawImage(tickImage, center.x + dx, center.y + dy, 3);
        }

        Reward reward;
        if(revealing)
        {
            // This uses the clock directly rather than the reveal flags. Each reward whose delay
            // has passed is drawn as a label and an amount, or as an icon and label for an item.
            for(int rewardIndex = 0; rewardIndex < this.results.size(); rewardIndex++)
                if(System.currentTimeMillis() / 100L - this.startTime > (rewardIndex + 1) * 5)
                {
                    reward = (Reward)this.results.elementAt(rewardIndex);
                    SpriteBase sprite;
                    switch(reward.kind)
                    {
                    case 2:
                        Game.textRenderer.drawString(g, Strings.coinsLabel, reward.posX, reward.posY - Scale.lineHeight / 2, 2);
                        Game.textRenderer.drawString(g, (new StringBuffer()).append(reward.coins).toString(), reward.posX - 17, reward.posY - 8, 1);
                        break;

                    case 1:
                        (sprite = Icons.getTemplate(reward.spriteId)).drawFrame(g, reward.posX, reward.posY, 3);
                        Game.textRenderer.drawString(g, reward.label, reward.posX - 17, reward.posY - 7, 1);
                        break;

                    case 3:
                        Game.textRenderer.drawString(g, "xp", reward.posX, reward.posY - Scale.lineHeight / 2, 2);
                        Game.textRenderer.drawString(g, (new StringBuffer()).append(reward.xp).toString(), reward.posX - 17, reward.posY - 8, 1);
                        break;

                    case 4:
                        Game.textRenderer.drawString(g, Strings.gemsLabel, reward.posX, reward.posY - Scale.lineHeight / 2, 2);
                        Game.textRenderer.drawString(g, (new StringBuffer()).append(reward.gems).toString(), reward.posX - 17, reward.posY - 8, 1);
                        break;
                    }
                }

        }
        int revealIndex = 0;
        for(int s = 0; s < sectorCount; s++)
        {
            if((deg = base + s * sectorAngle) > 360)
                deg -= 360;
            if(deg < 82 || deg > 278)
                continue;
            int c = MathUtil.angleIndex(deg);
            int dx = radius * MathUtil.cos(c) >> 10;
            int dy = -(radius * MathUtil.sin(c)) >> 10;
            long elapsed = System.currentTimeMillis() / 100L - startTime;
            // During the reveal, a dot in the 150 to 210 arc skips its shadow and advances
            // revealIndex, except during the half-second before that index's reveal time. A
            // shadowed dot does not advance the counter.
            if(revealing && deg >= 150 && deg <= 210 && (elapsed > (revealIndex + 1) * 5 || elapsed <= (revealIndex + 1) * 5 - 5))
                revealIndex++;
            else
                g.drawImage(shadowImage, center.x + dx, center.y + dy, 3);
            g.drawImage(dotImage, center.x + dx, center.y + dy, 3);
        }

        // Transform 1 flips the 64x62 frame vertically. With both copies right-anchored, one sits
        // above the centre and one below, forming a half-disc to its left.
        g.drawRegion(frameImage, 0, 0, 64, 62, 0, center.x, center.y, 40);
        g.drawRegion(frameImage, 0, 0, 64, 62, 1, center.x, center.y, 24);
        int pointerIdx = MathUtil.angleIndex(this.pointerAngle);
        // The pointer tip lies a third of the radius plus 2 along pointerAngle, with the base 6
        // pixels out at ±90 degrees. Example: radius 90 at 180 degrees puts the tip 32 pixels left
        // of the centre.
        int pointerX = (this.radius / 3 + 2) * MathUtil.cos(pointerIdx) >> 10;
        int pointerY = -((this.radius / 3 + 2) * MathUtil.sin(pointerIdx)) >> 10;
        int rightAngle;
        if((rightAngle = this.pointerAngle + 90) > 360)
            rightAngle -= 360;
        int rightIdx = MathUtil.angleIndex(rightAngle);
        int rightX = 6 * MathUtil.cos(rightIdx) >> 10;
        int rightY = -(6 * MathUtil.sin(rightIdx)) >> 10;
        int leftAngle;
        if((leftAngle = this.pointerAngle - 90) < 0)
            leftAngle += 360;
        int leftIdx = MathUtil.angleIndex(leftAngle);
        int leftX = 6 * MathUtil.cos(leftIdx) >> 10;
        int leftY = -(6 * MathUtil.sin(leftIdx)) >> 10;
        g.setColor(14483456);
        g.fillTriangle(this.center.x + pointerX, this.center.y + pointerY, this.center.x + rightX, this.center.y + rightY, this.center.x + leftX, this.center.y + leftY);
        g.fillRoundRect(this.center.x - 6, this.center.y - 6, 12, 12, 12, 12);
        // Sparks are only drawn during the spin or reveal, though update ages them at all times.
        if(revealing || spinTicks > 0)
            paintParticles(g);
        super.paint(g);
    }

    private void paintParticles(Graphics g)
    {
        for(int i = 0; i < particles.size(); i++)
        {
            EffectHolder particle = (EffectHolder)particles.elementAt(i);
            // Age divided by 5 picks the frame, so ages 0 to 20 show frames 0 to 4.
            sparkFx.drawFrame(particle.frame / 5, particle.posX, particle.posY, 0, 3, g);
        }

    }

    public static SpinWheel getInstance()
    {
        // The first call builds the wheel and loads its images from resources.
        if(instance == null)
            return instance = new SpinWheel();
        else
            return instance;
    }

    private static SpinWheel instance;
    private Image dotImage;
    private Image tickImage;
    private Image frameImage;
    private Image shadowImage;
    private SpriteSheet sparkFx;
    private int radius;
    /**
     * Wheel rotation in twentieths of a degree, from 0 to 7199.
     */
    private int angle;
    private int sectorAngle;
    /**
     * Spin speed in angle units per frame; zero means the wheel is still.
     */
    private int spinTicks;
    private int pointerAngle;
    private int sectorCount;
    /**
     * Pointer angle at release; minus 90, it is the strength that is sent and added to the spin
     * speed.
     */
    private int resultAngle;
    private Point center;
    private boolean spinRequested;
    private boolean revealing;
    private boolean released;
    private BaseScreen parent;
    private short resultSlot;
    private MenuItem idleButton;
    private MenuItem spinButton;
    private MenuItem doneButton;
    private Vector results;
    /**
     * Reveal start time in tenths of a second.
     */
    private long startTime;
    /**
     * One reveal flag for each of three reward places.
     */
    private boolean resultsRevealed[];
    private Vector particles;
}
