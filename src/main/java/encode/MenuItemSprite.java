/*
 * Grid menu entry that draws an object sprite centred in its cell. When it is selected, it refills
 * the info messages with the object's name and formatted price.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

final class MenuItemSprite extends MenuItem {
	private final ObjectRef sprite;
	private final int index;
	MenuItemSprite(FarmScene scene, String label, Action action, ObjectRef item,int index) {
		super(label, action);
		sprite = item;
		this.index = index;
	}

	public final void paint(Graphics graphics, int x, int y) {
		sprite.draw(graphics,x + ItemGridMenu.cellSize / 2,y + ItemGridMenu.cellSize / 2, 0, Graphics.VCENTER | Graphics.HCENTER);
	}

	public final void onActivate() {
		// The messages are rewritten only while a repaint is pending and only by the entry whose
		// index equals the grid selection. Every other entry does nothing.
		if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex) {
			ItemGridMenu.resetMessages();
			ItemGridMenu.addMessage(sprite.name);
			ItemGridMenu.addMessage(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(Game.formatPrice(sprite.coinPrice,sprite.cashPrice,false)).toString());
		}
	}

}
