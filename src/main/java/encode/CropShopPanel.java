/*
 * Draws a catalogue crop's icon centred in a grid cell and, for the selected cell, loads its name
 * and price into ItemGridMenu's message lines. index must lie within FarmCatalog.cropTypes, which
 * is empty until prepare has run.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/** A crop cell of the farm shop: the crop's icon; selected, its name and prices. */
final class CropShopPanel extends MenuItem {
	private final int index;

	CropShopPanel(FarmScene scene, String label, Action action, int cropIndex) {
		super(label, action);
		this.index = cropIndex;
	}

	public final void paint(Graphics g, int x, int y) {
		Icons.getTemplate((short) FarmCatalog.cropTypes[index].iconId).drawOverlay(g, 7, x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
	}

	public final void onActivate() {
		// Messages are rebuilt only while a repaint is pending and this cell is the selected one.
		if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex) {
			CropDef crop = FarmCatalog.cropTypes[index];
			ItemGridMenu.resetMessages();
			ItemGridMenu.addMessage(crop.name);
			ItemGridMenu.addMessage(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(Game.formatPrice(crop.prices[0], crop.prices[1], false)).toString());
		}
	}
}
