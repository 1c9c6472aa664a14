/*
 * Keeps one chat conversation as a list of wrapped text lines and draws the visible slice inside a
 * scrollable view. Text added through addPrefixedLine or addLine is wrapped to the screen width
 * and appended, with at most 100 lines kept; when this tab is the selected panel the scroll range
 * is recomputed. update turns key presses, drags and flings into a scroll target and eases the
 * drawn position toward it each frame, and paint draws only the lines inside the view. The scroll
 * position, target and velocity are static, so every tab shares one scroll state, and reset clears
 * it.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatTab {
	public boolean dirty;
	public String title;
	public MenuItem leftItem;
	public MenuItem rightItem;
	public Vector lines = new Vector();
	public String pendingText = "";
	public int partnerId;
	public boolean hasBorder;
	public int viewHeight;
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

	public ChatTab(String title, int partnerId, MenuItem leftItem, MenuItem rightItem, boolean hasBorder) {
		this.title = title;
		this.partnerId = partnerId;
		this.leftItem = leftItem;
		this.hasBorder = hasBorder;
		// With a non-zero input mode and no right item given, the new tab reuses the right item of
		// the active chat, if there is one.
		if(Game.inputMode == 0 || rightItem != null || ChatPanel.activeChat == null) {
			this.rightItem = rightItem;
		} else {
			this.rightItem = ChatPanel.activeChat.rightItem;
		}

		this.computeHeight();
		this.reset();
		this.dirty = true;
	}

	private void computeHeight() {
		this.viewHeight = ScrollList.getInstance().width - ScrollList.rowHeight - (Scale.margin << 1) - 7 - (this.hasBorder?ChatPanel.inputField.height:0);
	}

	public void addPrefixedLine(String name, String text) {
		this.dirty = true;
        StringBuffer sb = new StringBuffer();
		this.addLine(sb.append(name).append(": ").append(text).toString());
	}

	public void addLine(String text) {
		// The wrap width is the screen width less twice the panel padding, less 30, and less 10
		// more for each scale step above 1.
		Vector wrapped = Game.font.wrapText(text, Game.screenWidth - ((ChatPanel.padding << 1) + 30 + 10 * (Scale.factor - 1)));
		int count = wrapped.size();

		for(int i = 0; i < count; ++i) {
			this.lines.addElement(wrapped.elementAt(i));
			// The oldest line is dropped as soon as the list passes 100, so it never holds more
			// than 100 lines.
			if(this.lines.size() > 100) {
				this.lines.removeElementAt(0);
			}
		}

		if(ChatPanel.getInstance().getPanel(ChatPanel.getInstance().selectedIndex) == this) {
			this.updateScrollRange();
		}

	}

	public void updateScrollRange() {
		int count = this.lines.size();
		ScrollBar.getInstance().setRange(count * lineHeight, this.viewHeight);
		// Example: 20 lines of height 12 in a 150-high view give maxScroll 90. Fewer lines than
		// fit give a negative value, which is clamped to 0.
		maxScroll = count * lineHeight - this.viewHeight;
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
		int first = scrollPos / lineHeight;
		if(first < 0) {
			first = 0;
		}

		int end = first + this.viewHeight / lineHeight + 1;
		if(end > this.lines.size()) {
			end = this.lines.size();
		}

		// The lines are written in the panels' text colour.
		g.setColor(ScrollList.colors[3]);
		for(int i = first; i < end; ++i) {
			String line = (String)this.lines.elementAt(i);
			Game.font.drawString(g, line, 10 * Scale.factor, i * lineHeight + 5, 0);
		}

	}

	public void update() {
		++this.frameTime;
		boolean keyScrolled = false;
		if(Game.pressedKeys[2]) {
			keyScrolled = true;
			scrollTarget -= lineHeight;
		} else if(Game.pressedKeys[8]) {
			scrollTarget += lineHeight;
            keyScrolled = true;
		}

		if(Game.pointerPressed) {
			Game.pointerPressed = false;
			// A new press anchors the drag at the current position and stops any fling.
			this.savedScroll = scrollPos;
			this.dragging = true;
			this.flingSpeed = 0;
		}

		if(this.dragging) {
			if(Game.pointerDragged) {
				// The pointer y and the time are sampled every third frame, so the release
				// measures speed over only the last few frames.
				if(Game.frameCount % 3 == 0) {
					this.touchStartY = Game.pointerY;
					this.touchTime = this.frameTime;
				}

				this.flingSpeed = 0;
				scrollTarget = this.savedScroll + Game.dragY();
				// Past either end the drag moves at half rate, which gives a rubber-band pull.
				if(scrollTarget < 0 || scrollTarget > maxScroll) {
					scrollTarget = this.savedScroll + Game.dragY() / 2;
				}

				scrollPos = scrollTarget;
			}

			if(Game.pointerReleased) {
				int frames = (int)(this.frameTime - this.touchTime);
				int distance = this.touchStartY - Game.pointerY;
				// a quick, long swipe starts a fling
				if(MathUtil.abs(distance) > 40 && frames < 10 && scrollTarget > 0 && scrollTarget < maxScroll) {
					// Example: a 60-pixel swipe over 3 frames gives flingSpeed 200.
					this.flingSpeed = distance / frames * 10;
				}

				this.touchTime = -1L;
			}
		}

		if(keyScrolled) {
			if(scrollTarget < 0) {
				scrollTarget = 0;
			}

			if(scrollTarget > maxScroll) {
				scrollTarget = maxScroll;
			}
		}

		// keep scrolling with momentum after a fling
		if(flingSpeed != 0) {
			// Outside the range the fling loses a quarter of its speed each frame and moves by a
			// twentieth of it. It stops once speed/10 is 1 or less.
			if(scrollPos < 0 || scrollPos > maxScroll) {
				flingSpeed -= flingSpeed / 4;
				scrollPos += flingSpeed / 20;
				if (flingSpeed / 10 <= 1) {
                    flingSpeed = 0;
                }
			}

			if(scrollPos < 0) {
				// Overshoot is capped at half the view height. At that point the fling stops and
				// the target snaps back to the nearest end.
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

			// The target follows the fling so the easing below does not pull against it. The speed
			// then loses a tenth per frame until speed/10 reaches 0.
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
			// The gap times 4 is added to the velocity, and a sixteenth of the velocity moves the
			// position. The low 4 bits are kept as a fraction, so going from 0 toward 100 the
			// steps are 25, then 18.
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
		// Setting the target back to 0 cancels the pin-to-bottom that updateScrollRange may have
		// applied, so a reset tab starts at the top.
		scrollTarget = scrollPos;
	}
}
