package encode;

import encode.main.GameMidlet;

final class ExitToMenuAction implements Action {
	ExitToMenuAction(MenuScreen hubHandler) {
	}

	/**
	 * Screen state and the handler are reset before disconnecting; then all sound, music and the
	 * config cache are cleared.
	 */
	public final void perform() {
		GameMidlet.screenState = 8;
		ProtocolHandler.getInstance().handler = null;
		NetClient.getInstance().disconnect();
		Sound.getInstance().stopAll();
		encode.main.Game.connection.active = false;
		MusicPlayer.instance.stop();
		Config.clearCache();
	}
}
