package encode.main;

import encode.Action;
import encode.Animation;
import encode.AnimationLayer;
import encode.EffectLayer;
import encode.Bounds;
import encode.Camera;
import encode.SettingsMenu;
import encode.BaseScreen;
import encode.Icons;
import encode.MainScreen;
import encode.MapRenderer;
import encode.MenuItem;
import encode.PopupText;
import encode.Scale;
import encode.ResourcePack;
import encode.TableInfo;
import encode.ScrollController;
import encode.ScrollList;
import encode.PopupList;
import encode.ScreenHistory;
import encode.SpriteSheet;
import encode.Startup;
import encode.Strings;
import encode.TextRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas and its frame loop, and the static state that every screen reads: screen figures,
 * keys and pointer, the current screen, fonts, dialogs and the loading indicator.
 */
public final class Game extends Canvas implements Runnable {
	public static Game canvas;

	public static int screenWidth;
	/** Height of the play area; the soft-key bar lies below it. */
	public static int screenHeight;
	public static int fullHeight;
	public static int centerX;
	public static int centerY;
	public static int barHeight;
	/** Screen size class: 0 small, 1 large. */
	public static int density;
	/** 0 keypad, 1 touch. */
	public static int inputMode;
	public static int zoom;
	public static boolean hasPointer;
	public static Object touchInput;
	public static boolean touchLayout;
	public static boolean showNameSupported = true;
	/** Regions of the screen; [0] is the soft-key bar. */
	public static Bounds[] areas = { new Bounds(0, 0, 0, 0, false) };

	/** Keys pressed since the last frame, by key index (2/4/5/6/8 arrows and fire, 12/13 soft keys). */
	public static boolean[] pressedKeys = new boolean[20];
	public static boolean[] keyDown = new boolean[20];
	/** Pressed keys that stay set until their reader clears them. */
	public static boolean[] keyLatched = new boolean[20];
	public static boolean useAltSoftKey;
	public static boolean menuRequested;

	public static int pointerX;
	public static int pointerY;
	public static int anchorX;
	public static int anchorY;
	public static boolean pointerPressed;
	public static boolean pointerReleased;
	/** True while the pointer is down. */
	public static boolean pointerDragged;
	/** A short press and release in one place. */
	public static boolean pointerTapped;
	/** Any pointer event this frame; a consumer clears it. */
	public static boolean touchActive;
	private static boolean pointerEvent;
	/** A release (and whether it was a tap) that came in the frame of its press, delivered in the next frame. */
	private static boolean heldRelease;
	private static boolean heldTap;
	/** A touch pressed in a corner square of Scale.update: no screen sees it; its release is only the square's. */
	private static boolean cornerTouch;
	private static boolean cornerRelease;
	public static int pointerTicks;

	public static BaseScreen currentScreen;
	public static Scale overlay;
	public static int frameCount;
	public static int unread;

	public static TextRenderer font;
	public static TextRenderer textRenderer;
	public static Skin skin;
	public static MapRenderer mapRenderer;
	/** State of the heads-up display over the screen. */
	public static TableInfo hud = new TableInfo();

	/** The open dialog, drawn and served over the screen; null when none. */
	static Dialog dialog;
	private static String notice;
	private static int noticeTicks;
	private static String loadingText;

	private volatile boolean running;
	/** The key codes held down, as this canvas saw their presses and releases. */
	private final Vector heldKeys = new Vector();

	Game() {
		setFullScreenMode(true);
	}

	public static void initialize() {
		Startup.done = true;
		canvas.layout(canvas.getWidth(), canvas.getHeight());
		hasPointer = canvas.hasPointerEvents();
		font = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		textRenderer = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		boldFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		titleFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		skin = new Skin();
		mapRenderer = new MapRenderer();
		mapRenderer.loadImages();
		ResourcePack.open(Strings.uiPack);
		ScrollList.iconsA = SpriteSheet.load("li", 8 * Scale.factor, 8 * Scale.factor);
		ScrollList.iconsB = SpriteSheet.load("la", 7 * Scale.factor, 11 * Scale.factor);
		// The icons of the city menus (SelectionMenu entries), one 24 x 24 frame each.
		PopupList.icons = SpriteSheet.load("mi", 24 * Scale.factor, 24 * Scale.factor);
		ResourcePack.release();
		ScrollList.getInstance();
		list = new PopupList();
		SettingsMenu.getInstance().loadSettings();
		MainScreen.getInstance().onEnter();
	}

