package encode;

/**
 * Action that saves the settings before running another action.
 */
final class FullVolumeAction implements Action {

	/** Action to run after saving settings. */
	private final Action next;

	/**
	 * Creates the action with the action to run next.
	 * @param next the action to run next
	 */
	FullVolumeAction(MusicPlayer owner, Action next) {
		this.next = next;
	}

	/**
	 * Saves the current settings and runs the next action.
	 */
	public final void perform() {
		// Settings are saved before the next action runs, so that action sees them stored.
		SettingsMenu.getInstance().saveSettings(100);
		next.perform();
	}
}
