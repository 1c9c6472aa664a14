/*
 * Menu item that draws its ObjectRef icon, anchored with flag 3, at the point where it is painted,
 * in place of a text label.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class FeedItemButton extends MenuItem {
    private final ObjectRef icon;

    FeedItemButton(final FarmScene minigame, final String string, final Action action, final ObjectRef icon) {
        super(string, action);
        this.icon = icon;
    }

    @Override
    public final void paint(final Graphics graphics, final int n, final int n2) {
        this.icon.draw(graphics, n, n2, 0, 3);
    }
}
