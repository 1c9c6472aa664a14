package encode;

import javax.microedition.lcdui.Graphics;

/** A menu button for a server entry (an event, a reward, an image choice): its icon, ScrollText.offset. */
final class ImageMenuItem extends MenuItem {
	private final ScrollText entry;

	ImageMenuItem(BaseScreen owner, String text, Action action, ScrollText entry) {
		super(text, action);
		this.entry = entry;
	}

	public final void paint(Graphics g, int x, int y) {
		Icons.drawIcon(g, entry.offset, x + 20 * Scale.factor, y + 20 * Scale.factor, Graphics.HCENTER | Graphics.VCENTER);
	}
}
