package encode;

/**
 * Action that sends the unit's id to the server.
 */
final class SendGuestAwayAction implements Action {

	/** The unit. */
	private final WalkingUnit unit;

	/**
	 * Creates the action with the unit.
	 * @param unit the unit
	 */
	SendGuestAwayAction(RoomEditor editor, WalkingUnit unit) {
		this.unit = unit;
	}

	/**
	 * Sends the unit's id to the server.
	 */
	public final void perform() {
		// The id is read when the action runs, not when it is created.
		ServerPacketSender.getInstance().sendTarget(unit.id);
	}
}
