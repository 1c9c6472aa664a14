/*
 * Drops the item being moved: nothing happens while the cursor cell is blocked for its unit;
 * otherwise the move goes out first, then the item is placed locally and place mode starts again.
 */
package encode;

/** "Drop" while moving a piece of furniture: puts it on the cursor cell and tells the server (-71). */
final class MoveItemAction implements Action {
    private final RoomEditor owner;

    private final SpriteObject item;

    MoveItemAction(RoomEditor owner, SpriteObject item) {
        this.owner = owner;
        this.item = item;
    }

    public final void perform() {
        if (RoomEditor.callIsPlacementBlocked(owner, Icons.getUnit(item.typeId))) {
            return;
        }
        // The server gets the item's previous cell from the pending placement and its new cursor
        // cell.
        Point from = RoomEditor.getPendingPlacement(owner);
        int x = RoomEditor.getCursorX(owner);
        int y = RoomEditor.getCursorY(owner);
        ServerPacketSender.getInstance().sendItemMove(item.typeId, from.x, from.y, x, y, item.transform);
        // Cells are 24 pixels, so cell 3, 2 puts the item at 72, 48.
        item.posX = x * 24;
        item.posY = y * 24;
        RoomEditor.stampFootprint(item);
        if (RoomEditor.callIsBlockedBelow(owner, item)) {
            item.posY++;
        }
        owner.selectedPlaced = -1;
        RoomEditor.setSelectedEntry(owner, -1);
        RoomEditor.callEnterPlaceMode(owner);
    }
}
