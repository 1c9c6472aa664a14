package encode;

import java.util.Random;

/** A Chinese chess position (9x10 board in a 16x16 array, red at the bottom moving first) and its rules. */
public final class ChessPosition {
	/** Start positions; [0] is the normal opening set-up. */
	public static final byte[][] layouts = new byte[1][];

	/** 0 empty; a piece is sideMask(side) + 1 + type, type 0 general .. 6 soldier. */
	public byte[] cells = new byte[256];
	/** Side to move: 0 red, 1 black. */
	public int turn;
	/** Moves since the start or the last capture. */
	public int moveCount;

	private static final int GENERAL = 0, ADVISOR = 1, ELEPHANT = 2, HORSE = 3, CHARIOT = 4, CANNON = 5;
	private static final int[] STRAIGHT = { -16, -1, 1, 16 };
	private static final int[] DIAGONAL = { -17, -15, 15, 17 };
	private static int[][] keys;

	// Positions since the last capture, and whether the move that led to each one gave check.
	private int[] history = new int[256];
	private boolean[] checks = new boolean[256];
	private int historyLength;

	static {
		byte[] start = new byte[256];
		int[] backRank = { CHARIOT, HORSE, ELEPHANT, ADVISOR, GENERAL, ADVISOR, ELEPHANT, HORSE, CHARIOT };
		for (int side = 0; side < 2; side++) {
			int tag = sideMask(side) + 1;
			int back = side == 0 ? 12 : 3;
			int forward = side == 0 ? -1 : 1;
			for (int x = 0; x < 9; x++) {
				start[cellAt(x + 3, back)] = (byte) (tag + backRank[x]);
			}
			start[cellAt(4, back + 2 * forward)] = (byte) (tag + CANNON);
			start[cellAt(10, back + 2 * forward)] = (byte) (tag + CANNON);
			for (int x = 3; x <= 11; x += 2) {
				start[cellAt(x, back + 3 * forward)] = (byte) (tag + 6);
			}
		}
		layouts[0] = start;
	}

	public void load(byte[] layout) {
		System.arraycopy(layout, 0, cells, 0, 256);
		turn = 0;
		moveCount = 0;
		historyLength = 0;
		record(false);
	}

	public static int cellAt(int col, int row) {
		return col + (row << 4);
	}

	public static int colOf(int cell) {
		return cell & 15;
	}

	public static int rowOf(int cell) {
		return cell >> 4;
	}

	public static boolean isPlayable(int cell) {
		int col = colOf(cell);
		int row = rowOf(cell);
		return col >= 3 && col <= 11 && row >= 3 && row <= 12;
	}

	/** The same cell seen from the other side of the board. */
	public static int flip(int cell) {
		return 254 - cell;
	}

	public static int encodeMove(int from, int to) {
		return from + (to << 8);
	}

	public static int moveFrom(int move) {
		return move & 255;
	}

	public static int moveTo(int move) {
		return move >> 8;
	}

	public static int sideMask(int side) {
		return 8 + (side << 3);
	}

	private static boolean inPalace(int cell) {
		int col = colOf(cell);
		int row = rowOf(cell);
		return col >= 6 && col <= 8 && (row <= 5 || row >= 10);
	}

	/** Red's half is rows 8..12, black's rows 3..7. */
	private static boolean inOwnHalf(int cell, int side) {
		return side == 0 ? rowOf(cell) >= 8 : rowOf(cell) <= 7;
	}

	/** Whether the piece on from may go to to by its move rules, the side to move aside. */
	private boolean canReach(int from, int to) {
		int piece = cells[from];
		if (piece == 0 || from == to || !isPlayable(to)) {
			return false;
		}
		int side = (piece & 16) != 0 ? 1 : 0;
		int target = cells[to];
		if ((target & sideMask(side)) != 0) {
			return false;
		}
		int delta = to - from;
		switch (piece - sideMask(side) - 1) {
		case GENERAL:
			// The generals may not face each other on an open column.
			if (target - sideMask(1 - side) - 1 == GENERAL && colOf(from) == colOf(to)) {
				return countBetween(from, to) == 0;
			}
			return inPalace(to) && (delta == -16 || delta == 16 || delta == -1 || delta == 1);
		case ADVISOR:
			return inPalace(to) && isIn(DIAGONAL, delta);
		case ELEPHANT:
			return inOwnHalf(to, side) && isIn(DIAGONAL, delta / 2) && delta % 2 == 0
					&& cells[from + delta / 2] == 0;
		case HORSE:
			for (int i = 0; i < 4; i++) {
				int leg = STRAIGHT[i];
				for (int j = 0; j < 4; j++) {
					// The diagonal step must turn off the leg's line, not run back along it.
					int turn = DIAGONAL[j] - leg;
					if (leg + DIAGONAL[j] == delta && turn != leg && turn != -leg && isIn(STRAIGHT, turn)
							&& cells[from + leg] == 0) {
						return true;
					}
				}
			}
			return false;
		case CHARIOT:
			return inLine(from, to) && countBetween(from, to) == 0;
		case CANNON:
			if (!inLine(from, to)) {
				return false;
			}
			return countBetween(from, to) == (target == 0 ? 0 : 1);
		default:
			int forward = side == 0 ? -16 : 16;
			return delta == forward || (!inOwnHalf(from, side) && (delta == 1 || delta == -1));
		}
	}

