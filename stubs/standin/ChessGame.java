/* Part of the stand-in server (see StandIn): Chinese chess at the lobby's tables. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Chinese chess for two: 21 {header, byte from, byte to} from the player on turn goes to both with
 * whose turn is next; 22 {header, byte from, byte to, 6, 10, byte won, 0} is the client's report
 * of the end after its move: won 1 (the other side is mated or lost by repetition) is taken as the
 * win, 0 (a repetition or the hundredth move) as a draw.
 */
final class ChessGame implements LobbyService.TableGame {
	private final LobbyService lobby;

	ChessGame(LobbyService lobby) {
		this.lobby = lobby;
	}

	public int seats() {
		return 2;
	}

	public void start(LobbyService.Table table) throws IOException {
		lobby.startTurns(table);
	}

	public boolean handle(Peer peer, LobbyService.Table table, int type, DataInputStream in) throws IOException {
		if (type != 21 && type != 22) {
			return false;
		}
		if (peer == table.turn) {
			int from = in.readUnsignedByte();
			int to = in.readUnsignedByte();
			if (type == 21) {
				lobby.relayMove(peer, table, from, to);
			} else if (in.skipBytes(2) == 2 && in.readByte() == 1) {
				lobby.win(table, peer, from, to);
			} else {
				lobby.relayMove(peer, table, from, to);
				lobby.end(table, null, "Draw.", null);
			}
		}
		return true;
	}

	public void quit(LobbyService.Table table, Peer leaver) throws IOException {
		lobby.quit(table, leaver);
	}
}
