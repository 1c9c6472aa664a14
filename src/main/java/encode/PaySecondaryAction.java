package encode;

/** Pays a furniture unit with the second (cash) price: the server is asked with currency 2 and decides. */
final class PaySecondaryAction implements Action {
    private final RoomEditor owner;

    private final Unit unit;

    private final String category;

    PaySecondaryAction(RoomEditor owner, Unit unit, String category) {
        this.owner = owner;
        this.unit = unit;
        this.category = category;
    }

    public final void perform() {
        SpriteObject item = new SpriteObject(2, RoomEditor.getCursorX(owner) * 24, RoomEditor.getCursorY(owner) * 24, 2, unit.typeId);
        // -74 sends direction as the currency byte.
        item.direction = 2;
        ServerPacketSender.getInstance().sendPurchase(item);
        RoomEditor.showCategoryItems(owner, category);
    }
}
