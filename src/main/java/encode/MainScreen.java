/*
 * Draws the title and three entries centred over the map backdrop, with the selected entry
 * highlighted. The up and down keys move the selection and wrap at both ends. A tap on a row
 * selects it and opens it. OPEN sends the selected entry's id back through onKeyPressed, so the
 * soft key, fire and taps all take the same path. EXIT asks for confirmation with this screen as
 * the action, and perform then shows the exit dialog.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: a column of entries that the arrow keys move through and the left soft key or
 * fire opens; the right soft key leads to the exit.
 */
public final class MainScreen extends BaseScreen implements Action {
	private static MainScreen instance;
	private static final int OPEN = 100;
	private static final int LIST = 1;
	private static final int SETTINGS = 2;
	private static final int EXIT = 3;
	private final MenuItem[] entries = {
		new MenuItem(Strings.listEntry, LIST),
		new MenuItem(Strings.settingsTitle, SETTINGS),
		new MenuItem(Strings.exitLabel, EXIT) };
	public int selected;

	public static MainScreen getInstance() {
		if (instance == null) {
			instance = new MainScreen();
		}
		return instance;
	}

	public void onEnter() {
		leftMenu = new MenuItem(Strings.selectLabel, OPEN);
		rightMenu = new MenuItem(Strings.exitLabel, EXIT);
		super.onEnter();
	}

	public void handleInput() {
		if (Game.isKeyPressed(2)) {
			// Adding length - 1 instead of subtracting 1 keeps the result from going negative:
			// from 0 it wraps to 2.
			selected = (selected + entries.length - 1) % entries.length;
		} else if (Game.isKeyPressed(8)) {
			selected = (selected + 1) % entries.length;
		} else if (Game.pointerReleased && Game.pointerTapped) {
			for (int i = 0; i < entries.length; i++) {
				if (Game.pointerIn(0, rowY(i), Game.screenWidth, lineSpacing)) {
					selected = i;
					onKeyPressed(OPEN);
				}
			}
		}
		super.handleInput();
	}

	public void onKeyPressed(int id) {
		switch (id) {
		case OPEN:
			// Re-enters with the entry's own id (LIST, SETTINGS or EXIT), which the cases below
			// handle.
			onKeyPressed(entries[selected].id);
			break;
		case LIST:
			LevelMap.getInstance().onEnter();
			ServerMenu.getInstance().start();
			break;
		case SETTINGS:
			SettingsMenu.getInstance().onEnter();
			break;
		case EXIT:
			Game.confirm(Strings.exitQuestion, this);
			break;
		}
	}

	/** Leaves the game through the exit dialog. */
	public void perform() {
		Display.getDisplay(GameMidlet.instance).setCurrent(new ExitDialog());
	}

	private int rowY(int i) {
		// Centres the block of rows vertically: with three rows, row 0 starts three half line
		// spacings above centerY, using integer division.
		return Game.centerY - entries.length * lineSpacing / 2 + i * lineSpacing;
	}

	public void paint(Graphics g) {
		Game.mapRenderer.paintBackground(g);
		g.setColor(ScrollList.colors[3]);
		Game.textRenderer.drawString(g, Strings.gameTitle, Game.centerX, rowY(0) - 2 * lineSpacing, 2);
		for (int i = 0; i < entries.length; i++) {
			if (i == selected) {
				// The selector is 120 units wide scaled by factor and centred on centerX.
				Game.skin.drawSelector(g, Game.centerX - 60 * factor, rowY(i), 120 * factor, lineSpacing);
			}
			g.setColor(ScrollList.colors[3]);
			Game.font.drawString(g, entries[i].text, Game.centerX, rowY(i) + (lineSpacing - fontHeight) / 2, 2);
		}
		super.paint(g);
	}
}
