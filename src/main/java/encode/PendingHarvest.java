package encode;

/** A visitor's harvest of a plot, sent when the visit ends. */
final class PendingHarvest implements Action {
	private final int plot;

	PendingHarvest(FarmScene scene, int plot) {
		this.plot = plot;
	}

	public final void perform() {
		FarmSender.getInstance().harvest(FarmScene.farmId, plot);
	}
}
