/*
 * Tracks the selected cell of a grid filled column by column, with stepX cells per column, and the
 * scroll that keeps that cell in view. configure must run first to set the geometry and reset the
 * selection and scroll. update is then called each frame and moves the selection by direction keys
 * or touch drags, telling the current screen. The scroll and snap fields are static, so all
 * instances share one view offset.
 */
package encode;

import encode.main.Game;

public final class ScrollController {
	public int baseX;
	public int baseY;
	public int maxCursorX;
	private int viewWidth;
	public int frameWidth;
	private int frameHeight;
	private int stepX;
	private int columnCount;
	private int cellHeight;
	private int cellWidth;
	private int left;
	public int top;
	private int itemCount;
	public int selectedRow;
	public int selectedCol;
	private int maxCursorY;
	public static int snapX;
	public static int scrollX;
	public static int snapY;
	public static int scrollY;
	private int index;
	public boolean active = false;
	private long startTime;
	private long frameCounter = 0L;
	private boolean moved;
	private int startSnapX = 0;
	private int startSnapY = 0;
	public int momentum;
	private int sampleX;
	public boolean dragging = false;
	private boolean scrolled = false;
	private long lastSampleFrame = 0L;
	/**
	 * stepX is the number of rows that fit viewMin and columnCount the number of columns across
	 * viewMax. The scroll limits are floored at 0. For example, viewMin 120, cellHeight 40 and
	 * frameHeight 80 give 3 rows and maxCursorY 40.
	 */
	public final void configure(int x, int y, int cellHeight, int cellWidth, int viewMin, int viewMax, int frameHeight, int frameWidth, int count) {
		this.left = x;
		this.top = y;
		columnCount = viewMax / cellWidth;
		stepX = viewMin / cellHeight;
		itemCount = count;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		viewWidth = viewMin;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		index = 0;
		scrollY = 0;
		snapY = 0;
		maxCursorX = viewMax - this.frameWidth;
		if (maxCursorX < 0) {
			maxCursorX = 0;
		}

		scrollX = 0;
		snapX = 0;
		maxCursorY = viewMin - this.frameHeight;
		if (maxCursorY < 0) {
			maxCursorY = 0;
		}

		active = true;
		frameCounter = 0L;
	}

	/**
	 * Recentres the scroll on the new index, which is used as given.
	 */
	public final void setIndex(int newIndex) {
		index = newIndex;
		this.syncCursor();
	}

