package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the game board, animates moves and handles cursor and touch input.
final public class BoardPainter {

	private ChessPosition    grid;                // the board

	private int     cursorCol, cursorRow; // cursor position on the board
	private int     selectedCell;        // cell chosen as the start of a move
	private int     currentMove;         // move being shown

	public volatile int state;           // 1 = move received, 2 = waiting for the opponent, 3 = game over

	private int     cellSize;            // dimension of a cell of the board
	private int     areaWidth, areaHeight; // screen dimensions of the area where the board is drawn
	private int     boardX, boardY;      // screen position of the board

	private Image   markerImage;         // image for the cursor
	private short   blinkCounter;        // counter to change the cursor between animation frames

	private byte[]  snapshot;            // snapshot of the board before the current move
	private int     animX, animY;        // x, y of the moving piece
	private boolean animating;           // flag to indicate if the animation is playing
	private int     pendingState;        // what follows the animation: 2, 4 (capture) or 6 (check)

	public static boolean flipped = false; // board is drawn from the other side
	public static boolean remoteMove;    // the animated move came from applyOpponentMove
	public static boolean lost;

	private int     markerOffset = 7;    // vertical offset of the pieces and markers

	private int     frameWidth, frameHeight; // dimensions of the border
	private int     frameX, frameY;      // position of the border
	private int     tickLength;          // dimension of the tick marks in the corners
	private int     frameInset = 0;
	private int     sizeMode = 0;        // selects the small or large sprites
	private int     pieceSize = 0;       // dimension of a piece in the sprite strip

	public byte[]  lastMove = null;      // start and end cell of the last attempted move

	public BoardPainter() {
		pendingState = -999;
		animating = false;
		remoteMove = false;
		flipped = false;
		lost = false;
		animY = -1;
		animX = -1;
		cursorCol = 0;
		cursorRow = 9;                       // the cursor starts here
		snapshot = new byte[256];
		blinkCounter = 0;
		grid = new ChessPosition();

		state = 0;
		grid.load(ChessPosition.layouts[0]);

		ResourcePack.open(Strings.BOARD_RESOURCES);
		markerImage = ResourcePack.loadImage("p");
		ResourcePack.release();

		layout();
	}

	/**
	 * Example: a 240 by 280 area gives min(240/9, 280/10) = 26; with Scale.factor 1 that keeps
	 * cellSize 26, frameWidth 26*8+8 = 216, frameHeight 26*9+8 = 242, boardX (240-234)/2 = 3 and
	 * boardY (280-260)/2 = 10.
	 */
	public final void layout() {                             // CALCULATES ALL THE DIMENSIONS OF THE SCREEN OBJECTS
		areaWidth = Game.screenWidth;
		areaHeight = Game.fullHeight - Game.barHeight;

		cellSize = Math.min(areaWidth / 9, areaHeight / 10);

		if (cellSize >= 26 * Scale.factor) {
			sizeMode = 1;
			cellSize = 26 * Scale.factor;
			tickLength = 6;
			frameInset = 2;
		} else {
			tickLength = 4;
			sizeMode = 3;
			// Below the threshold at factor 1 the cell is fixed at 13, even if the area would fit
			// a larger one.
			if (Scale.factor == 1) {
				cellSize = 13;
			}
			frameInset = 0;
		}

		// At factor 2 the large sprites are always used, whichever branch ran above.
		if (Scale.factor == 2) {
			sizeMode = 1;
		}

		frameWidth = (cellSize << 3) + 8;
		frameHeight = cellSize * 9 + 8;

		int boardWidth = cellSize * 9;
		int boardHeight = cellSize * 10;

		boardX = (areaWidth - boardWidth) / 2;
		boardY = (areaHeight - boardHeight) / 2;

		frameX = boardX + cellSize / 2 - 3;
		frameY = boardY + cellSize / 2 + 3;
	}

	/** After a new layout a running move animation starts again from the new cell positions. */
	public final void resetState() {
		animX = -1;
		animY = -1;
	}

	public final void checkOpponentTurn() {                  // starts waiting when it's not the player's side to move
		// Only acts from state 0: turn 0 while flipped, or the other turn while not flipped, means
		// the side to move is not the one the board is drawn for.
		if (state == 0 && (grid.turn == 0 ? flipped : !flipped)) {
			waitForOpponent();
			return;
		}
	}

