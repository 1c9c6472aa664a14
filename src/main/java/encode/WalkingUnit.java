/*
 * Movable world object. update keeps its speech bubble above it and drops the bubble when its tick
 * reports done. draw shows the bubble unless the selection menu is current. The two movement tests
 * turn a direction into velocity: tryMove checks that the next spot is free, and bounceFromWall
 * steers along a wall into a gap where tiles read 80.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

public class WalkingUnit extends GameObject
{

    public void draw(Graphics g)
    {
        if(speechBubble != null && Game.currentScreen != SelectionMenu.getInstance())
            speechBubble.paint(g);
    }

    public final void setPosition(int x, int y)
    {
        // Setting the target too keeps tryMove's target-based check, used in direction 2, matched
        // to the new spot.
        targetX = x;
        posX = x;
        targetY = y;
        posY = y;
    }

    public void update()
    {
        if(speechBubble != null)
        {
            speechBubble.setPosition(posX, (posY - timer) - 12);
            if(speechBubble.tick())
                speechBubble = null;
        }
    }

    /**
     * Returns true when blocked, zeroing velocity, and false when it set a velocity. State -1
     * blocks outright. States 2, 4 and 10 are kept and block, and any other state becomes 0, then
     * 1. With direction 2 the check starts from the target. An axis with zero difference keeps its
     * old velocity.
     */
    public boolean tryMove(int xdiff, int ydiff)
    {
        if(moveState == -1)
        {
            velocityX = 0;
            velocityY = 0;
            return true;
        }
        if(moveState != 10 && moveState != 2 && moveState != 4)
            moveState = 0;
        if(moveState != 0 && moveState != 1)
        {
            velocityX = 0;
            velocityY = 0;
            return true;
        }
        moveState = 1;
        int xx = posX;
        int yy = posY;
        if(direction == 2)
        {
            xx = targetX;
            yy = targetY;
        }
        if(World.isFree(xx + xdiff, yy + ydiff))
        {
            if(xdiff != 0)
                if(xdiff > 0)
                    velocityX = moveStep;
                else
                    velocityX = -moveStep;
            if(ydiff != 0)
                if(ydiff > 0)
                    velocityY = moveStep;
                else
                    velocityY = -moveStep;
            return false;
        } else
        {
            velocityX = 0;
            velocityY = 0;
            return true;
        }
    }

    /**
     * Returns false unless the state is 0 or 1. Moving along x, it probes one row of 24 pixels
     * above and then below. If the tile ahead and the current tile there are both 80, it sets a
     * vertical velocity that way, fixes targetX, refreshes the city selection and returns true.
     * Moving along y, it probes the left and right columns the same way.
     */
    public final boolean bounceFromWall(int xdiff, int ydiff)
    {
        if(moveState != 0 && moveState != 1)
            return false;
        int xx = posX;
        // In direction 0 the x probe sits 7 pixels ahead, or 7 to the right when xdiff is 0.
        if(direction == 0)
            xx += xdiff >= 0 ? 7 : -7;
        if(xdiff != 0)
        {
            int a = World.tileAt(xx + xdiff, posY - 24);
            int b = World.tileAt(xx, posY - 24);
            if(a == 80 && b == 80)
            {
                velocityY = -moveStep;
                targetX = xx;
                CityScene.getInstance().refreshSelection();
                return true;
            }
            a = World.tileAt(xx + xdiff, posY + 24);
            b = World.tileAt(xx, posY + 24);
            if(a == 80 && b == 80)
            {
                velocityY = moveStep;
                targetX = xx;
                CityScene.getInstance().refreshSelection();
                return true;
            }
        } else
        if(ydiff != 0)
        {
            int a = World.tileAt(xx - 24, posY + ydiff);
            int b = World.tileAt(xx - 24, posY);
            if(a == 80 && b == 80)
            {
                velocityX = -moveStep;
                targetY = posY;
                CityScene.getInstance().refreshSelection();
                return true;
            }
            a = World.tileAt(xx + 24, posY + ydiff);
            b = World.tileAt(xx + 24, posY);
            if(a == 80 && b == 80)
            {
                velocityX = moveStep;
                targetY = posY;
                CityScene.getInstance().refreshSelection();
                return true;
            }
        }
        return false;
    }

    public int id;
    public String name;
    public int power;
    public static byte MODE_NONE = 0;
    public static byte MODE_DEFAULT = 2;
    public Tooltip speechBubble;
    public byte speed;
    public byte dirX;
    public byte dirY;
    public int targetX;
    public int targetY;
    public int velocityX;
    public int velocityY;
    public int moveStep;
    public byte moveState;
    public byte mode;
    public boolean selected;

    public WalkingUnit()
    {
        name = "";
        speed = 7;
        velocityX = 0;
        velocityY = 0;
        moveStep = 4;
        moveState = 0;
        mode = MODE_DEFAULT;
        selected = false;
    }
}
