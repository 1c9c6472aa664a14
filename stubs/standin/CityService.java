/* Part of the stand-in server (see StandIn): the world map and the cities. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 3 {int code, int arg}: code 10 leaves the city for the world map (answer 2 {8}); a region code
 * of the world map enters that region (answer 3 with the players there, then one 44 per door of
 * the services); any other code is answered as an unavailable region (state -1). 4 walking and 57
 * poses and faces (as 26; a face, 100 and more, is kept) go to the others in the region, 5 chat to
 * them and back to the speaker; they see a player join (-1) and leave (-2), also when it opens the
 * world map (screen 8, see LoginService), and a newcomer sees the face each one shows (26).
 */
final class CityService implements StandIn.Service {
	/** The regions this server hosts: the cities of the world map. */
	static final int[] REGIONS = { 0, 13, 20, 9, 11, 12, 17 };
	private final StandIn standIn;

	CityService(StandIn standIn) {
		this.standIn = standIn;
	}

	public boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		StandIn.Account account = peer.account;
		StandIn.Out out = new StandIn.Out();
		switch (type) {
		case 3:
			int code = in.readInt();
			if (code == 10) {
				leave(peer);
				out.writeByte(8);
				peer.send(2, out.bytes());
				return true;
			}
			boolean hosted = city(code);
			out.writeByte(9);
			out.writeByte(code);
			out.writeByte(hosted ? 0 : -1);
			out.writeShort(account.x);
			out.writeShort(account.y);
			if (!hosted) {
				out.writeShort(0);
				peer.send(3, out.bytes());
				return true;
			}
			leave(peer);
			peer.place = peer.city = code;
			peer.x = account.x;
			peer.y = account.y;
			int count = 0;
			StandIn.Out players = new StandIn.Out();
			for (Peer other : standIn.peers) {
				if (other != peer && other.account != null && other.place == code) {
					writePlayer(players, other.account, other.x, other.y);
					count++;
				}
			}
			out.writeShort(count);
			out.write(players.bytes());
			peer.send(3, out.bytes());
			StandIn.Out joined = new StandIn.Out();
			writePlayer(joined, account, peer.x, peer.y);
			standIn.relay(peer, -1, joined.bytes());
			faces(peer);
			for (StandIn.Door door : standIn.doors) {
				StandIn.Out icon = new StandIn.Out();
				icon.writeByte(5);
				icon.writeInt(door.code);
				icon.writeShort(door.icon);
				icon.writeInt(door.code);
				icon.writeShort(door.x);
				icon.writeShort(door.y);
				peer.send(44, icon.bytes());
			}
			return true;
		case 4:
			// Only a move in a city is the account's city position.
			short x = peer.x = in.readShort(), y = peer.y = in.readShort();
			if (city(peer.place)) {
				account.x = x;
				account.y = y;
			}
			out.writeInt(account.id);
			out.writeShort(x);
			out.writeShort(y);
			out.writeByte(in.readByte());
			standIn.relay(peer, 4, out.bytes());
			return true;
		case 5:
			// The speaker gets its own line back too: its bubble and log line come from it.
			out.writeInt(account.id);
			out.writeUTF(in.readUTF());
			standIn.relay(peer, 5, out.bytes());
			peer.send(5, out.bytes());
			return true;
		case 57:
			int pose = in.readByte();
			if (pose >= 100) {
				account.face = pose - 100;
			}
			out.writeInt(account.id);
			out.writeByte(pose);
			standIn.relay(peer, 26, out.bytes());
			return true;
		default:
			return false;
		}
	}

	/** Whether the code is a city of the world map. */
	static boolean city(int code) {
		boolean hosted = false;
		for (int region : REGIONS) {
			hosted |= region == code;
		}
		return hosted;
	}

	/** Enters the region as 3 {code, -1} does. */
	boolean enter(Peer peer, int code) throws IOException {
		StandIn.Out region = new StandIn.Out();
		region.writeInt(code);
		region.writeInt(-1);
		return handle(peer, 3, new DataInputStream(new java.io.ByteArrayInputStream(region.bytes())));
	}

	/** The others in the peer's place see it leave. */
	void leave(Peer peer) throws IOException {
		if (peer.account != null && peer.place != -1) {
			StandIn.Out out = new StandIn.Out();
			out.writeInt(peer.account.id);
			standIn.relay(peer, -2, out.bytes());
		}
		peer.place = -1;
	}

	/** The peer sees the face each other player in its place shows: 26 {int id, byte 100 + face}. */
	void faces(Peer peer) throws IOException {
		for (Peer other : standIn.peers) {
			if (other != peer && other.account != null && other.place == peer.place) {
				peer.send(26, face(other.account));
			}
		}
	}

	/** 26 {int id, byte 100 + face}: the face the player shows. */
	static byte[] face(StandIn.Account account) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeInt(account.id);
		out.writeByte(100 + account.face);
		return out.bytes();
	}

	/** int id, UTF name, short x, short y (where it stands), byte facing, outfit, int coins. */
	static void writePlayer(StandIn.Out out, StandIn.Account account, short x, short y) throws IOException {
		out.writeInt(account.id);
		out.writeUTF(account.name);
		out.writeShort(x);
		out.writeShort(y);
		out.writeByte(0);
		LoginService.writeOutfit(out, account);
		out.writeInt(account.coins);
	}
}
