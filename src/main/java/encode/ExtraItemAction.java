package encode;

/** Asks whether to sell an extra item. */
final class ExtraItemAction implements Action {
	private final FarmScene scene;
	private final ObjectRef ref;

	ExtraItemAction(FarmScene scene, ObjectRef ref) {
		this.scene = scene;
		this.ref = ref;
	}

	public final void perform() {
		FarmScene.confirmItem(scene, ref.id);
	}
}
