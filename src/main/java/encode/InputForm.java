/*
 * Shows a column of InputFields over the current screen, with a title, a wrapped hint, a confirm
 * soft key and a cancel soft key. show sets the fields and keys. update moves the focus with the
 * up and down keys (2 and 8), and opens the focused field's text box on fire (5) or when a field
 * is tapped. Otherwise it lets Scale.update run. fieldY gives each field's top, and both paint and
 * tap testing use it, so a tap lands on the box as it is drawn.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A form of text fields shown over the screen (Game.overlay) with a confirm and a close soft key. */
public final class InputForm extends Scale {
	private static InputForm instance;
	private static final int CLOSE = 120;
	private InputField[] fields = new InputField[0];
	private String title;
	private String hint;
	private int focus;

	public static InputForm getInstance() {
		if (instance == null) {
			instance = new InputForm();
		}
		return instance;
	}

	public void show(InputField[] fields, String title, String hint, MenuItem confirm) {
		this.fields = fields;
		this.title = title;
		this.hint = hint;
		// Focus starts at the last field already marked focused, or at 0 when none is.
		focus = 0;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].focused) {
				focus = i;
			}
		}
		leftMenu = confirm;
		centerMenu = null;
		rightMenu = new MenuItem(Strings.cancel, CLOSE);
	}

	private void setFocus(int index) {
		fields[focus].setFocused(false);
		// Adding the length before the modulo wraps in both directions: from 0, index -1 becomes
		// the last field, and from the last field, length becomes 0.
		focus = (index + fields.length) % fields.length;
		fields[focus].setFocused(true);
	}

	private void edit() {
		new EditFieldAction(fields[focus]).perform();
	}

	public void update() {
		if (Game.isKeyPressed(2)) {
			setFocus(focus - 1);
		} else if (Game.isKeyPressed(8)) {
			setFocus(focus + 1);
		} else if (Game.isKeyPressed(5)) {
			edit();
			// In a frame that opens the text box, the method returns without running super.update.
			return;
		} else if (Game.pointerReleased && Game.pointerTapped) {
			for (int i = 0; i < fields.length; i++) {
				if (Game.pointerIn(Scale.margin, fieldY(i), Game.screenWidth - 2 * Scale.margin, Scale.fontHeight + fields[i].height)) {
					setFocus(i);
					edit();
					return;
				}
			}
		}
		super.update();
	}

	public void onKeyPressed(int id) {
		if (id == CLOSE) {
			Game.closeOverlay();
		} else {
			// Ids the form does not know belong to the screen under it.
			Game.closeOverlay();
			Game.currentScreen.onKeyPressed(id);
		}
	}

	private int fieldY(int i) {
		// Counts the rows above the fields: one for the title plus one per wrapped hint line, so a
		// hint that wraps to 2 lines gives 3 rows.
		int rows = hint == null ? 1 : 1 + Game.font.wrapText(hint, Game.screenWidth - 2 * Scale.margin).size();
		return Scale.margin + rows * Scale.fontHeight + Scale.gap + i * (Scale.fontHeight + BaseScreen.lineSpacing + Scale.gap);
	}

	public void paint(Graphics g) {
		Game.resetClip(g);
		ScrollList.fillBox(0, 0, Game.screenWidth, Game.screenHeight, ScrollList.colors[0], g);
		g.setColor(ScrollList.colors[3]);
		int y = Scale.margin;
		if (title != null) {
			Game.boldFont.drawString(g, title, Game.centerX, y, 2);
		}
		if (hint != null) {
			Vector lines = Game.font.wrapText(hint, Game.screenWidth - 2 * Scale.margin);
			for (int i = 0; i < lines.size(); i++) {
				y += Scale.fontHeight;
				Game.font.drawString(g, (String) lines.elementAt(i), Scale.margin, y, 0);
			}
		}
		for (int i = 0; i < fields.length; i++) {
			fields[i].paint(g, Scale.margin, fieldY(i), Game.screenWidth - 2 * Scale.margin);
		}
		super.paint(g);
	}
}
