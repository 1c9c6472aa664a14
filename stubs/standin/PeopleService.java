/* Part of the stand-in server (see StandIn): the other players, friends, profiles, gifts, private chat. */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What one player does to another. -9 {int id, int code}: code 100 asks the player to be friends
 * (they get 30 with the asker and a text; to a friend it is refused with 27 code -1); code 0x66
 * offers the player 2000 coins, asked and taken as a gift (below); any other code goes to the
 * region as 27 {from, to, code, "", -1}. -5 {int id, byte yes}: the answer to a
 * friend request; the asker gets 31 {friends, text}; a request that no longer stands is answered
 * 27 code -1. 12 {int 0, int id} withdraws one's request. 10 {int id, int action}: action 0x65
 * challenges the player (27 code 0 to both and the region); the hand-over steps 9 and 8 need no
 * answer. 15 {byte 0, int id} ends a friendship (31 to both); kind 1 says no to the request that
 * player made (31 to both; 31 alone when there is none). -4 the friends (-4,
 * a player list). -10 {int id, UTF text} goes to that player only, in any place, as -12 {int from,
 * UTF name, UTF text}.
 * 2 kind 1 {int id} the profile: 32 the stats, for one's own id also 33 the bag (the client's
 * party tab); kind 2 the stats of another player; kind 12 {int item, int mode} takes the worn item
 * off (mode 0) or puts the bag's item on (mode 1, the item worn in its slot goes to the bag): 34
 * {int id, short item} to the player and the region, then 33 the bag. 34 toggles the item in the
 * clients, so an item worn already is not put on again (33 and 83 {text, coins, -1}).
 * -7 {int id, int item, int choice}: a gift bought for the player, choice 1 coins, 2 cash (answered
 * 29 code -1, unpaid); the player is asked with 39 {0, giver}; -7 {int 1, int giver} accepts, the
 * coins are taken and the player and the region get 29 {giver, player, item, "", coins left, 1};
 * the player wears the gift. For the coins of 0x66 the two get 83 {text, coins, -1} and the region
 * 27 {giver, player, 102, "", -1}. The stats are fixed; the bag starts empty.
 */
final class PeopleService implements StandIn.Service {
	private final StandIn standIn;
	/** Friends by account id. */
	private final Map<Integer, Set<Integer>> friends = new HashMap<>();
	/** Friend requests standing: by the asked player's id, the askers. */
	private final Map<Integer, Set<Integer>> requests = new HashMap<>();
	/** The items each player owns but does not wear. */
	private final Map<Integer, List<Short>> bags = new HashMap<>();
	/** Gifts waiting for the receiver's yes: by receiver, {giver, item}. */
	private final Map<Integer, int[]> offers = new HashMap<>();
	/** The item catalogue of the client: by item id, {slot (animState), coin price, cash price}. */
	private final Map<Short, int[]> catalogue = new HashMap<>();
	/** An offer of money in place of an item: the gift menu's second amount ("2.000", code 0x66), in coins. */
	private static final short MONEY = -1;
	private static final int MONEY_GIFT = 2000;

	PeopleService(StandIn standIn) {
		this.standIn = standIn;
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(PeopleService.class.getResourceAsStream("/icons.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				// "sprite" or "plain", id, sprite id, category, mode, state, slot, kind, frame, coins, cash
				String[] w = line.trim().split(" +");
				if (w[0].equals("sprite") || w[0].equals("plain")) {
					catalogue.put(Short.valueOf(w[1]),
							new int[] { Integer.parseInt(w[6]), Integer.parseInt(w[9]), Integer.parseInt(w[10]) });
				}
			}
		} catch (IOException | NullPointerException e) {
			// no catalogue: nothing can be given
		}
	}

