package encode;

/** Confirmed from the player's own profile header: opens the change-password form. */
final class SelfTargetAction implements Action {
	SelfTargetAction(ConfirmTargetAction owner) {
	}

	public final void perform() {
		CityScene.getInstance().buildLayout();
	}
}
