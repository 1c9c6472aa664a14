package encode;

/**
 * Action that restores the saved editor data and completes the step.
 */
final class CompletePurchaseAction implements Action {

	private PreviewPurchaseAction owner;

	/** The step index. */
	private final int index;

	/** The text passed on. */
	private final String text;

	/**
	 * Creates the action.
	 * @param owner the action that created this one
	 * @param index the step index
	 * @param text the text passed on
	 */
	CompletePurchaseAction(PreviewPurchaseAction owner, int index, String text) {
		this.owner = owner;
		this.index = index;
		this.text = text;
	}

	/**
	 * Restores the saved editor data and completes the step.
	 */
	public final void perform() {
		// Restores what PreviewPurchaseAction saved. Both parts are restored before complete runs, so complete
		// sees the saved state.
		RoomEditor.setUndoX(owner.editor, RoomEditor.getCursorX(owner.editor));
		RoomEditor.setUndoY(owner.editor, RoomEditor.getCursorY(owner.editor));
		RoomEditor.purchaseEntry(owner.editor, index, text);
	}
}
