/*
 * Action that reloads the level list through the shared LevelMap instance.
 */
package encode;

final class ReloadLevelsAction implements Action {
	ReloadLevelsAction(ServerMenu menus) {
	}

	public final void perform() {
		LevelMap.getInstance().loadLevels();
	}
}
