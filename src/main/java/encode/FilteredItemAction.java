package encode;

import encode.main.Game;

import java.util.Vector;

/**
 * Filters the item list, then asks for confirmation before acting on the selected entry.
 */
final class FilteredItemAction implements Action
{
    final CityScene owner;
    private final Vector items;
    private final int mode;
    private final int extra;
    
    FilteredItemAction(final CityScene owner, final Vector items, final int mode, final int extra) {
        this.owner = owner;
        this.items = items;
        this.mode = mode;
        this.extra = extra;
    }
    
    @Override
    public final void perform() {
        // Entries without item data or with animState 30, 40 or 50 are dropped.
        // ItemGridMenu.selectedIndex indexes this filtered list, not items.
        final Vector vector = new Vector<ItemInfo>();
        for (int i = 0; i < this.items.size(); ++i) {
            final ItemInfo itemInfo = (ItemInfo)this.items.elementAt(i);
            final SpriteBase spriteBase;
            if ((spriteBase = Icons.getTemplate(itemInfo.itemId)) != null && spriteBase.animState != 30 && spriteBase.animState != 40 && spriteBase.animState != 50) {
                vector.addElement(itemInfo);
            }
        }
        // Covers an empty filtered list and a selection past its end.
        if (ItemGridMenu.selectedIndex >= vector.size()) {
            return;
        }
        final ItemInfo itemInfo2 = (ItemInfo)vector.elementAt(ItemGridMenu.selectedIndex);
        final SpriteBase item;
        // Locked items go on only in mode 1.
        if (!Icons.isConsumable((item = Icons.getTemplate(itemInfo2.itemId)).animState) || this.mode == 1) {
            Game.confirm(Strings.itemActionPrompt, new ItemRemoveAction(this, item, this.mode, vector, this.items, itemInfo2, this.extra));
        }
    }
}