	private void drawPiece(Graphics g, int type, int x, int y, int anchor) {   // draws one piece from the sprite strip
		int spriteId = 883;
		if (sizeMode == 3) {
			spriteId = 884;
		}
		ImageRegion pieces;
		if ((pieces = Icons.getRegion((short) spriteId)).id != -1) {
			g.drawRegion(pieces.image, 0, type * pieceSize, pieceSize, pieceSize, 0, x, y, anchor);
		}
	}

	public final void paint(Graphics g) {                    // main paint routine
		int spriteId = 883;
		if (sizeMode == 3) {
			spriteId = 884;
		}
		ImageRegion pieces;
		// pieceSize is taken from the strip width, so each piece is a square stacked vertically
		// and type selects the row.
		if ((pieces = Icons.getRegion((short) spriteId)).id != -1) {
			pieceSize = pieces.image.getWidth();
		}

		// Board coordinates are offset by 3 inside the 256-cell array, so ChessPosition column 3 is the
		// first screen column.
		if (animating) {
			if (!remoteMove) {
				int from = ChessPosition.moveFrom(currentMove);
				int j = flipped ? ChessPosition.flip(from) : from;
				int fromX = boardX + ((ChessPosition.colOf(j) - 3) * cellSize) + (cellSize / 2);
				int fromY = boardY + ((ChessPosition.rowOf(j) - 3) * cellSize) + (cellSize / 2);

				// Draws the board saved before the move, leaving out the start cell so the moving
				// piece is not drawn twice.
				for (int k = 0; k < 256; k++) {
					if (ChessPosition.isPlayable(k) && k != from) {
						byte mark = snapshot[k];

						// Cell values 9..15 become types 0..6 and values above 16 become type
						// minus 10, so 17 gives 7.
						if (mark > 0) {
							if (mark > 8 && mark < 16) {
								drawPieceAt(mark - 9, k, g);
							}
							if (mark > 16) {
								drawPieceAt(mark - 10, k, g);
							}
						}
					}
				}

				int markerType = snapshot[from];
				if (markerType > 0) {
					if (markerType > 8 && markerType < 16) {
						markerType -= 9;
					}
					if (markerType > 16) {
						markerType -= 10;
					}
				}

				drawPiece(g, markerType, fromX + 1, fromY + 1 + markerOffset, 3);
				return;
			} else {
				int from = ChessPosition.moveFrom(currentMove);
				int to = ChessPosition.moveTo(currentMove);
				int m = flipped ? ChessPosition.flip(from) : from;
				int fromX = boardX + ((ChessPosition.colOf(m) - 3) * cellSize);
				int fromY = boardY + ((ChessPosition.rowOf(m) - 3) * cellSize);
				m = flipped ? ChessPosition.flip(to) : to;
				int toX = boardX + ((ChessPosition.colOf(m) - 3) * cellSize);
				int toY = boardY + ((ChessPosition.rowOf(m) - 3) * cellSize);

				// -1 marks "not started": the first frame places the piece at the start cell; it
				// is set back to -1 when the move ends.
				if (animX == -1) {
					animX = fromX;
					animY = fromY;
				}

				int toType = grid.cells[to];
				if (toType > 8 && toType < 16) {
					toType -= 9;
				}
				// Both sides map onto 0..6 here (17 gives 0), so the switch below only picks the
				// movement style.
				if (toType > 16) {
					toType -= 17;
				}

				// Example: cellSize 26 gives step 6, so a one-cell move takes five frames (6, 12,
				// 18, 24, then clamped to 26).
				int step = cellSize / 4;

				// moving the piece towards its destination
				switch (toType) {
					case 0:
					case 1:
					case 2:
					case 4:
					case 5:
					case 6:
						// Each axis moves by step and is clamped to the target, so the piece never
						// passes it.
						if (fromX < toX) {
							if ((animX + step) < toX) {
								animX += step;
							} else {
								animX = toX;
							}
						} else if (fromX > toX) {
							if ((animX - step) > toX) {
								animX -= step;
							} else {
								animX = toX;
							}
						}
						if (fromY < toY) {
							if ((animY + step) < toY) {
								animY += step;
							} else {
								animY = toY;
							}
						} else if (fromY > toY) {
							if ((animY - step) > toY) {
								animY -= step;
							} else {
								animY = toY;
							}
						}
						break;

					case 3:                              // moves faster along the longer axis
						if (Math.abs(toX - fromX) < Math.abs(toY - fromY)) {
							if (fromX < toX) {
								if ((animX + step) < toX) {
									animX += step;
								} else {
									animX = toX;
								}
							} else if (fromX > toX) {
								if ((animX - step) > toX) {
									animX -= step;
								} else {
									animX = toX;
								}
							}
							if (fromY < toY) {
								if ((animY + step) < toY) {
									animY += step * 2;
								} else {
									animY = toY;
								}
							} else if (fromY > toY) {
								if ((animY - step) > toY) {
									animY -= step * 2;
								} else {
									animY = toY;
								}
							}
						} else {
							if (fromX < toX) {
								if ((animX + step) < toX) {
									animX += step * 2;
								} else {
									animX = toX;
								}
							} else if (fromX > toX) {
								if ((animX - step) > toX) {
									animX -= step * 2;
								} else {
									animX = toX;
								}
							}
							if (fromY < toY) {
								if ((animY + step) < toY) {
									animY += step;
								} else {
									animY = toY;
								}
							} else if (fromY > toY) {
								if ((animY - step) > toY) {
									animY -= step;
								} else {
									animY = toY;
								}
							}
						}
						break;

					default:
						break;
				}

				for (int k = 0; k < 256; k++) {
					if (ChessPosition.isPlayable(k) && k != from) {
						byte c = snapshot[k];

						if (c > 0) {
							if (c > 8 && c < 16) {
								drawPieceAt(c - 9, k, g);
							}
							if (c > 16) {
								drawPieceAt(c - 10, k, g);
							}
						}
					}
				}

				int markerType = snapshot[from];
				if (markerType > 0) {
					if (markerType > 8 && markerType < 16) {
						markerType -= 9;
					}
					if (markerType > 16) {
						markerType -= 10;
					}
				}

				drawPiece(g, markerType, animX + 1, animY + 1 + markerOffset, 0);

				int overlayId = 885;
				if (sizeMode == 3) {
					overlayId = 886;
				}
				ImageRegion overlay;
				if ((overlay = Icons.getRegion((short) overlayId)).id != -1) {
					g.drawImage(overlay.image, animX + 1, animY + 1 + markerOffset, 0);
				}

				// Only when both coordinates have reached the target does the animation end and
				// the normal board get drawn below in the same frame.
				boolean end = false;
				if (animX == toX && animY == toY) {
					if (pendingState != 2 && pendingState != 4 && pendingState != 6) {
						pendingState = -999;
					}

					animX = -1;
					animY = -1;
					animating = false;
					end = true;
				}

				if (!end) {
					return;
				}
			}
		} else {                                         // else if there's no animation - drawing a normal board
			// Runs on the first frame after a move animation, then clears pendingState so
			// waitForOpponent fires once per move.
			if (pendingState == 2 || pendingState == 4 || pendingState == 6) {            // end of a move animation
				waitForOpponent();
				pendingState = -999;
			}
		}

		checkOpponentTurn();

		for (int i = 0; i < 256; i++) {
			if (ChessPosition.isPlayable(i)) {
				// While waiting (state 2) the copy taken by waitForOpponent is drawn, not the live
				// grid.
				byte mark = (state != 2) ? grid.cells[i] : snapshot[i];

				if (mark > 0) {
					if (mark > 8 && mark < 16) {
						drawPieceAt(mark - 9, i, g);
					}
					if (mark > 16) {
						drawPieceAt(mark - 10, i, g);
					}
				}
			}
		}

		int init = 0, dest = 0;
		if (currentMove > 0) {                           // draw the markers of the current move (if there's one)
			init = ChessPosition.moveFrom(currentMove);
			dest = ChessPosition.moveTo(currentMove);
			drawCursor(g, (short) 3, init);              // 'pressing square'
			drawCursor(g, (short) 2, dest);              // rectangle outline of selected cell
		} else if (selectedCell > 0) {                   // only start is set, end not set yet
			drawCursor(g, (short) 2, selectedCell);      // so draw a rectangle outline of the start
		}

		int x = ChessPosition.cellAt(cursorCol + 3, cursorRow + 3);        // the cell under the cursor

		if (flipped) {
			x = ChessPosition.flip(x);
		}

		// The start, end and selected cells get a plain marker; elsewhere the cursor bounces over
		// cells with bit 8 set (values 9..15), and the test is inverted when flipped.
		if (x != init && x != dest && x != selectedCell) {
			if (flipped) {
				if ((grid.cells[x] & 8) != 0) {
					drawCursor(g, (short) 0, x);
					return;
				}
				drawCursor(g, (short) 1, x);
				return;
			}
			if ((grid.cells[x] & 8) == 0) {
				drawCursor(g, (short) 0, x);
				return;
			}
			drawCursor(g, (short) 1, x);
			return;
		}
		drawCursor(g, (short) 0, x);
	}

