package encode;

import encode.main.Game;

/** Takes the player to a scene of the world: the server's region of that code, under the loading text. */
public final class SceneLoader {
	private static SceneLoader instance;

	public static SceneLoader getInstance() {
		if (instance == null) {
			instance = new SceneLoader();
		}
		return instance;
	}

	/** Asks for the region (type 3 with the argument); its answer (3) shows it. */
	public void load(int region, int arg) {
		Game.showLoading(Strings.loadingText);
		Network.getInstance().sendRequest(region, arg);
	}
}
