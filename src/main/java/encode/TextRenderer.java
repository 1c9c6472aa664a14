package encode;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text in one lcdui font. Alignment 0 is left, 1 right and 2 centred, on the
 * top of the text.
 */
public final class TextRenderer {
	private final Font font;

	public TextRenderer(Font font) {
		this.font = font;
	}

	public void drawString(Graphics g, String text, int x, int y, int align) {
		g.setFont(font);
		g.drawString(text, x, y, Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT));
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public int getHeight() {
		return font.getHeight();
	}

	/** Splits at every separator; the pieces between two separators next to each other are empty. */
	public String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Breaks the text into lines no wider than width, at spaces where it can. */
	public Vector wrapText(String text, int width) {
		Vector lines = new Vector();
		String[] paragraphs = split(text, "\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			while (font.stringWidth(rest) > width && rest.length() > 1) {
				int cut = rest.length() - 1;
				while (cut > 1 && font.substringWidth(rest, 0, cut) > width) {
					cut--;
				}
				int space = rest.lastIndexOf(' ', cut);
				if (space > 0) {
					cut = space;
				}
				lines.addElement(rest.substring(0, cut));
				rest = rest.substring(space > 0 ? cut + 1 : cut);
			}
			lines.addElement(rest);
		}
		return lines;
	}


	/** The lines of wrapText as an array. */
	public String[] wrap(String text, int width) {
		Vector lines = wrapText(text, width);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