	private static boolean isIn(int[] steps, int delta) {
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] == delta) {
				return true;
			}
		}
		return false;
	}

	private static boolean inLine(int from, int to) {
		return colOf(from) == colOf(to) || rowOf(from) == rowOf(to);
	}

	private int countBetween(int from, int to) {
		int step = colOf(from) == colOf(to) ? 16 : 1;
		if (to < from) {
			step = -step;
		}
		int count = 0;
		for (int cell = from + step; cell != to; cell += step) {
			if (cells[cell] != 0) {
				count++;
			}
		}
		return count;
	}

	/** A move of the side to move by the piece rules; self-check is tested by applyMove. */
	public boolean isLegal(int move) {
		int from = moveFrom(move);
		return isPlayable(from) && (cells[from] & sideMask(turn)) != 0 && canReach(from, moveTo(move));
	}

	/** Whether the general of side is attacked. */
	public boolean inCheck(int side) {
		int general = -1;
		for (int cell = 0; cell < 256; cell++) {
			if (cells[cell] == sideMask(side) + 1 + GENERAL) {
				general = cell;
			}
		}
		if (general < 0) {
			return true;
		}
		for (int cell = 0; cell < 256; cell++) {
			if ((cells[cell] & sideMask(1 - side)) != 0 && canReach(cell, general)) {
				return true;
			}
		}
		return false;
	}

	/** Makes the move and passes the turn; a move that leaves the own general attacked is undone. */
	public boolean applyMove(int move) {
		int from = moveFrom(move);
		int to = moveTo(move);
		byte captured = cells[to];
		cells[to] = cells[from];
		cells[from] = 0;
		if (inCheck(turn)) {
			cells[from] = cells[to];
			cells[to] = captured;
			return false;
		}
		turn = 1 - turn;
		moveCount++;
		record(inCheck(turn));
		return true;
	}

	/** After a capture no earlier position can repeat: the history and the move count restart. */
	public void restartHistory() {
		boolean check = checks[historyLength - 1];
		historyLength = 0;
		moveCount = 0;
		record(check);
	}

	/** The side to move is in check. */
	public boolean isCheck() {
		return checks[historyLength - 1];
	}

	/** The side to move has no legal move: it has lost. */
	public boolean isLost() {
		for (int from = 0; from < 256; from++) {
			if ((cells[from] & sideMask(turn)) == 0) {
				continue;
			}
			for (int to = 0; to < 256; to++) {
				if (!canReach(from, to)) {
					continue;
				}
				byte captured = cells[to];
				cells[to] = cells[from];
				cells[from] = 0;
				boolean safe = !inCheck(turn);
				cells[from] = cells[to];
				cells[to] = captured;
				if (safe) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * When the position has now occurred times times, 1 plus 2 if every move in between by the side
	 * that just moved gave check, plus 4 if every move by the side to move did; else 0.
	 */
	public int repetition(int times) {
		int last = historyLength - 1;
		int found = 0;
		boolean moverChecks = true;
		boolean otherChecks = true;
		for (int i = last; i > 0; i--) {
			if (((last - i) & 1) == 0) {
				moverChecks &= checks[i];
			} else {
				otherChecks &= checks[i];
			}
			if (((last - i + 1) & 1) == 0 && history[i - 1] == history[last] && ++found == times - 1) {
				return 1 + (moverChecks ? 2 : 0) + (otherChecks ? 4 : 0);
			}
		}
		return 0;
	}

	/** Value of a repetition for the side to move: -9900 for its own perpetual check, 0 a draw. */
	public int repetitionScore(int code) {
		return ((code & 2) != 0 ? 9900 : 0) - ((code & 4) != 0 ? 9900 : 0);
	}

	private void record(boolean check) {
		if (keys == null) {
			Random random = new Random(1);
			keys = new int[25][256];
			for (int i = 0; i < 25; i++) {
				for (int j = 0; j < 256; j++) {
					keys[i][j] = random.nextInt();
				}
			}
		}
		int key = turn;
		for (int cell = 0; cell < 256; cell++) {
			if (cells[cell] != 0) {
				key ^= keys[cells[cell]][cell];
			}
		}
		if (historyLength == history.length) {
			historyLength = 0;
		}
		history[historyLength] = key;
		checks[historyLength] = check;
		historyLength++;
	}
}
