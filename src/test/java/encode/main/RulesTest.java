package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import encode.FiveInARowScreen;
import encode.ChessPosition;
import encode.Texts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the clients decide: five in a row's win, and Chinese chess (ChessPosition) on positions made here. */
public class RulesTest {
	private static final int GENERAL = 0, ADVISOR = 1, ELEPHANT = 2, HORSE = 3, CHARIOT = 4, CANNON = 5, SOLDIER = 6;

	@BeforeClass
	public static void startClient() throws Exception {
		// The five-in-a-row board and its pop-ups need the running program.
		Client.start();
	}

	@Test
	public void fiveInARowWinsWithExactlyFiveNotClosedAtBothEnds() throws Exception {
		// Five across with open ends, down, and on both diagonals: a win.
		assertTrue(wins(new int[] { 3, 3, 4, 3, 5, 3, 6, 3, 7, 3 }, new int[0]));
		assertTrue(wins(new int[] { 3, 3, 3, 4, 3, 5, 3, 6, 3, 7 }, new int[0]));
		assertTrue(wins(new int[] { 3, 3, 4, 4, 5, 5, 6, 6, 7, 7 }, new int[0]));
		assertTrue(wins(new int[] { 7, 3, 6, 4, 5, 5, 4, 6, 3, 7 }, new int[0]));
		// Four is nothing yet.
		assertFalse(wins(new int[] { 3, 3, 4, 3, 5, 3, 6, 3 }, new int[0]));
		// Against the edge with the other end closed: the edge counts as open.
		assertTrue(wins(new int[] { 0, 3, 1, 3, 2, 3, 3, 3, 4, 3 }, new int[] { 5, 3 }));
		// Six is an overline.
		assertFalse(wins(new int[] { 3, 3, 4, 3, 5, 3, 6, 3, 7, 3, 8, 3 }, new int[0]));
		assertEquals(Texts.overlineMessage, popup());
		// Five closed by the other's stones at both ends.
		assertFalse(wins(new int[] { 3, 3, 4, 3, 5, 3, 6, 3, 7, 3 }, new int[] { 2, 3, 8, 3 }));
		assertEquals(Texts.blockedLineMessage, popup());
	}

	@Test
	public void chessPiecesMoveByTheirRules() {
		ChessPosition grid = position();
		// The horse goes in an L unless a piece stands at its leg.
		put(grid, 7, 8, 0, HORSE);
		assertTrue(legal(grid, 7, 8, 8, 6));
		put(grid, 7, 7, 1, SOLDIER);
		assertFalse(legal(grid, 7, 8, 8, 6));
		assertTrue(legal(grid, 7, 8, 9, 7));
		// The elephant goes two aslant, not over a piece at the middle nor over the river.
		put(grid, 5, 10, 0, ELEPHANT);
		assertTrue(legal(grid, 5, 10, 3, 12));
		put(grid, 4, 11, 0, SOLDIER);
		assertFalse(legal(grid, 5, 10, 3, 12));
		put(grid, 9, 8, 0, ELEPHANT);
		assertFalse(legal(grid, 9, 8, 11, 6));
		// Advisor and general keep to the palace.
		put(grid, 8, 11, 0, ADVISOR);
		assertTrue(legal(grid, 8, 11, 7, 10));
		assertFalse(legal(grid, 8, 11, 9, 10));
		assertTrue(legal(grid, 7, 12, 6, 12));
		// The chariot stops at the first piece; the cannon takes only over exactly one.
		put(grid, 3, 12, 0, CHARIOT);
		assertTrue(legal(grid, 3, 12, 3, 6));
		put(grid, 3, 5, 1, CHARIOT);
		assertTrue(legal(grid, 3, 12, 3, 5));
		assertFalse(legal(grid, 3, 12, 3, 4));
		put(grid, 11, 12, 0, CANNON);
		assertTrue(legal(grid, 11, 12, 11, 4));
		put(grid, 11, 3, 1, HORSE);
		assertFalse(legal(grid, 11, 12, 11, 3));
		put(grid, 11, 6, 1, SOLDIER);
		assertTrue(legal(grid, 11, 12, 11, 3));
		// The soldier goes forward only, and sideways too once over the river.
		put(grid, 5, 8, 0, SOLDIER);
		assertTrue(legal(grid, 5, 8, 5, 7));
		assertFalse(legal(grid, 5, 8, 6, 8));
		put(grid, 9, 6, 0, SOLDIER);
		assertTrue(legal(grid, 9, 6, 10, 6));
		assertFalse(legal(grid, 9, 6, 9, 7));
	}

