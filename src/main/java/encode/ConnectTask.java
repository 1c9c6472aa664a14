/*
 * Opens the socket connection on a minimum-priority thread and starts a separate closer thread
 * before doing so. It hands the data streams to the client, starts the sender and reader threads,
 * and sends an initial packet. On any failure it waits half a second. Then, unless closing has
 * been set meanwhile, it closes the connection and reports the disconnect to the handler's
 * listener.
 */
package encode;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

final class ConnectTask implements Runnable {
	private final String url;
	final NetClient client;
	ConnectTask(NetClient client, String url) {
		this.client = client;
		this.url = url;
	}

	public final void run() {
		NetClient.closing = false;
		new Thread(new ConnectionCloser(this)).start();
		client.connecting = true;
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		client.active = true;
		try {
			NetClient.setSocket(client, (SocketConnection) Connector.open(url));
			NetClient.setOutput(client,((OutputConnection) NetClient.getConnection(client)).openDataOutputStream());
			client.input = ((InputConnection) NetClient.getConnection(client)).openDataInputStream();
			new Thread( NetClient.createSender(client)).start();
			client.receiverThread = new Thread(new MessageReader(client));
			client.receiverThread.start();
			client.lastActivity = System.currentTimeMillis();
			client.send(new DataBuffer((byte) -27));
			// Only reached on success; after a failure closeConnection clears it.
			client.connecting = false;
		} catch (Exception e) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ignored) {
			}
			if (NetClient.closing) {
				return;
			} else {
				// With no handler set, a failure leaves the client untouched and reports nothing.
				if (client.handler != null) {
					client.closeConnection();
					client.handler.listener.onDisconnect();
				}
			}
		}
	}

}
