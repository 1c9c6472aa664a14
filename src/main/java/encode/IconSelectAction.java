package encode;

/** One of the expression buttons: shows that expression on the player and tells the others. */
final class IconSelectAction implements Action {
	private final int index;
	private final byte[] codes;

	IconSelectAction(CityScene scene, int index, byte[] codes) {
		this.index = index;
		this.codes = codes;
	}

	public final void perform() {
		CityScene.setCityState(codes[index]);
	}
}
