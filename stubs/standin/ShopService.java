/* Part of the stand-in server (see StandIn): the city's trader and gift box: shops, status items, rewards. */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two doors in every city. 40, the trader, answers with the server menu -101 {int type, byte
 * section, byte n, n times UTF entry and short icon}; -101 {byte index} picks from it: 0 the clothes
 * shop, 1 the lucky wheel (shop 99), 2 the drinks, the status items of category 1 (110 {UTF title,
 * byte category, int coins}). 41, the gift box, flies to the player (45 {int 41, int id} to the
 * region) and the rewards not taken yet come as -13 {byte 0, entries}; 2 kind 11 {int index} takes
 * one: the coins (83), then the rest of the rewards.
 * <p>
 * 85 {} the clothes shop: 85 {byte 0, int shop, UTF title, short n, n item ids, int -1, byte 0,
 * byte 0, int coins}. 83 {short item, byte currency} buys: currency 1 pays the coin price and the
 * player wears the item (83 {UTF text, int coins, short item}; the region sees 34 {int id, short
 * item}); currency 2 (cash) is answered as unpaid (83 with item -1). 84 {byte code, byte shop, byte
 * index} buys the item at index of that shop with coins. 17 {short item}: a status item paid with
 * coins, answered 40 {short item, int coins}; a cash one, or too few coins, 77 {UTF text}.
 */
final class ShopService implements StandIn.Service {
	/** The doors: the trader and the gift box. */
	static final int TRADER = 40;
	static final int GIFTS = 41;
	static final String UNPAID = "Not paid: cash is not taken here.";
	private static final String NO_COINS = "You do not have enough coins.";
	private final StandIn standIn;
	/** The item catalogue of the client: by id, {slot (animState), coin price, cash price, shop}. */
	private final Map<Short, int[]> items = new HashMap<>();
	private final Map<Short, String> names = new HashMap<>();
	/** The status items: by id, {category, coin price, cash price}. */
	private final Map<Short, int[]> statusItems = new HashMap<>();
	/** The rewards each player has not taken: text, coins. */
	private final Map<Integer, List<Object[]>> rewards = new ConcurrentHashMap<>();
	/** The players whose trader menu is open. */
	private final Set<Peer> trading = ConcurrentHashMap.newKeySet();

	ShopService(StandIn standIn) {
		this.standIn = standIn;
		standIn.doors.add(new StandIn.Door(TRADER, 0, 120, 80));
		standIn.doors.add(new StandIn.Door(GIFTS, 0, 176, 120));
		try (BufferedReader in = new BufferedReader(new InputStreamReader(ShopService.class.getResourceAsStream("/icons.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				// The name is the rest of the line, after the numbers.
				String[] w = line.trim().split(" +", line.trim().startsWith("sprite") ? 17 : 14);
				if (w[0].equals("sprite") || w[0].equals("plain")) {
					short id = Short.parseShort(w[1]);
					items.put(id, new int[] { Integer.parseInt(w[6]), Integer.parseInt(w[9]), Integer.parseInt(w[10]), Integer.parseInt(w[11]) });
					names.put(id, w[w.length - 1]);
				} else if (w[0].equals("status")) {
					statusItems.put(Short.valueOf(w[1]), new int[] { Integer.parseInt(w[2]), Integer.parseInt(w[4]), Integer.parseInt(w[5]) });
				}
			}
		} catch (IOException | NullPointerException e) {
			// no catalogue: nothing is sold
		}
	}

	public boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		StandIn.Account account = peer.account;
		if (account == null) {
			return false;
		}
		StandIn.Out out = new StandIn.Out();
		switch (type) {
		case 3: {
			int code = in.readInt();
			if (code == TRADER) {
				trading.add(peer);
				out.writeInt(1);
				out.writeByte(0);
				String[] entries = { "Clothes", "Lucky wheel", "Drinks" };
				short[] icons = { 11, 16, 4 };
				out.writeByte(entries.length);
				for (int i = 0; i < entries.length; i++) {
					out.writeUTF(entries[i]);
					out.writeShort(icons[i]);
				}
				peer.send(-101, out.bytes());
				return true;
			}
			if (code == GIFTS) {
				out.writeInt(GIFTS);
				out.writeInt(account.id);
				peer.send(45, out.bytes());
				standIn.relay(peer, 45, out.bytes());
				sendRewards(peer);
				return true;
			}
			return false;
		}
		case -101:
			if (!trading.remove(peer)) {
				return false;
			}
			int index = in.readByte();
			if (index == 2) {
				out.writeUTF("Drinks");
				out.writeByte(1);
				out.writeInt(account.coins);
				peer.send(110, out.bytes());
			} else {
				sendShop(peer, index == 1 ? 99 : 1, index == 1 ? "Lucky wheel" : "Clothes");
			}
			return true;
		case 85:
			sendShop(peer, 1, "Clothes");
			return true;
		case 83: {
			short item = in.readShort();
			buy(peer, item, in.readByte());
			return true;
		}
		case 84: {
			in.readByte();
			List<Short> shop = shop(in.readByte());
			int at = in.readByte();
			buy(peer, at >= 0 && at < shop.size() ? shop.get(at) : -1, 1);
			return true;
		}
		case 17: {
			short item = in.readShort();
			int[] entry = statusItems.get(item);
			if (entry == null) {
				return false;
			}
			if (entry[1] <= 0) {
				notice(peer, UNPAID);
			} else if (account.coins < entry[1]) {
				notice(peer, NO_COINS);
			} else {
				account.coins -= entry[1];
				out.writeShort(item);
				out.writeInt(account.coins);
				peer.send(40, out.bytes());
			}
			return true;
		}
		case 2: {
			if (in.readByte() != 11) {
				return false;
			}
			int taken = in.readInt();
			List<Object[]> mine = rewards(account);
			if (taken < 0 || taken >= mine.size()) {
				return false;
			}
			Object[] reward = mine.remove(taken);
			account.coins += (Integer) reward[1];
			sendRewards(peer);
			answer(peer, "You got " + reward[1] + " coins.", -1);
			return true;
		}
		default:
			return false;
		}
	}

	/** The ids of the items a shop sells. */
	private List<Short> shop(int shopId) {
		List<Short> ids = new ArrayList<>();
		for (Map.Entry<Short, int[]> item : items.entrySet()) {
			if (item.getValue()[3] == shopId && (item.getValue()[1] > 0 || item.getValue()[2] > 0)) {
				ids.add(item.getKey());
			}
		}
		java.util.Collections.sort(ids);
		return ids;
	}

	private void sendShop(Peer peer, int shopId, String title) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeByte(0);
		out.writeInt(shopId);
		out.writeUTF(title);
		List<Short> ids = shop(shopId);
		out.writeShort(ids.size());
		for (short id : ids) {
			out.writeShort(id);
		}
		out.writeInt(-1);
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(peer.account.coins);
		peer.send(85, out.bytes());
	}

