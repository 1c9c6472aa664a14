package encode.main;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas full screen and runs its frame loop; it ends through the exit
 * dialog.
 */
public final class GameMidlet extends MIDlet {
	public static GameMidlet instance;
	/** Id of the server screen the player is on: 8 world map, 9 and 11 in a city. */
	public static int screenId;
	/** 0 shows the options soft key of the list screen. */
	public static int edition;
	/** Text sources of the list screen, by the alternate-mode option. */
	public static String[][] serverLists = { { "/levels.txt" }, { "/levels.txt" } };
	public static String[][][] serverNames = new String[2][0][];
	public static String[][][] serverHosts = new String[2][0][];
	public static int[][][] serverPorts = new int[2][0][];

	protected void startApp() {
		if (instance == null) {
			instance = this;
			Game.canvas = new Game();
			Display.getDisplay(this).setCurrent(Game.canvas);
			Game.canvas.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Game.canvas.stop();
	}

	/** Reads a text resource as UTF-8; null when there is none. */
	public static String readText(String name) {
		InputStream in = GameMidlet.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			StringBuffer text = new StringBuffer();
			byte[] buffer = new byte[1024];
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return text.append(new String(bytes.toByteArray(), "UTF-8")).toString();
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** The local player. */
	public static encode.Actor player;


	/** Opens the link in the phone's browser; if it cannot, shows the link. */
	public static void openUrl(String url) {
		try {
			instance.platformRequest(url);
		} catch (javax.microedition.io.ConnectionNotFoundException e) {
			Game.showMessage(url);
		}
	}

	public static encode.PlayerStats stats = new encode.PlayerStats();
	/** The player's party items (ItemInfo); null until the server sends them. */
	public static java.util.Vector partyItems;

	/** A setting: the application property (JAD or manifest), else the system property; null if unset. */
	public static String getSetting(String name) {
		String value = instance.getAppProperty(name);
		return value != null ? value : System.getProperty(name);
	}
}
