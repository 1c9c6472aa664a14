package encode.main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A second player for the tests: a plain socket client of the stand-in, speaking the protocol. */
public final class Bot implements Runnable {
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	/**
	 * Zero until the reader thread stores the handshake key; read unmasks only when the key is
	 * non-zero and keyed is set.
	 */
	private byte key;
	private boolean keyed;
	/** Every message received: its type and payload. */
	public final List<Message> received = new CopyOnWriteArrayList<Message>();
	public int id;

	public static final class Message {
		public final int type;
		public final byte[] payload;

		Message(int type, byte[] payload) {
			this.type = type;
			this.payload = payload;
		}

		public DataInputStream input() {
			return new DataInputStream(new java.io.ByteArrayInputStream(payload));
		}
	}

	/** Registers the name and enters the region; returns when the region is entered. */
	public static Bot enter(String name, int region) throws Exception {
		Bot bot = new Bot();
		// The empty -27 frame goes out unmasked, because keyed is still false.
		bot.send(-27, new byte[0]);
		bot.waitFor(-27);
		// Set only after the -27 answer is taken, so the reader has already stored the key and
		// later sends are masked.
		bot.keyed = true;
		Payload login = bot.payload();
		login.writeUTF("register");
		login.writeUTF(name);
		login.writeUTF("pw");
		bot.send(1, login);
		DataInputStream answer = bot.waitFor(1).input();
		answer.readByte();
		answer.readUTF();
		// The answer's byte and string are skipped; the int after them is the bot's player id.
		bot.id = answer.readInt();
		Payload request = bot.payload();
		request.writeInt(region);
		request.writeInt(-1);
		bot.send(3, request);
		bot.waitFor(3);
		return bot;
	}

	private Bot() throws IOException {
		socket = new Socket("127.0.0.1", Client.server.port());
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	/** A payload to fill and hand to send. */
	public static final class Payload extends DataOutputStream {
		Payload() {
			super(new ByteArrayOutputStream());
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	public Payload payload() {
		return new Payload();
	}

	public void send(int type, Payload payload) throws IOException {
		send(type, payload.bytes());
	}

	public synchronized void send(int type, byte[] payload) throws IOException {
		byte[] frame = new byte[payload.length + 3];
		frame[0] = (byte) type;
		// The length takes two bytes, high first: a 300-byte payload gives 1 and 44.
		frame[1] = (byte) (payload.length >> 8);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		// The mask covers the type and length bytes as well as the payload.
		for (int i = 0; keyed && i < frame.length; i++) {
			frame[i] ^= key;
		}
		out.write(frame);
		out.flush();
	}

	/** Waits for the first message of the type not yet taken, and takes it. */
	public Message waitFor(final int type) throws InterruptedException {
		final Message[] found = new Message[1];
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				for (Message message : received) {
					if (message.type == type) {
						// Removing the match means a second wait for the same type gets the next
						// message; the copy-on-write list lets the loop remove while iterating.
						received.remove(message);
						found[0] = message;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	public void close() throws IOException {
		socket.close();
	}

	public void run() {
		try {
			while (true) {
				// The byte cast makes the type signed, so 0xE5 compares equal to -27.
				int type = (byte) read();
				byte[] payload = new byte[read() << 8 | read()];
				for (int i = 0; i < payload.length; i++) {
					payload[i] = (byte) read();
				}
				// Only the first handshake answer sets the key.
				if (type == -27 && key == 0) {
					key = payload[1];
				}
				received.add(new Message(type, payload));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private int read() throws IOException {
		// At end of stream this throws EOFException, an IOException, which ends the reader loop.
		int b = in.readUnsignedByte();
		return key != 0 && keyed ? (b ^ key) & 0xff : b;
	}
}
