package encode;

import javax.microedition.lcdui.Graphics;

/** Paints a card of the card game centred on its current position: rank and suit, or a back for -1. */
public final class CardRenderer {
	private static final String[] RANKS = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2" };
	private static final String[] SUITS = { "S", "C", "D", "H" };

	/** A card at rest in a row: its face with a thin frame. */
	public void draw(Graphics g, Card card) {
		paintCard(g, card, BoardScreen.cellWidth, BoardScreen.cellHeight, false);
	}

	/** A card that lies over its neighbour: the face with a shadow on the left edge. */
	public void drawFront(Graphics g, Card card) {
		paintCard(g, card, BoardScreen.cellWidth, BoardScreen.cellHeight, true);
	}

	/** The last card of a row or pile, drawn whole with its shadow. */
	public void drawBack(Graphics g, Card card) {
		paintCard(g, card, BoardScreen.cellWidth, BoardScreen.cellHeight, true);
	}

	/** The small form of a card, for narrow screens; large doubles it. */
	public void drawFlipped(Graphics g, Card card, boolean large) {
		int scale = large ? 2 : 1;
		paintCard(g, card, 18 * scale, 24 * scale, false);
	}

	private static void paintCard(Graphics g, Card card, int width, int height, boolean shadow) {
		int x = card.currentX - width / 2;
		int y = card.currentY - height / 2;
		if (shadow) {
			g.setColor(0x404040);
			g.fillRect(x - 2, y + 2, width, height);
		}
		if (card.type < 0) {
			g.setColor(0x2050A0);
			g.fillRect(x, y, width, height);
			g.setColor(0xFFFFFF);
			g.drawRect(x + 2, y + 2, width - 5, height - 5);
			return;
		}
		g.setColor(card.selected ? 0xFFF4C0 : 0xFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(0);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(card.colour == 0 ? 0 : 0xD00000);
		String text = RANKS[card.table[card.rank]] + SUITS[card.suit];
		g.setFont(javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
				javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL));
		g.drawString(text, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
	}
}
