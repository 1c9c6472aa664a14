package encode;

/** Asks whether to sell a stored stack. */
final class SellStoredAction implements Action {
	private final FarmScene scene;
	private final Item item;

	SellStoredAction(FarmScene scene, Item item) {
		this.scene = scene;
		this.item = item;
	}

	public final void perform() {
		FarmScene.confirmItem(scene, item.id);
	}
}