	public final void paintFrame(Graphics m) {               // draws the bevels etc around the board
		// Resets any translation so the frame is drawn in absolute screen coordinates.
		m.translate(-m.getTranslateX(), -m.getTranslateY());
		// The light pass (z = 1) is drawn first and the dark pass one pixel up and left on top of
		// it, giving the bevel; shadow shrinks the dark inner rectangle by one pixel.
		for (int z = 1; z >= 0; z--) {
			int shadow = 0;
			if (z == 0) {
				m.setColor(0x652A04);
				shadow = 1;
			} else {
				m.setColor(0xCC760F);
			}

			m.drawRect(frameX + z, frameY + z, frameWidth - frameInset, frameHeight - frameInset);      // border bevel
			m.drawRect(frameX + 1 + z, frameY + 1 + z, frameWidth - 1 - frameInset - shadow, frameHeight - 1 - frameInset - shadow);

			// Only the two outer vertical lines cross the middle band; the inner ones below stop
			// after four cells in each half.
			m.fillRect(frameX + 3 + z, frameY + 3 + 4 * cellSize, 1, cellSize);
			m.fillRect(frameX + 3 + z + 8 * cellSize, frameY + 3 + 4 * cellSize, 1, cellSize);

			for (int half = 0; half < 2; half++) {
				for (int col = 0; col < 9; col++) {
					m.fillRect(frameX + 3 + z + col * cellSize, frameY + 3 + z + half * 5 * cellSize, 1, cellSize << 2);
				}

				for (int row = 0; row < 5; row++) {
					m.fillRect(frameX + 3 + z, frameY + 3 + z + row * cellSize + half * 5 * cellSize, frameWidth - 5 - frameInset, 1);
				}
			}

			// Clips to the frame so the ticks at the first and last columns are cut at the border;
			// the clip is restored to the full screen right after.
			m.setClip(frameX + 3, 0, frameWidth - 6, frameY + frameHeight);
			for (int i = 0; i < 5; i++) {
				drawCornerMarks(m, frameX + 3 + (i << 1) * cellSize, frameY + 3 + cellSize * 3 + z * 3 * cellSize);
			}
			m.setClip(0, 0, Game.screenWidth, Game.screenHeight);

			m.fillRect(frameX + 2 + 4 * cellSize, frameY + 2 + cellSize + z * 7 * cellSize, 3, 3);

			// The crossed diagonals span columns 3..5, at the top for z = 0 and seven cells lower
			// for z = 1.
			m.drawLine(frameX + 3 + 3 * cellSize, frameY + 3 + z * 7 * cellSize, frameX + 3 + 5 * cellSize, frameY + 3 + 2 * cellSize + z * 7 * cellSize);
			m.drawLine(frameX + 3 + 3 * cellSize, frameY + 3 + 2 * cellSize + z * 7 * cellSize, frameX + 3 + 5 * cellSize, frameY + 3 + z * 7 * cellSize);

			drawCornerMarks(m, frameX + 3 + cellSize, frameY + 3 + (cellSize << 1) + z * 5 * cellSize);

			drawCornerMarks(m, frameX + 3 + cellSize + 6 * cellSize, frameY + 3 + (cellSize << 1) + z * 5 * cellSize);
		}
	}

