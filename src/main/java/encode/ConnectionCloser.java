package encode;

/** Connect watchdog: gives up a connection attempt that has not finished within the time limit. */
final class ConnectionCloser implements Runnable {
	private static final long TIMEOUT = 15000L;
	private final ConnectTask task;

	ConnectionCloser(ConnectTask task) {
		this.task = task;
	}

	public void run() {
		try {
			Thread.sleep(TIMEOUT);
		} catch (InterruptedException e) {
			return;
		}
		NetClient client = task.client;
		if (client.connecting) {
			// Set first, so that the failing ConnectTask does not report the same end again.
			NetClient.closing = true;
			client.closeConnection();
			if (client.handler != null) {
				client.handler.listener.onDisconnect();
			}
		}
	}
}
