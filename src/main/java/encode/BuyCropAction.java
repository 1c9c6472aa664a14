package encode;

/** Buys seeds of a shop crop: first the quantity panel, then the price dialog. */
final class BuyCropAction implements Action {
	private final FarmScene scene;
	private final int index;

	BuyCropAction(FarmScene scene, int cropIndex) {
		this.scene = scene;
		this.index = cropIndex;
	}

	public final void perform() {
		FarmScene.showPriceDialog(scene, FarmCatalog.cropTypes[index].id, 0);
	}
}
