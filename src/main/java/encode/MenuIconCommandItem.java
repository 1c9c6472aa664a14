/*
 * A menu entry with a caption and a command id, whose paint draws frame iconIndex of
 * PopupList.icons centred on the given point.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class MenuIconCommandItem extends MenuItem
{

	private final int iconIndex;

	MenuIconCommandItem(SelectionMenu menu, String caption, int cmd, int icon)
	{
		super(caption, cmd);
		this.iconIndex = icon;
	}

	public final void paint(Graphics g, int screenX, int screenY)
	{
		PopupList.icons.drawFrame(this.iconIndex, screenX, screenY, 0, 3, g);
	}
}
