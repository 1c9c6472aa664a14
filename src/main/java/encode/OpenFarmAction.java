package encode;

import encode.main.Game;
import encode.main.GameMidlet;

/** Asks the server for the player's own farm; the farm opens on its answer (61). */
final class OpenFarmAction implements Action {
	public final void perform() {
		Game.showLoading(Strings.waitingText);
		FarmScene.requestFarm(GameMidlet.player.id);
	}
}
