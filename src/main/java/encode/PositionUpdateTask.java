package encode;

import encode.main.GameMidlet;

/**
 * Action that updates the player position and advances the step counter.
 */
final class PositionUpdateTask implements Action {

	/** The owner. */
	private RoomEditor owner;

	/** The step index. */
	private final int index;

	/**
	 * Creates the action with the owner and step index.
	 * @param owner the owner
	 * @param index the step index
	 */
	PositionUpdateTask(RoomEditor owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	/**
	 * Moves the player to the new position and updates the step counter.
	 */
	public final void perform() {
		// A pending column of -1 means no pending position, and the player is not moved.
		if (RoomEditor.pendingColumn(owner) != -1) {
			RoomEditor.setColumn(owner,
					RoomEditor.pendingColumn(owner));
			RoomEditor.setRow(owner,
					RoomEditor.pendingRow(owner));
			// One cell is 24 units: column 3 gives x 72.
			GameMidlet.player.posX =
					RoomEditor.pendingColumn(owner) * 24;
			GameMidlet.player.posY =
					RoomEditor.pendingRow(owner) * 24;
			// Camera coordinates are scaled, unlike the player position.
			Camera.getInstance().centerOn(
					GameMidlet.player.posX * Scale.factor,
					GameMidlet.player.posY * Scale.factor);
		}
		RoomEditor.setSelectedEntry(owner, index);
		if (RoomEditor.getSelectedEntry(owner) < RoomEditor.getFirstSolidTile()) {
			// Mode 1 while steps remain, 0 once the index reaches the step count.
			owner.mode = 1;
			return;
		}
		owner.mode = 0;
	}
}
