/* Part of the stand-in server (see StandIn): the lucky wheel. */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 14 {short item, int strength}: the wheel of a lucky-wheel item (a catalogue item of shop 99, see
 * ShopService) is spun. Its coin price is paid and three prizes are picked at random: an item of
 * the clothes shop (kind 1), coins (2, added to the player's coins), experience (3) or gems (4).
 * The answer 14 {int id, byte 3, 3 x {byte kind, int amount, short item, UTF item name}, int the
 * player's coins once the spin is paid} goes to the player and to the others in the place, who see
 * the prizes over the player. Too few coins are answered 77 {UTF text} instead.
 */
final class WheelService implements StandIn.Service {
	/** The shop of the wheel items and the shop whose items can be won. */
	static final int WHEEL_SHOP = 99;
	static final int PRIZE_SHOP = 1;
	private final StandIn standIn;
	private final Random random = new Random();
	/** The coin price of each wheel item. */
	private final Map<Short, Integer> wheels = new HashMap<>();
	/** The items that can be won: id and name. */
	private final List<Object[]> prizes = new ArrayList<>();

	WheelService(StandIn standIn) throws IOException {
		this.standIn = standIn;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(WheelService.class.getResourceAsStream("/icons.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] w = line.trim().split(" +", line.trim().startsWith("sprite") ? 17 : 14);
				if (w[0].equals("sprite") || w[0].equals("plain")) {
					short id = Short.parseShort(w[1]);
					int shop = Integer.parseInt(w[11]);
					if (shop == WHEEL_SHOP) {
						wheels.put(id, Integer.parseInt(w[9]));
					} else if (shop == PRIZE_SHOP) {
						prizes.add(new Object[] { id, w[w.length - 1] });
					}
				}
			}
		}
	}

	public boolean handle(Peer peer, int type, DataInputStream in) throws IOException {
		if (type != 14 || peer.account == null) {
			return false;
		}
		StandIn.Account account = peer.account;
		Integer price = wheels.get(in.readShort());
		in.readInt();
		StandIn.Out out = new StandIn.Out();
		if (price == null || account.coins < price) {
			out.writeUTF(price == null ? "This is not a lucky wheel." : "You do not have enough coins.");
			peer.send(77, out.bytes());
			return true;
		}
		account.coins -= price;
		int paid = account.coins;
		out.writeInt(account.id);
		// The wheel shows exactly three prizes: with fewer it never finishes.
		out.writeByte(3);
		for (int i = 0; i < 3; i++) {
			int kind = 1 + random.nextInt(4);
			Object[] item = kind == 1 ? prizes.get(random.nextInt(prizes.size())) : new Object[] { (short) -1, "" };
			int amount = kind == 1 ? 1 : kind == 2 ? 10 * (1 + random.nextInt(10)) : kind == 3 ? 5 + random.nextInt(46) : 1 + random.nextInt(3);
			if (kind == 2) {
				account.coins += amount;
			}
			out.writeByte(kind);
			out.writeInt(amount);
			out.writeShort((Short) item[0]);
			out.writeUTF((String) item[1]);
		}
		out.writeInt(paid);
		peer.send(14, out.bytes());
		standIn.relay(peer, 14, out.bytes());
		return true;
	}
}
