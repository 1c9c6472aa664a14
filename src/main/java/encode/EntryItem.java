package encode;

import javax.microedition.lcdui.Graphics;

/** A grid cell for a worn item or a party item: its icon, and its name and level when selected. */
final class EntryItem extends MenuItem {
	private final ItemInfo info;
	private final int index;

	EntryItem(CityScene scene, String label, EntryAction action, ItemInfo info, int index, int mode) {
		super(label, action);
		this.info = info;
		this.index = index;
	}

	public final void paint(Graphics g, int x, int y) {
		SpriteBase template = Icons.getTemplate(info.itemId);
		if (template != null) {
			template.drawFrame(g, x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, 3);
		}
	}

	public final void onActivate() {
		if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex) {
			ItemGridMenu.resetMessages();
			SpriteBase template = Icons.getTemplate(info.itemId);
			ItemGridMenu.addMessage(template != null ? template.name : "");
			if (info.level != 0) {
				ItemGridMenu.addMessage(Strings.levelLabel + info.level);
			}
		}
	}
}
