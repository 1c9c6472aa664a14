/* Part of the stand-in server (see StandIn): one connected client. */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One connected client: reads its frames (type, unsigned-short length, payload), answers the key
 * request -27 with a one-byte key and from then on XORs every byte both ways with the key.
 */
final class Peer implements Runnable {
	private final StandIn standIn;
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private byte key;
	private boolean encrypted;
	/** The logged-in account; null before the login. */
	StandIn.Account account;
	/** Where the player is (a region, a farm, a home, a table): relays go to the same place. */
	int place = -1;
	/** The last city the player was in, else the first. */
	int city = CityService.REGIONS[0];
	/** Where the player stands in its place; the account keeps where it stood in a city. */
	short x, y;

	Peer(StandIn standIn, Socket socket) throws IOException {
		this.standIn = standIn;
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = new DataOutputStream(socket.getOutputStream());
	}

	public void run() {
		try {
			while (true) {
				int type = (byte) read();
				int length = (read() & 0xff) << 8 | (read() & 0xff);
				byte[] payload = new byte[length];
				for (int i = 0; i < length; i++) {
					payload[i] = (byte) read();
				}
				if (type == -27 && !encrypted) {
					key = (byte) (1 + new java.util.Random().nextInt(255));
					send(-27, new byte[] { 1, key });
					encrypted = true;
				} else {
					standIn.handle(this, type, payload);
				}
			}
		} catch (IOException e) {
			close();
		}
	}

	private int read() throws IOException {
		int b = in.readUnsignedByte();
		return encrypted ? b ^ (key & 0xff) : b;
	}

	synchronized void send(int type, byte[] payload) throws IOException {
		byte[] frame = new byte[payload.length + 3];
		frame[0] = (byte) type;
		frame[1] = (byte) (payload.length >> 8);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		// The key message itself goes out plain; everything after it is XOR-ed.
		if (encrypted) {
			for (int i = 0; i < frame.length; i++) {
				frame[i] ^= key;
			}
		}
		out.write(frame);
		out.flush();
	}

	void close() {
		standIn.peers.remove(this);
		try {
			standIn.city.leave(this);
		} catch (IOException e) {
			// the others are gone too
		}
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
