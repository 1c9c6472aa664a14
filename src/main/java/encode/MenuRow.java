package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * A row of a settings list: one value of several, changed with the left and right keys; soundOn is
 * whether sound plays.
 */
public final class MenuRow {
	public static boolean soundOn;
	public int height = Scale.fontHeight + 4;
	/** Width and left edge of the value area, and the top of the row. */
	public int valueWidth;
	public int valueX;
	public int y;
	public int index;
	private final String[] values;
	private final MenuItem action;
	private boolean selected;
	private int blink;

	public MenuRow(String[] values, MenuItem action) {
		this.values = values;
		this.action = action;
	}

	public void update() {
		blink = (blink + 1) % 10;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	/** The soft-key item of the row while it is selected. */
	public MenuItem getAction() {
		return action;
	}

	/** Key 4 steps back through the values and key 6 forward, both wrapping. */
	public void handleKey(int key) {
		if (key == 4) {
			index = (index + values.length - 1) % values.length;
		} else if (key == 6) {
			index = (index + 1) % values.length;
		}
	}

	public void paint(Graphics g) {
		Game.resetClip(g);
		g.setColor(selected ? ScrollList.colors[2] : ScrollList.colors[1]);
		g.fillRect(valueX, y, valueWidth, height);
		g.setColor(ScrollList.colors[3]);
		Game.font.drawString(g, values[index], valueX + valueWidth / 2, y + (height - Scale.fontHeight) / 2, 2);
		if (selected && blink < 5) {
			Game.skin.drawArrows(g, valueX, y + height / 2, valueWidth, 1, 1);
		}
	}
}
