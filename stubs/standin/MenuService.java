/* Part of the stand-in server (see StandIn): the city menu's events, news and pages, and the password. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Entering a city (3 with the code of a city) first sends the events -13 {byte 1, byte n, n
 * entries}, an entry being UTF text, short icon, int target, byte type, byte state; the city itself
 * answers the entry. 2 kind 5 {int target, int x} runs an event: 1 the gates (47 {byte n, n region
 * codes}), 2 the gallery (43 {byte n, n entries}), 3 the vote (42 {int 3, int 0, UTF title, byte n,
 * n UTF}), answered -6 {int 3, int 0, int choice} with 77 {UTF text}. 2 kind 0 {int id}: the
 * player's own id opens the news (111 {byte n, n times int id, UTF name, UTF link, UTF hint, UTF
 * text}), a picture of the gallery its page (112 {UTF title, UTF text, byte mode}); 2 kind 6 {int
 * id} a page of the news. 13 {byte 9, UTF "old\nnew"} changes the password; 13 kind 2 (a phone number)
 * and 3 (a message) are printed on the console; 13 kind 6 is a code, and the stand-in has none that
 * is valid. Each 13 is answered 13 {UTF text}. 2 kind 7 {int index} asks for a tune, sent as 2 (see tune).
 */
final class MenuService implements StandIn.Service {
	/** The events of every city: text, icon, target. */
	private static final Object[][] EVENTS = { { "Gates", 16, 1 }, { "Gallery", 17, 2 }, { "Vote", 4, 3 } };
	/** The gallery: picture, icon, page id, text of its page. */
	private static final Object[][] GALLERY = {
			{ "Harbour", 5, 201, "The old harbour at dawn, with the fishing boats coming home." },
			{ "Market", 6, 202, "The market square on a busy Sunday." },
			{ "Tower", 7, 203, "The clock tower seen from the park." } };
	private static final String[] VOTE = { "More cities", "More games", "More shops" };
	/** The news: id, title, link, hint, text of its page (id -1: no page, the hint and text are shown). */
	private static final Object[][] NEWS = {
			{ 301, "The shops are open", "", "", "The trader near the city gate sells clothes, drinks and tickets for the lucky wheel. Walk up to the trader and press the menu key to see what there is. Coins pay for everything; your coins are shown with each item. The gift box next to the trader keeps rewards for you: take it to see them. Clothes you buy are worn at once, and the others in the city see them on you. A lucky wheel ticket opens the wheel, which turns for a prize. Drinks give you energy for the games at the tables. Come back every day: there is a new reward in the gift box." },
			{ 302, "See the world", "", "", "There are seven cities on the world map, each with its own people. The action key of this page takes you to the map, where you choose the next city. The gates of the city menu lead straight to some of them." },
			{ -1, "Tip", "", "Tip:", "walk up to a floating icon and press the menu key to use it." } };
	/** A short MIDI tune (format 0) for the index: four rising notes from a pitch that the index picks. */
	static byte[] tune(int index) {
		java.io.ByteArrayOutputStream track = new java.io.ByteArrayOutputStream();
		int base = 60 + Math.floorMod(index, 12);
		for (int step : new int[] { 0, 4, 7, 12 }) {
			track.write(new byte[] { 0, (byte) 0x90, (byte) (base + step), 100, 48, (byte) 0x80, (byte) (base + step), 64 }, 0, 8);
		}
		track.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 }, 0, 4);
		java.nio.ByteBuffer file = java.nio.ByteBuffer.allocate(22 + track.size());
		file.put("MThd".getBytes()).putInt(6).putShort((short) 0).putShort((short) 1).putShort((short) 96);
		file.put("MTrk".getBytes()).putInt(track.size()).put(track.toByteArray());
		return file.array();
	}

	/** The votes of each choice. */
	private final int[] votes = new int[VOTE.length];

	public boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		StandIn.Account account = peer.account;
		if (account == null) {
			return false;
		}
		StandIn.Out out = new StandIn.Out();
		switch (type) {
		case 3: {
			int code = in.readInt();
			if (CityService.city(code)) {
				sendEntries(peer, 1, EVENTS);
			}
			return false;
		}
		case 2: {
			byte kind = in.readByte();
			int target = in.readInt();
			if (kind == 0 && target == account.id) {
				out.writeByte(NEWS.length);
				for (Object[] news : NEWS) {
					out.writeInt((Integer) news[0]);
					out.writeUTF((String) news[1]);
					out.writeUTF((String) news[2]);
					out.writeUTF((String) news[3]);
					// A link with a page has its text there.
					out.writeUTF((Integer) news[0] == -1 ? (String) news[4] : "");
				}
				peer.send(111, out.bytes());
				return true;
			}
			for (Object[] picture : kind == 0 ? GALLERY : new Object[0][]) {
				if ((Integer) picture[2] == target) {
					page(peer, (String) picture[0], (String) picture[3], -1);
					return true;
				}
			}
			for (Object[] news : kind == 6 ? NEWS : new Object[0][]) {
				if ((Integer) news[0] == target) {
					// The page about the world map opens it (screen 8) with its action key.
					page(peer, (String) news[1], (String) news[4], target == 302 ? 8 : -1);
					return true;
				}
			}
			if (kind == 7) {
				// A tune: 2 {byte screen (the one the player is on: 4 in the game rooms), byte index, short n, n bytes}.
				boolean rooms = peer.place >= LobbyService.DOORS && peer.place < LobbyService.DOORS + 4;
				out.writeByte(rooms ? 4 : 9);
				out.writeByte(target);
				byte[] tune = tune(target);
				out.writeShort(tune.length);
				out.write(tune);
				peer.send(2, out.bytes());
				return true;
			}
			if (kind != 5) {
				return false;
			}
			if (target == 1) {
				out.writeByte(3);
				out.writeInt(0);
				out.writeInt(13);
				out.writeInt(20);
				peer.send(47, out.bytes());
			} else if (target == 2) {
				out.writeByte(GALLERY.length);
				for (Object[] picture : GALLERY) {
					writeEntry(out, (String) picture[0], (Integer) picture[1], (Integer) picture[2]);
				}
				peer.send(43, out.bytes());
			} else if (target == 3) {
				out.writeInt(3);
				out.writeInt(0);
				out.writeUTF("What should come next?");
				out.writeByte(VOTE.length);
				for (String choice : VOTE) {
					out.writeUTF(choice);
				}
				peer.send(42, out.bytes());
			} else {
				return false;
			}
			return true;
		}
		case -6: {
			if (in.readInt() != 3) {
				return false;
			}
			in.readInt();
			int choice = in.readInt();
			if (choice < 0 || choice >= VOTE.length) {
				return false;
			}
			votes[choice]++;
			ShopService.notice(peer, "Thank you. \"" + VOTE[choice] + "\" has " + votes[choice] + " votes.");
			return true;
		}
		case 13: {
			byte kind = in.readByte();
			String text = in.readUTF();
			String[] passwords = text.split("\n", 2);
			if (kind == 2 || kind == 3) {
				// A phone number or a message for the game's team: the console is the team here.
				System.out.println((kind == 2 ? "Phone number from " : "Message from ") + account.name + ": " + text);
				out.writeUTF(kind == 2 ? "Your number is sent." : "Your message is sent.");
			} else if (kind == 6) {
				out.writeUTF("The code " + text + " is not valid.");
			} else if (kind != 9) {
				return false;
			} else if (passwords.length < 2 || !passwords[0].equals(account.password)) {
				out.writeUTF("The old password is wrong.");
			} else {
				account.password = passwords[1];
				out.writeUTF("Your password is changed.");
			}
			peer.send(13, out.bytes());
			return true;
		}
		default:
			return false;
		}
	}

	/** 112: a page of rich text and the screen its action key opens (-1 none). */
	private static void page(Peer peer, String title, String text, int mode) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeUTF(title);
		out.writeUTF(text);
		out.writeByte(mode);
		peer.send(112, out.bytes());
	}

	/** -13 {byte kind, byte n, n entries}: kind 0 the rewards, 1 the events. */
	static void sendEntries(Peer peer, int kind, Object[][] entries) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeByte(kind);
		out.writeByte(entries.length);
		for (Object[] entry : entries) {
			writeEntry(out, (String) entry[0], (Integer) entry[1], (Integer) entry[2]);
		}
		peer.send(-13, out.bytes());
	}

	/** UTF text, short icon, int target, byte type 0, byte state 0 (shown in the city menu). */
	private static void writeEntry(StandIn.Out out, String text, int icon, int target) throws IOException {
		out.writeUTF(text);
		out.writeShort(icon);
		out.writeInt(target);
		out.writeByte(0);
		out.writeByte(0);
	}
}
