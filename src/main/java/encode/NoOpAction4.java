package encode;

final class NoOpAction4 implements Action {
	NoOpAction4(MenuScreen hubHandler) {
	}

	/**
	 * Performing this action has no effect; the screen argument is ignored too.
	 */
	public final void perform() {
	}
}
