/*
 * Action that leaves the networked session for screen 8 and shuts down the client, connector,
 * music and farm catalog cache.
 */
package encode;

import encode.main.GameMidlet;

final class ExitToMenuAction implements Action {
	ExitToMenuAction(ServerMenu menus) {
	}

	public final void perform() {
		GameMidlet.screenId = 8;
		// The client's handler is cleared before disconnect is called, so no handler is attached
		// while the connection closes.
		NetClient.getInstance().handler = null;
		NetClient.getInstance().disconnect();
		ServerConnector.getInstance().stopAll();
		NetClient.getInstance().active = false;
		MusicPlayer.instance.stop();
		FarmCatalog.clearCache();
	}
}