	private void layout(int width, int height) {
		screenWidth = width;
		fullHeight = height;
		Scale.factor = width >= 480 ? 2 : 1;
		density = width >= 320 ? 1 : 0;
		barHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 6;
		screenHeight = height - barHeight;
		centerX = width / 2;
		centerY = screenHeight / 2;
		areas[0].top = screenHeight;
		Scale.fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		Scale.lineHeight = (byte) (Scale.fontHeight / 2 + 2);
		Scale.gap = 2 * Scale.factor;
		Scale.margin = 8 * Scale.factor;
		Scale.iconSize = (byte) (8 * Scale.factor);
		BaseScreen.lineSpacing = Scale.fontHeight + 6;
		marginX = width / 2;
		marginY = screenHeight;
	}

	public void sizeChanged(int w, int h) {
		layout(getWidth(), getHeight());
		if (currentScreen != null) {
			currentScreen.onEnter();
		}
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		running = false;
	}

	public void run() {
		initialize();
		while (running) {
			long begin = System.currentTimeMillis();
			try {
				frame();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			repaint();
			serviceRepaints();
			long rest = 66 - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One frame: the dialog, else the screen, takes the input; then the frame's flags are dropped. */
	private synchronized void frame() {
		try {
			step();
		} finally {
			// Dropped even when the screen failed, so that a failing key is not taken again.
			for (int i = 0; i < pressedKeys.length; i++) {
				pressedKeys[i] = false;
			}
			pointerPressed = pointerReleased = pointerTapped = touchActive = pointerEvent = cornerRelease = false;
			if (heldRelease) {
				heldRelease = false;
				pointerReleased = touchActive = pointerEvent = true;
				pointerTapped = heldTap;
			}
		}
	}

	private void step() {
		frameCount++;
		if (pointerDragged) {
			pointerTicks++;
		}
		if (noticeTicks > 0) {
			noticeTicks--;
		}
		BaseScreen screen = currentScreen;
		if (dialog != null) {
			dialog.update();
		} else if (screen != null && loadingText == null) {
			screen.update();
			if (list.active) {
				list.handleInput();
			} else if (overlay != null) {
				overlay.update();
			} else {
				screen.handleInput();
			}
		}
		tickLayers();
	}

	protected synchronized void paint(Graphics g) {
		resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, fullHeight);
		if (currentScreen == null) {
			return;
		}
		// A table screen paints through paintScene: its board, then the popups and the soft keys.
		if (currentScreen instanceof encode.BoardScreen) {
			((encode.BoardScreen) currentScreen).paintScene(g);
		} else {
			currentScreen.paint(g);
		}
		resetClip(g);
		paintLayers(g);
		if (dialog != null) {
			dialog.paint(g);
		} else if (loadingText != null) {
			skin.drawMessage(g, loadingText);
		} else if (noticeTicks > 0) {
			skin.drawMessage(g, notice);
		}
	}

	/** Maps a key code to its key index: digits to 0..9, game actions to 2/4/5/6/8, soft keys to 12/13. */
	static int keyIndex(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return keyCode - KEY_NUM0;
		}
		if (keyCode == -6 || keyCode == -21) {
			return 12;
		}
		if (keyCode == -7 || keyCode == -22) {
			return 13;
		}
		switch (canvas.getGameAction(keyCode)) {
		case UP:
			return 2;
		case LEFT:
			return 4;
		case FIRE:
			return 5;
		case RIGHT:
			return 6;
		case DOWN:
			return 8;
		}
		return -1;
	}

	protected synchronized void keyPressed(int keyCode) {
		heldKeys.addElement(new Integer(keyCode));
		int k = keyIndex(keyCode);
		if (k >= 0) {
			pressedKeys[k] = keyDown[k] = keyLatched[k] = true;
		}
		if (currentScreen != null) {
			currentScreen.handleKey(keyCode);
		}
	}

	/** The repeat of a key that this canvas does not hold is a new press: the last release went to a text box. */
	protected synchronized void keyRepeated(int keyCode) {
		if (!heldKeys.contains(new Integer(keyCode))) {
			keyPressed(keyCode);
		}
	}

	/** Shown again (after a text box): the keys held before are forgotten. */
	protected synchronized void showNotify() {
		reset();
	}

	protected synchronized void keyReleased(int keyCode) {
		heldKeys.removeElement(new Integer(keyCode));
		int k = keyIndex(keyCode);
		if (k >= 0) {
			keyDown[k] = false;
		}
	}

	protected synchronized void pointerPressed(int x, int y) {
		pointerX = anchorX = x;
		pointerY = anchorY = y;
		int square = 50 * Scale.factor;
		cornerTouch = y < square && x < (GameMidlet.screenId == 9 ? 50 + square : square);
		pointerPressed = pointerDragged = touchActive = pointerEvent = !cornerTouch;
		pointerTicks = 0;
	}

	protected synchronized void pointerDragged(int x, int y) {
		pointerX = x;
		pointerY = y;
		touchActive = pointerEvent = !cornerTouch;
	}

	protected synchronized void pointerReleased(int x, int y) {
		pointerX = x;
		pointerY = y;
		// A release within 8 pixels of the press is a tap.
		boolean tap = Math.abs(x - anchorX) < 8 && Math.abs(y - anchorY) < 8;
		pointerDragged = false;
		// A release in the frame of its press comes in the next frame, once the press is taken.
		heldRelease = pointerPressed;
		heldTap = tap;
		if (cornerTouch) {
			cornerTouch = false;
			cornerRelease = touchActive = pointerEvent = true;
		} else if (!heldRelease) {
			pointerReleased = touchActive = pointerEvent = true;
			pointerTapped = tap;
		}
	}

	public static boolean isKeyPressed(int key) {
		return pressedKeys[key];
	}

	/** The release of a touch pressed in a corner square: the square toggles once a tap. */
	public static boolean hasPointerEvent() {
		return cornerRelease;
	}

	/** A touch of this frame (press, drag or release) at a point in the rectangle. */
	public static boolean pointerIn(int x, int y, int w, int h) {
		return pointerEvent && pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
	}

	/** The drag so far, press minus current position: the offset a scroll started at the press takes. */
	public static int dragY() {
		return anchorY - pointerY;
	}

	/** Makes the screen current and the owner of the soft keys. */
	public static void setScreen(BaseScreen screen) {
		currentScreen = screen;
	}

	public static void closeOverlay() {
		overlay = null;
	}

	public static void refresh() {
		if (canvas != null) {
			canvas.repaint();
		}
	}

	public static void applyOptions() {
		inputMode = SettingsMenu.getInstance().optionValues[1];
	}

	public static void clearState() {
		dialog = null;
		loadingText = null;
		noticeTicks = 0;
	}

	/** Translates back to the origin and opens the clip to the whole canvas. */
	public static void resetClip(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, fullHeight);
	}

