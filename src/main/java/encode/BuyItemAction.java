/*
 * Handles a pick in the shop grid: it resolves the item, then either asks before using it, buys it
 * directly, or asks before buying.
 */
package encode;

import encode.main.Game;

final class BuyItemAction implements Action
{
    private final SpriteBase unit;
    private final short[] ids;
    private final int index;
    private final int kind;
    private final int code;
    private final String[] labels;
    
    BuyItemAction(final CityScene cityScene, final SpriteBase unit, final short[] ids, final int index, final int kind, final int code, final String[] labels) {
        this.unit = unit;
        this.ids = ids;
        this.index = index;
        this.kind = kind;
        this.code = code;
        this.labels = labels;
    }
    
    @Override
    public final void perform() {
        // If the unit's sprite id is -1, the unit itself is not used and the template for
        // ids[index] stands in.
        final SpriteBase item = (this.unit.spriteId == -1) ? Icons.getTemplate(this.ids[this.index]) : this.unit;
        final short spriteId = item.spriteId;
        // Kind 99 is checked before code. Code -1 buys with no prompt; any other code uses
        // labels[index] as the prompt.
        if (this.kind == 99) {
            Game.confirm(Strings.useItemPrompt, new OpenWheelAction(this, spriteId));
        }
        else if (this.code == -1) {
            GiftShop.buyItem(item);
        }
        else {
            Game.confirm(this.labels[this.index], new BuyConfirmAction(this, this.code, this.kind, this.index));
        }
    }
}
