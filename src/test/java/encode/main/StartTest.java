/*
 * Drives the started client by key presses and checks the first screen, the settings menu and the
 * list's options. The client starts once, and the sound flag and settings option 3 are read
 * straight after, so the first test compares the state at start-up. The tests share the screens'
 * singletons and Game.currentScreen, so most begin with MainScreen.onEnter() to return to a known
 * screen.
 */
package encode.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import encode.SettingsMenu;
import encode.LevelMap;
import encode.MainScreen;
import encode.MenuRow;
import encode.Strings;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	private static boolean soundAtStart;
	private static int soundShownAtStart;

	@BeforeClass
	public static void startClient() throws Exception {
		Client.start();
		// Read before any test presses keys, since the sound test below flips this flag.
		soundAtStart = MenuRow.soundOn;
		soundShownAtStart = SettingsMenu.getInstance().optionValues[3];
	}

	@Test
	public void soundFollowsTheShownSettingAtAFirstStart() {
		assertEquals(soundShownAtStart == 1, soundAtStart);
	}

	@Test
	public void firstScreenIsCurrentAndPainted() throws Exception {
		assertSame(MainScreen.getInstance(), Game.currentScreen);
		Image image = Image.createImage(240, 320);
		Game.canvas.paint(image.getGraphics());
		int[] bar = new int[1];
		// Reads one pixel at x 120, the row just below the game's screen height, where the bar's
		// colour is expected.
		image.getRGB(bar, 0, 1, 120, Game.screenHeight + 1, 1, 1);
		assertEquals(0x2a3f5f, bar[0] & 0xffffff);
	}

	@Test
	public void softKeyRunsTheSelectedEntry() throws Exception {
		MainScreen.getInstance().onEnter();
		Client.key(Game.canvas.getKeyCode(Game.DOWN));
		Client.key(-6);
		assertSame(SettingsMenu.getInstance(), Game.currentScreen);
		Client.key(-6);
		assertSame(MainScreen.getInstance(), Game.currentScreen);
		// Set directly so that FIRE opens the first entry, whatever the earlier keys left
		// selected.
		MainScreen.getInstance().selected = 0;
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		assertSame(LevelMap.getInstance(), Game.currentScreen);
		Client.key(-6);
		assertEquals(null, Game.dialog);
		assertEquals(true, GameMidlet.serverNames[0][0].length > 1);
	}

	@Test
	public void theListsOptionsLoadItsOneSourceThenSayThereIsNoOther() throws Exception {
		MainScreen.getInstance().onEnter();
		MainScreen.getInstance().selected = 0;
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		// Loaded by the prompt's action at the first opening, else by the options.
		Client.key(Game.dialog != null ? -6 : -7);
		assertEquals(null, Game.dialog);
		Client.key(-7);
		assertEquals(Strings.loadedMessage, Game.dialog.text);
		Client.key(Game.canvas.getKeyCode(Game.FIRE));
		MainScreen.getInstance().onEnter();
	}

	@Test
	public void settingsAreKeptAcrossARestart() throws Exception {
		MainScreen.getInstance().onEnter();
		SettingsMenu.getInstance().onEnter();
		Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		assertEquals(1, SettingsMenu.getInstance().optionValues[0]);
		Client.key(-6);
		assertSame(MainScreen.getInstance(), Game.currentScreen);
		// With the instance cleared, the asserted 1 has to come back through loadSettings, not
		// from the old object's array.
		SettingsMenu.instance = null;
		SettingsMenu.getInstance().loadSettings();
		assertEquals(1, SettingsMenu.getInstance().optionValues[0]);
	}

	@Test
	public void eachSettingsRowChangesWhatItNames() throws Exception {
		MainScreen.getInstance().onEnter();
		SettingsMenu.instance = null;
		SettingsMenu.getInstance().onEnter();
		// Names show while option 0 is 0 (Actor): its row is Names, and 0 reads On.
		assertEquals("Names", Strings.optionTexts[0][2]);
		assertEquals("On", Strings.optionTexts[0][0]);
		int sound = 0;
		// Finds the Sound row by its label; its index is the number of DOWN presses needed to
		// reach it.
		while (!Strings.optionTexts[sound][2].equals("Sound")) {
			sound++;
		}
		for (int i = 0; i < sound; i++) {
			Client.key(Game.canvas.getKeyCode(Game.DOWN));
		}
		Client.key(Game.canvas.getKeyCode(Game.LEFT));
		Client.key(-6);
		boolean on = MenuRow.soundOn;
		SettingsMenu.getInstance().onEnter();
		// LEFT on the first pass and RIGHT on this one should leave different values, so the flag
		// after this exit must differ.
		Client.key(Game.canvas.getKeyCode(Game.RIGHT));
		for (int i = 0; i < sound; i++) {
			Client.key(Game.canvas.getKeyCode(Game.UP));
		}
		Client.key(-6);
		assertTrue(MenuRow.soundOn != on);
	}
}
