package encode;

final class CloseMenuAction2 implements Action {
	CloseMenuAction2(MenuScreen hubHandler) {
	}

	/**
	 * The screen argument is ignored; performing this only reloads the level map's levels.
	 */
	public final void perform() {
		LevelMap.getInstance().loadLevels();
	}
}
