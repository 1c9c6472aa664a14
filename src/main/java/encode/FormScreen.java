/*
 * A singleton login form of two input fields followed by button rows, each row a MenuItem whose
 * action does the work. The selected index is the single piece of state: select wraps it and gives
 * input focus to the matching field, so button rows leave both fields unfocused. Up and down keys
 * move the selection, and a tap selects a row and activates it at once. Painting and tap testing
 * share rowY and rowHeight, so taps land on the rows as drawn.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The login screen after the key exchange: name, password, log in, new account, web registration link. */
public final class FormScreen extends BaseScreen {
	private static FormScreen instance;
	private static final int OPEN = 100;
	private static final int BACK = 101;
	private final InputField[] fields = { new InputField(), new InputField() };
	/** The rows: one MenuItem per field and button, each with its action. */
	private final Vector rows = new Vector();
	private int selected;

	public static FormScreen getInstance() {
		if (instance == null) {
			instance = new FormScreen();
		}
		return instance;
	}

	private FormScreen() {
		fields[0].label = Strings.nameLabel;
		fields[1].label = Strings.passwordLabel;
		fields[1].setInputMode(2);
		rows.addElement(new MenuItem(Strings.nameLabel, new EditFieldAction(fields[0])));
		rows.addElement(new MenuItem(Strings.passwordLabel, new EditFieldAction(fields[1])));
		rows.addElement(new MenuItem(Strings.loginLabel, new ConfirmEntryAction(this, "login", fields)));
		rows.addElement(new MenuItem(Strings.registerLabel, new ConfirmEntryAction(this, "register", fields)));
		// Without a Register-URL setting the form has four rows instead of five.
		String url = GameMidlet.getSetting("Register-URL");
		if (url != null) {
			rows.addElement(new MenuItem(Strings.webRegisterLabel, new OpenUrlAction(this, url)));
		}
	}

	public void onEnter() {
		leftMenu = new MenuItem(Strings.selectLabel, OPEN);
		rightMenu = new MenuItem(Strings.cancel, BACK);
		// Re-applies the stored selection so the right field regains focus on each entry.
		select(selected);
		super.onEnter();
	}

	private void select(int row) {
		// Adding the row count keeps the modulo non-negative. With five rows, -1 becomes 4 and 5
		// becomes 0.
		selected = (row + rows.size()) % rows.size();
		for (int i = 0; i < fields.length; i++) {
			fields[i].setFocused(i == selected);
		}
	}

	public void handleInput() {
		if (Game.isKeyPressed(2)) {
			select(selected - 1);
		} else if (Game.isKeyPressed(8)) {
			select(selected + 1);
		} else if (Game.pointerReleased && Game.pointerTapped) {
			for (int i = 0; i < rows.size(); i++) {
				// Activation happens inside the loop on the hit row, so a tap opens whatever row
				// it lands on.
				if (Game.pointerIn(0, rowY(i), Game.screenWidth, rowHeight(i))) {
					select(i);
					onKeyPressed(OPEN);
				}
			}
		}
		super.handleInput();
	}

	public void onKeyPressed(int id) {
		switch (id) {
		case OPEN:
			((MenuItem) rows.elementAt(selected)).activate();
			break;
		case BACK:
			// After a login request the form only waits for the answer; otherwise Back cancels.
			if (ProtocolHandler.getInstance().pending != null) {
				Game.showLoading(Strings.waitingText);
			} else {
				ServerConnector.getInstance().stop();
			}
			break;
		}
	}

	private int rowHeight(int i) {
		// Field rows are fontHeight plus gap taller than button rows, which are one line tall.
		return i < fields.length ? fontHeight + lineSpacing + gap : lineSpacing;
	}

	private int rowY(int i) {
		// Rows start two lines below the margin, under the title. Row 2 sits at margin +
		// 2*lineSpacing + 2*(fontHeight + lineSpacing + gap).
		int y = margin + 2 * lineSpacing;
		for (int j = 0; j < i; j++) {
			y += rowHeight(j);
		}
		return y;
	}

	public void paint(Graphics g) {
		Game.mapRenderer.paintBackground(g);
		g.setColor(ScrollList.colors[3]);
		Game.textRenderer.drawString(g, Strings.loginTitle, Game.centerX, margin, 2);
		int width = Game.screenWidth - 2 * margin;
		for (int i = 0; i < rows.size(); i++) {
			if (i < fields.length) {
				fields[i].paint(g, margin, rowY(i), width);
			} else {
				// Only button rows draw the selector; field rows show selection through their
				// focus.
				if (i == selected) {
					Game.skin.drawSelector(g, margin, rowY(i), width, lineSpacing);
				}
				g.setColor(ScrollList.colors[3]);
				// The label is centred vertically in its line by (lineSpacing - fontHeight) / 2.
				Game.font.drawString(g, ((MenuItem) rows.elementAt(i)).text, Game.centerX,
						rowY(i) + (lineSpacing - fontHeight) / 2, 2);
			}
		}
		super.paint(g);
	}
}
