/*
 * Menu item whose paint draws its object centred on the given point, with anchor 3, and never
 * paints the label.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class UseItemButton extends MenuItem
{

    UseItemButton(FarmScene scene, String label, Action action, ObjectRef item)
    {
        super(label, action);
        drawable = item;
    }

    public final void paint(Graphics g, int i, int j)
    {
        drawable.draw(g, i, j, 0, 3);
    }

    private final ObjectRef drawable;
}
