/*
 * Shared tab strip: a label for the selected tab between rows of fixed-width tabs. setup sizes and
 * centres the strip, then works out labelWidth and how many tabs fit. setLabel selects a tab and
 * scrolls so it stays visible. handleTouch turns a tap into an offset from the selected tab.
 * render passes all layout state to the skin. The static colours and sprite sheets are also used
 * by other screens.
 */
package encode;

import javax.microedition.lcdui.Graphics;

public final class ScrollList {
	public int x;
	public int y;
	public int width;
	public int height;
	private int count;
	private int labelWidth;
	public int itemWidth;
	public int selected;
	private int firstVisible = 0;
	private int visibleCount;
	public int[] values;
	public int[] times;
	private String label;
	/**
	 * Static, and recomputed by every constructor call as twice Scale.lineHeight.
	 */
	public static byte rowHeight;
	public static ScrollList instance;
	public static int[] colors;
	public static SpriteSheet iconsA;
	public static SpriteSheet iconsB;

	public static ScrollList getInstance() {
		if (instance == null) {
			instance = new ScrollList();
		}
		return instance;
	}

	public ScrollList() {
		itemWidth = 10;
		rowHeight = (byte) (Scale.lineHeight << 1);
		if (encode.main.Game.touchInput != null && encode.main.Game.touchLayout) {
			itemWidth = 17;
		} else {
			itemWidth = 10;
		}
		// Zoom multiplies the tab width, e.g. zoom 1 turns 10 into 20.
		if (encode.main.Game.zoom != 0) {
			itemWidth *= encode.main.Game.zoom + 1;
		}
	}

	public final void setup(String title, int width, int height, int count) {
		this.width = width;
		this.height = height;
		this.count = count;
		// A null title keeps the previous label and labelWidth. Over half the width, the title is
		// cut to 10 characters.
		if (title != null) {
			label = title;
			if (encode.main.Game.font.stringWidth(label) > this.width / 2) {
				label = label.substring(0, Math.min(10, label.length()));
			}
			labelWidth = 10 + encode.main.Game.font.stringWidth(label)
					+ (encode.main.Game.zoom != 0 ? 35 * encode.main.Game.zoom : 0);
		}
		// At least 40 units are always kept for the label.
		if (labelWidth < 40) {
			labelWidth = 40;
		}
		layout();
		selected = 0;
		values = new int[count];
		times = new int[count];
		// For example width 150, labelWidth 50 and itemWidth 10 give 10 visible tabs.
		visibleCount = (this.width - labelWidth) / itemWidth;
		firstVisible = 0;
	}

	public final void layout() {
		// Centres horizontally on centerX and vertically in the area above the bar, e.g. height
		// 320, bar 40 and panel 170 give y = 140 - 85 = 55.
		x = encode.main.Game.centerX - width / 2;
		y = (encode.main.Game.screenHeight - encode.main.Game.barHeight) / 2 - height / 2;
	}

	public final void reset(int size) {
		values = new int[size];
		times = new int[size];
		count = size;
	}

	public final void setItem(int value, int tab) {
		// The selected tab is skipped, so it keeps its current value and time.
		if (tab != selected) {
			values[tab] = value;
			times[tab] = MathUtil.random(20);
		}
	}

	/**
	 * The label width only grows, never shrinks. Scrolling keeps tab visible: with 5 visible tabs, tab
	 * = 7 gives firstVisible 3.
	 */
	public final void setLabel(String title, int tab) {
		if (values != null && tab < values.length) {
			values[tab] = 0;
		}
		label = title;
		int newWidth = 10 + encode.main.Game.font.stringWidth(label);
		if (newWidth > labelWidth) {
			labelWidth = newWidth;
			visibleCount = (width - labelWidth) / itemWidth;
		}
		selected = tab;
		if (selected >= visibleCount && visibleCount > 0) {
			firstVisible = selected - (visibleCount - 1);
		}
		if (selected < firstVisible) {
			firstVisible = selected;
		}
	}

	public final int handleTouch() {
		// Returns the signed distance from the selected tab to the tapped one, or 0 when there is
		// no tap or nothing is hit.
		if (encode.main.Game.pointerTapped) {
			// tabs left of the selected one
			for (int index = selected - 1; index >= firstVisible; index--) {
				int offset = index - firstVisible;
				if (encode.main.Game.pointerIn(3 + x + offset * itemWidth, 3 + y, itemWidth, rowHeight)) {
					return index - selected;
				}
			}
			int max;
			// Stops at count when all tabs fit, otherwise at the last visible tab.
			if ((max = count) >= visibleCount) {
				max = firstVisible + visibleCount;
			}
			// tabs right of the selected one, shifted past the label
			for (int index = selected + 1; index < max; index++) {
				int offset = index - firstVisible;
				// Tabs right of the selection are shifted by labelWidth minus itemWidth, because
				// the selected tab is drawn labelWidth wide. E.g. firstVisible 0, tab 3, itemWidth
				// 10 and labelWidth 50 start at x+3+30+40.
				if (encode.main.Game.pointerIn(3 + x + offset * itemWidth
						+ (labelWidth - itemWidth), 3 + y, itemWidth, rowHeight)) {
					return index - selected;
				}
			}
			return 0;
		}
		return 0;
	}

	public final void render(Graphics g) {
		encode.main.Game.skin.paintList(g, x, y, height, width, selected, firstVisible,
				itemWidth, labelWidth, rowHeight, count, visibleCount, times,
				values, label);
		encode.main.Game.resetClip(g);
	}

	public static void drawFrame(Graphics g, int x, int y, int width, int height) {
		// Fills with colors[0], draws the outer border in colors[2], then two fixed-colour borders
		// inset by 1 and 2 pixels.
		fillBox(x, y, width, height, colors[0], g);
		g.setColor(colors[2]);
		g.drawRect(x, y, width, height);
		g.setColor(12450472);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(5738823);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
	}

	public static void fillBox(int x, int y, int width, int height, int color, Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}
}