	public synchronized boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		StandIn.Account me = peer.account;
		if (me == null) {
			return false;
		}
		switch (type) {
		case -9: {
			Peer other = find(in.readInt());
			int code = in.readInt();
			if (other == null) {
				dialog(peer, me.id, me.id, -1, "This player is not here.");
			} else if (code == 0x66) {
				offer(peer, other.account.id, MONEY, 1);
			} else if (code != 100) {
				dialog(peer, me.id, other.account.id, code, "");
				standIn.relay(peer, 27, dialogBytes(me.id, other.account.id, code, "", -1));
			} else if (friendsOf(me.id).contains(other.account.id)) {
				dialog(peer, me.id, other.account.id, -1, "You are friends with " + other.account.name + " already.");
			} else {
				set(requests, other.account.id).add(me.id);
				StandIn.Out out = new StandIn.Out();
				out.writeInt(me.id);
				out.writeUTF(me.name);
				out.writeUTF(me.name + " asks to be your friend.");
				other.send(30, out.bytes());
			}
			return true;
		}
		case -5: {
			int askerId = in.readInt();
			boolean yes = in.readByte() != 0;
			Peer asker = find(askerId);
			if (!set(requests, me.id).remove(askerId)) {
				dialog(peer, askerId, me.id, -1, "This request was withdrawn.");
				return true;
			}
			if (yes) {
				set(friends, me.id).add(askerId);
				set(friends, askerId).add(me.id);
			}
			if (asker != null) {
				friendResult(asker, yes, me.name + (yes ? " is your friend now." : " said no to your request."));
			}
			return true;
		}
		case 12: {
			in.readInt();
			Peer other = find(in.readInt());
			if (other != null && set(requests, other.account.id).remove(me.id)) {
				dialog(peer, me.id, other.account.id, -1, "Your request to " + other.account.name + " is withdrawn.");
			}
			return true;
		}
		case 10: {
			Peer other = find(in.readInt());
			if (in.readInt() == 0x65 && other != null && other.place == peer.place) {
				byte[] challenge = dialogBytes(me.id, other.account.id, 0, "", -1);
				peer.send(27, challenge);
				standIn.relay(peer, 27, challenge);
			}
			return true;
		}
		case 15: {
			byte kind = in.readByte();
			int otherId = in.readInt();
			Peer other = find(otherId);
			String name = other != null ? other.account.name : "The player";
			if (kind == 0 && set(friends, me.id).remove(otherId)) {
				set(friends, otherId).remove(me.id);
				friendResult(peer, true, name + " is not your friend any more.");
				if (other != null) {
					friendResult(other, true, me.name + " is not your friend any more.");
				}
			} else if (kind == 1 && set(requests, me.id).remove(otherId)) {
				friendResult(peer, false, "You said no to " + name + "'s request.");
				if (other != null) {
					friendResult(other, false, me.name + " said no to your request.");
				}
			} else if (kind == 1) {
				friendResult(peer, false, name + " has not asked to be your friend.");
			}
			return true;
		}
		case -4: {
			StandIn.Out out = new StandIn.Out();
			Set<Integer> mine = friendsOf(me.id);
			out.writeShort(mine.size());
			for (StandIn.Account account : standIn.accounts.values()) {
				if (mine.contains(account.id)) {
					CityService.writePlayer(out, account, account.x, account.y);
				}
			}
			peer.send(-4, out.bytes());
			return true;
		}
		case -10: {
			Peer other = find(in.readInt());
			if (other != null) {
				StandIn.Out out = new StandIn.Out();
				out.writeInt(me.id);
				out.writeUTF(me.name);
				out.writeUTF(in.readUTF());
				other.send(-12, out.bytes());
			}
			return true;
		}
		case 2:
			return profile(peer, in.readByte(), in.readInt(), in.readInt());
		case -7:
			if (in.available() == 8) {
				return in.readInt() == 1 && accept(peer, in.readInt());
			}
			return offer(peer, in.readInt(), (short) in.readInt(), in.readInt());
		default:
			return false;
		}
	}

	/** 32 {int id, seven stats, two bonuses}: the stand-in keeps them fixed. */
	static byte[] stats(int id) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeInt(id);
		out.write(new byte[] { 10, 10, 10, 10, 10, 10, 10, 0, 0 });
		return out.bytes();
	}

	/** Navigator's profile and item requests (type 2 kinds 1, 2 and 12); the other kinds are not ours. */
	private boolean profile(Peer peer, byte kind, int a, int b) throws IOException {
		StandIn.Account me = peer.account;
		if (kind == 1 || kind == 2) {
			peer.send(32, stats(a));
			if (kind == 1 && a == me.id) {
				sendBag(peer);
			}
			return true;
		}
		if (kind != 12) {
			return false;
		}
		short item = (short) a;
		List<Short> bag = bag(me.id);
		List<Short> worn = new ArrayList<>();
		for (short id : me.outfit) {
			worn.add(id);
		}
		int[] entry = catalogue.get(item);
		if (b == 0 && worn.remove((Short) item)) {
			bag.add(item);
		} else if (b == 1 && worn.contains(item)) {
			// 34 is a toggle in the clients: sent for an item worn already, it would take it off there.
			sendBag(peer);
			ShopService.answer(peer, "You wear it already.", -1);
			return true;
		} else if (b == 1 && entry != null && bag.remove((Short) item)) {
			// The item worn in the same slot goes into the bag.
			for (Short id : new ArrayList<>(worn)) {
				int[] other = catalogue.get(id);
				if (other != null && other[0] == entry[0]) {
					worn.remove(id);
					bag.add(id);
				}
			}
			worn.add(item);
		} else {
			sendBag(peer);
			return true;
		}
		setOutfit(me, worn);
		StandIn.Out out = new StandIn.Out();
		out.writeInt(me.id);
		out.writeShort(item);
		peer.send(34, out.bytes());
		standIn.relay(peer, 34, out.bytes());
		sendBag(peer);
		return true;
	}

	/** A gift bought for another player: coins wait for the receiver's yes, cash is never taken. */
	private boolean offer(Peer peer, int toId, short item, int choice) throws IOException {
		StandIn.Account me = peer.account;
		Peer other = find(toId);
		int[] entry = entry(item);
		String refusal = null;
		if (choice != 1) {
			refusal = "Not paid: payments in cash are not available.";
		} else if (other == null || other.place != peer.place || entry == null) {
			refusal = "This player is not here.";
		} else if (me.coins < entry[1]) {
			refusal = "You do not have enough coins.";
		}
		if (refusal != null) {
			trade(peer, me.id, toId, -1, refusal, me.coins);
			return true;
		}
		offers.put(toId, new int[] { me.id, item });
		StandIn.Out out = new StandIn.Out();
		out.writeByte(0);
		out.writeInt(me.id);
		other.send(39, out.bytes());
		return true;
	}

	/** The receiver said yes to the gift of that giver: the coins are taken and the gift is worn. */
	private boolean accept(Peer peer, int giverId) throws IOException {
		StandIn.Account me = peer.account;
		int[] offer = offers.get(me.id);
		Peer giver = find(giverId);
		if (offer == null || offer[0] != giverId || giver == null) {
			return true;
		}
		offers.remove(me.id);
		short item = (short) offer[1];
		int[] entry = entry(item);
		if (giver.account.coins < entry[1]) {
			trade(giver, giverId, me.id, -1, "You do not have enough coins.", giver.account.coins);
			return true;
		}
		giver.account.coins -= entry[1];
		if (item == MONEY) {
			// The coins move; everyone in the place sees the gift (27 code 102), the two their coins (83).
			me.coins += MONEY_GIFT;
			byte[] given = dialogBytes(giverId, me.id, 102, "", -1);
			peer.send(27, given);
			standIn.relay(peer, 27, given);
			ShopService.answer(peer, giver.account.name + " gave you " + MONEY_GIFT + " coins.", -1);
			ShopService.answer(giver, me.name + " took your gift of " + MONEY_GIFT + " coins.", -1);
			return true;
		}
		List<Short> worn = new ArrayList<>();
		for (short id : me.outfit) {
			int[] other = catalogue.get(id);
			if (other != null && other[0] == entry[0]) {
				bag(me.id).add(id);
			} else {
				worn.add(id);
			}
		}
		worn.add(item);
		setOutfit(me, worn);
		byte[] result = tradeBytes(giverId, me.id, item, "", giver.account.coins);
		peer.send(29, result);
		standIn.relay(peer, 29, result);
		return true;
	}

	/** The catalogue entry of an offer: its slot and coin price. */
	private int[] entry(short item) {
		return item == MONEY ? new int[] { -1, MONEY_GIFT } : catalogue.get(item);
	}

	private Peer find(int id) {
		for (Peer peer : standIn.peers) {
			if (peer.account != null && peer.account.id == id) {
				return peer;
			}
		}
		return null;
	}

	private Set<Integer> friendsOf(int id) {
		return set(friends, id);
	}

	private static Set<Integer> set(Map<Integer, Set<Integer>> map, int id) {
		return map.computeIfAbsent(id, k -> new HashSet<>());
	}

	/** Also the home storage's inventory (RoomService). */
	List<Short> bag(int id) {
		return bags.computeIfAbsent(id, k -> new ArrayList<>());
	}

	private static void setOutfit(StandIn.Account account, List<Short> worn) {
		short[] outfit = new short[worn.size()];
		for (int i = 0; i < outfit.length; i++) {
			outfit[i] = worn.get(i);
		}
		account.outfit = outfit;
	}

	/** 33: short n, then n times short item and byte level. */
	private void sendBag(Peer peer) throws IOException {
		List<Short> bag = bag(peer.account.id);
		StandIn.Out out = new StandIn.Out();
		out.writeShort(bag.size());
		for (short item : bag) {
			out.writeShort(item);
			out.writeByte(0);
		}
		peer.send(33, out.bytes());
	}

	private static byte[] dialogBytes(int from, int to, int code, String text, int value) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeInt(from);
		out.writeInt(to);
		out.writeInt(code);
		out.writeUTF(text);
		out.writeInt(value);
		return out.bytes();
	}

	private static void dialog(Peer peer, int from, int to, int code, String text) throws IOException {
		peer.send(27, dialogBytes(from, to, code, text, -1));
	}

	private static void friendResult(Peer peer, boolean friends, String text) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeBoolean(friends);
		out.writeUTF(text);
		peer.send(31, out.bytes());
	}

	/** A dialog's bytes with the coins left in place of its value, then byte 1. */
	private static byte[] tradeBytes(int from, int to, int code, String text, int coins) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.write(dialogBytes(from, to, code, text, coins));
		out.writeByte(1);
		return out.bytes();
	}

	private static void trade(Peer peer, int from, int to, int code, String text, int coins) throws IOException {
		peer.send(29, tradeBytes(from, to, code, text, coins));
	}
}
