package encode.main;

import org.microemu.app.Headless;

/** Starts the real MIDlet under MicroEmulator in this JVM and feeds it keys and taps. */
public final class Client {
	public static void start() throws Exception {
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