	/** Draws the soft-key bar under the screen's soft-key labels. */
	public static void drawBackground(Graphics g) {
		resetClip(g);
		g.setColor(ScrollList.colors[0]);
		g.fillRect(0, screenHeight, screenWidth, barHeight);
		g.setColor(ScrollList.colors[2]);
		g.drawLine(0, screenHeight, screenWidth, screenHeight);
	}

	/** A short text shown over the screen for two seconds. */
	public static void showNotice(String text) {
		notice = text;
		noticeTicks = 30;
	}

	public static void showMessage(String text) {
		dialog = new Dialog(text, null, Strings.ok, null);
	}

	public static void showLoading(String text) {
		loadingText = text;
	}

	public static void hideLoading() {
		loadingText = null;
	}

	/** Asks a yes / no question; yes runs the action. */
	public static void confirm(String text, Action action) {
		dialog = new Dialog(text, action, Strings.ok, Strings.cancel);
	}

	public static void closeMenu() {
		dialog = null;
		list.active = false;
		inputBox.close();
	}

	/** The button labels and the selection of the soft keys. */
	static MenuItem softKey(String label) {
		return label == null ? null : new MenuItem(label, 0);
	}

	/** Small bold text: names, counts and floating texts. */
	public static TextRenderer boldFont;
	/** Medium bold text: titles and timers. */
	public static TextRenderer titleFont;
	/** The shared pop-up list; it takes the input while it is active. */
	public static PopupList list;
	public static final InputBox inputBox = new InputBox();
	/** Floating texts (PopupText), ticked and painted over the screen each frame. */
	public static Vector popups = new Vector();
	/** Effect layers (EffectLayer) over the screen; a layer leaves with removeFromStack(). */
	public static Vector particles = new Vector();
	/** The grid cursor that grid screens configure and drive from their update. */
	public static ScrollController scrollController = new ScrollController();
	/** Off-screen margins where weather particles appear: half a screen across, a screen above. */
	public static int marginX;
	public static int marginY;
	private static String status;
	private static int statusTicks;

