package encode;

import encode.main.Game;
import encode.main.GameMidlet;

/** The server connector: connects to the chosen server and leads back to the main screen when it ends. */
public final class ServerConnector {
	private static ServerConnector instance;
	/** Version of the client, sent in the -11 message after the key exchange. */
	public static int clientVersion = 1;
	/** Time of the last choice of a server. */
	public long chosenAt;
	/** Address of the chosen server; null when none is chosen. */
	public String url;

	public static ServerConnector getInstance() {
		if (instance == null) {
			instance = new ServerConnector();
		}
		return instance;
	}

	/** Connects to the chosen list entry: serverHosts holds its host, serverPorts its port. */
	public void connect() {
		LevelMap list = LevelMap.getInstance();
		int option = SettingsMenu.getInstance().optionValues[4];
		url = GameMidlet.getSetting("Server-URL");
		if (url == null) {
			url = "socket://" + GameMidlet.serverHosts[option][list.levelIndex][list.subIndex - 1] + ":"
					+ GameMidlet.serverPorts[option][list.levelIndex][list.subIndex - 1];
		}
		NetClient client = NetClient.getInstance();
		if (client.connected) {
			client.disconnect();
		}
		ProtocolHandler.getInstance().listener = this;
		ProtocolHandler.getInstance().connection = this;
		Game.showLoading(Strings.noticeText);
		client.connect(url);
	}

	/** Cancels the connection and goes back to the main screen. */
	public void stop() {
		NetClient.getInstance().disconnect();
		leave(null);
	}

	/** Forgets the chosen server. */
	public void release() {
		url = null;
		chosenAt = 0;
	}

	/** Logout: ends the connection and forgets the server. */
	public void stopAll() {
		stop();
		release();
	}

	/** The connection could not be opened. */
	public void onDisconnect() {
		leave(Strings.connectFailed);
	}

	/** The server closed the connection. */
	public void close() {
		leave(Strings.connectionClosed);
	}

	/** Shows the main screen, and over it the message when there is one (from any thread). */
	public void leave(String message) {
		synchronized (Game.canvas) {
			GameMidlet.screenId = 0;
			// The last map is not drawn behind the first screen.
			World.columns = 0;
			Game.hideLoading();
			Game.closeMenu();
			Game.closeOverlay();
			MainScreen.getInstance().onEnter();
			if (message != null) {
				Game.showMessage(message);
			}
		}
	}
}
