package encode;

import encode.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatPanel2 {
	public boolean dirty;
	public String title;
	public MenuItem font;
	public MenuItem altFont;
	public Vector lines = new Vector();
	public String pendingText = "";
	public int sizeHint;
	public boolean hasBorder;
	public int viewHeight;
	/**
	 * Scroll state is static, so all panels share one position, target and range.
	 */
	private static int lineHeight = Game.font.getHeight();
	public static int scrollTarget;
	private static int scrollPos;
	private static int scrollVel;
	private static int scrollDelta;
	public static int maxScroll;
	private int savedScroll = 0;
	private int flingSpeed;
	private int touchStartY;
	private boolean dragging = false;
	private long frameTime;
	private long touchTime;

	public ChatPanel2(String string_1, int i_2, MenuItem menuItem_3, MenuItem menuItem_4, boolean z_5) {
		this.title = string_1;
		this.sizeHint = i_2;
		this.font = menuItem_3;
		this.hasBorder = z_5;
		// Keeps the given back item unless touch input supplies none while a chat is active, in
		// which case that chat's back option is used.
		if(Game.inputMode == 0 || menuItem_4 != null || ChatPanel.activeChat == null) {
			this.altFont = menuItem_4;
		} else {
			this.altFont = ChatPanel.activeChat.altFont;
		}

		this.computeHeight();
		this.reset();
		this.dirty = true;
	}

	private void computeHeight() {
		// Visible height is the list size minus the header row, both margins, 7, and the input
		// field when bordered.
		this.viewHeight = ScrollList.getInstance().width - ScrollList.rowHeight - (Scale.margin << 1) - 7 - (this.hasBorder?ChatPanel.inputField.height:0);
	}

	public void addPrefixedLine(String string_1, String string_2) {
		this.dirty = true;
        StringBuffer sb = new StringBuffer();
		this.addLine(sb.append(string_1).append(": ").append(string_2).toString());
	}

	public void addLine(String string_1) {
		Vector vector_2 = Game.font.wrapText(string_1, Game.screenWidth - ((ChatPanel.padding << 1) + 30 + 10 * (Scale.factor - 1)));
		int i_3 = vector_2.size();

		for(int i_4 = 0; i_4 < i_3; ++i_4) {
			this.lines.addElement(vector_2.elementAt(i_4));
			// Keeps at most 100 wrapped lines, dropping the oldest first.
			if(this.lines.size() > 100) {
				this.lines.removeElementAt(0);
			}
		}

		// Only the selected panel updates the shared scroll range.
		if(ChatPanel.getInstance().getPanel(ChatPanel.getInstance().selectedIndex) == this) {
			this.updateScrollRange();
		}

	}

	public void updateScrollRange() {
		int i_1 = this.lines.size();
		ScrollBar.getInstance().setRange(i_1 * lineHeight, this.viewHeight);
		// For example, 30 lines of height 12 in a 200-high view gives 160. Content that fits gives
		// 0.
		maxScroll = i_1 * lineHeight - this.viewHeight;
		if(maxScroll < 0) {
			maxScroll = 0;
		}

		// stay pinned to the bottom when already close to it
		if(MathUtil.abs(scrollTarget - maxScroll) <= lineHeight) {
			scrollTarget = maxScroll;
		}

	}

	public void paint(Graphics g) {
		ScrollBar.getInstance().paint(g, Game.screenWidth - 50, 0);
		g.setClip(0, 0, Game.screenWidth - (ChatPanel.padding << 1), this.viewHeight + 4);
		g.translate(0, -scrollPos);
		// Draws only the lines that can intersect the view: from the one at scrollPos, up to
		// viewHeight / lineHeight + 1 of them.
		int i_2 = scrollPos / lineHeight;
		if(i_2 < 0) {
			i_2 = 0;
		}

		int i_3 = i_2 + this.viewHeight / lineHeight + 1;
		if(i_3 > this.lines.size()) {
			i_3 = this.lines.size();
		}

		// The lines are written in the panels' text colour.
		g.setColor(ScrollList.colors[3]);
		for(int i_4 = i_2; i_4 < i_3; ++i_4) {
			String string_5 = (String)this.lines.elementAt(i_4);
			Game.font.drawString(g, string_5, 10 * Scale.factor, i_4 * lineHeight + 5, 0);
		}

	}

	public void update() {
		++this.frameTime;
		boolean z_1 = false;
		if(Game.pressedKeys[2]) {
			z_1 = true;
			scrollTarget -= lineHeight;
		} else if(Game.pressedKeys[8]) {
			scrollTarget += lineHeight;
            z_1 = true;
		}

		if(Game.pointerPressed) {
			Game.pointerPressed = false;
			this.savedScroll = scrollPos;
			this.dragging = true;
			this.flingSpeed = 0;
		}

		if(this.dragging) {
			if(Game.pointerDragged) {
				if(Game.frameCount % 3 == 0) {
					this.touchStartY = Game.pointerY;
					this.touchTime = this.frameTime;
				}

				this.flingSpeed = 0;
				scrollTarget = this.savedScroll + Game.dragY();
				if(scrollTarget < 0 || scrollTarget > maxScroll) {
					// Dragging past either end moves at half rate, for a rubber-band feel.
					scrollTarget = this.savedScroll + Game.dragY() / 2;
				}

				scrollPos = scrollTarget;
			}

			if(Game.pointerReleased) {
				int i_2 = (int)(this.frameTime - this.touchTime);
				int i_3 = this.touchStartY - Game.pointerY;
				// a quick, long swipe starts a fling
				if(MathUtil.abs(i_3) > 40 && i_2 < 10 && scrollTarget > 0 && scrollTarget < maxScroll) {
					// For example, a 90-unit swipe over 5 frames gives a speed of 180.
					this.flingSpeed = i_3 / i_2 * 10;
				}

				this.touchTime = -1L;
			}
		}

		if(z_1) {
			if(scrollTarget < 0) {
				scrollTarget = 0;
			}

			if(scrollTarget > maxScroll) {
				scrollTarget = maxScroll;
			}
		}

		// keep scrolling with momentum after a fling
		if(flingSpeed != 0) {
			// While out of bounds, the fling loses a quarter of its speed each frame.
			if(scrollPos < 0 || scrollPos > maxScroll) {
				flingSpeed -= flingSpeed / 4;
				scrollPos += flingSpeed / 20;
				if (flingSpeed / 10 <= 1) {
                    flingSpeed = 0;
                }
			}

			if(scrollPos < 0) {
				// Overscroll is limited to half the view height at either end.
				if(scrollPos < -this.viewHeight / 2) {
					scrollPos = -this.viewHeight / 2;
					scrollTarget = 0;
					flingSpeed = 0;
				}
			} else if(scrollPos > maxScroll) {
				if(scrollPos > maxScroll + this.viewHeight / 2) {
					scrollPos = maxScroll + this.viewHeight / 2;
					scrollTarget = maxScroll;
					flingSpeed = 0;
				}
			} else {
				scrollPos += flingSpeed / 10;
			}

			scrollTarget = scrollPos;
			flingSpeed -= flingSpeed / 10;
			if(flingSpeed / 10 == 0) {
				flingSpeed = 0;
			}
		} else if(scrollPos < 0) {
			scrollTarget = 0;
		} else if(scrollPos > maxScroll) {
			scrollTarget = maxScroll;
		}

		// ease the drawn position toward the target
		if(scrollPos != scrollTarget) {
			// Spring step: velocity gains 4 × distance, position moves velocity / 16, and the low
			// 4 bits carry over. A distance of 8 from rest moves 2 and leaves velocity 0.
			scrollDelta = scrollTarget - scrollPos << 2;
			scrollVel += scrollDelta;
			scrollPos += scrollVel >> 4;
			scrollVel &= 15;
		}

		ScrollBar.getInstance().setPosition(scrollPos, scrollTarget);
	}

	public void reset() {
		this.computeHeight();
		scrollPos = 0;
		scrollTarget = 0;
		this.updateScrollRange();
		// Undoes any bottom pinning made by updateScrollRange, so a reset panel starts at the top.
		scrollTarget = scrollPos;
	}
}
