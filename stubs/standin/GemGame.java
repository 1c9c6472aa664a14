/* Part of the stand-in server (see StandIn): the gem-swap battle at the lobby's tables. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The gem battle for two on one 8x8 board of gem ids 0..5, which only the clients keep. 20
 * {header, byte seconds, int first, 64 gems, 2 x {int id, short combo, short red, short blue, short
 * blue maximum}} fills it at random without a line of three. From the player on turn: 21 {header,
 * byte from, byte to}, the swap, goes to both as 21 {header, int id, from, to}; 64 {header, cells},
 * the cells of the lines the client found, is answered to both with 64 {header, byte n, n x {byte
 * cell, byte new cell, byte new gem}, byte combo, byte 0, 2 x {int id, byte hit, short combo, short
 * red, short blue, bool special}}: random new gems fill the top of each emptied column, each
 * removed gem takes HIT from the other's red bar and adds one to the mover's blue bar, and combo
 * counts the reports since the swap; 24 {header}, no move left, is answered with a new board 24
 * {header, int id, 64 gems}; 49 {header} ends the turn, 49 {header, int next} to both. A red bar
 * at 0 ends the battle: 51 {header, 2 x {int id, int coins}}, the bet won and lost, which the
 * coins move by; so does a player who leaves mid-battle, who has lost.
 */
final class GemGame implements LobbyService.TableGame {
	static final int RED = 150;
	static final int BLUE = 50;
	static final int HIT = 10;
	private static final Random random = new Random();
	private final Map<LobbyService.Table, Battle> battles = new ConcurrentHashMap<>();

	/** The two players, their bars and the lines reported in the turn. */
	private static final class Battle {
		final Peer[] players = new Peer[2];
		final int[] red = { RED, RED };
		final int[] blue = new int[2];
		int combo;
	}

	public int seats() {
		return 2;
	}

	public void start(LobbyService.Table table) throws IOException {
		Battle battle = new Battle();
		int n = 0;
		for (Peer seat : table.seats) {
			if (seat != null && n < 2) {
				battle.players[n++] = seat;
			}
		}
		battles.put(table, battle);
		Peer first = table.starter == null || table.seatOf(table.starter) < 0 ? table.owner : table.next(table.starter);
		table.starter = table.turn = first;
		StandIn.Out out = table.header();
		out.writeByte(table.seconds);
		out.writeInt(first.account.id);
		out.write(board());
		for (int i = 0; i < 2; i++) {
			out.writeInt(battle.players[i].account.id);
			out.writeShort(0);
			out.writeShort(RED);
			out.writeShort(0);
			out.writeShort(BLUE);
		}
		table.send(null, 20, out.bytes());
	}

	public boolean handle(Peer peer, LobbyService.Table table, int type, DataInputStream in) throws IOException {
		if (type != 21 && type != 64 && type != 24 && type != 49) {
			return false;
		}
		Battle battle = battles.get(table);
		if (peer != table.turn || battle == null) {
			return true;
		}
		StandIn.Out out = table.header();
		switch (type) {
		case 21:
			battle.combo = 0;
			out.writeInt(peer.account.id);
			out.writeByte(in.readByte());
			out.writeByte(in.readByte());
			table.send(null, 21, out.bytes());
			break;
		case 64:
			remove(table, battle, peer, in);
			break;
		case 24:
			out.writeInt(peer.account.id);
			out.write(board());
			table.send(null, 24, out.bytes());
			break;
		default:
			table.turn = table.next(peer);
			out.writeInt(table.turn.account.id);
			table.send(null, 49, out.bytes());
		}
		return true;
	}

	/** The reported cells go, new gems drop into the tops of their columns, the bars change. */
	private void remove(LobbyService.Table table, Battle battle, Peer peer, DataInputStream in) throws IOException {
		byte[] cells = new byte[in.available()];
		in.readFully(cells);
		int[] emptied = new int[8];
		StandIn.Out out = table.header();
		out.writeByte(cells.length);
		for (byte cell : cells) {
			int column = cell % 8;
			out.writeByte(cell);
			out.writeByte(emptied[column]++ * 8 + column);
			out.writeByte(random.nextInt(6));
		}
		battle.combo++;
		out.writeByte(battle.combo);
		out.writeByte(0);
		int mover = battle.players[0] == peer ? 0 : 1;
		battle.red[1 - mover] = Math.max(0, battle.red[1 - mover] - HIT * cells.length);
		battle.blue[mover] = Math.min(BLUE, battle.blue[mover] + cells.length);
		for (int i = 0; i < 2; i++) {
			out.writeInt(battle.players[i].account.id);
			out.writeByte(i != mover && cells.length > 0 ? 1 : 0);
			out.writeShort(i == mover ? battle.combo - 1 : 0);
			out.writeShort(battle.red[i]);
			out.writeShort(battle.blue[i]);
			out.writeBoolean(false);
		}
		table.send(null, 64, out.bytes());
		if (battle.red[1 - mover] == 0) {
			end(table, battle, peer, null);
		}
	}

	public void quit(LobbyService.Table table, Peer leaver) throws IOException {
		Battle battle = battles.get(table);
		if (battle != null) {
			end(table, battle, battle.players[battle.players[0] == leaver ? 1 : 0], leaver);
		}
	}

	/** 51: the winner takes the bet from the other; the one who leaves (null for none) is not told. */
	private void end(LobbyService.Table table, Battle battle, Peer winner, Peer leaver) throws IOException {
		StandIn.Out result = table.header();
		for (Peer player : battle.players) {
			int coins = player == winner ? table.bet : -table.bet;
			player.account.coins += coins;
			result.writeInt(player.account.id);
			result.writeInt(coins);
		}
		table.send(leaver, 51, result.bytes());
		battles.remove(table);
		table.playing = false;
		table.turn = null;
		java.util.Arrays.fill(table.ready, false);
	}

	/** 64 random gems, row by row, none in a line of three. */
	private static byte[] board() {
		byte[] gems = new byte[64];
		for (int i = 0; i < 64; i++) {
			do {
				gems[i] = (byte) random.nextInt(6);
			} while (i % 8 >= 2 && gems[i] == gems[i - 1] && gems[i] == gems[i - 2]
					|| i >= 16 && gems[i] == gems[i - 8] && gems[i] == gems[i - 16]);
		}
		return gems;
	}
}
