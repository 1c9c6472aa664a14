package encode;

/** Asks for the profile of a player at the table. */
final class ShowProfileAction implements Action {
	private final Actor player;

	ShowProfileAction(Actor player) {
		this.player = player;
	}

	public void perform() {
		Navigator.getInstance().openProfile(player.id);
	}
}