	/** A message whose OK sends the command id to the current screen. */
	public static void showMessage(String text, int command) {
		dialog = new Dialog(text, command, Strings.ok, null);
	}

	/** Asks a yes / no question; yes sends the command id to the current screen. */
	public static void confirm(String text, int command) {
		dialog = new Dialog(text, command, Strings.ok, Strings.cancel);
	}

	/** A prompt with one OK button that runs the action. */
	public static void setAction(String text, Action action) {
		dialog = new Dialog(text, action, Strings.ok, null);
	}

	/** A titled list of MenuItems; OK activates the chosen one. */
	public static void showOptions(String title, Vector items) {
		dialog = new Dialog(title, items, null);
	}

	/** Lets the player pay a price in coins or in cash (a price of 0 or less is not offered); cancel may be null. */
	public static void showPriceDialog(int coins, int cash, Action payCoins, Action payCash, Action cancel) {
		Vector items = new Vector();
		if (coins > 0) {
			items.addElement(new MenuItem(Strings.coinsLabel + ": " + coins, payCoins));
		}
		if (cash > 0) {
			items.addElement(new MenuItem(Strings.cashLabel + ": " + cash, payCash));
		}
		dialog = new Dialog(Strings.priceTitle, items, cancel);
	}

	/** The text shown after a request until the reply closes it (or the player cancels). */
	public static void showWaiting(String text) {
		dialog = new Dialog(text, null, null, Strings.cancel);
	}

	/** A line of text over the top of the screen for three seconds; it does not take the input. */
	public static void showStatus(String text) {
		status = text;
		statusTicks = 45;
	}

	public static void showFloatingText(String text, int x, int y, int yStep, int font, int delay) {
		popups.addElement(new PopupText(x, y, text, yStep, font, delay));
	}

	/** A floating value ("+5"; none for 0) with an optional icon. */
	public static void showFloatingText(int value, int x, int y, int yStep, Image icon, int delay) {
		popups.addElement(new PopupText(x, y, value, yStep, icon, delay));
	}

	/** Ticks the pop-up list, the floating texts, the layers and the status line. */
	private static void tickLayers() {
		if (list.active) {
			list.updateScroll();
		}
		for (int i = popups.size() - 1; i >= 0; i--) {
			((PopupText) popups.elementAt(i)).tick();
		}
		for (int i = particles.size() - 1; i >= 0; i--) {
			((EffectLayer) particles.elementAt(i)).update();
		}
		if (statusTicks > 0) {
			statusTicks--;
		}
	}