	private void drawCornerMarks(Graphics m, int x, int y) {   // draws the small corner ticks around x, y
		for (int i = 1; i >= 0; i--) {
			if (i == 0) {
				m.setColor(0x652A04);
			} else {
				m.setColor(0xCC760F);
			}
			for (int n = 0; n < 2; n++) {
				for (int j = 0; j < 2; j++) {
					m.fillRect(x - 1 - tickLength + n * (tickLength + 3) + i, y - 2 + (j << 2) + i, tickLength, 1);
					m.fillRect(x - 2 + (n << 2) + i, y - 1 - tickLength + j * (tickLength + 3) + i, 1, tickLength);
				}
			}
		}
	}

	private void selectCell() {                         // called by handleInput, selects a cell
		int value = ChessPosition.cellAt(cursorCol + 3, cursorRow + 3);
		if (flipped) {
			value = ChessPosition.flip(value);
		}

		// one of the current side's pieces: make it the start of the move
		if ((grid.cells[value] & ChessPosition.sideMask(grid.turn)) != 0) {
			currentMove = 0;
			selectedCell = value;
			return;
		}

		// Recorded before the legality check; it is cleared again when the move fails.
		lastMove = new byte[2];
		lastMove[0] = (byte) selectedCell;
		lastMove[1] = (byte) value;

		if (selectedCell > 0) {                          // a 'source' cell was preselected
			int move = ChessPosition.encodeMove(selectedCell, value);
			boolean done;

			if (grid.isLegal(move)) {                    // check move legality
				// Read before applyMove, which overwrites the destination.
				byte endVal = grid.cells[ChessPosition.moveTo(move)];        // value of the cell to be captured (can be zero)
				// The pre-move board is what the animation draws underneath the moving piece.
				System.arraycopy(grid.cells, 0, snapshot, 0, 256); // save the board before starting this move

				if (grid.applyMove(move)) {
					if (endVal > 0) {
						grid.restartHistory();
					}

					animating = true;
					// The own move stays lifted until the server's echo sets remoteMove.
					remoteMove = false;
					// A check takes precedence over a capture, which takes precedence over a
					// plain move.
					pendingState = grid.isCheck() ? 6 : (endVal > 0 ? 4 : 2);
					if (pendingState == 6) {
						BoardScreen.showPopup(Strings.CHECK_MESSAGE, 65, -1);
					}

					selectedCell = 0;
					currentMove = move;
					done = true;
				} else {
					BoardScreen.showPopup(Strings.INVALID_MOVE, 65, -1);
					done = false;
				}
			} else {
				done = false;
			}

			if (done) {
				return;
			}
		}

		BoardScreen.showPopup(Strings.INVALID_MOVE, 65, -1);
		lastMove = null;                                 // reset the undo array
	}

