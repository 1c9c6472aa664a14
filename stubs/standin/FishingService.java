/* Part of the stand-in server (see StandIn): the fishing place. */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The fishing place, entered by a door in every city: region code 45 (type 3) enters region 45
 * (map 46, a pond) with the players there, then the fishing spots by the water (44, icon kind 6)
 * and a door back to the city the player came from (44, kind 5); the players at a spot and their
 * lines already out are shown again (34 the rod, 26 state 102, 89 {int id, byte mode 1 waiting, 2
 * prompting, 3 done}).
 * <p>
 * 86 a spot is taken: the player holds a fishing rod (34 {int id, short rod}, lent when it has
 * none) and the fishing state (26 {int id, byte 102}); the answer 86 {bool ok, UTF text}. 82
 * casts: 82 {int id}; after a few seconds a fish bites, picked at random: 88 {int id, int fish,
 * short ms per key, byte n, n x {short size, PNG}}, the player's copy with one arrow picture per
 * key to press (the others get none). -8 {bool ok, byte n, n x key (1 left, 2 up, 3 right, 4 down, 0 too late)}: the fish is
 * caught when every key is the one asked for: -8 {int id, int fish or -1}. -37 after that takes
 * the line in (-37 {int id}, and for a catch 90 {int id, byte catches, byte percent of the casts,
 * int fish caught in all, short fish}); -37 at any other time leaves the spot: the line is taken
 * in, the player shows its face again (26 {int id, byte 100 + the face it last sent}) and a lent
 * rod is given back (34). 82, 88, -8, -37, 26 and 34 go to everyone in the place.
 */
final class FishingService implements StandIn.Service {
	/** The door code and the region of the fishing place. */
	static final int FISHING = 45;
	/** The fishing rod (catalogue sprite, part 70) and the fish (plain sprites). */
	static final short ROD = 900;
	static final short[] FISH = { 901, 902, 903, 904 };
	/** Milliseconds the player has for each key. */
	static final short KEY_TIME = 2000;
	/** Where the player enters, the spots (their cells have water on the right) and the way back. */
	static final int ENTRY_X = 120;
	static final int ENTRY_Y = 160;
	static final int[][] SPOTS = { { 240, 96 }, { 240, 160 }, { 240, 224 } };
	static final int[] BACK = { 40, 160 };
	private static final byte SPOT = 6;
	private static final byte DOOR = 5;

	/**
	 * One player at a spot: 0 ready, 1 line out, 2 keys asked, 3 the fish caught or gone. A lent
	 * rod is only in the hands of the player while at the spot, not in the account's outfit.
	 */
	static final class Fisher {
		int stage;
		int cast;
		byte[] keys;
		short fish;
		boolean caught;
		boolean lentRod;
		int casts;
		int catches;
	}

	private final StandIn standIn;
	private final Random random = new Random();
	private final java.util.Timer bites = new java.util.Timer("stand-in fishing", true);
	private final Map<Peer, Fisher> fishers = new ConcurrentHashMap<>();
	/** Fish caught in all, by account name. */
	private final Map<String, Integer> totals = new ConcurrentHashMap<>();
	/** The arrow pictures by key 1..4. */
	private final byte[][] arrows = new byte[5][];

	FishingService(StandIn standIn) throws IOException {
		this.standIn = standIn;
		standIn.doors.add(new StandIn.Door(FISHING, 0, 40, 120));
		for (int key = 1; key <= 4; key++) {
			arrows[key] = arrow(key);
		}
	}

