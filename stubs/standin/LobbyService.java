/* Part of the stand-in server (see StandIn): the game lobby, its rooms and tables. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rooms of the table games, one per game kind (0 Chinese chess, 1 five in a row, 2 cards, 3
 * gems), each entered by a door in every city: region code 30 + room (type 3) shows the room's
 * tables (7). 7 {byte room} lists them again; 8 {byte room, byte table, UTF password} joins a
 * table; 104 {byte room, byte bet, UTF password} opens a new one; 28 joins any free table of the
 * room last listed (or a new one); the answer to joining is 8. The player is out of its city while
 * in the rooms; 6 leaves the lobby for that city, which is sent anew (3).
 * <p>
 * At a table every message starts with the room and the table: 9 chat, 11 the owner's bet, 16
 * ready, 18 the owner's password, 19 the owner sends a player off, 20 the owner starts, 101 leave,
 * 103 the turn length; the others see 9, 11, 16, 100 (a player sits), 101 (leaves), 102 (new owner).
 * Every other table message goes to the table's game (TableGame), which relays the moves; where the
 * client decides the end of a game, the stand-in takes its report.
 */
final class LobbyService implements StandIn.Service {
	/** A game played at the tables of one room. */
	interface TableGame {
		/** How many seats a table of this game has. */
		int seats();

		/** The owner started: tell the table (type 20) who begins. */
		void start(Table table) throws IOException;

		/** A message of the game from a player at the table (the header read); false when not the game's. */
		boolean handle(Peer peer, Table table, int type, DataInputStream in) throws IOException;

		/** The player leaves mid-game and loses: the others get the game's end as its screens read it. */
		void quit(Table table, Peer leaver) throws IOException;
	}

	/** The region codes of the doors: 30 + room. */
	static final int DOORS = 30;
	/** Seconds a turn lasts, by the settings entry 0..2. */
	private static final int[] TURN_SECONDS = { 15, 30, 60 };
	private final StandIn standIn;
	/** The game of each room. */
	final Map<Integer, TableGame> games = new LinkedHashMap<>();
	private final List<Table> tables = new ArrayList<>();
	/** The room whose tables each peer saw last. */
	private final Map<Peer, Integer> viewing = new java.util.concurrent.ConcurrentHashMap<>();

	LobbyService(StandIn standIn) {
		this.standIn = standIn;
		// Games: one line per kind
		games.put(0, new ChessGame(this));
		games.put(1, new GomokuGame(this));
		games.put(2, new CardGame());
		games.put(3, new GemGame());
		int x = 88;
		for (int room : games.keySet()) {
			standIn.doors.add(new StandIn.Door(DOORS + room, 0, x, 100));
			x += 64;
		}
	}

	/** One table: its seats (null when free), who is ready, the owner, the bet and the password. */
	static final class Table {
		final int room;
		final int number;
		final TableGame game;
		final Peer[] seats;
		final boolean[] ready;
		Peer owner;
		int bet;
		String password;
		boolean playing;
		int seconds = 30;
		/** Whose turn it is while a game runs. */
		Peer turn;
		/** Who began the last game. */
		Peer starter;

		Table(int room, int number, TableGame game, int bet, String password) {
			this.room = room;
			this.number = number;
			this.game = game;
			this.bet = bet;
			this.password = password;
			seats = new Peer[game.seats()];
			ready = new boolean[seats.length];
		}

		/** A payload that starts with the table's header: the room and the table. */
		StandIn.Out header() throws IOException {
			StandIn.Out out = new StandIn.Out();
			out.writeByte(room);
			out.writeByte(number);
			return out;
		}

		int seatOf(Peer peer) {
			for (int i = 0; i < seats.length; i++) {
				if (seats[i] == peer) {
					return i;
				}
			}
			return -1;
		}

		int count() {
			int n = 0;
			for (Peer seat : seats) {
				n += seat != null ? 1 : 0;
			}
			return n;
		}

