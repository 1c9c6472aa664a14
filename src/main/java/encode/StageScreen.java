package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * The gates the server offers (message enterStage): up and down choose one, OK enters it as a
 * region request (its entry passes the transition screen), Back returns to the screen it was
 * opened from.
 */
public final class StageScreen extends BaseScreen {
	private static StageScreen instance;
	private int[] gates = new int[0];
	private BaseScreen parent;
	private int selected;

	public static StageScreen getInstance() {
		if (instance == null) {
			instance = new StageScreen();
		}
		return instance;
	}

	public void setGates(int[] gates) {
		this.gates = gates;
		selected = 0;
	}

	public void enter(BaseScreen parent) {
		this.parent = parent;
		leftMenu = new MenuItem(Strings.ok, 0);
		rightMenu = new MenuItem(Strings.back, 1);
		onEnter();
	}

	public void handleInput() {
		if (gates.length > 0 && Game.isKeyPressed(2)) {
			selected = (selected + gates.length - 1) % gates.length;
		} else if (gates.length > 0 && Game.isKeyPressed(8)) {
			selected = (selected + 1) % gates.length;
		}
		super.handleInput();
	}

	public void onKeyPressed(int id) {
		if (id == 0 && gates.length > 0) {
			Game.showLoading(Strings.loadingText);
			// The gate's region is entered through the transition screen.
			ScreenLayout.pendingAction = 1;
			Network.getInstance().sendRequest(gates[selected], -1);
			return;
		}
		parent.onEnter();
	}

	public void paint(Graphics g) {
		parent.paintItems(g);
		int rowHeight = lineSpacing;
		int top = Game.centerY - gates.length * rowHeight / 2;
		for (int i = 0; i < gates.length; i++) {
			if (i == selected) {
				Game.skin.drawSelector(g, Game.centerX - 40 * factor, top + i * rowHeight, 80 * factor, rowHeight);
			}
			g.setColor(ScrollList.colors[3]);
			Game.font.drawString(g, Strings.gateLabel + gates[i], Game.centerX, top + i * rowHeight + (rowHeight - fontHeight) / 2, 2);
		}
		super.paint(g);
	}
}
