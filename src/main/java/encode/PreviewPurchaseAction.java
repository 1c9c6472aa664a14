package encode;

import encode.main.GameMidlet;

/**
 * Action that saves the editor data, moves the player to the pending
 * position and switches the editor to preview mode.
 */
final class PreviewPurchaseAction implements Action {

	/** The editor. */
	final RoomEditor editor;

	/** The step index. */
	private final int index;

	/** The text passed on. */
	private final String text;

	/**
	 * Creates the action.
	 * @param editor the editor
	 * @param index the step index
	 * @param text the text passed on
	 */
	PreviewPurchaseAction(RoomEditor editor, int index, String text) {
		this.editor = editor;
		this.index = index;
		this.text = text;
	}

	/**
	 * Saves the editor data, moves the player and switches to preview mode.
	 */
	public final void perform() {
		// Saved before the player moves, so CompletePurchaseAction can restore this data later.
		RoomEditor.callEnterMoveMode(this.editor);
		if (RoomEditor.pendingColumn(this.editor) != -1) {
			RoomEditor.setColumn(this.editor,
					RoomEditor.pendingColumn(this.editor));
			RoomEditor.setRow(this.editor,
					RoomEditor.pendingRow(this.editor));
			GameMidlet.player.posX =
					RoomEditor.pendingColumn(this.editor) * 24;
			GameMidlet.player.posY =
					RoomEditor.pendingRow(this.editor) * 24;
			Camera.getInstance().centerOn(
					GameMidlet.player.posX * Scale.factor,
					GameMidlet.player.posY * Scale.factor);
		}
		RoomEditor.editing = true;
		RoomEditor.previewMode = true;
		RoomEditor.setSelectedEntry(this.editor, this.index);
		// The done key carries the same index and text into CompletePurchaseAction, which completes the step.
		this.editor.centerMenu = new MenuItem(Strings.doneLabel,
				new CompletePurchaseAction(this, this.index, this.text));
		// Only the done key stays active during preview.
		this.editor.leftMenu = null;
		this.editor.rightMenu = null;
	}
}