	@Test
	public void chessRefusesLeavingTheOwnGeneralInCheckOrFacingTheOther() {
		// A chariot between its general and the other's chariot may only go along the line.
		ChessPosition grid = position();
		put(grid, 7, 9, 0, CHARIOT);
		put(grid, 7, 5, 1, CHARIOT);
		assertTrue(legal(grid, 7, 9, 3, 9));
		assertFalse(grid.applyMove(move(7, 9, 3, 9)));
		assertEquals(8 + 1 + CHARIOT, grid.cells[ChessPosition.cellAt(7, 9)]);
		assertEquals(0, grid.turn);
		assertTrue(grid.applyMove(move(7, 9, 7, 6)));
		// The generals may not face each other on an open column.
		grid = position();
		assertFalse(grid.applyMove(move(7, 12, 8, 12)));
		put(grid, 8, 6, 0, SOLDIER);
		assertTrue(grid.applyMove(move(7, 12, 8, 12)));
		grid.turn = 0;
		assertFalse(grid.applyMove(move(8, 6, 9, 6)));
		// Nor step where the other's chariot takes it.
		grid = position();
		put(grid, 6, 5, 1, CHARIOT);
		assertFalse(grid.applyMove(move(7, 12, 6, 12)));
		assertTrue(grid.applyMove(move(7, 12, 7, 11)));
	}

	@Test
	public void chessCheckMateRepetitionAndMoveCount() {
		// A chariot checks along the back rank; with the other holding the rank above, it is mate.
		ChessPosition grid = position();
		put(grid, 11, 5, 0, CHARIOT);
		assertTrue(grid.applyMove(move(11, 5, 11, 3)));
		assertTrue(grid.isCheck());
		assertFalse(grid.isLost());
		grid = position();
		put(grid, 11, 5, 0, CHARIOT);
		put(grid, 3, 4, 0, CHARIOT);
		assertTrue(grid.applyMove(move(11, 5, 11, 3)));
		assertTrue(grid.isLost());
		// Checking back and forth: the third time the position comes, the checker has lost.
		grid = position();
		put(grid, 3, 10, 0, CHARIOT);
		put(grid, 3, 6, 1, SOLDIER);
		int[][] moves = { { 3, 10, 3, 3 }, { 8, 3, 8, 4 }, { 3, 3, 3, 4 }, { 8, 4, 8, 3 }, { 3, 4, 3, 3 },
				{ 8, 3, 8, 4 }, { 3, 3, 3, 4 }, { 8, 4, 8, 3 }, { 3, 4, 3, 3 } };
		for (int[] m : moves) {
			assertEquals(0, grid.repetition(3));
			assertTrue(grid.applyMove(move(m[0], m[1], m[2], m[3])));
			assertTrue(grid.turn == 0 || grid.isCheck());
		}
		assertTrue(grid.repetition(3) > 0);
		assertTrue(grid.repetitionScore(grid.repetition(3)) > 9800);
		// The moves are counted until a capture.
		assertEquals(9, grid.moveCount);
		assertTrue(grid.applyMove(move(8, 3, 8, 4)));
		assertTrue(grid.applyMove(move(3, 3, 3, 6)));
		grid.restartHistory();
		assertEquals(0, grid.moveCount);
		assertEquals(0, grid.repetition(3));
	}

	// ---- helpers

	/** An empty board with the two generals in their palaces, not facing, red to move. */
	private static ChessPosition position() {
		ChessPosition grid = new ChessPosition();
		grid.load(new byte[256]);
		put(grid, 7, 12, 0, GENERAL);
		put(grid, 8, 3, 1, GENERAL);
		return grid;
	}

	private static void put(ChessPosition grid, int col, int row, int side, int type) {
		grid.cells[ChessPosition.cellAt(col, row)] = (byte) (ChessPosition.sideMask(side) + 1 + type);
	}

	private static int move(int fromCol, int fromRow, int toCol, int toRow) {
		return ChessPosition.encodeMove(ChessPosition.cellAt(fromCol, fromRow), ChessPosition.cellAt(toCol, toRow));
	}

	/** By the piece's rules, for whichever side the piece is on. */
	private static boolean legal(ChessPosition grid, int fromCol, int fromRow, int toCol, int toRow) {
		int side = grid.turn;
		grid.turn = (grid.cells[ChessPosition.cellAt(fromCol, fromRow)] & 16) != 0 ? 1 : 0;
		boolean legal = grid.isLegal(move(fromCol, fromRow, toCol, toRow));
		grid.turn = side;
		return legal;
	}

	/** Lays the stones (x, y pairs; the own ones id 1, the other's id 2), the last own one placed last. */
	private static boolean wins(int[] own, int[] other) throws Exception {
		FiveInARowScreen screen = FiveInARowScreen.current != null ? FiveInARowScreen.current : (FiveInARowScreen.current = new FiveInARowScreen());
		int[][] board = (int[][]) field(screen, "board");
		for (int[] column : board) {
			java.util.Arrays.fill(column, -1);
		}
		for (int i = 0; i < own.length; i += 2) {
			board[own[i]][own[i + 1]] = 1;
		}
		for (int i = 0; i < other.length; i += 2) {
			board[other[i]][other[i + 1]] = 2;
		}
		Method checkWin = FiveInARowScreen.class.getDeclaredMethod("checkWin", int.class, int.class);
		checkWin.setAccessible(true);
		return (Boolean) checkWin.invoke(screen, own[own.length - 2], own[own.length - 1]);
	}

	private static String popup() throws Exception {
		return String.join(" ", (String[]) field(field(encode.BoardScreen.class, "popup"), "lines"));
	}

	private static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = null;
		for (; field == null; type = type.getSuperclass()) {
			try {
				field = type.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}
}
