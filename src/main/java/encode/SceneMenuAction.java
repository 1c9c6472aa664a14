package encode;

/** Runs a command of the farm's pop-up grids and lists in FarmScene.onMenuAction. */
final class SceneMenuAction implements Action {
	private final FarmScene scene;
	private final int id;

	SceneMenuAction(FarmScene scene, int id) {
		this.scene = scene;
		this.id = id;
	}

	public final void perform() {
		scene.onMenuAction(id);
	}
}
