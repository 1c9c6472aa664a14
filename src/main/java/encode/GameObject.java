package encode;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject {
    /**
     * scale is copied once at class load, so later changes to Scale.factor do not reach it.
     */
    public int posX; public int posY; public static int scale = Scale.factor; public byte direction = 0; public short timer = 0;

    public void draw(Graphics g) {}
    public void update() {}
}
