package encode;

import encode.main.Game;

/** Confirmed removal of a piece of furniture: asks the server (-66), whose answer removes it. */
final class RemoveItemAction implements Action {
    private final SpriteObject item;

    RemoveItemAction(RoomEditor owner, SpriteObject item) {
        this.item = item;
    }

    public final void perform() {
        ServerPacketSender.getInstance().sendRemoveItem(item);
        Game.showLoading(Strings.waitingText);
    }
}
