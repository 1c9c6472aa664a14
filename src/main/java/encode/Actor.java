/*
 * Models one on-map character: it draws its shadow, its equipped effect sprites and its name
 * label, animates a ten-step walk cycle, and moves. Remote actors, and the player while it holds a
 * command, walk toward targets taken one at a time from the actions queue; the player otherwise
 * moves by keypad through handleInput. Each frame, update runs updateMovement, which advances the
 * animation, runs any blink, reaches or approaches the target and settles pair commands, then
 * applies delayed state changes from queue. Movement rewrites World.tiles when the actor enters or
 * leaves certain tiles, and reports moves to CityScene. The effects vector must exist before
 * drawing.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Actor extends WalkingUnit
{
    /**
     * ItemInfo entries drawn as overlays in vector order, so sortEffects decides which layers
     * paint over which. It stays null until addEffect runs or it is assigned, and draw and paintAt
     * read its size directly.
     */
    public Vector effects;
    /**
     * Point waypoints consumed one per arrival in updateMovement. A point of (-1, -1) carries a
     * move state in z; any other point carries the facing mode in z.
     */
    public Vector actions;
    /**
     * Added to posY with dirY when drawing. Entering some tiles sets it to -6 or -10, and it
     * returns to 0 whenever moveState is 0.
     */
    public byte heightOffset;
    /**
     * Ids of the two actors in a pair command; -1 means unset, and both are cleared after the
     * actor whose id equals targetId settles the command.
     */
    public int targetId;
    public int secondTargetId;
    /**
     * Counts update calls since the last applied StateChange; a queued change fires when its delay
     * equals this count.
     */
    public short turnCounter;
    /**
     * Looked up with Icons.getTemplate to replace any effect whose template animState is 40; the
     * value 4 keeps the effect's own sprite.
     */
    public short state;
    /**
     * Holds state during a blink so the blink can switch back to it.
     */
    public short savedState;
    /**
     * Zero when not blinking; otherwise counts blink ticks up to 46.
     */
    public short blinkTimer;
    /**
     * Pending StateChange entries; null means update skips delayed changes and does not advance
     * turnCounter.
     */
    public Vector queue;
    /**
     * Counts down once per animation step and is refilled when it drops below 1; draw shows the
     * extra overlay 606 while it is below 1 + rank.
     */
    private short cooldown;
    private static byte[][] animFrames;
    /**
     * When true, update reruns sortEffects on one frame in every 20.
     */
    private boolean overlapping;
    /**
     * Frames a left or right key has been held; a step is only taken once it is above 2.
     */
    private int moveCounter;
    public short maxHealth;
    public byte rank;
    /**
     * -1 when off; otherwise counts standing ticks and triggers repeated jumps.
     */
    public int idleTimer;
    /**
     * Width of the name in the bold font, used to place the overlay icon and badge beside the
     * name.
     */
    private short labelWidth;
    /**
     * The name cut to six characters plus ".." when longer than seven.
     */
    public String shortLabel;
    public int experience;
    public short bonus;
    public short maxEnergy;
    public boolean visible;
    /**
     * Indexed by mode, so mode must stay in 0..2 while labels are drawn.
     */
    private static byte[] xOffsets;
    /**
     * Column in animFrames, cycling 0..9.
     */
    private byte animFrame;
    /**
     * Frame passed to every drawOverlay call, taken from animFrames.
     */
    private byte spriteFrame;
    public byte level;
    /**
     * Percent of the way through the current level, computed by setExperience.
     */
    public byte levelProgress;
    public byte stock;
    public short shield;
    public boolean dying;
    /** Held still while the transport brings the player in. */
    public boolean frozen;
    public byte armorType;
    public short ammo;
    public byte priority;
    /**
     * Item id kept by removeExpiredEffects and setPendingRemoval; -1 until one is set.
     */
    public short removedId;
    /**
     * Cleared to -1 when a pair command settles.
     */
    public int pendingSlot;
    /**
     * 0 means none; updateMovement handles -5, -3, -2, 9 and 12, and any nonzero value blocks
     * keyboard movement in handleInput.
     */
    public int command;
    public short maxHealthCap;
    public short maxEnergyCap;
    public short armor;
    public byte badgeId;
    /**
     * Icon drawn left of the name; when set, the name shifts right by 7 units to make room.
     */
    public short overlayId;
    /**
     * Arrival calls the settling actor waits before acting on a pair command.
     */
    public short holdTimer;
    public String coinsText;
    public String extraLabel;
    /**
     * Facing restored when the waypoint queue runs empty.
     */
    public byte baseMode;
    public static SpriteSheet badgeSheet;
    public boolean hidden;
    /**
     * Index 0 holds coins, 2 holds gems, and 1 starts at -1.
     */
    public int[] slots;
    public boolean confirmed;
    public byte sortKey;
    public byte tag;
    /**
     * Direction of travel last computed toward the target.
     */
    private int angle;

    /**
     * Rows are indexed by moveState, columns by animFrame. Rows 0 and 1 switch frame halfway
     * through the cycle, for example row 1 gives frame 0 for steps 0 to 4 and frame 2 for steps 5
     * to 9; every other row holds one frame. A moveState of 14 or more has no row, and
     * advanceAnimation then leaves spriteFrame unchanged.
     */
    static
    {
        // Sprite frame per move state, indexed by animation step
        animFrames = new byte[][] {
            {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
            {0, 0, 0, 0, 0, 2, 2, 2, 2, 2},
            {3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
            {4, 4, 4, 4, 4, 4, 4, 4, 4, 4},
            {5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
            {6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
            {7, 7, 7, 7, 7, 7, 7, 7, 7, 7},
            {8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
            {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
            {10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
            {11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
            {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            {13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14}
        };
        // Label x offset per facing mode
        xOffsets = new byte[] {-3, 0, 1};
    }

    /**
     * Sets defaults only; effects is left null and queue stays null until assigned.
     */
    public Actor()
    {
        slots = new int[3];
        slots[1] = -1;
        coinsText = "";
        actions = new Vector();
        dying = false;
        priority = -1;
        overlapping = false;
        command = 0;
        idleTimer = -1;
        moveCounter = 0;
        state = 4;
        blinkTimer = 0;
        removedId = -1;
        overlayId = -1;
        angle = 0;
        badgeId = -1;
        confirmed = false;
        tag = 0;
        sortKey = -1;
        maxHealth = 1000;
        maxEnergy = 300;
        bonus = 0;
        ammo = 0;
        maxHealthCap = 1000;
        maxEnergyCap = 1000;
        turnCounter = 0;
        direction = 0;
        // A random starting step keeps actors created together from animating in step.
        animFrame = (byte)MathUtil.random(9);
        // drawOverlays lifts the name by timer times scale above the given y.
        timer = 42;
    }

    public final int getCoins()
    {
        return slots[0];
    }

    /**
     * Stores the coins in slots[0] and rebuilds coinsText from the formatted amount.
     */
    public final void setCoins(int coins)
    {
        slots[0] = coins;
        // coinsText is rebuilt from the coins plus the unit suffix whenever they change.
        coinsText = String.valueOf(Game.formatNumber(slots[0])) + Strings.unit;
    }

    public final void setGems(int gems)
    {
        slots[2] = gems;
    }

    /**
     * Culls horizontally with a 15-unit margin in map units before scaling; for example with scale
     * 2 and scrollX 100, posX 40 gives (40 + 15) * 2 = 110, which is not below 100, so the actor
     * is drawn. A selected actor is not drawn here.
     */
    public final void draw(Graphics g)
    {
        if((posX + 15) * GameObject.scale < Camera.getInstance().scrollX || (posX - 15) * GameObject.scale > Camera.getInstance().scrollX + Game.screenWidth || selected)
        {
            return;
        }
        // Nothing is drawn while the selection menu is the current screen, after the first frame.
        if(Game.frameCount > 0 && Game.currentScreen == SelectionMenu.getInstance())
        {
            return;
        }
        // The shadow sits 2 units to one side: +2 when mode is MODE_DEFAULT, -2 otherwise.
        g.drawImage(World.shadowImage, (posX + (((mode != WalkingUnit.MODE_DEFAULT ? -2 : 2)))) * GameObject.scale, (posY - 1) * GameObject.scale, Graphics.HCENTER | Graphics.VCENTER);
        int count = 0;
        boolean withExtra = false;
        count = effects.size();
        for(int index = 0; index < count; index++)
        {
            ItemInfo iteminfo;
            SpriteBase spritebase;
            if((spritebase = Icons.getTemplate((iteminfo = (ItemInfo)effects.elementAt(index)).itemId)) == null)
            {
                continue;
            }
            // An animState-40 effect is swapped for the template of state. When state is 4 the
            // effect keeps its sprite, and extra overlay 606 follows it while cooldown is below 1
            // + rank, for example cooldown 0 to 2 at rank 2.
            if(spritebase.animState == 40)
            {
                if(state != 4)
                {
                    spritebase = Icons.getTemplate(state);
                } else
                if((state == 4 || state == 6) && cooldown < 1 + rank)
                {
                    withExtra = true;
                }
            }
            // On maps 24 and 53, only flagged templates and those with animState 52 are drawn.
            if(World.mapId == 24 || World.mapId == 53)
            {
                if(!Icons.isFlagged(spritebase.animState) && spritebase.animState != 52)
                {
                    continue;
                }
            }
            // Effects follow the body's jump and tile lift through dirY and heightOffset.
            spritebase.drawOverlay(g, spriteFrame, posX * GameObject.scale, (posY + dirY + heightOffset) * GameObject.scale, mode);
            // The extra overlay is drawn straight after its effect, so it layers above it and
            // below later effects.
            if(withExtra)
            {
                withExtra = false;
                SpriteBase extra = Icons.getTemplate((short)606);
                if((World.mapId == 24 || World.mapId == 53) && !Icons.isFlagged(extra.animState) && extra.animState != 52)
                {
                    continue;
                }
                extra.drawOverlay(g, spriteFrame, posX * GameObject.scale, (posY + dirY + heightOffset) * GameObject.scale, mode);
            }
        }
        // Labels show when setting 0 is 0 or this is the selected actor, and never on map 24.
        if((SettingsMenu.getInstance().optionValues[0] == 0 || this == World.selectedActor) && World.mapId != 24)
        {
            drawOverlays(g, posX * GameObject.scale, (posY * GameObject.scale) - Scale.gap);
        }
        // WalkingUnit's drawing runs last, after the shadow, effects and label.
        super.draw(g);
    }

    /**
     * Draws at caller-given pixel coordinates that are already scaled, with no culling, map
     * filter, extra overlay or label.
     */
    public final void paintAt(Graphics g, int x, int y, boolean flag)
    {
        g.drawImage(World.shadowImage, x + ((mode != WalkingUnit.MODE_DEFAULT ? -2 : 2)), y - 1, Graphics.HCENTER | Graphics.VCENTER);
        int count = 0;
        count = effects.size();
        for(int index = 0; index < count; index++)
        {
            SpriteBase spritebase;
            ItemInfo iteminfo;
            if((spritebase = Icons.getTemplate((iteminfo = (ItemInfo)effects.elementAt(index)).itemId)) == null)
            {
                continue;
            }
            if(spritebase.animState == 40 && state != 4)
            {
                spritebase = Icons.getTemplate(state);
            }
            spritebase.drawOverlay(g, spriteFrame, x, y + (dirY + heightOffset) * GameObject.scale, mode);
        }

        super.draw(g);
    }

    /**
     * labelY is y lifted by timer plus the jump and tile offsets. For example, y 200, timer 42,
     * scale 2, dirY 0 and heightOffset -10 give 200 - 84 - 20 = 96. The player's own name uses the
     * regular font and every other name the bold one.
     */
    public final void drawOverlays(Graphics g, int x, int y)
    {
        int shift = 0;
        int labelY = (y - (timer * GameObject.scale)) + ((dirY + heightOffset) * GameObject.scale);
        if(overlayId != -1)
        {
            shift = 7;
            // The overlay icon is centred half the bold name width to the left of the label
            // anchor.
            Icons.drawIcon(g, overlayId, (x + ((xOffsets[mode]) * GameObject.scale)) - (labelWidth / 2), labelY + Game.font.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        x += (xOffsets[mode] + shift) * GameObject.scale;
        if(badgeId != -1)
        {
            // The badge sits past the right half of the name plus 5 units.
            badgeSheet.drawFrame(badgeId, x + (labelWidth / 2) + 5 * GameObject.scale, labelY + 3, 0, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        if(id == GameMidlet.player.id)
        {
            Game.font.drawString(g, name, x, labelY, 0);
        } else
        {
            Game.boldFont.drawString(g, name, x, labelY, 0);
        }
    }

    /**
     * Level n costs 100 * n more points. For example, 450 points: minus 100 leaves 350 at level 2,
     * minus 200 leaves 150 at level 3, and 300 no longer fits, so the level is 3 and progress is
     * 150 * 100 / 300 = 50. Negative points skip the loop and stay at level 1.
     */
    public final void setExperience(int points)
    {
        experience = points;
        int newLevel = 1;
        int rest = 0;
        for(rest = points; (rest - (100 * newLevel)) >= 0; newLevel++)
        {
            rest -= (100 * newLevel);
        }

        level = (byte)newLevel;
        levelProgress = (byte)((rest * 100) / (100 * newLevel));
    }

    /**
     * Creates the vector on first use, so it can be called before effects is set.
     */
    public final void addEffect(ItemInfo iteminfo)
    {
        if(effects == null)
        {
            effects = new Vector();
        }
        effects.addElement(iteminfo);
    }

    /**
     * For example, "Adventurer" (10 characters) gives shortLabel "Advent..". labelWidth uses the
     * full label in the bold font, which is also the font of names drawn for other actors.
     */
    public final void setLabel(String label)
    {
        name = label;
        if(name.length() > 7)
        {
            shortLabel = name.substring(0, 6) + "..";
        } else
        {
            shortLabel = name;
        }
        labelWidth = (short)Game.boldFont.stringWidth(label);
    }

    public final void setState(int value)
    {
        state = (short)value;
    }

    /**
     * Runs once per frame. A dying actor is removed from the World only once its waypoints are
     * used up and it stands on its target, and it also stops being the selected player. The rest
     * of the update still runs on that call.
     */
    public final void update()
    {
        if(overlapping)
        {
            if(Game.frameCount % 20 == 10)
            {
                sortEffects();
            }
        }
        if(dying)
        {
            if(actions.size() == 0 && posX == targetX && posY == targetY)
            {
                World.removeActor(this);
                if(CityScene.selectedPlayer != null && CityScene.selectedPlayer.id == id)
                {
                    CityScene.selectedPlayer = null;
                    World.selectedActor = null;
                }
            }
        }
        updateMovement();
        StateChange stateChange;
        // Applies at most one change per call: the first entry whose delay equals turnCounter. The
        // counter is then reset and incremented, so the next entry's delay counts from 1.
        if(queue != null)
        {
            for(int i = 0; i < queue.size(); i++)
            {
                if((stateChange = (StateChange)queue.elementAt(i)).delay == turnCounter)
                {
                    turnCounter = 0;
                    state = (short)stateChange.state;
                    queue.removeElement(stateChange);
                    break;
                }
            }

            turnCounter++;
        }
    }

    /**
     * row must be below animFrames.length; a negative row uses row 0.
     */
    public final void setFrame(int row)
    {
        if(row < 0)
        {
            spriteFrame = animFrames[0][animFrame];
        } else
        {
            spriteFrame = animFrames[row][animFrame];
        }
    }

    /**
     * Refills cooldown with 10 plus a random part divided by rank + 1; for example, at rank 1 a
     * random value of 40 gives 10 + 20 = 30.
     */
    public final void advanceAnimation()
    {
        if(cooldown < 1)
        {
            cooldown = (short)(10 + MathUtil.random(70) / (rank + 1));
        }
        cooldown--;
        if(++animFrame >= 10)
        {
            animFrame = 0;
        }
        // A negative moveState shows row 0; a state past the table keeps the current frame.
        if(moveState < 0)
        {
            spriteFrame = animFrames[0][animFrame];
            return;
        }
        if(moveState < animFrames.length)
        {
            spriteFrame = animFrames[moveState][animFrame];
        }
    }

    public final void updateMovement()
    {
        // Upper limit for idleTimer before idle jumping stops.
        int i = 30;
        advanceAnimation();
        // Blinking starts on state 7, 9 or 11, saving that state on the first tick, then shows
        // state 4 whenever blinkTimer % 10 is 6 to 9. At tick 46, 46 % 10 is 6, so the timer
        // resets with state left at 4. This ends the blink unless state is set to 7, 9 or 11
        // again.
        if(blinkTimer != 0 || state == 11 || state == 7 || state == 9)
        {
            if(blinkTimer == 0)
            {
                savedState = state;
            }
            blinkTimer++;
            if(blinkTimer % 10 > 5)
            {
                if(blinkTimer > 45)
                {
                    blinkTimer = 0;
                }
                state = (short)4;
            } else
            {
                state = savedState;
            }
        }
        int j;
        // Target-driven movement applies to remote actors, to the player while it has a command,
        // and on the board screen. It is skipped during a jump (moveState 10); the player
        // otherwise moves through handleInput.
        if((this != GameMidlet.player || command != 0 || Game.currentScreen == BoardScreen.instance) && moveState != 10)
        {
            // The actor counts as arrived within one moveStep of the target.
            if(MathUtil.distance(posX, posY, targetX, targetY) <= moveStep)
            {
                // Command -5 snaps exactly to the target and keeps the current facing as baseMode;
                // the new position is reported unless an overlay is open.
                if(command == -5)
                {
                    baseMode = mode;
                    posX = targetX;
                    posY = targetY;
                    if(Game.overlay == null)
                    {
                        CityScene.getInstance();
                        CityScene.moveHeroTo(posX, posY, mode);
                    }
                } else
                {
                    // A remote actor pins its target to where it stands, so later calls keep
                    // counting as arrived until a new target comes.
                    if(id != GameMidlet.player.id)
                    {
                        targetX = posX;
                        targetY = posY;
                    }
                    // With no waypoints, walking (state 1) drops to standing and the facing
                    // returns to baseMode.
                    if(actions.size() == 0)
                    {
                        if(moveState == 1)
                        {
                            moveState = 0;
                        }
                        mode = baseMode;
                    } else
                    {
                        Point point = (Point)actions.elementAt(0);
                        setTarget(point.x, point.y);
                        // A (-1, -1) waypoint is a move state from setMoveState for a remote
                        // actor: the actor stays put and takes state z.
                        if(targetX == -1 && targetY == -1)
                        {
                            targetX = posX;
                            targetY = posY;
                            moveState = (byte)point.z;
                            // For states 2, 13 and 4 the tile one row up is checked within bounds.
                            // Tiles 79, 92, 90 and 54 at posY - 10 become 90, the value breakTile
                            // turns back into 92, 54 or 79 according to World.cells when the actor
                            // leaves.
                            if((moveState == 2 || moveState == 13 || moveState == 4) && (j = ((posY - World.tileSize) / World.tileSize) * World.columns + (posX / World.tileSize)) >= 0 && j < World.tiles.length)
                            {
                                if(moveState == 4 && World.tiles[j] == 67)
                                {
                                    heightOffset = -10;
                                }
                                j = World.findTileIndex(posX, posY - 10);
                                targetY = posY;
                                if(j != -1)
                                {
                                    if(World.tiles[j] == 92)
                                    {
                                        heightOffset = -10;
                                    }
                                    if(World.tiles[j] == 79 || World.tiles[j] == 92 || World.tiles[j] == 90 || World.tiles[j] == 54)
                                    {
                                        World.tiles[j] = 90;
                                    }
                                }
                            }
                        } else
                        {
                            // Any other waypoint sets the facing both now and for when the queue
                            // empties.
                            baseMode = (byte)point.z;
                            mode = baseMode;
                        }
                        // The head is removed only after it has been applied.
                        actions.removeElementAt(0);
                    }
                    if(command != 0 && command != -5)
                    {
                        // If this is the second actor and the first no longer exists, the command
                        // is dropped.
                        if(id == secondTargetId && World.findActor(targetId) == null)
                        {
                            command = 0;
                            targetId = -1;
                        } else
                        if(targetId != -1 && secondTargetId != -1)
                        {
                            Actor actor = World.findActor(targetId);
                            Actor actor1;
                            // If either actor has gone, the remaining one loses its command and
                            // selection.
                            if((actor1 = World.findActor(secondTargetId)) == null || actor == null)
                            {
                                if(actor != null)
                                {
                                    actor.command = 0;
                                    actor.selected = false;
                                }
                                if(actor1 != null)
                                {
                                    actor1.command = 0;
                                    actor1.selected = false;
                                }
                            } else
                            {
                                // The actors face each other: the one with larger x takes
                                // MODE_DEFAULT, which faceTowards uses for decreasing x.
                                if(actor1.posX > actor.posX)
                                {
                                    actor1.baseMode = actor1.mode = WalkingUnit.MODE_DEFAULT;
                                    actor.baseMode = 0;
                                    actor.mode = 0;
                                } else
                                {
                                    actor1.baseMode = 0;
                                    actor1.mode = 0;
                                    actor.baseMode = actor.mode = WalkingUnit.MODE_DEFAULT;
                                }
                                // Only the actor whose id equals targetId settles the pair
                                // command. holdTimer holds it back by one call per unit.
                                if(id == targetId)
                                {
                                    if(holdTimer > 0)
                                    {
                                        holdTimer--;
                                    } else
                                    {
                                        switch(command)
                                        {
                                            // If this actor is the player, action 9 is sent.
                                            // Otherwise, if the player holds command 8 aimed at
                                            // this actor, action 8 is sent and the player's
                                            // command cleared. Either way the effect is attached
                                            // to the second actor.
                                            case 9:
                                                if(this == GameMidlet.player)
                                                {
                                                    CityScene.getInstance();
                                                    CityScene.sendAction((byte)9);
                                                } else
                                                if(GameMidlet.player.command == 8 && id == GameMidlet.player.targetId)
                                                {
                                                    CityScene.getInstance();
                                                    CityScene.sendAction((byte)8);
                                                    GameMidlet.player.command = 0;
                                                }
                                                CityScene.getInstance();
                                                CityScene.attachEffect(actor1);
                                                command = 0;
                                                actor1.command = 0;
                                                break;

                                            // Spawns a Particles only when World.dropIndex is -1.
                                            case -3:
                                                if(World.dropIndex == -1)
                                                {
                                                    Particles particles = new Particles((byte)2, true);
                                                    Game.particles.addElement(particles);
                                                }
                                                command = 0;
                                                actor1.command = 0;
                                                break;

                                            // The player's confirmation is consumed once: command
                                            // 100 goes to the selected player and the position is
                                            // reported. Selection is cleared on both actors either
                                            // way.
                                            case -2:
                                                if(confirmed && id == GameMidlet.player.id)
                                                {
                                                    confirmed = false;
                                                    if(CityScene.selectedPlayer != null)
                                                    {
                                                        Network.getInstance().sendCommand(CityScene.selectedPlayer.id, 100);
                                                        CityScene.getInstance();
                                                        CityScene.moveHeroTo(posX, posY, mode);
                                                    }
                                                }
                                                selected = false;
                                                actor1.selected = false;
                                                command = 0;
                                                actor1.command = 0;
                                                break;

                                            case 12:
                                                actor1.command = 0;
                                                command = 0;
                                                break;

                                            // Other command values stay set, though the ids below
                                            // are still cleared.
                                            default:
                                                break;
                                        }
                                        // The ids are cleared after every case, so a pair is
                                        // settled at most once.
                                        pendingSlot = -1;
                                        targetId = -1;
                                        secondTargetId = -1;
                                    }
                                }
                            }
                        }
                    }
                }
            } else
            {
                // The y difference is negated because screen y grows downward. Each step component
                // is moveStep times cos or sin, shifted right 10 bits.
                angle = MathUtil.getAngle(targetX - posX, -(targetY - posY));
                j = (moveStep * MathUtil.cos(angle)) >> 10;
                int l = -(moveStep * MathUtil.sin(angle)) >> 10;
                // With command -5 and the target below, the player tries to enter the tile at the
                // next step. On success the active actor is cleared and the actor does not move
                // this frame.
                if(command == -5 && (targetY - posY) > 0 && GameMidlet.player.enterTile(posX + j, posY + l))
                {
                    World.clearActiveActor();
                    velocityY = velocityX = 0;
                } else
                {
                    // breakTile only acts in states 2 and 13, so walking off such a tile ends that
                    // state before state 1 is set.
                    velocityX = j;
                    velocityY = l;
                    dirX = dirY = 0;
                    heightOffset = 0;
                    faceTowards(posX + j);
                    if(posX != targetX)
                    {
                        breakTile();
                    }
                    if(posY != targetY)
                    {
                        breakTile();
                    }
                    moveState = 1;
                }
            }
        }
        // Velocity is applied on every path. During a jump dirY accumulates dirX while dirX climbs
        // by 1. With speed 4, dirY goes -4, -7, -9, -10, -10, -9, -7, -4 and the jump ends when
        // dirX reaches 4.
        posX += velocityX;
        posY += velocityY;
        dirY += dirX;
        if(moveState == 10)
        {
            dirX++;
        }
        if(Math.abs(dirX) >= speed || Math.abs(dirY) > 28)
        {
            moveState = 0;
            dirX = 0;
            dirY = 0;
        }
        // Idle jumping counts only standing ticks. After a jump started from -1, further jumps
        // come at counts 6, 12, 18, 24 and 30, and the timer switches off at 31.
        if(idleTimer != -1 && moveState == 0)
        {
            idleTimer++;
            if(idleTimer > i)
            {
                idleTimer = -1;
            } else
            if(idleTimer % (5 + 1) == 0)
            {
                startJump();
            }
        }
        if(moveState == 0)
        {
            heightOffset = 0;
        }
        // Velocities last one frame, so handleInput or the target code must set them again each
        // frame.
        velocityY = velocityX = 0;
        super.update();
    }

    /**
     * Keypad keys 2, 8, 4 and 6 move up, down, left and right. Input is ignored while moveState is
     * -1, while selected, or while a command is pending.
     */
    public final void handleInput()
    {
        if(moveState == -1 || selected)
        {
            return;
        }
        if(command != 0)
        {
            return;
        }
        boolean flag = false;
        velocityX = 0;
        velocityY = 0;
        // When moveIfPossible returns true, canMoveBy tests for a wall; if there is none,
        // enterTile is tried moveStep - 1 above.
        if(Game.keyDown[2])
        {
            Camera.getInstance().lastTime = 0L;
            idleTimer = -1;
            if(moveIfPossible(velocityX, -(moveStep - 1)))
            {
                if(canMoveBy(velocityX, -(moveStep - 1)))
                {
                    velocityX = velocityY = 0;
                } else
                {
                    enterTile(posX + velocityX, posY - (moveStep - 1));
                }
            }
        } else
        if(Game.keyDown[8])
        {
            // Moving down first leaves states 2 and 13 through breakTile and state 4 through
            // releaseTrap, then steps unless a wall is there.
            Camera.getInstance().lastTime = 0L;
            idleTimer = -1;
            breakTile();
            releaseTrap(0, 1);
            if(canMoveBy(velocityX, moveStep - 1))
            {
                velocityX = velocityY = 0;
            } else
            {
                moveIfPossible(velocityX, moveStep - 1);
            }
        }
        if(Game.keyDown[4])
        {
            Camera.getInstance().lastTime = 0L;
            idleTimer = -1;
            // Pressing toward the side already faced from rest jumps the counter to 3, so the step
            // is immediate. Turning around starts at 0, so a short tap only turns, and a step
            // comes on the fourth held frame.
            if(moveCounter == 0 && mode == WalkingUnit.MODE_DEFAULT)
            {
                moveCounter = 3;
            }
            mode = WalkingUnit.MODE_DEFAULT;
            if(moveCounter > 2)
            {
                // Left steps are moveStep + 8 and right steps moveStep + 6.
                if(canMoveBy(-(moveStep + 8), velocityY))
                {
                    velocityX = velocityY = 0;
                } else
                {
                    moveIfPossible(-(moveStep + 8), velocityY);
                    releaseTrap(-1, 0);
                }
            }
            moveCounter++;
        } else
        if(Game.keyDown[6])
        {
            Camera.getInstance().lastTime = 0L;
            idleTimer = -1;
            if(moveCounter == 0 && mode == 0)
            {
                moveCounter = 3;
            }
            mode = 0;
            if(moveCounter > 2)
            {
                if(canMoveBy(moveStep + 6, velocityY))
                {
                    velocityX = velocityY = 0;
                } else
                {
                    moveIfPossible(moveStep + 6, velocityY);
                    releaseTrap(1, 0);
                }
            }
            moveCounter++;
        } else
        {
            moveCounter = 0;
        }
        // flag is raised when a latched key arrives while another direction is held, or when any
        // direction was tapped (the tap is consumed). It then reports the position unless the
        // actor is in state 2, 13 or 4 or up was tapped.
        if(Game.keyLatched[2])
        {
            if(Game.keyDown[4] || Game.keyDown[6] || Game.keyDown[8])
            {
                flag = true;
            }
        } else
        if(Game.keyLatched[4])
        {
            if(Game.keyDown[2] || Game.keyDown[6] || Game.keyDown[8])
            {
                flag = true;
            }
        } else
        if(Game.keyLatched[6])
        {
            if(Game.keyDown[4] || Game.keyDown[2] || Game.keyDown[8])
            {
                flag = true;
            }
        } else
        if(Game.keyLatched[8] && (Game.keyDown[4] || Game.keyDown[6] || Game.keyDown[2]))
        {
            flag = true;
        }
        if(Game.pressedKeys[2] || Game.pressedKeys[4] || Game.pressedKeys[6] || Game.pressedKeys[8])
        {
            flag = true;
            Game.consumeTap();
        }
        if(flag)
        {
            if(moveState != 2 && moveState != 13 && moveState != 4 && !Game.pressedKeys[2])
            {
                CityScene.getInstance();
                CityScene.moveHeroTo(posX, posY, mode);
            }
        }
        if(velocityX == 0 && velocityY == 0 && moveState == 1)
        {
            moveState = 0;
        }
        // Latches are cleared on every call, so each press counts for one call.
        Game.keyLatched[8] = Game.keyLatched[6] = Game.keyLatched[4] = Game.keyLatched[2] = false;
    }

    /**
     * Ignored during a jump. States 2, 13 and 4 take a height from the tile one row above (posY -
     * 15); for example tile 81 at scale 2 gives -12. Every other state first resets moveState to
     * 0.
     */
    public final void setMoveState(byte newState)
    {
        if(moveState == 10)
        {
            return;
        }
        if(newState == 2 || newState == 13 || newState == 4)
        {
            int tile;
            if((tile = World.tiles[((posY - 15) / World.tileSize) * World.columns + (posX / World.tileSize)]) != 79 && tile != 81 && tile != 54)
            {
                if(tile == 92 || tile == 67)
                {
                    heightOffset = -10;
                }
            } else
            {
                heightOffset = -6;
                if(tile == 81)
                {
                    heightOffset = (byte)(-6 * GameObject.scale);
                }
            }
            moveState = newState;
        } else
        {
            moveState = 0;
        }
        // State 10 reaches startJump with moveState at 0, so the jump always starts.
        if(newState == 10)
        {
            startJump();
            return;
        }
        // A remote actor queues the state so it applies on arrival; the player takes it at once.
        if(id != GameMidlet.player.id)
        {
            actions.addElement(new Point(-1, -1, newState));
        } else
        {
            moveState = newState;
        }
    }

    /**
     * Skips the jump guard and tile checks of setMoveState.
     */
    public final void forceMoveState(byte newState)
    {
        moveState = newState;
    }

    public final void setTarget(int x, int y)
    {
        targetX = x;
        targetY = y;
        faceTowards(x);
    }

    /**
     * An equal x keeps the current facing.
     */
    private void faceTowards(int x)
    {
        if(x > posX)
        {
            mode = 0;
            return;
        }
        if(x < posX)
        {
            mode = WalkingUnit.MODE_DEFAULT;
        }
    }

    /**
     * Only acts in states 2 and 13 when a tile exists 18 units above posY. A tile marked 90 is
     * restored from World.cells: 80 gives 92, 97 gives 54, anything else 79.
     */
    public final void breakTile()
    {
        int tileIndex;
        if(moveState != 2 && moveState != 13)
        {
            return;
        }
        if((tileIndex = World.findTileIndex(posX, posY - 18)) == -1)
        {
            return;
        }
        moveState = 0;
        heightOffset = 0;
        if(World.tiles[tileIndex] == 90)
        {
            if(World.cells[tileIndex] == 80)
            {
                World.tiles[tileIndex] = 92;
            } else
            if(World.cells[tileIndex] == 97)
            {
                World.tiles[tileIndex] = 54;
            } else
            {
                World.tiles[tileIndex] = 79;
            }
        }
    }

    /**
     * Only acts in state 4. It probes 12 units in the given direction and 10 up; for example, (-1,
     * 0) probes posX - 12, posY - 10. State 4 ends when that tile is 80.
     */
    private void releaseTrap(int dx, int dy)
    {
        int tileIndex;
        if(moveState != 4)
        {
            return;
        }
        if((tileIndex = World.findTileIndex(posX, posY - 18)) == -1)
        {
            return;
        }
        if(World.tileAt(posX + dx * 12, posY + dy * 12 - 10) == 80)
        {
            moveState = 0;
            heightOffset = 0;
        }
    }

    /**
     * Returns true when the offset point is a wall, and then stops walking. It returns false while
     * moveState is -1 or an overlay is open.
     */
    public final boolean canMoveBy(int dx, int dy)
    {
        if(moveState == -1 || Game.overlay != null)
        {
            return false;
        }
        boolean blocked;
        if((blocked = World.isWall(posX + dx, posY + dy)) && moveState == 1)
        {
            moveState = 0;
        }
        return blocked;
    }

    /**
     * Returns tryMove's result; when that is true, bounceFromWall runs with the same offset.
     */
    public final boolean moveIfPossible(int dx, int dy)
    {
        boolean blocked;
        if(blocked = tryMove(dx, dy))
        {
            bounceFromWall(dx, dy);
        }
        return blocked;
    }

    /**
     * Only from standing or walking, with no command other than -5. Tiles 79, 81 and 54 set state
     * 2 and snap to the tile's centre column and bottom pixel row; for example, with tileSize 16,
     * (37, 50) becomes (40, 63). Tile 92 gives state 2 and tile 67 state 4, snapping x only. Each
     * success reports to CityScene.
     */
    public final boolean enterTile(int x, int y)
    {
        if(moveState != 0 && moveState != 1 || command != 0 && command != -5)
        {
            return false;
        }
        int tile;
        if((tile = World.tiles[(y / World.tileSize) * World.columns + (x / World.tileSize)]) != 79 && tile != 81 && tile != 54)
        {
            if(tile == 92)
            {
                moveState = 2;
                heightOffset = -10;
                posX = (x / World.tileSize) * World.tileSize + World.tileSize / 2;
                CityScene.getInstance();
                CityScene.moveHeroTo(posX, y, mode);
                CityScene.getInstance();
                CityScene.sendAction((byte)2);
                return true;
            }
            if(tile == 67)
            {
                moveState = 4;
                heightOffset = -10;
                posX = (x / World.tileSize) * World.tileSize + World.tileSize / 2;
                CityScene.getInstance();
                CityScene.moveHeroTo(posX, y, mode);
                CityScene.getInstance();
                CityScene.sendAction((byte)4);
                return true;
            }
            return false;
        }
        moveState = 2;
        heightOffset = -6;
        posX = (x / World.tileSize) * World.tileSize + World.tileSize / 2;
        posY = ((y / World.tileSize) * World.tileSize + World.tileSize) - 1;
        CityScene.getInstance();
        CityScene.moveHeroTo(posX, posY, mode);
        CityScene.getInstance();
        CityScene.sendAction(moveState);
        return true;
    }

    /**
     * Only from standing or walking. It starts idleTimer if it is off and launches dirX at -speed;
     * updateMovement then runs the arc.
     */
    private void startJump()
    {
        if(moveState != 0 && moveState != 1)
        {
            return;
        }
        moveState = 10;
        if(idleTimer == -1)
        {
            idleTimer = 0;
        }
        dirX = (byte)-speed;
    }

    /**
     * Puts the entry with the smallest template animState at each position in turn, so draw paints
     * lower values first. Later entries whose template has spriteKind -1 set overlapping, as does
     * any exception, so update sorts again later.
     */
    public final void sortEffects()
    {
        overlapping = false;
        int i;
        try
        {
            for(int j = 0; j < (i = effects.size()) - 1; j++)
            {
                ItemInfo iteminfo = (ItemInfo)effects.elementAt(j);
                if(Icons.getTemplate(iteminfo.itemId) != null)
                {
                    for(int l = j + 1; l < i; l++)
                    {
                        ItemInfo iteminfo1 = (ItemInfo)effects.elementAt(l);
                        if(Icons.getTemplate(iteminfo1.itemId) != null && Icons.getTemplate(iteminfo1.itemId).spriteKind == -1)
                        {
                            overlapping = true;
                        }
                        if(Icons.getTemplate(iteminfo1.itemId) != null && Icons.getTemplate(iteminfo.itemId).animState > Icons.getTemplate(iteminfo1.itemId).animState)
                        {
                            effects.setElementAt(iteminfo, l);
                            effects.setElementAt(iteminfo1, j);
                            iteminfo = iteminfo1;
                        }
                    }

                }
            }

        }
        catch(Exception _ex)
        {
            overlapping = true;
        }
    }

    /**
     * Templates with category -2 are not added. Otherwise the equipped effect that
     * Icons.findEquipped returns for the same animState is removed before the new one is appended.
     */
    public final void replaceEffect(ItemInfo iteminfo)
    {
        SpriteBase spritebase;
        if((spritebase = Icons.getTemplate(iteminfo.itemId)) == null)
        {
            return;
        }
        if(spritebase.category != -2)
        {
            ItemInfo iteminfo1 = null;
            if((iteminfo1 = Icons.findEquipped(spritebase.animState, effects)) != null)
            {
                effects.removeElement(iteminfo1);
            }
            effects.addElement(iteminfo);
        }
    }

    /**
     * Entries whose template animState is -1 are removed, and i steps back to recheck the entry
     * that shifted into the slot.
     */
    public final void removeExpiredEffects()
    {
        for(int i = 0; i < effects.size(); i++)
        {
            ItemInfo iteminfo;
            if(Icons.getTemplate((iteminfo = (ItemInfo)effects.elementAt(i)).itemId).animState == -1)
            {
                effects.removeElement(iteminfo);
                i--;
                // removedId keeps the item id of the last expired effect removed.
                removedId = iteminfo.itemId;
            }
        }

    }

    /**
     * Expired effects are pruned before the actor is registered again.
     */
    public final void refreshRegistration()
    {
        removeExpiredEffects();
        World.registerActor(this);
    }

    /**
     * refreshRegistration runs last, so if it removes an expired effect, removedId ends up holding
     * that effect's id instead of word0.
     */
    public final void setPendingRemoval(short word0)
    {
        removedId = word0;
        Pet enemy = null;
        if((enemy = World.findEnemy(id)) != null)
        {
            World.registerEnemy(enemy);
            removedId = word0;
        }
        refreshRegistration();
    }

    public final void resetMotion()
    {
        dirX = dirY = 0;
        moveState = 0;
    }


    /** A joining actor is placed at the first point it is sent instead of walking there. */
    public boolean needsPlacement;
    /** Item offered to this actor in a trade. */
    public int offeredItemId;
    /** Item id of the pet that follows this actor, -1 none. */
    public short petItemId = -1;
    /** The pet's level is shown as 100 - petStatus. */
    public byte petStatus;
    /**
     * -1 until set.
     */
    public int partyId = -1;
    /** The avatar's look; 0 means the player has not made one yet. */
    public short emblem;


    /** Board tables: the seat's ready flag. */
    public boolean ready;
    /** Board tables: animation row of the seated actor; 1 just placed (ready blocked), 0 and 2 seated, 4 hit. */
    public int seatState;
    /** Gem battle: red bar value and maximum, blue bar value and maximum, and the changes still to animate. */
    public int barValue, barMax, barDelta, barValue2, barMax2, barDelta2;
    /** Gem battle: combo counter, its icon flash, the hit waiting for this actor, -1 while a hit sequence runs. */
    public int comboValue, flashTimer, pendingHit, targetState;
    /** Gem battle: this actor was hit / makes a special attack. */
    public boolean hitFlag, attacking;
    /** Gem battle: server counters kept between games (halved at the end, doubled at the start). */
    public int moveCount, phase;
    /** Board game results: points and the points per percent shown in the result lines. */
    public int points, pointScale = 1;

    public final void setPoints(int value)
    {
        points = value;
    }

    /** Clears the gem battle state before the next game. */
    public final void reset()
    {
        // Bar values and maxima, moveCount, phase and points are kept; only the per-game changes
        // and flags are cleared.
        barDelta = barDelta2 = comboValue = flashTimer = pendingHit = targetState = 0;
        hitFlag = attacking = false;
        seatState = 0;
    }

    /** Home layer (room) of the player, -1 none. */
    public byte layer = -1;
    /** Farm balances by resource index; [1] is coins. */
    public int[] resources = new int[4];
    public byte tier;
    /** The percent part of the bonus shown in the profile. */
    public byte bonusPercent;

    /** Starts the walk cycle from its first frame. */
    public final void restartAnimation()
    {
        animFrame = 0;
    }
}
