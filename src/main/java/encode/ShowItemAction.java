package encode;

/** Asks for the profile of a player at the table. */
final class ShowItemAction implements Action {
	private final Actor player;

	ShowItemAction(Actor player) {
		this.player = player;
	}

	public void perform() {
		Navigator.getInstance().openProfile(player.id);
	}
}
