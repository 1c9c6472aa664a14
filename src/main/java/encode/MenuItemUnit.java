/*
 * Grid menu entry for an animal unit that draws its icon centred in the cell. When it is the
 * selected entry, it lists the name with value and day suffix, the price, the description and the
 * city text as messages.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

final class MenuItemUnit extends MenuItem {
	private final AnimalDef unit;
	private final int index;
	MenuItemUnit(FarmScene scene, String label, Action action, AnimalDef item, int index) {
		super(label, action);
		this.unit = item;
		this.index = index;
	}

	public final void paint(Graphics graphics, int x, int y) {
		// The icon is chosen by unit.iconId and centred in the cell.
		Icons.drawIcon(graphics, unit.iconId, x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
	}

	public final void onActivate() {
		// Unit entries come after the crop entries in the grid, so the crop count is subtracted
		// from the selection. For example, with 5 crop types, selection 7 matches the unit at
		// index 2.
		if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex - FarmCatalog.cropTypes.length) {
			ItemGridMenu.resetMessages();
			ItemGridMenu.addMessage(new StringBuffer(String.valueOf(unit.name)).append("(").append(unit.value).append(Strings.daysSuffix).append(")").toString());
			ItemGridMenu.addMessage(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(Game.formatPrice(unit.prices[0], unit.prices[1], false)).toString());
			ItemGridMenu.addMessage(unit.description);
			ItemGridMenu.addMessage(CityScene.describeCity());
		}
	}

}
