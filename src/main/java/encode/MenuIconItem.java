/*
 * Menu entry that keeps a caption and action through its parent and paints an icon frame from the
 * popup list's shared icon set.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class MenuIconItem extends MenuItem
{

	private final int iconIndex;

	MenuIconItem(SelectionMenu menu, String caption, Action action, int icon)
	{
		super(caption, action);
		this.iconIndex = icon;
	}

	public final void paint(Graphics g, int screenX, int screenY)
	{
		// Only the icon frame is drawn here, at the given screen position, using the frame index
		// set in the constructor.
		PopupList.icons.drawFrame(this.iconIndex, screenX, screenY, 0, 3, g);
	}
}