		/** The next seated player after the peer, round the table. */
		Peer next(Peer peer) {
			int seat = seatOf(peer);
			for (int i = 1; i <= seats.length; i++) {
				Peer other = seats[(seat + i) % seats.length];
				if (other != null) {
					return other;
				}
			}
			return peer;
		}

		/** Sends to everyone at the table but the peer (null: to everyone). */
		void send(Peer but, int type, byte[] payload) {
			for (Peer seat : seats) {
				if (seat != null && seat != but) {
					try {
						seat.send(type, payload);
					} catch (IOException e) {
						// gone; pruned on the next message
					}
				}
			}
		}
	}

	/** One message at a time: the players' connections run on their own threads. */
	public synchronized boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		if (peer.account == null) {
			return false;
		}
		prune();
		switch (type) {
		case 3: {
			int room = in.readInt() - DOORS;
			if (!games.containsKey(room)) {
				return false;
			}
			standIn.city.leave(peer);
			peer.place = DOORS + room;
			sendTables(peer, room);
			return true;
		}
		case 6: {
			// The client shows the city again, the one it came from by a door: it gets the region anew
			// (its map was the room's).
			viewing.remove(peer);
			return standIn.city.enter(peer, peer.city);
		}
		case 7:
			sendTables(peer, in.readByte());
			return true;
		case 8: {
			int room = in.readByte();
			Table table = find(room, in.readByte());
			String password = in.readUTF();
			if (table == null) {
				refuse(peer, "There is no such table.");
			} else if (table.password.length() > 0 && !table.password.equals(password)) {
				refuse(peer, "Wrong password.");
			} else {
				join(peer, table);
			}
			return true;
		}
		case 104: {
			int room = in.readByte();
			int bet = in.readByte();
			String password = in.readUTF();
			if (!games.containsKey(room) || bet < 0) {
				refuse(peer, "The table cannot be opened.");
			} else {
				join(peer, open(room, bet, password));
			}
			return true;
		}
		case 28: {
			Integer room = viewing.get(peer);
			if (room == null) {
				return false;
			}
			Table free = null;
			for (Table table : tables) {
				if (table.room == room && !table.playing && table.password.length() == 0
						&& table.count() < table.seats.length && (free == null || table.count() > free.count())) {
					free = table;
				}
			}
			join(peer, free != null ? free : open(room, 10, ""));
			return true;
		}
		default:
			return handleTable(peer, type, in);
		}
	}

	/** A message with the table header from a player seated at that table. */
	private boolean handleTable(Peer peer, int type, DataInputStream in) throws IOException {
		if (in.available() < 2) {
			return false;
		}
		Table table = find(in.readByte(), in.readByte());
		if (table == null || table.seatOf(peer) < 0) {
			return false;
		}
		int id = peer.account.id;
		StandIn.Out out = table.header();
		switch (type) {
		case 9:
			out.writeInt(id);
			out.writeUTF(in.readUTF());
			table.send(peer, 9, out.bytes());
			return true;
		case 11:
			if (peer == table.owner && !table.playing) {
				table.bet = in.readInt();
				java.util.Arrays.fill(table.ready, false);
				out.writeInt(table.bet);
				table.send(null, 11, out.bytes());
			}
			return true;
		case 16:
			if (!table.playing) {
				boolean ready = in.readBoolean();
				table.ready[table.seatOf(peer)] = ready;
				out.writeInt(id);
				out.writeBoolean(ready);
				table.send(null, 16, out.bytes());
			}
			return true;
		case 18:
			if (peer == table.owner) {
				table.password = in.readUTF();
			}
			return true;
		case 19: {
			int other = in.readInt();
			for (Peer seat : table.seats) {
				if (peer == table.owner && seat != null && seat != peer && seat.account.id == other) {
					seat.send(25, table.header().bytes());
					leave(seat, table);
				}
			}
			return true;
		}
		case 20:
			if (peer == table.owner && !table.playing && table.count() > 1 && allReady(table)) {
				table.playing = true;
				table.game.start(table);
			}
			return true;
		case 101:
			leave(peer, table);
			return true;
		case 103:
			int setting = in.readByte();
			if (peer == table.owner && setting >= 0 && setting < TURN_SECONDS.length) {
				table.seconds = TURN_SECONDS[setting];
			}
			return true;
		default:
			return table.playing && table.game.handle(peer, table, type, in);
		}
	}

	private static boolean allReady(Table table) {
		for (int i = 0; i < table.seats.length; i++) {
			if (table.seats[i] != null && table.seats[i] != table.owner && !table.ready[i]) {
				return false;
			}
		}
		return true;
	}

	/** 7: byte room, byte n, n x {byte table, byte look, byte seated, bool locked, bool playing, int bet}. */
	private void sendTables(Peer peer, int room) throws IOException {
		viewing.put(peer, room);
		StandIn.Out out = new StandIn.Out();
		List<Table> shown = new ArrayList<>();
		for (Table table : tables) {
			if (table.room == room) {
				shown.add(table);
			}
		}
		out.writeByte(room);
		out.writeByte(shown.size());
		for (Table table : shown) {
			out.writeByte(table.number);
			out.writeByte(0);
			out.writeByte(table.count());
			out.writeBoolean(table.password.length() > 0);
			out.writeBoolean(table.playing);
			out.writeInt(table.bet);
		}
		peer.send(7, out.bytes());
	}

	private Table find(int room, int number) {
		for (Table table : tables) {
			if (table.room == room && table.number == number) {
				return table;
			}
		}
		return null;
	}

	/** A new table with the lowest free number of the room. */
	private Table open(int room, int bet, String password) {
		int number = 1;
		while (find(room, number) != null) {
			number++;
		}
		Table table = new Table(room, number, games.get(room), bet, password);
		tables.add(table);
		return table;
	}

	private static void refuse(Peer peer, String reason) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeByte(1);
		out.writeUTF(reason);
		peer.send(8, out.bytes());
	}

	/**
	 * 8: byte 0, byte room, byte table, byte game, byte map, int owner, int bet, byte n, n x {int
	 * id, UTF name, outfit, int coins}; the others get 100 {header, byte seat, int id, UTF name,
	 * outfit, int coins}.
	 */
	private void join(Peer peer, Table table) throws IOException {
		int seat = table.seatOf(null);
		if (table.playing || seat < 0) {
			refuse(peer, table.playing ? "A game is being played at this table." : "The table is full.");
			return;
		}
		viewing.remove(peer);
		table.seats[seat] = peer;
		table.ready[seat] = false;
		if (table.owner == null) {
			table.owner = peer;
		}
		StandIn.Out out = new StandIn.Out();
		out.writeByte(0);
		out.writeByte(table.room);
		out.writeByte(table.number);
		out.writeByte(table.room);
		out.writeByte(40 + table.room);
		out.writeInt(table.owner.account.id);
		out.writeInt(table.bet);
		out.writeByte(table.seats.length);
		for (Peer other : table.seats) {
			out.writeInt(other != null ? other.account.id : -1);
			out.writeUTF(other != null ? other.account.name : "");
			out.write(other != null ? outfit(other) : new byte[1]);
			out.writeInt(other != null ? other.account.coins : 0);
		}
		peer.send(8, out.bytes());
		for (int i = 0; i < table.seats.length; i++) {
			if (table.ready[i] && table.seats[i] != table.owner) {
				StandIn.Out ready = table.header();
				ready.writeInt(table.seats[i].account.id);
				ready.writeBoolean(true);
				peer.send(16, ready.bytes());
			}
		}
		StandIn.Out sits = table.header();
		sits.writeByte(seat);
		sits.writeInt(peer.account.id);
		sits.writeUTF(peer.account.name);
		sits.write(outfit(peer));
		sits.writeInt(peer.account.coins);
		table.send(peer, 100, sits.bytes());
	}

	/** byte n, then n item ids: the player's outfit. */
	private static byte[] outfit(Peer peer) throws IOException {
		StandIn.Out out = new StandIn.Out();
		LoginService.writeOutfit(out, peer.account);
		return out.bytes();
	}

	/**
	 * The player leaves the table; everyone there, the player too, gets 101 {header, int id}. A
	 * game being played is over first, while the player is still seated: it has lost, and is told
	 * its coins (83).
	 */
	void leave(Peer peer, Table table) throws IOException {
		if (table.playing) {
			table.game.quit(table, peer);
			ShopService.answer(peer, "You left the game: it is lost.", -1);
		}
		StandIn.Out out = table.header();
		out.writeInt(peer.account.id);
		table.send(null, 101, out.bytes());
		table.seats[table.seatOf(peer)] = null;
		if (table.count() == 0) {
			tables.remove(table);
			return;
		}
		if (table.owner == peer) {
			table.owner = null;
			for (Peer seat : table.seats) {
				if (seat != null && table.owner == null) {
					table.owner = seat;
				}
			}
			StandIn.Out owner = table.header();
			owner.writeInt(table.owner.account.id);
			table.send(null, 102, owner.bytes());
		}
	}

	/** Players whose connection is gone leave their tables. */
	private void prune() throws IOException {
		for (Table table : new ArrayList<>(tables)) {
			for (Peer seat : table.seats) {
				if (seat != null && !standIn.peers.contains(seat)) {
					leave(seat, table);
				}
			}
		}
	}

	/** The move of the player on turn goes to everyone: 21 {header, int id, byte a, byte b, int next}. */
	void relayMove(Peer peer, Table table, int a, int b) throws IOException {
		table.turn = table.next(peer);
		StandIn.Out out = table.header();
		out.writeInt(peer.account.id);
		out.writeByte(a);
		out.writeByte(b);
		out.writeInt(table.turn.account.id);
		table.send(null, 21, out.bytes());
	}

	/** A two-player game's player leaves: the other has won. */
	void quit(Table table, Peer leaver) throws IOException {
		end(table, table.next(leaver), leaver.account.name + " left: the game is over.", leaver);
	}

	/** A two-player game begins: 20 {header, byte seconds, int first}; the starts take turns. */
	void startTurns(Table table) throws IOException {
		Peer first = table.starter == null || table.seatOf(table.starter) < 0 ? table.owner : table.next(table.starter);
		table.starter = table.turn = first;
		StandIn.Out out = table.header();
		out.writeByte(table.seconds);
		out.writeInt(first.account.id);
		table.send(null, 20, out.bytes());
	}

	/**
	 * The game is over: the winner (null for none) and its last move go out as 22 {header, int
	 * winner, byte a, byte b}, a text as 23 {header, int 0, UTF text}; then the results 37, the
	 * bet's coins move, and the table is back to the lobby with nobody ready. A player who leaves
	 * (null for none) gets none of it.
	 */
	void end(Table table, Peer winner, String text, Peer leaver) throws IOException {
		table.playing = false;
		table.turn = null;
		java.util.Arrays.fill(table.ready, false);
		StandIn.Out results = new StandIn.Out();
		for (Peer seat : table.seats) {
			if (seat != null) {
				int outcome = winner == null ? 0 : seat == winner ? 1 : -1;
				results.writeByte(outcome);
				results.writeInt(seat.account.id);
				results.writeInt(outcome);
				results.writeInt(outcome * table.bet);
				seat.account.coins += outcome * table.bet;
			}
		}
		if (text != null) {
			StandIn.Out out = table.header();
			out.writeInt(0);
			out.writeUTF(text);
			table.send(leaver, 23, out.bytes());
		}
		table.send(leaver, 37, results.bytes());
	}

	/** The winner's last move and the win: 22 {header, int winner, byte a, byte b}, then the end. */
	void win(Table table, Peer winner, int a, int b) throws IOException {
		StandIn.Out out = table.header();
		out.writeInt(winner.account.id);
		out.writeByte(a);
		out.writeByte(b);
		table.send(null, 22, out.bytes());
		end(table, winner, null, null);
	}
}
