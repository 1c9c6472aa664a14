/* Part of the stand-in server (see StandIn): starts it with the client, for the README's start command. */
package standin;

/**
 * Starts the stand-in server on port 7777 (or -Dstandin.port), points the client at it and opens
 * MicroEmulator; with -DServer-URL already set, it opens only a client of that server (a second player).
 */
public final class Launch {
	public static void main(String[] args) throws Exception {
		if (System.getProperty("Server-URL") != null) {
			org.microemu.app.Main.main(args);
			return;
		}
		StandIn standIn = StandIn.start(Integer.getInteger("standin.port", 7777));
		System.setProperty("Server-URL", standIn.url());
		org.microemu.app.Main.main(args);
		// A line "stop" on the console stops the server, as if it went down.
		java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			if (line.trim().equals("stop")) {
				standIn.stop();
			}
		}
	}
}