	/** Buys an item: with coins it is paid and worn in place of the item of its slot; cash is not taken. */
	private void buy(Peer peer, short item, int currency) throws IOException {
		StandIn.Account account = peer.account;
		int[] entry = items.get(item);
		if (entry == null) {
			answer(peer, "There is no such item.", -1);
		} else if (currency != 1 || entry[1] <= 0) {
			answer(peer, UNPAID, -1);
		} else if (account.coins < entry[1]) {
			answer(peer, NO_COINS, -1);
		} else {
			account.coins -= entry[1];
			List<Short> worn = new ArrayList<>();
			boolean wearing = false;
			for (short id : account.outfit) {
				int[] other = items.get(id);
				wearing |= id == item;
				if (id == item || other == null || other[0] != entry[0]) {
					worn.add(id);
				}
			}
			if (!wearing) {
				worn.add(item);
				short[] outfit = new short[worn.size()];
				for (int i = 0; i < outfit.length; i++) {
					outfit[i] = worn.get(i);
				}
				account.outfit = outfit;
				StandIn.Out out = new StandIn.Out();
				out.writeInt(account.id);
				out.writeShort(item);
				standIn.relay(peer, 34, out.bytes());
			}
			answer(peer, "You bought " + names.get(item) + ".", item);
		}
	}

	/** 83: a message, the player's coins and the item now worn (-1 none). */
	static void answer(Peer peer, String text, int item) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeUTF(text);
		out.writeInt(peer.account.coins);
		out.writeShort(item);
		peer.send(83, out.bytes());
	}

	/** 77: a notice. */
	static void notice(Peer peer, String text) throws IOException {
		StandIn.Out out = new StandIn.Out();
		out.writeUTF(text);
		peer.send(77, out.bytes());
	}

	/** A new player has two rewards waiting. */
	private List<Object[]> rewards(StandIn.Account account) {
		return rewards.computeIfAbsent(account.id, id -> new ArrayList<>(java.util.Arrays.asList(
				new Object[] { "Welcome gift: 100 coins", 100 }, new Object[] { "Daily bonus: 20 coins", 20 })));
	}

	private void sendRewards(Peer peer) throws IOException {
		List<Object[]> mine = rewards(peer.account);
		Object[][] entries = new Object[mine.size()][];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new Object[] { mine.get(i)[0], 4, i };
		}
		MenuService.sendEntries(peer, 0, entries);
	}
}
