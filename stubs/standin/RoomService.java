/* Part of the stand-in server (see StandIn): the homes. */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * One home per account, kept while the stand-in runs: its city (layer), floor and wall tiles,
 * furniture, storage and storage code. A home is made when its owner first enters it, in the
 * city the owner is in, with a table not yet placed (cell 0,0) that the client puts down itself.
 * -67 {byte mode}: 0 the player's home (version of the tile image, layer; -1 none), 1 the layer of
 * every home. -73 the tile image (placeholder PNG). -65 {int owner} enters a home: tiles,
 * furniture and the people in it, then each one's face (26); the others there see the player join
 * (-1) with its face, walk and chat (the city's 4 and 5 go to the same place). -43 the tiles with
 * their prices. -46 painted tiles: flag 0
 * is answered with their coin cost to accept (0) unless it is nothing; flag 1 or a free change
 * takes the coins and is saved (1); a tile sold only for cash, a floor over a wall, or too few
 * coins is refused (2). -74 buys a piece of furniture onto a cell: currency 1 takes its coins,
 * currency 2 (cash) is answered as unpaid (77). A purchase also sends the coins left, as the shops
 * do (83 {UTF text, int coins, short -1}). -71 moves or flips, -66 removes; only the owner
 * changes the home. -75 mode 0: the owner's text goes to the guests as chat, each is asked for an
 * answer (-75 with the owner's id); mode 1: the answer goes to the owner. -69 sends a guest back
 * to the city. 3 code 10 inside a home goes back to the city the player came from. -87 opens the
 * storage (-87: the bag, the stored items), first asking for its code (-85, answered 13 {byte 0,
 * UTF code}) once one is set; 2 kind 12 mode 3 moves an item of the bag into the storage, mode 2
 * back (-86 {bool moved, UTF why not}); 2 kind 10 empties the storage into the bag and 80 {old,
 * new} sets its code (both answered 80 {UTF text}); -9 {21, 0} closes it.
 */
final class RoomService implements StandIn.Service {
	/** The place of a home is this plus its owner's id. */
	static final int HOME = 100000;
	static final int COLUMNS = 16;
	static final int ROWS = 14;
	/** Tile image frames: 0-2 floors, 3-5 walls, 6 outside the room, 7 the entrance marker. */
	static final int FIRST_WALL = 3;
	static final int ENTRANCE = 7;
	static final String[] TILE_NAMES = { "Wood", "Stone", "Carpet", "White wall", "Brick wall", "Blue wall", "", "" };
	static final int[] COINS = { 10, 20, -1, 10, 20, -1, -1, -1 };
	static final int[] CASH = { -1, -1, 5, -1, -1, 5, -1, -1 };
	static final int[] COLORS = { 0xC8A070, 0xA0A0A0, 0xB04050, 0xF0F0E8, 0xA05030, 0x5070C0, 0x202020, 0xC8A070 };
	static final short VERSION = 1;
	/** Places in a home's storage. */
	static final int SLOTS = 20;

	private final StandIn standIn;
	/** Homes by owner id. */
	private final Map<Integer, Home> homes = new ConcurrentHashMap<>();
	/** Where a player in a home came from: its region. */
	private final Map<Peer, Integer> cameFrom = new ConcurrentHashMap<>();
	/** The players asked for their storage code. */
	private final List<Peer> asked = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The furniture of the client's catalogue: by type id, {coin price, cash price}. */
	private final Map<Short, int[]> units = new ConcurrentHashMap<>();

	RoomService(StandIn standIn) {
		this.standIn = standIn;
		try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(RoomService.class.getResourceAsStream("/icons.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] w = line.trim().split(" +");
				if (w[0].equals("unit")) {
					units.put(Short.valueOf(w[2]), new int[] { Integer.parseInt(w[4]), Integer.parseInt(w[5]) });
				}
			}
		} catch (IOException | NullPointerException e) {
			// no catalogue: no furniture is sold
		}
	}

	static final class Home {
		byte layer;
		byte[] tiles = new byte[COLUMNS * ROWS];
		/** Each piece: type, cell x, cell y, transform. */
		final List<int[]> furniture = new ArrayList<>();
		final List<Short> storage = new ArrayList<>();
		String code = "";

		Home(int layer) {
			this.layer = (byte) layer;
			for (int i = 0; i < tiles.length; i++) {
				tiles[i] = (byte) (i / COLUMNS < 2 ? FIRST_WALL : 0);
			}
			tiles[(ROWS - 1) * COLUMNS + COLUMNS / 2 - 1] = ENTRANCE;
			tiles[(ROWS - 1) * COLUMNS + COLUMNS / 2] = ENTRANCE;
			furniture.add(new int[] { 1, 0, 0, 0 });
		}

		int[] find(int type, int x, int y) {
			for (int[] piece : furniture) {
				if (piece[0] == type && piece[1] == x && piece[2] == y) {
					return piece;
				}
			}
			return null;
		}
	}

	public boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		StandIn.Account account = peer.account;
		Home own = homes.get(account == null ? -1 : account.id);
		Home here = peer.place >= HOME ? homes.get(peer.place - HOME) : null;
		StandIn.Out out = new StandIn.Out();
		switch (type) {
		case -67:
			if (in.readByte() == 0) {
				out.writeByte(0);
				out.writeShort(VERSION);
				out.writeByte(own == null ? -1 : own.layer);
			} else {
				out.writeByte(1);
				out.writeShort(homes.size());
				for (Map.Entry<Integer, Home> home : homes.entrySet()) {
					out.writeInt(home.getKey());
					out.writeByte(home.getValue().layer);
				}
			}
			peer.send(-67, out.bytes());
			return true;
		case -73:
			out.writeShort(FIRST_WALL);
			byte[] image = tileImage();
			out.writeInt(image.length);
			out.write(image);
			peer.send(-73, out.bytes());
			return true;
		case -65:
			enter(peer, in.readInt());
			return true;
		case -43:
			out.writeShort(TILE_NAMES.length);
			for (int i = 0; i < TILE_NAMES.length; i++) {
				out.writeUTF(TILE_NAMES[i]);
				out.writeInt(COINS[i]);
				out.writeInt(CASH[i]);
			}
			peer.send(-43, out.bytes());
			return true;
		case -46:
			paint(peer, here, in);
			return true;
		case -74: {
			short item = in.readShort();
			byte x = in.readByte();
			byte y = in.readByte();
			int[] price = units.get(item);
			String refusal = null;
			if (in.readByte() != 1) {
				refusal = "Paying with cash is not available: the item was not bought.";
			} else if (here == null || here != own) {
				refusal = "This is not your home.";
			} else if (price == null || price[0] < 0) {
				refusal = "This item is not sold for coins.";
			} else if (account.coins < price[0]) {
				refusal = "You do not have enough coins.";
			}
			if (refusal != null) {
				out.writeUTF(refusal);
				peer.send(77, out.bytes());
				return true;
			}
			account.coins -= price[0];
			here.furniture.add(new int[] { item, x, y, 0 });
			out.writeShort(item);
			out.writeByte(x);
			out.writeByte(y);
			peer.send(-74, out.bytes());
			standIn.relay(peer, -74, out.bytes());
			ShopService.answer(peer, "You bought it for " + price[0] + " coins.", -1);
			return true;
		}
		case -71: {
			short item = in.readShort();
			// Only the owner arranges; a visitor's client places what was never placed just for itself.
			int[] piece = here == null || here != own ? null : here.find(item, in.readByte(), in.readByte());
			byte x = in.readByte();
			byte y = in.readByte();
			if (piece != null) {
				piece[1] = x;
				piece[2] = y;
				piece[3] = in.readByte();
			}
			return true;
		}
		case -66: {
			short item = in.readShort();
			byte x = in.readByte();
			byte y = in.readByte();
			int[] piece = here == null || here != own ? null : here.find(item, x, y);
			if (piece != null) {
				here.furniture.remove(piece);
				out.writeShort(item);
				out.writeByte(x);
				out.writeByte(y);
				peer.send(-66, out.bytes());
				standIn.relay(peer, -66, out.bytes());
			}
			return true;
		}
		case -75: {
			byte mode = in.readByte();
			String text = in.readUTF();
			if (mode == 0) {
				out.writeInt(account.id);
				out.writeUTF(text);
				standIn.relay(peer, 5, out.bytes());
				StandIn.Out ask = new StandIn.Out();
				ask.writeInt(account.id);
				standIn.relay(peer, -75, ask.bytes());
			} else {
				int owner = in.readInt();
				out.writeInt(account.id);
				out.writeUTF(text);
				for (Peer other : standIn.peers) {
					if (other.account != null && other.account.id == owner && other.place == peer.place) {
						other.send(5, out.bytes());
					}
				}
			}
			return true;
		}
		case -69: {
			int guest = in.readInt();
			for (Peer other : here == null || here != own ? new ArrayList<Peer>() : standIn.peers) {
				if (other != peer && other.account != null && other.account.id == guest && other.place == peer.place) {
					leave(other);
				}
			}
			return true;
		}
		case 3:
			if (here == null || in.readInt() != 10) {
				return false;
			}
			leave(peer);
			return true;
		case -87:
			if (own == null) {
				return false;
			}
			if (own.code.isEmpty()) {
				openStorage(peer, own);
			} else {
				// The code is asked for first (13 kind 0).
				asked.add(peer);
				peer.send(-85, out.bytes());
			}
			return true;
		case 13:
			if (in.readByte() != 0 || !asked.remove(peer)) {
				return false;
			}
			if (in.readUTF().equals(own.code)) {
				openStorage(peer, own);
			} else {
				out.writeUTF("The storage code is wrong.");
				peer.send(80, out.bytes());
			}
			return true;
		case 2: {
			byte kind = in.readByte();
			short item = (short) in.readInt();
			int mode = in.readInt();
			if (own == null || kind != 10 && (kind != 12 || mode != 2 && mode != 3)) {
				return false;
			}
			List<Short> bag = bag(account);
			if (kind == 10) {
				bag.addAll(own.storage);
				own.storage.clear();
				out.writeUTF("The storage is empty: its items are back in your bag.");
				peer.send(80, out.bytes());
				return true;
			}
			// Mode 3 puts an item of the bag into the storage, mode 2 takes it back.
			boolean full = mode == 3 && own.storage.size() >= SLOTS;
			boolean moved = !full && (mode == 3 ? bag : own.storage).remove(Short.valueOf(item));
			if (moved) {
				(mode == 3 ? own.storage : bag).add(item);
			}
			out.writeBoolean(moved);
			out.writeUTF(moved ? "" : full ? "The storage is full." : "The item is not there.");
			peer.send(-86, out.bytes());
			return true;
		}
		case 80: {
			if (own == null) {
				return false;
			}
			String old = in.readUTF();
			String code = in.readUTF();
			// A storage without a code takes any old code.
			boolean right = own.code.isEmpty() || old.equals(own.code);
			if (right) {
				own.code = code;
			}
			out.writeUTF(right ? "The storage code is set." : "The old code is wrong.");
			peer.send(80, out.bytes());
			return true;
		}
		case -9:
			// The storage closed: nothing is kept open for it.
			return in.readInt() == 21 && here != null;
		default:
			return false;
		}
	}

	/** Enters the home of owner: -65 with its tiles, furniture and the people in it. */
	private void enter(Peer peer, int owner) throws IOException {
		StandIn.Account account = peer.account;
		Home home = homes.get(owner);
		if (home == null && owner == account.id) {
			home = new Home(peer.place);
			homes.put(owner, home);
		}
		StandIn.Out out = new StandIn.Out();
		if (home == null) {
			out.writeUTF("There is no home here.");
			peer.send(80, out.bytes());
			return;
		}
		if (peer.place < HOME) {
			cameFrom.put(peer, peer.place);
		}
		standIn.city.leave(peer);
		peer.place = HOME + owner;
		peer.x = (short) (COLUMNS * 24 / 2);
		peer.y = (short) (ROWS * 24 - 30);
		out.writeByte(home.layer);
		out.writeInt(owner);
		out.writeShort(home.tiles.length);
		out.write(home.tiles);
		out.writeByte(COLUMNS);
		out.writeShort(home.furniture.size());
		for (int[] piece : home.furniture) {
			out.writeShort(piece[0]);
			out.writeByte(piece[1]);
			out.writeByte(piece[2]);
			out.writeByte(piece[3]);
		}
		int count = 0;
		StandIn.Out people = new StandIn.Out();
		for (Peer other : standIn.peers) {
			if (other != peer && other.account != null && other.place == peer.place) {
				CityService.writePlayer(people, other.account, other.x, other.y);
				count++;
			}
		}
		out.writeShort(count);
		out.write(people.bytes());
		peer.send(-65, out.bytes());
		StandIn.Out joined = new StandIn.Out();
		CityService.writePlayer(joined, account, peer.x, peer.y);
		standIn.relay(peer, -1, joined.bytes());
		// (A client sends its face on entering a city, not a home.)
		standIn.relay(peer, 26, CityService.face(account));
		standIn.city.faces(peer);
	}

	/** The player goes back to the city it came from, where it stood. */
	private void leave(Peer peer) throws IOException {
		asked.remove(peer);
		standIn.city.leave(peer);
		Integer from = cameFrom.remove(peer);
		StandIn.Out out = new StandIn.Out();
		out.writeInt(from == null ? homes.get(peer.place - HOME).layer : from);
		out.writeInt(-1);
		standIn.city.handle(peer, 3, new DataInputStream(new java.io.ByteArrayInputStream(out.bytes())));
	}

	/** -46: flag, short n, n tiles. Only the owner paints; the entrance stays where it is. */
	private void paint(Peer peer, Home home, DataInputStream in) throws IOException {
		short flag = in.readShort();
		byte[] tiles = new byte[in.readShort()];
		in.readFully(tiles);
		StandIn.Out out = new StandIn.Out();
		int cost = 0;
		String refusal = null;
		if (home == null || home != homes.get(peer.account.id) || tiles.length != home.tiles.length) {
			refusal = "This is not your home.";
		} else {
			for (int i = 0; i < tiles.length; i++) {
				int old = home.tiles[i];
				int tile = tiles[i];
				if (old == ENTRANCE || tile == old) {
					continue;
				}
				if (tile < 0 || tile >= ENTRANCE || (tile < FIRST_WALL) != (old < FIRST_WALL) || COINS[old] == -1 && CASH[old] == -1) {
					refusal = "These tiles cannot be laid here.";
				} else if (COINS[tile] == -1) {
					refusal = "Paying with cash is not available: the tiles were not laid.";
				} else {
					cost += COINS[tile];
				}
			}
		}
		if (refusal != null) {
			out.writeShort(2);
			out.writeUTF(refusal);
		} else if (peer.account.coins < cost) {
			out.writeShort(2);
			out.writeUTF("You do not have enough coins.");
		} else if (flag == 0 && cost > 0) {
			out.writeShort(0);
			out.writeUTF("The new tiles cost " + cost + " coins.");
		} else {
			for (int i = 0; i < tiles.length; i++) {
				if (home.tiles[i] != ENTRANCE) {
					home.tiles[i] = tiles[i];
				}
			}
			peer.account.coins -= cost;
			out.writeShort(1);
			out.writeUTF("Your home is decorated.");
			peer.send(-46, out.bytes());
			// The coins left come as the shops send them, with the same text: one message shows.
			ShopService.answer(peer, "Your home is decorated.", -1);
			return;
		}
		peer.send(-46, out.bytes());
	}

	/** -87: the bag, the storage (short id, byte level each), the slots and a flag. */
	private void openStorage(Peer peer, Home home) throws IOException {
		StandIn.Out out = new StandIn.Out();
		for (List<Short> items : java.util.Arrays.asList(bag(peer.account), home.storage)) {
			out.writeShort(items.size());
			for (short item : items) {
				out.writeShort(item);
				out.writeByte(0);
			}
		}
		out.writeInt(SLOTS);
		out.writeByte(0);
		peer.send(-87, out.bytes());
	}

	/** The items the player owns but does not wear, which PeopleService keeps. */
	private List<Short> bag(StandIn.Account account) {
		for (StandIn.Service service : standIn.services) {
			if (service instanceof PeopleService) {
				return ((PeopleService) service).bag(account.id);
			}
		}
		return new ArrayList<>();
	}

	/** The tile image: one column of 24 x 24 frames in flat colours (placeholder art). */
	private static byte[] tileImage() throws IOException {
		BufferedImage image = new BufferedImage(24, 24 * COLORS.length, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		for (int i = 0; i < COLORS.length; i++) {
			g.setColor(new Color(COLORS[i]));
			g.fillRect(0, 24 * i, 24, 24);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
