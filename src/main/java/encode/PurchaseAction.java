/*
 * Buys a unit at the room editor's cursor, then reopens the named category list.
 */
package encode;

final class PurchaseAction implements Action {
    private RoomEditor owner;

    private final Unit source;

    private final String name;

    PurchaseAction(final RoomEditor editor, final Unit source, final String name) {
        this.owner = editor;
        this.source = source;
        this.name = name;
    }

    @Override
    public final void perform() {
        final SpriteObject item;
        // Cursor cells become pixels at 24 per cell, so cursor (3, 2) places the item at (72, 48).
        item = new SpriteObject(2, RoomEditor.getCursorX(this.owner) * 24, RoomEditor.getCursorY(this.owner) * 24, 1, this.source.typeId);
        // -74 sends direction as the currency byte: 1 pays the first (coin) price.
        item.direction = 1;
        ServerPacketSender.getInstance().sendPurchase(item);
        RoomEditor.showCategoryItems(this.owner, this.name);
    }
}
