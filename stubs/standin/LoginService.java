/* Part of the stand-in server (see StandIn): the version check, login, registration and the new character. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * -11 version: accepted when it is 1. 1 login / register: a new name makes a new character, a
 * known one logs in with its password (registering it again is refused); the answer carries the
 * character and its coins, then 32 the player's stats. -3 the avatar's items: the character
 * gets emblem 1. 2 kind 0: the server screen asked for is opened.
 */
final class LoginService implements StandIn.Service {
	private final StandIn standIn;

	LoginService(StandIn standIn) {
		this.standIn = standIn;
	}

	public boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		StandIn.Out out = new StandIn.Out();
		switch (type) {
		case -11:
			boolean current = in.readInt() == 1;
			out.writeByte(current ? 0 : 1);
			out.writeUTF(current ? "" : "Please update the game.");
			break;
		case 1:
			String form = in.readUTF();
			String name = in.readUTF();
			String password = in.readUTF();
			StandIn.Account account = standIn.accounts.get(name);
			String refusal = null;
			if (account == null) {
				account = new StandIn.Account(name, password, 1000 + standIn.accounts.size());
				standIn.accounts.put(name, account);
			} else if (form.equals("register")) {
				refusal = "This name is taken.";
			} else if (!account.password.equals(password)) {
				refusal = "Wrong name or password.";
			}
			if (refusal != null) {
				out.writeByte(1);
				out.writeUTF(refusal);
				break;
			}
			peer.account = account;
			out.writeByte(0);
			out.writeUTF("");
			out.writeInt(account.id);
			out.writeUTF(account.name);
			out.writeByte(account.emblem);
			out.writeShort(account.x);
			out.writeShort(account.y);
			writeOutfit(out, account);
			out.writeInt(account.coins);
			peer.send(type, out.bytes());
			// Then the player's own stats, as a profile sends them.
			peer.send(32, PeopleService.stats(account.id));
			return true;
		case -3:
			account = peer.account;
			account.outfit = new short[in.readByte()];
			for (int i = 0; i < account.outfit.length; i++) {
				account.outfit[i] = in.readShort();
			}
			account.emblem = 1;
			out.writeByte(account.emblem);
			break;
		case 2:
			if (in.readByte() != 0) {
				return false;
			}
			int screen = in.readInt();
			if (screen >= 100) {
				// Not a screen: a page of another service (a player's news, a picture).
				return false;
			}
			if (screen == 8) {
				// The world map: the player is out of its city.
				standIn.city.leave(peer);
			}
			out.writeByte(screen);
			break;
		default:
			return false;
		}
		peer.send(type, out.bytes());
		return true;
	}

	/** byte n, then n item ids. */
	static void writeOutfit(StandIn.Out out, StandIn.Account account) throws IOException {
		out.writeByte(account.outfit.length);
		for (short item : account.outfit) {
			out.writeShort(item);
		}
	}
}
