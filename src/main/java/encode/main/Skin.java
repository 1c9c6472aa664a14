package encode.main;

import encode.MenuItem;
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
		if (left != null) {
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
}
