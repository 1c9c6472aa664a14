/* Part of the stand-in server (see StandIn): the 13-card game at the lobby's tables. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The 13-card game for two to four. 20 {header, byte seconds, 13 cards, int first} deals each
 * player 13 of the 52 cards at random; the holder of the lowest card dealt begins (the client
 * answers 53 {header}). From the player on turn: 21 {header, byte n, n cards} is played, 21
 * {header, int id, byte n, n cards, int next} to all (cards the player does not hold are refused
 * with 54 {header, UTF text}, which gives the turn back); 49 {header} passes, 49 {header, int id,
 * int next, bool new round} to all; the round is new when all but one have passed, and that one
 * leads. Whether a play beats the last one is the client's to check. The first hand to empty ends
 * the game: 50 {header}, then 51 {header, int id, byte rank, int coins, int experience} per
 * player, ranked by the cards left; the first wins the bet of each other player, and the coins
 * move. A player who leaves mid-game ends it too, ranked last.
 * A hand that wins at once (53) takes rules the stand-in does not have: it never sends one.
 */
final class CardGame implements LobbyService.TableGame {
	private static final Random random = new Random();
	private final Map<LobbyService.Table, Deal> deals = new ConcurrentHashMap<>();

	/** Each player's hand and who passed in this round. */
	private static final class Deal {
		final Map<Peer, List<Byte>> hands = new ConcurrentHashMap<>();
		final Set<Peer> passed = new HashSet<>();
	}

	public int seats() {
		return 4;
	}

	public void start(LobbyService.Table table) throws IOException {
		List<Byte> deck = new ArrayList<>();
		for (int card = 0; card < 52; card++) {
			deck.add((byte) card);
		}
		Collections.shuffle(deck, random);
		Deal deal = new Deal();
		Peer first = null;
		int lowest = 52;
		int n = 0;
		for (Peer seat : table.seats) {
			if (seat != null) {
				List<Byte> hand = new ArrayList<>(deck.subList(n * 13, n * 13 + 13));
				deal.hands.put(seat, hand);
				n++;
				if (Collections.min(hand) < lowest) {
					lowest = Collections.min(hand);
					first = seat;
				}
			}
		}
		deals.put(table, deal);
		table.starter = table.turn = first;
		for (Map.Entry<Peer, List<Byte>> hand : deal.hands.entrySet()) {
			StandIn.Out out = table.header();
			out.writeByte(table.seconds);
			for (byte card : hand.getValue()) {
				out.writeByte(card);
			}
			out.writeInt(first.account.id);
			hand.getKey().send(20, out.bytes());
		}
	}

	public boolean handle(Peer peer, LobbyService.Table table, int type, DataInputStream in) throws IOException {
		if (type != 21 && type != 49 && type != 53) {
			return false;
		}
		Deal deal = deals.get(table);
		if (type == 53 || peer != table.turn || deal == null) {
			return true;
		}
		StandIn.Out out = table.header();
		out.writeInt(peer.account.id);
		if (type == 49) {
			deal.passed.add(peer);
			Peer next = next(table, deal, peer);
			boolean newRound = deal.passed.size() >= deal.hands.size() - 1;
			if (newRound) {
				deal.passed.clear();
			}
			table.turn = next;
			out.writeInt(next.account.id);
			out.writeBoolean(newRound);
			table.send(null, 49, out.bytes());
			return true;
		}
		byte[] cards = new byte[in.readByte()];
		in.readFully(cards);
		List<Byte> hand = deal.hands.get(peer);
		List<Byte> left = new ArrayList<>(hand);
		for (byte card : cards) {
			if (!left.remove((Byte) card)) {
				StandIn.Out refused = table.header();
				refused.writeUTF("You do not hold those cards.");
				peer.send(54, refused.bytes());
				return true;
			}
		}
		hand.retainAll(left);
		table.turn = next(table, deal, peer);
		out.writeByte(cards.length);
		out.write(cards);
		out.writeInt(table.turn.account.id);
		table.send(null, 21, out.bytes());
		if (hand.isEmpty()) {
			end(table, deal, null);
		}
		return true;
	}

	public void quit(LobbyService.Table table, Peer leaver) throws IOException {
		Deal deal = deals.get(table);
		if (deal != null) {
			end(table, deal, leaver);
		}
	}

	/** The next player round the table who has not passed in this round. */
	private static Peer next(LobbyService.Table table, Deal deal, Peer peer) {
		Peer next = table.next(peer);
		while (next != peer && deal.passed.contains(next)) {
			next = table.next(next);
		}
		return next;
	}

	/**
	 * 50, then each player's rank by the cards left (the one who leaves ranks last and is not
	 * told): the first wins the others' bets.
	 */
	private void end(LobbyService.Table table, Deal deal, Peer leaver) throws IOException {
		deals.remove(table);
		table.playing = false;
		table.turn = null;
		java.util.Arrays.fill(table.ready, false);
		table.send(leaver, 50, table.header().bytes());
		List<Peer> ranked = new ArrayList<>(deal.hands.keySet());
		ranked.sort((a, b) -> (a == leaver ? 53 : deal.hands.get(a).size()) - (b == leaver ? 53 : deal.hands.get(b).size()));
		for (int rank = 0; rank < ranked.size(); rank++) {
			StandIn.Out out = table.header();
			out.writeInt(ranked.get(rank).account.id);
			out.writeByte(rank);
			int coins = rank == 0 ? table.bet * (ranked.size() - 1) : -table.bet;
			ranked.get(rank).account.coins += coins;
			out.writeInt(coins);
			out.writeInt((ranked.size() - rank) * 5);
			table.send(leaver, 51, out.bytes());
		}
	}
}
