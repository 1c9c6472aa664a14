/*
 * A grid menu entry for one item. It draws the item's icon centred in an ItemGridMenu cell and,
 * when it is the selected entry and the grid needs repainting, fills the grid's message lines with
 * the item name, its first price and the player's coins.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

final class ItemEntry extends MenuItem
{

    private final Item item;
    /**
     * Position in the grid, compared with ItemGridMenu.selectedIndex.
     */
    private final int index;

    ItemEntry(final CityScene cityScene, final String label, final Action action, final Item item, final int index) {
        super(label, action);
        this.item = item;
        this.index = index;
    }

    public final void paint(final Graphics graphics, final int x, final int y) {
        Icons.frames[this.item.iconId].draw(graphics, x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, 3);
    }

    public final void onActivate() {
        if (ItemGridMenu.needsRepaint && this.index == ItemGridMenu.selectedIndex) {
            ItemGridMenu.resetMessages();
            ItemGridMenu.addMessage(this.item.name);
            ItemGridMenu.addMessage(new StringBuffer(String.valueOf(Strings.priceLabel)).append(Game.formatNumber(this.item.prices[0])).append(Strings.priceSuffix).toString());
            ItemGridMenu.addMessage(new StringBuffer(String.valueOf(Strings.moneyLabel)).append(GameMidlet.player.getCoins()).toString());
        }
    }
}
