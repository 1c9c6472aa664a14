package encode;

import encode.main.Game;

/**
 * The world map's key handling, run each frame in place of the plain list order: 4/6 step to the
 * previous/next city, 2/8 to the nearest city above/below, 5 travels to the selected one; none
 * while the map's menu is open.
 */
final class WorldMapKeysAction implements Action {
	private final CityScene scene;

	WorldMapKeysAction(CityScene scene) {
		this.scene = scene;
	}

	public final void perform() {
		WorldMapScreen map = WorldMapScreen.getInstance();
		// The keys belong to the menu while it is open.
		if (Game.list.active) {
			return;
		}
		int count = map.pieces.size();
		if (Game.isKeyPressed(4)) {
			map.selected = (map.selected + count - 1) % count;
		} else if (Game.isKeyPressed(6)) {
			map.selected = (map.selected + 1) % count;
		} else if (Game.isKeyPressed(2) || Game.isKeyPressed(8)) {
			map.selected = nearest(map, Game.isKeyPressed(2) ? -1 : 1);
		} else if (Game.isKeyPressed(5)) {
			Game.pressedKeys[5] = false;
			scene.enterMap();
			return;
		} else {
			return;
		}
		map.needsRefresh = true;
	}

	/** The closest city on a row above (direction -1) or below (1) the selected one; itself if none. */
	private static int nearest(WorldMapScreen map, int direction) {
		City from = (City) map.pieces.elementAt(map.selected);
		int best = map.selected;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < map.pieces.size(); i++) {
			City city = (City) map.pieces.elementAt(i);
			int rows = (city.row - from.row) * direction;
			if (rows > 0) {
				int d = rows * rows + (city.column - from.column) * (city.column - from.column);
				if (d < bestDistance) {
					bestDistance = d;
					best = i;
				}
			}
		}
		return best;
	}
}
