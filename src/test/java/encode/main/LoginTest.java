package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import encode.BoardScreen2;
import encode.FormScreen;
import encode.ItemSelectScreen;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {
	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
	}

	@Test
	public void registerMakeACharacterAndLogInAgain() throws Exception {
		Client.login("register", "ann", "secret");
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen == ItemSelectScreen.getInstance();
			}
		});
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen instanceof BoardScreen2;
			}
		});
		assertEquals(1, GameMidlet.player.emblem);

		Client.login("login", "ann", "wrong");
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.dialog != null;
			}
		});
		assertSame(FormScreen.getInstance(), Game.currentScreen);
		Client.key(-6);
		Client.login("login", "ann", "secret");
		Client.waitFor(new Client.Condition() {
			public boolean holds() {
				return Game.currentScreen instanceof BoardScreen2;
			}
		});
	}
}
