/* Part of the stand-in server (see StandIn): five in a row at the lobby's tables. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Five in a row for two: 21 {header, byte x, byte y} from the player on turn goes to both with
 * whose turn is next; 22 {header, byte x, byte y, line} is the client's report of a five, taken
 * as the win.
 */
final class GomokuGame implements LobbyService.TableGame {
	private final LobbyService lobby;

	GomokuGame(LobbyService lobby) {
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
			int x = in.readByte();
			int y = in.readByte();
			if (type == 21) {
				lobby.relayMove(peer, table, x, y);
			} else {
				lobby.win(table, peer, x, y);
			}
		}
		return true;
	}

	public void quit(LobbyService.Table table, Peer leaver) throws IOException {
		lobby.quit(table, leaver);
	}
}
