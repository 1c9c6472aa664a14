/*
 * A stand-in for the game's server, for runs and tests on this machine. It is not the real server:
 * it speaks the client's protocol and answers each request with what the client needs to go on,
 * keeping only the little state that makes its answers follow from the client's input. Anything
 * paid with real money is answered as unpaid.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listens on a loopback port and serves every client that connects. */
public final class StandIn implements Runnable {
	private final ServerSocket server;
	final List<Peer> peers = new CopyOnWriteArrayList<>();
	/** The services that answer requests, asked in turn until one takes the message. */
	final List<Service> services = new ArrayList<>();
	/** Every message received, as "type", in order: what a test asks about. */
	public final List<Integer> received = new CopyOnWriteArrayList<>();
	/** The doors of the cities: each leads to a service by the code the client sends when it is taken. */
	final List<Door> doors = new ArrayList<>();
	final CityService city = new CityService(this);
	/** Accounts by name: the password and the character. */
	final java.util.Map<String, Account> accounts = new java.util.concurrent.ConcurrentHashMap<>();

	private StandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		services.add(new LoginService(this));
		services.add(new RoomService(this));
		services.add(new LobbyService(this));
		services.add(new FarmService(this));
		services.add(new PeopleService(this));
		services.add(new FishingService(this));
		services.add(new ShopService(this));
		services.add(new MenuService());
		services.add(new WheelService(this));
		// The city takes the region codes that no service before it took: it comes last.
		services.add(city);
	}

	/** Starts a stand-in on the port, 0 for a free one. */
	public static StandIn start(int port) throws IOException {
		StandIn standIn = new StandIn(port);
		Thread thread = new Thread(standIn, "stand-in server");
		thread.setDaemon(true);
		thread.start();
		return standIn;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The address the client's Server-URL setting takes. */
	public String url() {
		return "socket://127.0.0.1:" + port();
	}

	public void stop() throws IOException {
		server.close();
		for (Peer peer : peers) {
			peer.close();
		}
	}

	public void run() {
		try {
			while (true) {
				Socket socket = server.accept();
				Peer peer = new Peer(this, socket);
				peers.add(peer);
				Thread thread = new Thread(peer, "stand-in client");
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	void handle(Peer peer, int type, byte[] payload) throws IOException {
		received.add(type);
		for (Service service : services) {
			if (service.handle(peer, type, new DataInputStream(new java.io.ByteArrayInputStream(payload)))) {
				return;
			}
		}
	}

	/** Sends a message to every client in the same place as the peer, the peer left out. */
	void relay(Peer from, int type, byte[] payload) throws IOException {
		for (Peer peer : peers) {
			if (peer != from && peer.account != null && from.account != null && peer.place == from.place) {
				peer.send(type, payload);
			}
		}
	}

	/** Builds a payload with the DataOutput encoding the client reads. */
	static final class Out extends DataOutputStream {
		Out() {
			super(new ByteArrayOutputStream());
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	/** Answers the messages of one part of the game. */
	interface Service {
		/** Returns false when the message is not this service's. */
		boolean handle(Peer peer, int type, DataInputStream in) throws IOException;
	}

	/** A floating icon in every city whose code a service answers. */
	static final class Door {
		final int code;
		final short icon;
		final short x;
		final short y;

		Door(int code, int icon, int x, int y) {
			this.code = code;
			this.icon = (short) icon;
			this.x = (short) x;
			this.y = (short) y;
		}
	}

	/** One player's account and character. */
	static final class Account {
		final String name;
		/** Changed by the password form (MenuService). */
		String password;
		final int id;
		/** 0 until the character is made. */
		byte emblem;
		short[] outfit = new short[0];
		/** Where the hero stands in a city (Peer keeps where it stands in its place). */
		short x = 120;
		short y = 120;
		/** Game money: coins go through every purchase; cash (real money) is never taken. */
		int coins = 500;
		/** The face the player shows (the state it last sent as 100 + face, 57); 4 until one is sent. */
		int face = 4;

		Account(String name, String password, int id) {
			this.name = name;
			this.password = password;
			this.id = id;
		}
	}
}
