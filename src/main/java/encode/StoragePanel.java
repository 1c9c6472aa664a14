package encode;

import javax.microedition.lcdui.Graphics;

/** A stored stack in the storage tab: its icon; selected, its name and count. */
final class StoragePanel extends MenuItem {
	private final Item item;
	private final int index;

	StoragePanel(FarmScene scene, String label, Action action, Item item, int slot) {
		super(label, action);
		this.item = item;
		this.index = slot;
	}

	public final void paint(Graphics g, int x, int y) {
		// Crops (ids below 50) carry a sprite template, animal products an icon frame.
		if (item.id < 50) {
			Icons.getTemplate((short) item.iconId).drawOverlay(g, 7, x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			Icons.drawIcon(g, item.iconId, x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public final void onActivate() {
		if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex) {
			ItemGridMenu.resetMessages();
			ItemGridMenu.addMessage(item.name + "(" + item.count + ")");
		}
	}
}
