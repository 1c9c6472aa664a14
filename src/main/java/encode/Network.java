package encode;

/** Sender of the world and city messages: walking, chat, requests and answers to other players. */
public final class Network extends DataStreamWriter {
	private static Network instance;

	public static Network getInstance() {
		if (instance == null) {
			instance = new Network();
		}
		return instance;
	}

	/** A region or service by its code; the answer 3 enters the region. */
	public synchronized void sendRequest(int code, int arg) {
		open((byte) 3);
		writeInt(code);
		writeInt(arg);
		send();
	}

	/** The hero walks to x, y. */
	public synchronized void sendMove(int x, int y, int facing) {
		open((byte) 4);
		writeShort(x);
		writeShort(y);
		writeByte(facing);
		send();
	}

	public synchronized void sendChat(String text) {
		open((byte) 5);
		writeUtf(text);
		send();
	}

	/** An action of the hero on another player (0x65 a duel). */
	public synchronized void sendAction(int actorId, int action) {
		open((byte) 10);
		writeInt(actorId);
		writeInt(action);
		send();
	}

	public synchronized void sendReply(int code, int actorId) {
		open((byte) 12);
		writeInt(code);
		writeInt(actorId);
		send();
	}

	/** Accepts or declines another player's request. */
	public synchronized void sendReply(int actorId, boolean accepted) {
		open((byte) -5);
		writeInt(actorId);
		writeByte(accepted ? 1 : 0);
		send();
	}

	public synchronized void sendRemove(int actorId) {
		open((byte) 15);
		writeByte(0);
		writeInt(actorId);
		send();
	}

	public synchronized void sendLeave(int actorId) {
		open((byte) 15);
		writeByte(1);
		writeInt(actorId);
		send();
	}

	/** Uses a status item. */
	public synchronized void sendItem(short itemId) {
		open((byte) 17);
		writeShort(itemId);
		send();
	}

	public synchronized void sendValues(int slot, int amount, int level) {
		open((byte) -6);
		writeInt(slot);
		writeInt(amount);
		writeInt(level);
		send();
	}

	/** A code with its value. */
	public synchronized void send(int code, int value) {
		open((byte) -7);
		writeInt(code);
		writeInt(value);
		send();
	}

	/** An answer to an invitation: user, item and choice (1 decline, 2 accept). */
	public synchronized void send(int userId, int itemId, int choice) {
		open((byte) -7);
		writeInt(userId);
		writeInt(itemId);
		writeInt(choice);
		send();
	}

	/** A command to another player, e.g. 100 a request once the two have met. */
	public synchronized void sendCommand(int actorId, int command) {
		open((byte) -9);
		writeInt(actorId);
		writeInt(command);
		send();
	}
}
