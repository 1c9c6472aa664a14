/*
 * Builds and sends client packets through one shared writer. Each method opens a packet with its
 * own command byte, writes its fields in a fixed order and calls send, so the server must read
 * them in the same order. Several requests also show the waiting indicator once the packet has
 * been sent. Write errors inside try blocks are ignored, and the packet is still sent with
 * whatever was written.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.IOException;

public final class ServerPacketSender extends DataStreamWriter {
	/**
	 * Created on the first call and then reused by every caller.
	 */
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

	public void sendUseItem(short itemId) {
		open((byte)-14);
		writeShort(itemId);
		send();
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

	public void sendSelectMenu(int state) {
		// Sent only while GameMidlet.screenId is 9 or 11; otherwise the call does nothing.
		if(GameMidlet.screenId != 9 && GameMidlet.screenId != 11) {
			return;
		}

		open((byte)57);
		writeByte(state);
		send();
	}

	public void sendShortByte(int first, int second) {
		open((byte)-24);

		try {
			stream.output().writeShort(first);
			stream.output().writeByte(second);
		} catch (Exception e) {
		}

		send();
	}

	public void sendTiles(short[] tiles, int flag) {
		open((byte)-46);

		try {
			stream.output().writeShort(flag);
			// The count written is the full array length, which matches the number of bytes that
			// follow.
			stream.output().writeShort(tiles.length);

			// flag is reused as the loop index after its value was written. Each short goes out as
			// a single byte, and the body ends with a zero short.
			for(flag = 0; flag < tiles.length; ++flag) {
				// writeByte keeps only the low 8 bits of each tile value.
				stream.output().writeByte(tiles[flag]);
			}

			stream.output().writeShort(0);
		} catch (Exception e) {
		}

		send();
	}

	public void sendPurchase(SpriteObject item) {
		open((byte)-74);

		try {
			stream.output().writeShort(item.typeId);
			// Positions go out as cells of 24 units. A quotient above 255 loses its high bits in
			// writeByte.
			stream.output().writeByte(item.posX / 24);
			stream.output().writeByte(item.posY / 24);
			stream.output().writeByte(item.direction);
		} catch (IOException e) {
		}

		send();
	}

	public void enterRoom(int ownerId) {
		Game.closeMenu();
		open((byte)-65);
		writeInt(ownerId);
		send();
	}

	public void sendRemoveItem(SpriteObject item) {
		open((byte)-66);

		try {
			stream.output().writeShort(item.typeId);
			stream.output().writeByte(item.posX / 24);
			stream.output().writeByte(item.posY / 24);
			stream.output().writeByte(item.transform);
		} catch (Exception e) {
		}

		send();
	}

	public void requestHomeInfo(int mode) {
		open((byte)-67);
		writeByte(mode);
		send();
	}

	public void sendTarget(int id) {
		open((byte)-69);
		writeInt(id);
		send();
	}

	public void sendId(int id) {
		open((byte)-70);
		writeInt(id);
		send();
	}

	public void sendItemMove(int typeId, int fromX, int fromY, int toX, int toY, int transform) {
		open((byte)-71);

		try {
			stream.output().writeShort(typeId);
			stream.output().writeByte(fromX);
			stream.output().writeByte(fromY);
			stream.output().writeByte(toX);
			stream.output().writeByte(toY);
			stream.output().writeByte(transform);
		} catch (IOException e) {
		}

		send();
	}

	public void sendText(String text, int ownerId, int mode) {
		open((byte)-75);

		try {
			stream.output().writeByte(mode);
			stream.output().writeUTF(text);
			// The owner id follows the text only in mode 1, so the packet's length depends on the
			// mode.
			if(mode == 1) {
				stream.output().writeInt(ownerId);
			}
		} catch (IOException e) {
		}

		send();
	}

	public void sendShortValue(short value) {
		open((byte)-80);
		writeShort(value);
		send();
	}

	public void sendShortAlt(short value) {
		open((byte)-84);
		// The short goes out as a single byte, which holds its low 8 bits.
		writeByte(value);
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
