package encode;

/** The owner's entry for another player at the table: sends the player off (type 19). */
final class KickPlayerAction implements Action {
	private final Actor player;

	KickPlayerAction(BoardScreen screen, Actor player) {
		this.player = player;
	}

	public void perform() {
		NetworkSender.getInstance().sendInt(player.id);
	}
}
