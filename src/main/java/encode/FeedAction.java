package encode;

/** Drops feed for the animals of a category: pond feed (category 4) to slot 1, coop feed to slot 0. */
final class FeedAction implements Action {
	private final FarmScene scene;
	private final Item item;
	private final AnimalDef def;

	FeedAction(FarmScene scene, Item item, AnimalDef def) {
		this.scene = scene;
		this.item = item;
		this.def = def;
	}

	public final void perform() {
		scene.spawnDrops(item, def.category == 4 ? 1 : 0);
	}
}
