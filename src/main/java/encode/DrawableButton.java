package encode;

import javax.microedition.lcdui.Graphics;

final class DrawableButton extends MenuItem
{

    DrawableButton(FarmScene scene, String label, Action action, ObjectRef item)
    {
        super(label, action);
        drawable = item;
    }

    public final void paint(Graphics g, int x, int y)
    {
        // Draws the item centred at (x, y); the label is not painted.
        drawable.draw(g, x, y, 0, 3);
    }

    private final ObjectRef drawable;
}
