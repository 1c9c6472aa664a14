package encode;

/** Combination rules of the 13-card game (card b: rank b / 4 from the three to the two, suit b % 4). */
public final class HandRules {
	/** Combination types; they index Strings.comboNames. */
	public static final byte SINGLE = 0, PAIR = 1, TRIPLE = 2, FOUR = 3, STRAIGHT = 4, PAIRS = 5;

	/** Sorts ascending, in place. */
	public static void sort(byte[] cards) {
		for (int i = 1; i < cards.length; i++) {
			byte card = cards[i];
			int j = i - 1;
			for (; j >= 0 && cards[j] > card; j--) {
				cards[j + 1] = cards[j];
			}
			cards[j + 1] = card;
		}
	}

	/** The type of the combination, or -1 when the cards make none (also when there are none). */
	public static byte comboType(byte[] cards) {
		int n = cards.length;
		if (n == 0) {
			return -1;
		}
		byte[] sorted = new byte[n];
		System.arraycopy(cards, 0, sorted, 0, n);
		sort(sorted);
		if (n <= 4 && sameRank(sorted, 0, n)) {
			return (byte) (n - 1);
		}
		boolean straight = n >= 3 && sorted[n - 1] / 4 < 12;
		for (int i = 1; straight && i < n; i++) {
			straight = sorted[i] / 4 == sorted[i - 1] / 4 + 1;
		}
		if (straight) {
			return STRAIGHT;
		}
		boolean pairs = n >= 6 && n % 2 == 0 && sorted[n - 1] / 4 < 12;
		for (int i = 0; pairs && i < n; i += 2) {
			pairs = sameRank(sorted, i, 2) && (i == 0 || sorted[i] / 4 == sorted[i - 2] / 4 + 1);
		}
		return pairs ? PAIRS : -1;
	}

	private static boolean sameRank(byte[] cards, int from, int count) {
		for (int i = from + 1; i < from + count; i++) {
			if (cards[i] / 4 != cards[from] / 4) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether mine may be played on the pile: the same type and length with a higher top card; or a
	 * bomb: four of a kind or three consecutive pairs on a single two, four of a kind or four
	 * consecutive pairs on a pair of twos, four consecutive pairs on four of a kind or on three
	 * consecutive pairs, four of a kind on three consecutive pairs.
	 */
	public static boolean beats(byte[] mine, byte mineType, byte[] pile, byte pileType) {
		if (mineType == -1) {
			return false;
		}
		int myTop = top(mine);
		int pileTop = top(pile);
		if (mineType == pileType && mine.length == pile.length) {
			return myTop > pileTop;
		}
		boolean pileTwo = pileTop / 4 == 12;
		if (pileType == SINGLE && pileTwo) {
			return mineType == FOUR || mineType == PAIRS;
		}
		if (pileType == PAIR && pileTwo) {
			return mineType == FOUR || (mineType == PAIRS && mine.length >= 8);
		}
		if (pileType == FOUR) {
			return mineType == PAIRS && mine.length >= 8;
		}
		if (pileType == PAIRS && pile.length == 6) {
			return mineType == FOUR || (mineType == PAIRS && mine.length >= 8);
		}
		return false;
	}

	private static int top(byte[] cards) {
		int top = -1;
		for (int i = 0; i < cards.length; i++) {
			if (cards[i] > top) {
				top = cards[i];
			}
		}
		return top;
	}
}