	/** Paints the layers over the screen, lowest first: effects, floating texts, overlay, list. */
	private static void paintLayers(Graphics g) {
		for (int i = 0; i < particles.size(); i++) {
			((EffectLayer) particles.elementAt(i)).paint(g);
			resetClip(g);
		}
		for (int i = 0; i < particles.size(); i++) {
			((EffectLayer) particles.elementAt(i)).paintOverlay(g);
			resetClip(g);
		}
		// Floating texts stand on the map, seen through the camera; a table screen places them itself.
		if (!(currentScreen instanceof encode.BoardScreen)) {
			g.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
		}
		for (int i = 0; i < popups.size(); i++) {
			((PopupText) popups.elementAt(i)).paint(g);
		}
		resetClip(g);
		if (overlay != null) {
			overlay.paint(g);
			resetClip(g);
		}
		if (list.active) {
			list.paintList(g);
			resetClip(g);
		}
		if (statusTicks > 0) {
			g.setColor(ScrollList.colors[1]);
			g.fillRect(0, 0, screenWidth, font.getHeight() + 4);
			g.setColor(ScrollList.colors[3]);
			font.drawString(g, status, centerX, 2, 2);
		}
	}


	/** A number with dots between groups of three digits: 10000 -> "10.000". */
	public static String formatNumber(int n) {
		String digits = String.valueOf(n < 0 ? -n : n);
		StringBuffer out = new StringBuffer(n < 0 ? "-" : "");
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				out.append('.');
			}
			out.append(digits.charAt(i));
		}
		return out.toString();
	}

	/** Drops this frame's arrow-key presses once a walker has used them. */
	public static void consumeTap() {
		pressedKeys[2] = pressedKeys[4] = pressedKeys[6] = pressedKeys[8] = false;
	}


	/** Goes back to the screen pushed last on the ScreenHistory, or to the main screen. */
	public static void popScreen() {
		BaseScreen screen = ScreenHistory.getInstance().pop();
		(screen != null ? screen : MainScreen.getInstance()).onEnter();
	}


	/** Forgets the keys and the pointer, so that nothing held before a change of place acts after it. */
	public void reset() {
		for (int i = 0; i < keyDown.length; i++) {
			pressedKeys[i] = keyDown[i] = keyLatched[i] = false;
		}
		pointerPressed = pointerReleased = pointerTapped = pointerDragged = touchActive = heldRelease = false;
		heldKeys.removeAllElements();
	}


	/** As dragY, across. */
	public static int dragX() {
		return anchorX - pointerX;
	}


	/**
	 * A price in coins and cash, the parts that are not 0 joined by " / ": short form "50c / 3$",
	 * long form "50 coins / 3 cash"; "0" when both are 0.
	 */
	public static String formatPrice(int coins, int cash, boolean shortForm) {
		StringBuffer text = new StringBuffer();
		if (coins > 0) {
			text.append(formatNumber(coins)).append(shortForm ? "c" : " " + Strings.coinsLabel.toLowerCase());
		}
		if (cash > 0) {
			text.append(text.length() > 0 ? " / " : "").append(formatNumber(cash)).append(shortForm ? "$" : " " + Strings.cashLabel.toLowerCase());
		}
		return text.length() == 0 ? "0" : text.toString();
	}


	/** Drops this frame's key presses and pointer press, release and tap, so they act only once. */
	public static void consumeKeys() {
		for (int i = 0; i < pressedKeys.length; i++) {
			pressedKeys[i] = false;
		}
		pointerPressed = pointerReleased = pointerTapped = false;
	}

	/**
	 * Plays catalogue animation number effect once at x, y (unscaled screen units) over the screen.
	 * The callers pass -1 for a and b; they are not used.
	 */
	public static void playEffect(int effect, int x, int y, int a, int b) {
		Animation animation = Icons.getAnimation((short) effect);
		if (animation != null) {
			particles.addElement(new AnimationLayer(animation, x, y));
		}
	}


	/** Painter of the card game's cards. */
	public static final encode.CardRenderer cardRenderer = new encode.CardRenderer();

	/** 1 once the home info (-67) has arrived; set by RoomEditor. */
	public static int loadState;

	/** The loading indicator with the waiting text. */
	public static void showLoading() {
		showLoading(Strings.waitingText);
	}
}
