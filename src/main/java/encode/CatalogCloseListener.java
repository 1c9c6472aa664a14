package encode;

/** Closing the furniture strip goes back to the category list. */
final class CatalogCloseListener implements Action {
    private final RoomEditor owner;

    CatalogCloseListener(RoomEditor owner) {
        this.owner = owner;
    }

    public final void perform() {
        RoomEditor.callShowCategoryMenu(owner);
    }
}
