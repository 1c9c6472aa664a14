/*
 * Grid cell for a shop item. It draws the item's frame centred in the cell. When it is the
 * selected cell and the grid needs repainting, it lists the item's name, its price in mode -1, its
 * first stat for a SpriteFrame, and the player's coins.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

final class ItemMenuEntry extends MenuItem
{
    private final SpriteBase target;
    private final short[] ids;
    private final int index;
    private final int mode;
    
    ItemMenuEntry(final CityScene cityScene, final String label, final Action action, final SpriteBase target, final short[] ids, final int index, final int mode) {
        super(label, action);
        this.target = target;
        this.ids = ids;
        this.index = index;
        this.mode = mode;
    }
    
    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        final SpriteBase target = this.target;
        // If the target's sprite id is -1, the template for ids[index] is used instead; if that
        // template also has id -1, nothing is drawn.
        final SpriteBase item = (this.target.spriteId == -1) ? Icons.getTemplate(this.ids[this.index]) : target;
        if (item.spriteId != -1) {
            item.drawFrame(graphics, x + ItemGridMenu.cellSize / 2, y + ItemGridMenu.cellSize / 2, 3);
        }
    }
    
    @Override
    public final void onActivate() {
        // Same resolution as in paint, and the messages are rebuilt only when the resolved item
        // has a real sprite id.
        if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex) {
            SpriteBase target = this.target;
            if (target.spriteId == -1) {
                target = Icons.getTemplate(this.ids[index]);
            }
            if (target.spriteId != -1) {
                ItemGridMenu.resetMessages();
                ItemGridMenu.addMessage(target.name);
                if (mode == -1) {
                    // The two entries of prices are passed together to the formatter, with false
                    // as the third argument.
                    ItemGridMenu.addMessage(Game.formatPrice(target.prices[0], target.prices[1], false));
                }
                if (target instanceof SpriteFrame) {
                    // For a SpriteFrame, shiftX is shown as the value next to the first stat
                    // label.
                    ItemGridMenu.addMessage(new StringBuffer(String.valueOf(Strings.statLabels[0])).append(((SpriteFrame)target).shiftX).toString());
                }
                ItemGridMenu.addMessage(new StringBuffer(String.valueOf(Strings.moneyLabel)).append(GameMidlet.player.getCoins()).toString());
            }
        }
    }
}
