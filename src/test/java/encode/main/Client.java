package encode.main;

import encode.FormScreen;
import encode.MainScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

import standin.StandIn;

/** Starts the real MIDlet under MicroEmulator in this JVM and feeds it keys and taps. */
public final class Client {
	public static StandIn server;

	public static void start() throws Exception {
		server = StandIn.start(0);
		System.setProperty("Server-URL", server.url());
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
				"--resizableDevice", "240", "320", "encode.main.GameMidlet" });
		waitFor(new Condition() {
			public boolean holds() {
				return Game.currentScreen != null && Game.frameCount > 2;
			}
		});
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Presses and releases a key, then waits until two frames have run. */
	public static void key(int keyCode) throws InterruptedException {
		Game.canvas.keyPressed(keyCode);
		Game.canvas.keyReleased(keyCode);
		frames(2);
	}

	/** Types the text into the open text box and confirms it. */
	public static void type(String text) throws Exception {
		TextBox box = (TextBox) Display.getDisplay(GameMidlet.instance).getCurrent();
		box.setString(text);
		java.lang.reflect.Field ok = InputBox.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		Game.inputBox.commandAction((Command) ok.get(Game.inputBox), box);
		frames(2);
	}

	/** From the main screen: the server list, its first server, then the form "login" or "register". */
	public static void login(String form, String name, String password) throws Exception {
		MainScreen.getInstance().onEnter();
		MainScreen.getInstance().selected = 0;
		key(Game.canvas.getKeyCode(Game.FIRE));
		// The hub prompt (first time only), expanding the region, connecting to its server.
		for (int i = 0; i < 3 && Game.currentScreen != FormScreen.getInstance(); i++) {
			key(-6);
			frames(10);
		}
		waitFor(new Condition() {
			public boolean holds() {
				return Game.currentScreen == FormScreen.getInstance();
			}
		});
		// The form keeps its selected row: back up to the name.
		java.lang.reflect.Field selected = FormScreen.class.getDeclaredField("selected");
		selected.setAccessible(true);
		for (int row = selected.getInt(FormScreen.getInstance()); row > 0; row--) {
			key(Game.canvas.getKeyCode(Game.UP));
		}
		key(-6);
		type(name);
		key(Game.canvas.getKeyCode(Game.DOWN));
		key(-6);
		type(password);
		key(Game.canvas.getKeyCode(Game.DOWN));
		if (form.equals("register")) {
			key(Game.canvas.getKeyCode(Game.DOWN));
		}
		key(-6);
	}

	public static void tap(int x, int y) throws InterruptedException {
		Game.canvas.pointerPressed(x, y);
		Game.canvas.pointerReleased(x, y);
		frames(2);
	}

	public static void frames(int n) throws InterruptedException {
		final int until = Game.frameCount + n;
		waitFor(new Condition() {
			public boolean holds() {
				return Game.frameCount >= until;
			}
		});
	}
}
