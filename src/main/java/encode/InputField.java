package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/** A text field drawn on the canvas; its text is edited in the native text box (Game.inputBox). */
public final class InputField implements Action {
	/** Mode 1 digits, 2 masked (passwords), others any text. */
	public int inputMode;
	public boolean focused;
	public String label = "";
	public int height = BaseScreen.lineSpacing;
	private String text = "";

	public void setInputMode(int mode) {
		inputMode = mode;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public String getText() {
		return text;
	}

	/** Only the focused field takes an entry. */
	public static boolean isAcceptable(InputField field) {
		return field.focused;
	}

	/** Opens the text box for this field; its OK stores the text (perform). */
	public void submit() {
		Game.inputBox.show(label, this, inputMode == 1 ? 1 : 0);
	}

	public void perform() {
		text = Game.inputBox.getText();
	}

	/** Draws the label above a box of the given width holding the text (stars when masked). */
	public void paint(Graphics g, int x, int y, int width) {
		g.setColor(ScrollList.colors[3]);
		Game.font.drawString(g, label, x, y, 0);
		y += Scale.fontHeight;
		String shown = text;
		if (inputMode == 2) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		ScrollList.fillBox(x, y, width, height, ScrollList.colors[0], g);
		g.setColor(focused ? ScrollList.colors[3] : ScrollList.colors[2]);
		g.drawRect(x, y, width, height);
		g.setColor(ScrollList.colors[3]);
		Game.font.drawString(g, shown, x + Scale.gap, y + (height - Scale.fontHeight) / 2, 0);
	}
}