	public final void update() {
		++frameCounter;
		if (!Game.list.active) {
			int dx;
			int dy;
			int travel;
			int frames;
			moved = false;
			// Keys 8 and 2 jump a column (stepX cells) and 6 and 4 move one cell, each wrapping to
			// the other end. Only the first set key in this order applies.
			if (Game.pressedKeys[8]) {
				index += stepX;
				if (index >= itemCount) {
					index = 0;
				}
			} else if (Game.pressedKeys[2]) {
				index -= stepX;
				if (index < 0) {
					index = itemCount - 1;
				}
			} else if (Game.pressedKeys[6]) {
				++index;
				if (index >= itemCount) {
					index = 0;
				}
			} else if (Game.pressedKeys[4]) {
				--index;
				if (index < 0) {
					index = itemCount - 1;
				}
			}

			// The flags are cleared so the same press is not applied again on the next frame.
			if (Game.pressedKeys[4] || Game.pressedKeys[6] || Game.pressedKeys[8] || Game.pressedKeys[2]) {
				moved = true;
				Game.currentScreen.onItemSelected(index, true);
				Game.pressedKeys[4] = false;
				Game.pressedKeys[6] = false;
				Game.pressedKeys[8] = false;
				Game.pressedKeys[2] = false;
			}

			if (Game.touchActive) {
				if (Game.pointerPressed && Game.pointerIn(left, top, viewWidth, frameWidth)) {
					Game.pointerPressed = false;
					startTime = System.currentTimeMillis();
					startSnapX = snapX;
					startSnapY = snapY;
					dragging = true;
					momentum = 0;
				}

				long elapsed = (System.currentTimeMillis() - startTime) / 10L;
				if (dragging) {
					dx = Game.dragX();
					dy = Game.dragY();
					if (Game.pointerDragged) {
						if (Game.frameCount % 3 == 0) {
							sampleX = Game.pointerX;
							lastSampleFrame = frameCounter;
						}

						momentum = 0;
						// Past either end the drag is halved to give resistance. Only a negative
						// scrollY is then clamped.
						scrollX = startSnapX + dx;
						scrollY = startSnapY + dy;
						if (scrollX < 0 || scrollX > maxCursorX) {
							scrollX = startSnapX + dx / 2;
						}

						if (scrollY < 0 || scrollY > maxCursorY) {
							scrollY = startSnapY + dy / 2;
						}

						if (scrollY < 0) {
							scrollY = 0;
						}

						snapX = scrollX;
						snapY = scrollY;
						if (elapsed < 20L) {
							// The column under the touch times stepX, plus the row. Example:
							// cellWidth 40, scrollX 0, touch 90 px right of top, stepX 3 gives
							// column 2 and index 6. The cap is columnCount * stepX - 1, not
							// itemCount.
							index = (scrollX + Game.pointerX - top) / cellWidth * stepX;
							if (stepX > 1) {
								index += (scrollY + Game.pointerY - left) / cellHeight;
							}

							if (index < 0) {
								index = 0;
							}

							if (index >= columnCount * stepX) {
								index = columnCount * stepX - 1;
							}

							scrolled = true;
							Game.currentScreen.onItemSelected(index, false);
						}

						// Movement under 20 scaled pixels counts as a tap, and anything larger
						// marks the screen as dragging.
						if (MathUtil.abs(dx) < 20 * Scale.factor && MathUtil.abs(dy) < 20 * Scale.factor) {
							if (elapsed > 10L && elapsed < 20L) {
								Game.currentScreen.setDragging(false);
							}
						} else {
							Game.currentScreen.setDragging(true);
						}
					}

					if (Game.pointerReleased) {
						dragging = false;
						frames = (int) (frameCounter - lastSampleFrame);
						// A fling needs more than 40 pixels since the last sample, taken every
						// third frame, within 10 frames, and a scroll strictly inside the range.
						// For example, 60 pixels over 3 frames gives momentum 200.
						if (MathUtil.abs(travel = sampleX - Game.pointerX) > 40 && frames < 10 && scrollX > 0 && scrollX < maxCursorX) {
							momentum = travel / frames * 10;
						}

						lastSampleFrame = -1L;
						if (MathUtil.abs(dx) < 20 * Scale.factor && MathUtil.abs(dy) < 20 * Scale.factor) {
							Game.currentScreen.onItemSelected(index, scrolled);
							scrolled = false;
							Game.currentScreen.setDragging(false);
						}
					}
				}
			}

			if (moved) {
				this.syncCursor();
			}

		}
	}

	private void syncCursor() {
		// Centres the selected column in the frame, then clamps it. For example, index 7, stepX 3,
		// cellWidth 40 and frameWidth 100 give column 2 and 80-50+20 = 50.
		scrollX = index / stepX * cellWidth - frameWidth / 2 + cellWidth / 2;
		if (scrollX < 0) {
			scrollX = 0;
		}

		if (scrollX > maxCursorX) {
			scrollX = maxCursorX;
		}

		// snapX follows scrollX for the first column and for columns past the last one. Otherwise
		// it keeps its value.
		if (index / stepX > columnCount - 1 || index / stepX == 0) {
			snapX = scrollX;
		}

		scrollY = index % stepX * cellHeight - frameHeight / 2 + cellHeight / 2;
		if (scrollY < 0) {
			scrollY = 0;
		}

		if (scrollY > maxCursorY) {
			scrollY = maxCursorY;
		}

		if (index % stepX > stepX - 1 || index % stepX == 0) {
			snapY = scrollY;
		}

	}
}
