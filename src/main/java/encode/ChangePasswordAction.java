package encode;

/** Confirmed from the player's own profile header: opens the change-password form. */
final class ChangePasswordAction implements Action {
	ChangePasswordAction(ConfirmTargetAction owner) {
	}

	public final void perform() {
		CityScene.getInstance().buildLayout();
	}
}
