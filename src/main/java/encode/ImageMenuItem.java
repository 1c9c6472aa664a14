package encode;

import javax.microedition.lcdui.Graphics;

/** A menu button for a server entry (an event, a reward, an image choice): its icon, ScrollText.offset. */
final class ImageMenuItem extends MenuItem {
	private final ScrollText entry;

	ImageMenuItem(BaseScreen owner, String text, Action action, ScrollText entry) {
		super(text, action);
		this.entry = entry;
	}

	/** The menu passes the centre of the entry's slot. */
	public final void paint(Graphics g, int x, int y) {
		Icons.drawIcon(g, entry.offset, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
}
