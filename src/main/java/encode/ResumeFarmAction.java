/*
 * Resets the farm scene state, then closes the current overlay.
 */
package encode;

import encode.main.Game;

final class ResumeFarmAction implements Action {
	ResumeFarmAction(FieldAnimal animal) {
	}

	public void perform() {
		FarmScene.getInstance().resetState();
		Game.closeOverlay();
	}
}