	private void drawCursor(Graphics g, short type, int value) {    // draws a marker of the given type over a cell
		int cell = flipped ? ChessPosition.flip(value) : value;

		int x = boardX + ((ChessPosition.colOf(cell) - 3) * cellSize);
		int y = boardY + ((ChessPosition.rowOf(cell) - 3) * cellSize);

		switch (type) {
			case 0:
				g.drawImage(markerImage, x + (cellSize / 2) - 3, y + (cellSize / 2) + markerOffset, Graphics.TOP | Graphics.LEFT);
				return;

			case 1:
				// Cycles 0..5: three paints at the normal height and three paints 3 pixels lower.
				blinkCounter = (short) ((blinkCounter + 1) % 6);
				if (blinkCounter < 3) {
					g.drawImage(markerImage, x + (cellSize / 2) - 3, y + (cellSize / 2) + markerOffset, Graphics.TOP | Graphics.LEFT);
					return;
				}
				g.drawImage(markerImage, x + (cellSize / 2) - 3, y + (cellSize / 2) + 3 + markerOffset, Graphics.TOP | Graphics.LEFT);
				return;

			case 2:
				g.setColor(0xE20000);
				g.drawRect(x, y + markerOffset, cellSize, cellSize);
				g.drawRect(x + 1, y + 1 + markerOffset, cellSize - 2, cellSize - 2);
				return;

			case 3:
				g.setColor(0x652A04);
				g.fillRect(x + cellSize / 4, y + cellSize / 4 + markerOffset, cellSize / 2, cellSize / 2);   // pushing square
				break;

			default:
				break;
		}
	}

