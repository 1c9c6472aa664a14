package encode;

import encode.main.GameMidlet;

/** The key on the stats cell: asks the server for the player's current stats. */
final class StatsAction implements Action {
	StatsAction(CityScene scene) {
	}

	public final void perform() {
		Navigator.getInstance().openProfile(GameMidlet.player.id);
	}
}
