package encode;

/** Furniture category entry: lists the units of its category. */
final class CategoryAction implements Action {
    private final RoomEditor owner;

    private final String category;

    CategoryAction(RoomEditor owner, String category) {
        this.owner = owner;
        this.category = category;
    }

    public final void perform() {
        RoomEditor.showCategoryItems(owner, category);
    }
}
