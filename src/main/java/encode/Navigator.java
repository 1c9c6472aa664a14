package encode;

import encode.main.GameMidlet;

/** Sender of the account, screen and service requests (login, new character, screens, texts, wheel). */
public final class Navigator extends DataStreamWriter {
	private static Navigator instance;

	public static Navigator getInstance() {
		if (instance == null) {
			instance = new Navigator();
		}
		return instance;
	}

	/** Logs in (form "login") or registers with the name and the password; answered by 1. */
	public synchronized void register(String form, String name, String password) {
		ProtocolHandler.getInstance().pending = form;
		open((byte) 1);
		writeUtf(form);
		writeUtf(name);
		writeUtf(password);
		send();
	}

	/** The new character is chosen: the ids of the avatar's items; answered by -3. */
	public synchronized void proceed() {
		open((byte) -3);
		writeByte(GameMidlet.player.effects.size());
		for (int i = 0; i < GameMidlet.player.effects.size(); i++) {
			writeShort(((ItemInfo) GameMidlet.player.effects.elementAt(i)).itemId);
		}
		send();
	}

	/** A request of kind kind with two values (type 2). */
	private synchronized void request(int kind, int a, int b) {
		open((byte) 2);
		writeByte(kind);
		writeInt(a);
		writeInt(b);
		send();
	}

	/** Opens the server screen (8 world map, 9 and 11 in a city). */
	public void open(int screen) {
		request(0, screen, -1);
	}

	public void openProfile(int actorId) {
		request(1, actorId, -1);
	}

	public void requestInfo(int actorId) {
		request(2, actorId, -1);
	}

	public void openTab(int tab) {
		request(3, tab, -1);
	}

	public void setPage(byte page) {
		request(4, page, -1);
	}

	public void navigate(int target, int x) {
		request(5, target, x);
	}

	public void goTo(int id) {
		request(6, id, -1);
	}

	public void openPrompt(byte index) {
		request(7, index, -1);
	}

	public void openPrimary(int value) {
		request(8, value, -1);
	}

	public void openSecondary(int value) {
		request(9, value, -1);
	}

	public void clearRoom(int layer) {
		request(10, layer, -1);
	}

	public void useItem(int itemId) {
		request(11, itemId, -1);
	}

	public void useItem(int itemId, int mode) {
		request(12, itemId, mode);
	}

	/** A text command to another player ("dmw", "ptw..."). */
	public synchronized void sendCommand(int actorId, String text) {
		open((byte) -10);
		writeInt(actorId);
		writeUtf(text);
		send();
	}

	/** A text of a kind (2 a phone number, 4 a message, others from InputDialog). */
	public synchronized void sendText(byte kind, String text) {
		open((byte) 13);
		writeByte(kind);
		writeUtf(text);
		send();
	}

	/** The lucky wheel of the item slot is spun with the strength; answered by 14 with the rewards. */
	public synchronized void selectSlot(int slot, int strength) {
		open((byte) 14);
		writeShort(slot);
		writeInt(strength);
		send();
	}
}
