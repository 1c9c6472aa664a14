package encode;

/** The world map's select key: travel to the selected city. */
final class TravelAction implements Action {
	private final CityScene scene;

	TravelAction(CityScene scene) {
		this.scene = scene;
	}

	public final void perform() {
		scene.enterMap();
	}
}
