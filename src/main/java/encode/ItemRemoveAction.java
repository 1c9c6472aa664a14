/*
 * Confirmed removal of an item. It asks the navigator to use the item's sprite id in the given
 * mode and drops the item from both lists. Then it reopens either the city panel or the room
 * inventory.
 */
package encode;

import java.util.Vector;

final class ItemRemoveAction implements Action
{
    private FilteredItemAction owner;
    private final SpriteBase item;
    private final int mode;
    private final Vector items;
    private final Vector list;
    private final ItemInfo entry;
    private final int flag;
    
    ItemRemoveAction(final FilteredItemAction owner, final SpriteBase item, final int mode, final Vector items, final Vector list, final ItemInfo entry, final int flag) {
        this.owner = owner;
        this.item = item;
        this.mode = mode;
        this.items = items;
        this.list = list;
        this.entry = entry;
        this.flag = flag;
    }
    
    @Override
    public final void perform() {
        Navigator.getInstance().useItem(this.item.spriteId, this.mode);
        // The selected index points into items, the filtered list. The source list is cleaned by
        // removing the entry object instead, because its indexes differ.
        this.items.removeElementAt(ItemGridMenu.selectedIndex);
        this.list.removeElement(this.entry);
        // Flag 0 reopens the panel of the owning action's scene; any other value reopens the room
        // editor's inventory.
        if (this.flag == 0) {
            this.owner.owner.openPanel();
        }
        else {
            RoomEditor.getInstance().reopenInventory();
        }
    }
}
