package encode;

/**
 * Action that chooses the entry at a fixed index.
 */
final class ChooseEntryAction implements Action {

	/** The menu. */
	private ChoiceMenu owner;

	/** The entry index. */
	private final int index;

	/**
	 * Creates the action with the menu and entry index.
	 * @param owner the menu
	 * @param index the entry index
	 */
	ChooseEntryAction(ChoiceMenu owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	/**
	 * Chooses the entry.
	 */
	public final void perform() {
		// The entry index is fixed at creation. This action always passes 0 as the third argument.
		ChoiceMenu.choose(owner, index, 0);
	}
}
