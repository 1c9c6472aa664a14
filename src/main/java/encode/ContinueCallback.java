package encode;

import encode.main.Game;

/**
 * Dialog action that resets the farm scene's state and resumes the game.
 */
final class ContinueCallback implements Action {
	ContinueCallback(FieldAnimal i_1) {
	}

	public void perform() {
		FarmScene.getInstance().resetState();
		Game.closeOverlay();
	}
}
