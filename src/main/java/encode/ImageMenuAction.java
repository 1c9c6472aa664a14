package encode;

/** Picks a server entry of the image menu: the entry's target goes to the server. */
final class ImageMenuAction implements Action {
	private final ScrollText entry;

	ImageMenuAction(CityScene scene, ScrollText entry) {
		this.entry = entry;
	}

	public final void perform() {
		Navigator.getInstance().open(entry.target);
	}
}
