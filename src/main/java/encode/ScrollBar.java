package encode;

import javax.microedition.lcdui.Graphics;

/** The vertical scroll indicator beside a scrolled text: a thumb sized by view / content. */
public final class ScrollBar {
	private static ScrollBar instance;
	private int total;
	private int view;
	private int position;

	public static ScrollBar getInstance() {
		if (instance == null) {
			instance = new ScrollBar();
		}
		return instance;
	}

	public void setRange(int total, int view) {
		this.total = total;
		this.view = view;
	}

	/** The drawn position; the target is where it eases to and clamps the thumb while overscrolled. */
	public void setPosition(int position, int target) {
		this.position = position < 0 || position > total - view ? target : position;
	}

	/** Draws at x, y with the view's height; nothing when everything fits. */
	public void paint(Graphics g, int x, int y) {
		if (total <= view || view <= 0) {
			return;
		}
		int thumb = Math.max(4, view * view / total);
		int top = y + (view - thumb) * position / (total - view);
		g.setColor(ScrollList.colors[0]);
		g.fillRect(x, y, 3 * Scale.factor, view);
		g.setColor(ScrollList.colors[2]);
		g.fillRect(x, top, 3 * Scale.factor, thumb);
	}
}
