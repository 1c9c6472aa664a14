package encode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.SocketConnection;

/** The one connection to the server: queues and writes messages (XOR-ed once keyed) in its sender thread. */
public final class NetClient implements Runnable {
	private static NetClient instance;
	/** True while a close is intended, so the end of the connection is not reported as a loss. */
	public static boolean closing;
	public DataInputStream input;
	private DataOutputStream output;
	private SocketConnection socket;
	public ProtocolHandler handler;
	public Thread receiverThread;
	public boolean connected;
	public boolean connecting;
	public boolean active;
	public boolean encrypted;
	public byte[] key;
	private int readIndex;
	private int writeIndex;
	/** Frames waiting for the sender thread. */
	private final Vector queue = new Vector();
	public long lastActivity;
	public int bytesRead;
	public int bytesPrior;
	/** Traffic so far, as "N.dKb". */
	public String status = "0.0Kb";

	public static NetClient getInstance() {
		if (instance == null) {
			instance = new NetClient();
		}
		return instance;
	}

	/** Opens a connection to url ("socket://host:port") in its own thread. */
	public void connect(String url) {
		handler = ProtocolHandler.getInstance();
		new Thread(new ConnectTask(this, url)).start();
	}

	static void setSocket(NetClient client, SocketConnection socket) {
		client.socket = socket;
	}

	static Connection getConnection(NetClient client) {
		return client.socket;
	}

	static void setOutput(NetClient client, DataOutputStream output) {
		client.output = output;
	}

	/** Starts a fresh, unencrypted session on the opened streams; the result is the sender. */
	static Runnable createSender(NetClient client) {
		synchronized (client.queue) {
			client.queue.removeAllElements();
		}
		client.encrypted = false;
		client.readIndex = 0;
		client.writeIndex = 0;
		client.connected = true;
		return client;
	}

	static byte decrypt(NetClient client, byte b) {
		byte plain = (byte) (b ^ client.key[client.readIndex]);
		client.readIndex = (client.readIndex + 1) % client.key.length;
		return plain;
	}

	private byte encrypt(byte b) {
		byte coded = (byte) (b ^ key[writeIndex]);
		writeIndex = (writeIndex + 1) % key.length;
		return coded;
	}

	/** Queues the message; its bytes are taken at once, so the caller may close it afterwards. */
	public void send(DataBuffer message) {
		byte[] payload = message.getData();
		byte[] frame = new byte[payload.length + 3];
		frame[0] = message.type;
		frame[1] = (byte) (payload.length >> 8);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		lastActivity = System.currentTimeMillis();
		synchronized (queue) {
			queue.addElement(frame);
			queue.notify();
		}
	}

	/** The sender thread: writes the queued frames until its output stream is closed or replaced. */
	public void run() {
		DataOutputStream out = output;
		try {
			while (out == output) {
				byte[] frame;
				synchronized (queue) {
					while (queue.isEmpty() && out == output) {
						queue.wait(1000L);
					}
					if (out != output) {
						return;
					}
					frame = (byte[]) queue.elementAt(0);
					queue.removeElementAt(0);
				}
				if (encrypted) {
					for (int i = 0; i < frame.length; i++) {
						frame[i] = encrypt(frame[i]);
					}
				}
				out.write(frame);
				out.flush();
			}
		} catch (Exception e) {
			// the connection ended; MessageReader reports it
		}
	}

	/** Closes the socket and its streams; the attempt or session is over. */
	public void closeConnection() {
		connected = false;
		connecting = false;
		bytesPrior += bytesRead;
		bytesRead = 0;
		try {
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		output = null;
		input = null;
		socket = null;
		synchronized (queue) {
			queue.notify();
		}
	}

	/** Ends the connection on purpose: the end is not reported to the handler. */
	public void disconnect() {
		closing = true;
		closeConnection();
		// The reader must see the close as intended before a new connection clears closing.
		Thread reader = receiverThread;
		if (reader != null && reader != Thread.currentThread()) {
			try {
				reader.join(1000);
			} catch (InterruptedException e) {
				// go on
			}
		}
	}
}