	private void drawPieceAt(int type, int value, Graphics g) {   // draws a piece centered on a cell
		int cell = flipped ? ChessPosition.flip(value) : value;

		int x = boardX + ((ChessPosition.colOf(cell) - 3) * cellSize) + (cellSize / 2);
		int y = boardY + ((ChessPosition.rowOf(cell) - 3) * cellSize) + (cellSize / 2);

		// At cellSize 18 the one-pixel nudge used for other sizes is skipped.
		if (cellSize == 18) {
			drawPiece(g, type, x, y + markerOffset, 3);
			return;
		}
		drawPiece(g, type, x + 1, y + 1 + markerOffset, 3);
	}

	public final boolean isGameOver() {
		if (grid.isLost()) {
			lost = true;
			state = 3;
			return true;
		}

		int move = grid.repetition(3);
		if (move > 0) {
			// A score below -9800 for the found move counts as a loss.
			if (grid.repetitionScore(move) < -9800) {
				lost = true;
			}
			state = 3;
			return true;
		}

		// The game also ends when moveCount is exactly 100.
		if (grid.moveCount == 100) {
			state = 3;
			return true;
		}

		return false;
	}

	private void waitForOpponent() {
		if (isGameOver()) {
			return;
		}

		state = 2;

		System.arraycopy(grid.cells, 0, snapshot, 0, 256); // save a copy of current board
	}

	public final void applyOpponentMove(int from, int to) {
		// Both arguments are cell indices passed to encodeMove as start and end; -128..-1 are
		// mapped to 128..255.
		if (from < 0) {
			from += 256;
		}
		if (to < 0) {
			to += 256;
		}
		int move = ChessPosition.encodeMove(from, to);
		if (!grid.isLegal(move)) {
			return;
		}
		// Read before applyMove so a capture can still be detected afterwards.
		byte value = grid.cells[ChessPosition.moveTo(move)];

		grid.applyMove(move);
		if (value > 0) {
			grid.restartHistory();
		}

		if (grid.isCheck()) {
			BoardScreen.showPopup(Strings.CHECK_MESSAGE, 65, -1);
		}

		currentMove = move;                        // set the move for the animation
		state = 1;
		if (state == 3) {
			animY = 0;
		}

		animating = true;
		remoteMove = true;
	}

	public final void handleInput() {                    // handle keyboard or touch input

		// Input is ignored while a move is animating.
		if (animating) {
			return;
		}

		int moveX = 0, moveY = 0;

		if ((state != 2) && Game.pressedKeys[5]) {
			selectCell();
			// Used here: the soft keys must not also take it as the menu key.
			Game.pressedKeys[5] = false;
		}

		if (Game.pressedKeys[2]) {
			moveY = -1;
		}
		if (Game.pressedKeys[8]) {
			moveY = 1;
		}
		if (Game.pressedKeys[4]) {
			moveX = -1;
		}
		if (Game.pressedKeys[6]) {
			moveX = 1;
		}

		// Adding 9 or 10 keeps the value non-negative before %, so moving left from column 0 wraps
		// to column 8.
		cursorCol = (cursorCol + moveX + 9) % 9;
		cursorRow = (cursorRow + moveY + 10) % 10;

		// touch screen
		if (Game.hasPointer && !Game.list.active) {
			int sizeX;
			int sizeY;
			if (Game.screenWidth > 200) {
				sizeX = 8;
				sizeY = 8;
			} else {
				sizeX = 4;
				sizeY = 4;
			}
			// The hit area reaches half a cell beyond the board plus a margin of 8 or 4 pixels
			// depending on screen width.
			if (Game.pointerIn(boardX - cellSize / 2, boardY + sizeY + markerOffset - cellSize / 2, frameWidth + sizeX + cellSize, frameHeight + 10 + cellSize)) {
				// Integer division turns the pointer position into a cell column and row relative
				// to the board origin.
				int newX = (Game.pointerX - boardX) / cellSize;
				int newY = (Game.pointerY - boardY) / cellSize;

				cursorCol = newX;
				cursorRow = newY;

				if (state != 2) {
					selectCell();
					BoardScreen.menuMove.activate();
				}
			}
		}
	}
}
