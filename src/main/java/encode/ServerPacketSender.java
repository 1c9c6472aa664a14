package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.IOException;

/**
 * Singleton message builder: open starts a message with the command byte, the writes fill its
 * body, and send dispatches it.
 */
public final class ServerPacketSender extends DataStreamWriter {
	public static ServerPacketSender getInstance() {
		if (instance == null) {
            instance = new ServerPacketSender();
        }
		return instance;
	}

	public void sendLogin() {
		open((byte)-11);
		writeInt(ServerConnector.clientVersion);
		send();
	}

	public void sendUseItem(short i_1) {
		open((byte)-14);
		writeShort(i_1);
		send();
		// Requests that expect a reply show the waiting text right after sending.
		Game.showWaiting(Strings.waitingText);
	}

	public void sendClose() {
		open((byte)-15);
		send();
		Game.showWaiting(Strings.waitingText);
	}

	public void sendRefresh() {
		open((byte)-16);
		send();
		Game.showWaiting(Strings.waitingText);
	}

	public void sendStop() {
		open((byte)-37);
		send();
		Game.showWaiting(Strings.waitingText);
	}

	public void sendPing() {
		open((byte)-40);
		send();
	}

	public void sendPong() {
		open((byte)-41);
		send();
	}

	public void sendSelectMenu(int i_1) {
		// Sent only while GameMidlet.screenId is 9 or 11; otherwise the call does nothing.
		if(GameMidlet.screenId != 9 && GameMidlet.screenId != 11) {
			return;
		}

		open((byte)57);
		writeByte(i_1);
		send();
	}

	public void sendShortByte(int i_1, int i_2) {
		open((byte)-24);

		// Write errors are swallowed, and the message is still sent with whatever was written.
		try {
			stream.output().writeShort(i_1);
			stream.output().writeByte(i_2);
		} catch (Exception exception_3) {
		}

		send();
	}

	public void sendTiles(short[] s_1, int i_2) {
		open((byte)-46);

		try {
			stream.output().writeShort(i_2);
			stream.output().writeShort(s_1.length);

			// i_2 is reused as the loop index after its value was written. Each short goes out as
			// a single byte, and the body ends with a zero short.
			for(i_2 = 0; i_2 < s_1.length; ++i_2) {
				stream.output().writeByte(s_1[i_2]);
			}

			stream.output().writeShort(0);
		} catch (Exception exception_3) {
		}

		send();
	}

	public void sendPlayerPos(SpriteObject a_1) {
		open((byte)-74);

		try {
			stream.output().writeShort(a_1.typeId);
			// Positions go out as 24-unit cell indices, for example posX 100 becomes 4.
			stream.output().writeByte(a_1.posX / 24);
			stream.output().writeByte(a_1.posY / 24);
			stream.output().writeByte(a_1.direction);
		} catch (IOException ioException_2) {
		}

		send();
	}

	public void enterRoom(int i_1) {
		Game.closeMenu();
		open((byte)-65);
		writeInt(i_1);
		send();
	}

	public void sendPlayerState(SpriteObject a_1) {
		open((byte)-66);

		try {
			stream.output().writeShort(a_1.typeId);
			stream.output().writeByte(a_1.posX / 24);
			stream.output().writeByte(a_1.posY / 24);
			stream.output().writeByte(a_1.transform);
		} catch (Exception exception_2) {
		}

		send();
	}

	public void requestFriends(int i_1) {
		open((byte)-67);
		writeByte(i_1);
		send();
	}

	public void sendTarget(int i_1) {
		open((byte)-69);
		writeInt(i_1);
		send();
	}

	public void sendId(int i_1) {
		open((byte)-70);
		writeInt(i_1);
		send();
	}

	public void sendItemMove(int i_1, int i_2, int i_3, int width, int height, int depth) {
		open((byte)-71);

		try {
			stream.output().writeShort(i_1);
			stream.output().writeByte(i_2);
			stream.output().writeByte(i_3);
			stream.output().writeByte(width);
			stream.output().writeByte(height);
			stream.output().writeByte(depth);
		} catch (IOException ioException_7) {
		}

		send();
	}

	public void sendText(String string_1, int i_2, int i_3) {
		open((byte)-75);

		try {
			stream.output().writeByte(i_3);
			stream.output().writeUTF(string_1);
			// The trailing int is present only when the mode byte is 1.
			if(i_3 == 1) {
				stream.output().writeInt(i_2);
			}
		} catch (IOException ioException_4) {
		}

		send();
	}

	public void sendShortValue(short s_1) {
		open((byte)-80);
		writeShort(s_1);
		send();
	}

	public void sendShortAlt(short s_1) {
		open((byte)-84);
		// Sends the value as a single byte, unlike sendShortValue.
		writeByte(s_1);
		send();
	}

	/** Fishing: the key sequence is done (ok) with its codes, 0 none, 1 left, 2 up, 3 right, 4 down. */
	public synchronized void sendInput(boolean ok, byte[] codes) {
		open((byte)-8);
		writeByte(ok ? 1 : 0);
		writeByte(codes.length);
		for (int i = 0; i < codes.length; i++) {
			writeByte(codes[i]);
		}
		send();
	}

	private static ServerPacketSender instance;
}
