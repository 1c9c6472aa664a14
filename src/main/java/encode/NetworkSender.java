/*
 * Singleton that builds outgoing messages. Each method opens a message with a type byte, writes
 * its payload to the stream and calls send. The open(type) form writes no header. openWithHeader
 * adds the BoardScreen room and table bytes after the type. Write exceptions are caught, and send
 * is still reached, so a message goes out even if some payload writes failed.
 */
package encode;

import java.io.IOException;

public final class NetworkSender extends DataStreamWriter {
	private static NetworkSender instance;

	public static NetworkSender getInstance() {
		if (instance == null) {
			instance = new NetworkSender();
		}
		return instance;
	}

	public final void sendSync() {
		this.open((byte) 6);
		send();
	}

	public final void sendStatus(byte status) {
		open((byte) 7);
		writeByte(status);
		send();
	}

	/**
	 * Type 56 with the room/table header, then n as one byte.
	 */
	public final void sendCode(int n) {
		try {
			openWithHeader((byte) 56);
			stream.output().writeByte(n);
		} catch (Exception e) {
		}
		send();
	}

	public final void sendMessage(byte level, byte slot, String msg) {
		open((byte) 8);
		try {
			stream.output().writeByte(level);
			stream.output().writeByte(slot);
			stream.output().writeUTF(msg);
		} catch (IOException e) {
		}
		send();
	}

	/** Opens a new table in the room with the bet and the password (type 104, no header); answered as a join. */
	public final void sendQuantity(byte room, byte bet, String password) {
		open((byte) 104);
		try {
			stream.output().writeByte(room);
			stream.output().writeByte(bet);
			stream.output().writeUTF(password);
		} catch (IOException e) {
		}
		send();
	}

	public final void sendPing() {
		open((byte) 28);
		send();
	}

	public final void sendClose() {
		open((byte) -18);
		send();
	}

	/**
	 * The array length goes out as one byte before the raw bytes. A null array throws inside the
	 * try, and send still runs.
	 */
	public final void sendBytes(byte[] arr) {
		try {
			openWithHeader((byte) 21);
			stream.output().writeByte(arr.length);
			for (int i = 0; i < arr.length; i++) {
				stream.output().write(arr[i]);
			}
		} catch (Exception e) {
		}
		send();
	}

	public final void sendRequest() {
		try {
			openWithHeader((byte) 49);
		} catch (Exception e) {
		}
		send();
	}

	/**
	 * BoardScreen.room and BoardScreen.table are read at send time, so they must be set before any
	 * header message is built.
	 */
	public final void openWithHeader(byte type) throws IOException {
		super.open(type);
		stream.output().writeByte(BoardScreen.room);
		stream.output().writeByte(BoardScreen.table);
	}

	/**
	 * Types 21 is shared by sendBytes, sendByte and both sendPair overloads; they differ only in
	 * payload.
	 */
	public final void sendPair(byte a, byte b) {
		try {
			openWithHeader((byte) 21);
			stream.output().writeByte(a);
			stream.output().writeByte(b);
		} catch (Exception e) {
		}
		send();
	}

	public final void sendFrame(int x1, int y1, int x2, int y2, int kind, int value) {
		try {
			openWithHeader((byte) 22);
			stream.output().writeByte(kind);
			stream.output().writeByte(value);
			stream.output().writeByte(x1);
			stream.output().writeByte(y1);
			stream.output().writeByte(x2);
			stream.output().writeByte(y2);
		} catch (Exception ex) {
		}
		send();
	}

	public final void sendByte(byte b) {
		try {
			openWithHeader((byte) 21);
			stream.output().writeByte(b);
		} catch (Exception e) {
		}
		send();
	}

	public final void sendList(int[] arr, byte b) {
		try {
			openWithHeader((byte) 64);
			for (int i = 0; i < arr.length; i++) {
				stream.output().writeByte(arr[i]);
			}
			stream.output().writeByte(b);
		} catch (Exception e) {
		}
		send();
	}

	public final void sendStates(SlotEntry[] arr) {
		try {
			openWithHeader((byte) 65);
			// -1 closes each run of entries sharing a direction
			byte prevType = -1;
			// Reads exactly the first 10 entries. For directions 1,1,2,0 with types a,b,c, the
			// bytes are a, b, -1, c, -1. A run still open at entry 9 gets no closing -1.
			for (int i = 0; i < 10; i++) {
				if (arr[i].direction != 0) {
					if (arr[i].direction != prevType && prevType != -1) {
						stream.output().writeByte(-1);
					}
					prevType = arr[i].direction;
					stream.output().writeByte(arr[i].type);
				} else if (prevType != -1) {
					stream.output().writeByte(-1);
					prevType = -1;
				}
			}
		} catch (Exception e) {
		}
		send();
	}

	/**
	 * Entries equal to -1 are skipped, so the payload length depends on how many ids are set.
	 */
	public final void sendIds(int[] arr) {
		try {
			openWithHeader((byte) 67);
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != -1) {
					stream.output().writeByte(arr[i]);
				}
			}
		} catch (Exception e) {
		}
		send();
	}

	public final void sendSlots(int[] slots, int id) {
		try {
			openWithHeader((byte) 68);
			stream.output().writeByte(id);

			// Writes at most 5 slots and stops at the first -1, so later entries are never sent.
			for (int i = 0; i < 5 && slots[i] != -1; i++) {
				stream.output().writeByte(slots[i]);
			}
		} catch (Exception e) {
		}
		send();
	}

	public final void sendName(String name) {
		try {
			openWithHeader((byte) 9);
			stream.output().writeUTF(name);
		} catch (IOException e) {
		}
		send();
	}

	public final void sendFlag(boolean status) {
		try {
			openWithHeader((byte) 16);
			stream.output().writeBoolean(status);
		} catch (IOException e) {
		}
		send();
	}

	public final void sendInt(int n) {
		try {
			openWithHeader((byte) 19);
			stream.output().writeInt(n);
		} catch (IOException e) {
		}
		send();
	}

	public final void sendText(String str) {
		try {
			openWithHeader((byte) 18);
			stream.output().writeUTF(str);
		} catch (IOException e) {
		}
		send();
	}

	public final void sendValue(int n) {
		try {
			openWithHeader((byte) 11);
			stream.output().writeInt(n);
		} catch (IOException e) {
		}
		send();
	}

	public final void sendGrid(EffectHolder[][] grid) {
		try {
			// Type 64 is also used by sendList. Here the payload is the list of enabled cells in
			// an 8 by 8 grid.
			openWithHeader((byte) 64);
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (grid[row][col].enabled) {
						// Each enabled flag is cleared as it is written, so a cell goes out once
						// per enable. Row 2, column 5 is sent as (2<<3)+5 = 21.
						grid[row][col].enabled = false;
						// cell packed as row * 8 + column
						stream.output().writeByte((row << 3) + col);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		send();
	}

	public final void sendPair(int first, int second) {
		try {
			openWithHeader((byte) 21);
			stream.output().writeByte(first);
			stream.output().writeByte(second);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		send();
	}

	public final void sendAck() {
		try {
			openWithHeader((byte) 24);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		send();
	}

	/** Asks for the friend list (type -4, no header); ProtocolHandler stores the answer. */
	public final synchronized void loadFriends() {
		open((byte) -4);
		send();
	}
}
