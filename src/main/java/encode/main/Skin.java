package encode.main;

import encode.MenuItem;
import encode.Scale;
import encode.ScrollList;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Paints the shared pieces of the interface: soft keys, panels, the list frame and the selector. */
public final class Skin {
	Skin() {
		// fill, dark fill, border, text
		ScrollList.colors = new int[] { 0x2a3f5f, 0x18263a, 0xe0c070, 0xffffff };
	}

	/** Left, centre and right soft-key labels on the bar under the play area. */
	public void drawSoftKeys(Graphics g, MenuItem left, MenuItem center, MenuItem right) {
		int y = Game.screenHeight + (Game.barHeight - Game.font.getHeight()) / 2;
		g.setColor(ScrollList.colors[3]);
		// An item without a label (a panel shown as the selected entry) leaves its key blank.
		if (left != null && left.text != null) {
			Game.font.drawString(g, left.text, 3, y, 0);
		}
		if (center != null) {
			Game.font.drawString(g, center.text, Game.centerX, y, 2);
		}
		if (right != null) {
			Game.font.drawString(g, right.text, Game.screenWidth - 3, y, 1);
		}
	}

	/** Which third of the soft-key bar the pointer is in: 0 left, 1 centre, 2 right. */
	public int getPressedIndex() {
		return Game.pointerX * 3 / Game.screenWidth;
	}

	public void drawSelector(Graphics g, int x, int y, int w, int h) {
		g.setColor(ScrollList.colors[1]);
		g.fillRect(x, y, w, h);
		g.setColor(ScrollList.colors[2]);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * A framed panel with a row of tabs along its top: the selected tab is labelWidth wide and
	 * carries the label, the others are itemWidth wide and show their value when it is not 0.
	 */
	public void paintList(Graphics g, int x, int y, int height, int width, int selected, int first,
			int itemWidth, int labelWidth, int rowHeight, int count, int visible, int[] times,
			int[] values, String label) {
		ScrollList.drawFrame(g, x, y, width, height);
		int tabX = x + 3;
		for (int i = first; i < count && i < first + visible; i++) {
			int w = i == selected ? labelWidth : itemWidth;
			g.setColor(i == selected ? ScrollList.colors[2] : ScrollList.colors[1]);
			g.fillRect(tabX, y + 3, w - 1, rowHeight);
			g.setColor(i == selected ? ScrollList.colors[1] : ScrollList.colors[3]);
			if (i == selected) {
				Game.font.drawString(g, label, tabX + w / 2, y + 3 + (rowHeight - Game.font.getHeight()) / 2, 2);
			} else if (values[i] != 0) {
				Game.font.drawString(g, String.valueOf(values[i]), tabX + w / 2, y + 3 + times[i] % 3, 2);
			}
			tabX += w;
		}
	}

	/** A framed box in the middle of the play area with the text wrapped inside it. */
	public void drawMessage(Graphics g, String text) {
		int width = Game.screenWidth * 4 / 5;
		Vector lines = Game.font.wrapText(text, width - 12);
		int lineHeight = Game.font.getHeight();
		int height = lines.size() * lineHeight + 12;
		int x = Game.centerX - width / 2;
		int y = Game.centerY - height / 2;
		ScrollList.drawFrame(g, x, y, width, height);
		g.setColor(ScrollList.colors[3]);
		for (int i = 0; i < lines.size(); i++) {
			Game.font.drawString(g, (String) lines.elementAt(i), Game.centerX, y + 6 + i * lineHeight, 2);
		}
	}


	/**
	 * A box with a title bar: filled with fill and outlined with border, at least minWidth wide,
	 * the title in the text colour centred in a bar titleHeight high. The two pairs of style
	 * numbers that callers pass (0, 0 and 1, 1) select the one look this skin has.
	 */
	public void drawBox(Graphics g, int x, int y, int height, int width, int styleA, int styleB,
			int fill, int minWidth, int titleHeight, int styleC, int styleD, int border, int text,
			String title) {
		if (width < minWidth) {
			x -= (minWidth - width) / 2;
			width = minWidth;
		}
		g.setColor(fill);
		g.fillRect(x, y, width, height);
		g.setColor(ScrollList.colors[1]);
		g.fillRect(x, y, width, titleHeight);
		g.setColor(border);
		g.drawRect(x, y, width - 1, height - 1);
		g.drawLine(x, y + titleHeight, x + width - 1, y + titleHeight);
		g.setColor(text);
		Game.font.drawString(g, title, x + width / 2, y + (titleHeight - Game.font.getHeight()) / 2, 2);
	}

	/**
	 * The left and right arrows of a choice row, w apart from x; an arrow whose value is above 0
	 * was just used and is drawn lit.
	 */
	public void drawArrows(Graphics g, int x, int y, int w, int left, int right) {
		int size = 4 * Scale.factor;
		g.setColor(left > 0 ? ScrollList.colors[2] : ScrollList.colors[3]);
		g.fillTriangle(x, y, x + size, y - size, x + size, y + size);
		g.setColor(right > 0 ? ScrollList.colors[2] : ScrollList.colors[3]);
		g.fillTriangle(x + w, y, x + w - size, y - size, x + w - size, y + size);
	}


	/** A filled box with a border; style 1 rounds its corners. */
	public void drawPanel(Graphics g, int x, int y, int width, int height, int fill, int border, int style) {
		int arc = style == 1 ? 6 * Scale.factor : 0;
		g.setColor(fill);
		g.fillRoundRect(x, y, width, height, arc, arc);
		g.setColor(border);
		g.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
	}

	/** The background of a grid cell; state 4 is the selected cell. */
	public void drawSlot(Graphics g, int x, int y, int width, int height, int state) {
		if (state == 4) {
			drawSelector(g, x, y, width, height);
		} else {
			ScrollList.drawFrame(g, x, y, width, height);
		}
	}

	/**
	 * The quantity box under the selected cell of a grid (origin at the grid's top left): the
	 * quantity between a minus and a plus arrow, lit while pressed, and the price text below. The
	 * arrows sit where ItemGridMenu tests the pointer for them.
	 */
	public void drawQuantityPanel(Graphics g, int selectedIndex, int columns, int cellSize, int width,
			int gridX, int height, int tab, int quantity, String priceText, int leftPressed, int rightPressed) {
		int x = (selectedIndex % columns) * cellSize;
		int y = (selectedIndex / columns + 1) * cellSize;
		if (x + cellSize / 2 - width / 2 + gridX + 5 < 0) {
			x = -cellSize / 2 + width / 2 - gridX - 5;
		} else if (x + cellSize / 2 - width / 2 + width + gridX > Game.screenWidth) {
			x = Game.screenWidth - width - cellSize / 2 + width / 2 - gridX;
		}
		int centre = x + cellSize / 2;
		drawPanel(g, centre - width / 2, y, width, height, ScrollList.colors[0], ScrollList.colors[2], 1);
		int step = (height - (Scale.padding << 1)) / 4;
		int innerY = y + Scale.padding + 8;
		g.setColor(ScrollList.colors[3]);
		Game.boldFont.drawString(g, String.valueOf(quantity), centre, innerY + step, 2);
		int span = 35 * (Game.density + 1);
		int leftX = centre - span / 2 - 2 - 10 - 10 * Scale.factor;
		int arrowY = innerY + step / 2 + step + ScrollList.iconsB.frameHeight / 2;
		drawArrows(g, leftX + 10 + 10 * Scale.factor, arrowY, span, leftPressed, rightPressed);
		Game.font.drawString(g, priceText, centre, innerY + 3 * step, 2);
	}
}