	public boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		StandIn.Out out = new StandIn.Out();
		Fisher fisher = fishers.get(peer);
		switch (type) {
		case 3:
			if (in.readInt() != FISHING) {
				return false;
			}
			enter(peer);
			return true;
		case 86:
			if (peer.place != FISHING) {
				out.writeBoolean(false);
				out.writeUTF("Fish from a spot by the water of the fishing place.");
				peer.send(86, out.bytes());
				return true;
			}
			if (fisher == null) {
				fisher = new Fisher();
				fishers.put(peer, fisher);
				fisher.lentRod = !wears(peer.account, ROD);
				if (fisher.lentRod) {
					toAll(peer, 34, idAnd(peer, 2, ROD));
				}
			}
			fisher.stage = 0;
			toAll(peer, 26, idAnd(peer, 1, 102));
			out.writeBoolean(true);
			out.writeUTF("");
			peer.send(86, out.bytes());
			return true;
		case 82:
			if (fisher == null) {
				return true;
			}
			fisher.stage = 1;
			final int cast = ++fisher.cast;
			toAll(peer, 82, idAnd(peer, 0, 0));
			bites.schedule(new java.util.TimerTask() {
				public void run() {
					bite(peer, cast);
				}
			}, 5000 + random.nextInt(3000));
			return true;
		case -8:
			if (fisher == null || fisher.stage != 2) {
				return true;
			}
			in.readBoolean();
			byte[] pressed = new byte[in.readByte()];
			in.readFully(pressed);
			fisher.caught = java.util.Arrays.equals(pressed, fisher.keys);
			fisher.stage = 3;
			fisher.casts++;
			if (fisher.caught) {
				fisher.catches++;
				totals.merge(peer.account.name, 1, Integer::sum);
			}
			toAll(peer, -8, idAnd(peer, 4, fisher.caught ? fisher.fish : -1));
			return true;
		case -37:
			if (fisher == null) {
				return true;
			}
			toAll(peer, -37, idAnd(peer, 0, 0));
			if (fisher.stage == 3) {
				fisher.stage = 0;
				if (fisher.caught) {
					out.writeInt(peer.account.id);
					out.writeByte(fisher.catches);
					out.writeByte(fisher.catches * 100 / fisher.casts);
					out.writeInt(totals.get(peer.account.name));
					out.writeShort(fisher.fish);
					peer.send(90, out.bytes());
				}
				return true;
			}
			fishers.remove(peer);
			toAll(peer, 26, CityService.face(peer.account));
			if (fisher.lentRod) {
				toAll(peer, 34, idAnd(peer, 2, ROD));
			}
			return true;
		default:
			return false;
		}
	}

	/** The player enters the fishing place from the place it is in. */
	private void enter(Peer peer) throws IOException {
		StandIn.Account account = peer.account;
		int from = CityService.city(peer.place) ? peer.place : 0;
		standIn.city.leave(peer);
		fishers.remove(peer);
		peer.place = FISHING;
		peer.x = ENTRY_X;
		peer.y = ENTRY_Y;
		StandIn.Out out = new StandIn.Out();
		out.writeByte(9);
		out.writeByte(FISHING);
		out.writeByte(0);
		out.writeShort(peer.x);
		out.writeShort(peer.y);
		StandIn.Out players = new StandIn.Out();
		int count = 0;
		for (Peer other : standIn.peers) {
			if (other != peer && other.account != null && other.place == FISHING) {
				CityService.writePlayer(players, other.account, other.x, other.y);
				count++;
			}
		}
		out.writeShort(count);
		out.write(players.bytes());
		peer.send(3, out.bytes());
		StandIn.Out joined = new StandIn.Out();
		CityService.writePlayer(joined, account, peer.x, peer.y);
		standIn.relay(peer, -1, joined.bytes());
		standIn.city.faces(peer);
		for (int i = 0; i < SPOTS.length; i++) {
			peer.send(44, icon(SPOT, FISHING * 100 + i, SPOTS[i]));
		}
		peer.send(44, icon(DOOR, from, BACK));
		for (Map.Entry<Peer, Fisher> entry : fishers.entrySet()) {
			Peer other = entry.getKey();
			if (other.place == FISHING && standIn.peers.contains(other)) {
				if (entry.getValue().lentRod) {
					peer.send(34, idAnd(other, 2, ROD));
				}
				peer.send(26, idAnd(other, 1, 102));
				if (entry.getValue().stage > 0) {
					peer.send(89, idAnd(other, 1, entry.getValue().stage));
				}
			}
		}
	}

	/** A fish bites the line of that cast, if it is still out: the keys to press are asked. */
	private void bite(Peer peer, int cast) {
		Fisher fisher = fishers.get(peer);
		if (fisher == null || fisher.cast != cast || fisher.stage != 1 || peer.place != FISHING) {
			return;
		}
		fisher.stage = 2;
		fisher.fish = FISH[random.nextInt(FISH.length)];
		fisher.keys = new byte[3 + random.nextInt(3)];
		try {
			StandIn.Out mine = channel(peer, fisher, fisher.keys.length);
			for (int i = 0; i < fisher.keys.length; i++) {
				fisher.keys[i] = (byte) (1 + random.nextInt(4));
				mine.writeShort(arrows[fisher.keys[i]].length);
				mine.write(arrows[fisher.keys[i]]);
			}
			peer.send(88, mine.bytes());
			StandIn.Out theirs = channel(peer, fisher, 0);
			standIn.relay(peer, 88, theirs.bytes());
		} catch (IOException e) {
			// the player is gone
		}
	}

	/** 88 up to the pictures: the count of pictures that follow. */
	private StandIn.Out channel(Peer peer, Fisher fisher, int pictures) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeInt(peer.account.id);
		out.writeInt(fisher.fish);
		out.writeShort(KEY_TIME);
		out.writeByte(pictures);
		return out;
	}

	/** The player's id followed by a value of size 0 (none), 1 (byte), 2 (short) or 4 (int) bytes. */
	private static byte[] idAnd(Peer peer, int size, int value) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeInt(peer.account.id);
		if (size == 1) {
			out.writeByte(value);
		} else if (size == 2) {
			out.writeShort(value);
		} else if (size == 4) {
			out.writeInt(value);
		}
		return out.bytes();
	}

	private void toAll(Peer peer, int type, byte[] payload) throws IOException {
		peer.send(type, payload);
		standIn.relay(peer, type, payload);
	}

	/** 44: byte kind, int id, short icon, int value, short x, short y. */
	private static byte[] icon(byte kind, int id, int[] at) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeByte(kind);
		out.writeInt(id);
		out.writeShort(0);
		out.writeInt(id);
		out.writeShort(at[0]);
		out.writeShort(at[1]);
		return out.bytes();
	}

	private static boolean wears(StandIn.Account account, short item) {
		for (short worn : account.outfit) {
			if (worn == item) {
				return true;
			}
		}
		return false;
	}

	/** A white arrow pointing left (1), up (2), right (3) or down (4) on a dark square, as PNG. */
	private static byte[] arrow(int key) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(0x202020));
		g.fillRect(0, 0, 16, 16);
		g.setColor(Color.WHITE);
		// The point at the side the arrow points to, the base along the other side.
		int[][] xs = { { 1, 14, 14 }, { 8, 2, 14 }, { 14, 1, 1 }, { 8, 2, 14 } };
		int[][] ys = { { 8, 2, 14 }, { 1, 14, 14 }, { 8, 2, 14 }, { 14, 1, 1 } };
		g.fillPolygon(xs[key - 1], ys[key - 1], 3);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
