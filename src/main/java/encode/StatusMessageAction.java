package encode;

/** The world map's select key: travel to the selected city. */
final class StatusMessageAction implements Action {
	private final CityScene scene;

	StatusMessageAction(CityScene scene) {
		this.scene = scene;
	}

	public final void perform() {
		scene.enterMap();
	}
}
