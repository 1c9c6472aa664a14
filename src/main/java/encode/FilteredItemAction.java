/*
 * Runs when an item in the grid is picked. It rebuilds the filtered list the grid shows, maps the
 * selected index into it and asks for confirmation before that item is removed.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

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
        final Vector shown = new Vector();
        for (int i = 0; i < this.items.size(); ++i) {
            final ItemInfo info = (ItemInfo)this.items.elementAt(i);
            final SpriteBase template;
            // Items with no template, or whose template has animState 30, 40 or 50, are left out,
            // so grid indexes count only the remaining items.
            if ((template = Icons.getTemplate(info.itemId)) != null && template.animState != 30 && template.animState != 40 && template.animState != 50) {
                shown.addElement(info);
            }
        }
        // A selection beyond the end of the filtered list does nothing.
        if (ItemGridMenu.selectedIndex >= shown.size()) {
            return;
        }
        final ItemInfo chosen = (ItemInfo)shown.elementAt(ItemGridMenu.selectedIndex);
        final SpriteBase item;
        // Consumable items get a prompt only in mode 1; in any other mode, picking one does
        // nothing.
        if (!Icons.isConsumable((item = Icons.getTemplate(chosen.itemId)).animState) || this.mode == 1) {
            Game.confirm(Strings.itemActionPrompt, new ItemRemoveAction(this, item, this.mode, shown, this.items, chosen, this.extra));
        }
    }
}
