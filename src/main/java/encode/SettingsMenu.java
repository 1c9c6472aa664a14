/*
 * Runs an options overlay. On entry it lays out the rows, remembers the screen underneath and
 * loads the saved values. Each frame it updates and paints that screen first, so the screen keeps
 * running behind the panel. Arrow keys move the selection and change values, taps pick or toggle
 * rows, and the confirm command saves and re-enters the remembered screen. The saved data is one
 * volume byte followed by one byte per option under a single record name, and both save and load
 * push the values into showName, the music player and the game options.
 */
package encode;

import encode.main.Game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton settings overlay drawn on top of whatever screen was current when it opened. An option
 * row is shown only when its optionShown entry is true.
 */
public final class SettingsMenu extends BaseScreen {
	public static SettingsMenu getInstance() {
		if (instance == null) {
			instance = new SettingsMenu();
		}
		return instance;
	}

	/**
	 * Counts frames drawn and wraps at 4 in paintItems.
	 */
	private int frameCounter = 0;
	private int selectedIndex = 0;
	private int optionCount = 5;
	public int[] optionValues;
	/**
	 * Volume moves in steps of 10 from 0 to 100; the music player receives it divided by 10.
	 */
	private int volume = 0;
	/**
	 * The vertical slide-in offset starts at the screen height and halves toward 0.
	 */
	private int scrollOffset;
	private int itemHeight;
	private BaseScreen parentScreen;
	public static boolean loadPending = false;
	public static boolean showName = false;
	/**
	 * Per-option visibility. Hidden rows take no height and are skipped by the selection.
	 */
	private boolean[] optionShown = new boolean[this.optionCount];
	public static SettingsMenu instance;

	public void onEnter() {
		this.layoutItems();
		// Remembered before loading, so update and paint can drive the screen underneath.
		this.parentScreen = Game.currentScreen;
		super.onEnter();
		this.loadSettings();
	}

	public void onKeyPressed(int command) {
		switch(command) {
		// Confirm saves the current volume and returns by re-entering the screen underneath.
		case 0:
			this.saveSettings(this.volume);
			this.parentScreen.onEnter();
		default:
		}
	}

	public void layoutItems() {
		leftMenu = new MenuItem(Strings.confirmLabel, 0);
		this.itemHeight = BaseScreen.lineSpacing;
		this.scrollOffset = Game.screenHeight;
		// The panel height is the header row, plus both margins, plus one item height for each
		// visible option. The flags are counted as they stand before the block below may change
		// them.
		int height = ScrollList.rowHeight + (Scale.margin << 1);
		if(this.optionShown != null) {
			for(int i = 0; i < this.optionShown.length; ++i) {
				if(this.optionShown[i]) {
					height += this.itemHeight;
				}
			}

			int width = 176;
			if(Game.screenWidth < 176) {
				width = Game.screenWidth;
			}

			ScrollList.getInstance().setup(Strings.settingsTitle, width * Scale.factor, height, 1);
			// Only while the menu is not yet the current screen are the first three rows shown and
			// the values reset to zeros for loadSettings to fill. The fourth row is added too when
			// the show-name option is supported.
			if(Game.currentScreen != this) {
				for(int i = 0; i < 3; ++i) {
					this.optionShown[i] = true;
				}

				if(Game.showNameSupported) {
					this.optionShown[3] = true;
				}

				this.optionValues = new int[this.optionCount];
			}

		}
	}

	public void saveSettings(int volume) {
		this.volume = volume;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(buf);

		try {
			stream.writeByte(volume);

			for(int i = 0; i < this.optionCount; ++i) {
				stream.writeByte(this.optionValues[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			MathUtil.saveRecord("avatarShowName", buf.toByteArray());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        this.applySettings();
		MusicPlayer.instance.setVolume(volume / 10);
	}

	public void loadSettings() {
		this.layoutItems();
		// A missing record leaves the defaults in place and skips applying them.
		DataInputStream stream = Icons.loadRecord("avatarShowName");
		loadPending = false;
		if(stream == null) {
			return;
		} else {
			try {
				this.volume = stream.readByte();
				this.optionValues = new int[this.optionCount];

				for(int i = 0; i < this.optionCount; ++i) {
					this.optionValues[i] = stream.readByte();
					// Any stored value above 1 is read as 0, since each option besides volume is
					// on or off.
					if(this.optionValues[i] > 1) {
						this.optionValues[i] = 0;
					}
				}

				stream.close();
			} catch (Exception e) {
				// A record that cannot be read in full is deleted, but the values already read are
				// still applied below.
				Icons.deleteRecord("avatarShowName");
			}

            this.applySettings();
			MusicPlayer.instance.setVolume(this.volume / 10);
		}
	}

    private void applySettings() {
        if(Game.showNameSupported) {
            // Option 3 controls the name display only where that feature is supported.
            showName = this.optionValues[3] == 1;
        }
        MusicPlayer.instance.refreshSettings();
        Game.applyOptions();
    }

	public void handleInput() {
		if(Game.isKeyPressed(2)) {
			this.moveSelection(-1);
		} else if(Game.isKeyPressed(8)) {
			this.moveSelection(1);
		} else if(Game.isKeyPressed(4)) {
			this.adjustValue(-1);
		} else if(Game.isKeyPressed(6)) {
			this.adjustValue(1);
		}

		if(Game.pointerPressed && Game.pointerIn(ScrollList.getInstance().x, ScrollList.getInstance().y, ScrollList.getInstance().width, ScrollList.getInstance().height)) {
			Game.pointerPressed = false;
			if(Game.pointerIn(ScrollList.getInstance().x, ScrollList.getInstance().y, ScrollList.getInstance().width, ScrollList.getInstance().height)) {
				int row = Game.pointerY - (ScrollList.getInstance().y + ScrollList.rowHeight + Scale.margin);
				// The row index comes from the tap height. For example, a tap 2.5 item heights
				// below the content top gives row 2.
				row = row / this.itemHeight;

				// map the tapped row to an option index, skipping hidden options
				for(int i = row; i >= 0; --i) {
					// Each hidden option at or below the row pushes it down by one. With option 1
					// hidden, tapping row 1 picks option 2.
					if(!this.optionShown[i]) {
						++row;
					}
				}

				// Tapping the row that is already selected flips it. For the volume row it moves
				// the volume by 10 instead.
				if(row == this.selectedIndex) {
					if(this.optionValues[this.selectedIndex] == 1) {
						this.adjustValue(-1);
					} else {
						this.adjustValue(1);
					}
				}

				if(row >= this.optionCount) {
					row = this.optionCount - 1;
				}

				this.selectedIndex = row;
			}
		}

		super.handleInput();
	}

	private void moveSelection(int step) {
		this.selectedIndex += step;
		if(this.selectedIndex < 0) {
			this.selectedIndex = this.optionCount - 1;
		}

		if(this.selectedIndex >= this.optionCount) {
			this.selectedIndex = 0;
		}

		// step over hidden options in the same direction
		if(!this.optionShown[this.selectedIndex]) {
			// step / abs(step) reduces the step to +1 or -1.
			this.moveSelection(step / MathUtil.abs(step));
		}

	}

	private void adjustValue(int step) {
		// Row 2 is the volume, which wraps: 100 plus 10 becomes 0, and 0 minus 10 becomes 100.
		// Every other row toggles between 0 and 1.
		if(this.selectedIndex == 2) {
			this.volume += step * 10;
			if(this.volume < 0) {
				this.volume = 100;
			}

			if(this.volume > 100) {
				this.volume = 0;
			}

		} else {
			if(this.optionValues[this.selectedIndex] == 0) {
				this.optionValues[this.selectedIndex] = 1;
				return;
			}

			this.optionValues[this.selectedIndex] = 0;
		}

	}

	public void update() {
		this.parentScreen.update();
		// ease the slide-in offset toward zero
		if(this.scrollOffset != 0) {
			// Halves the offset each frame: from 320 it goes to 160, 80 and so on down to 1. Since
			// -1 >> 1 is -1, the last step lands on exactly 0.
			this.scrollOffset += -this.scrollOffset >> 1;
			if(this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}
		}

	}

	public void paint(Graphics g) {
		this.parentScreen.paintItems(g);
		this.paintItems(g);
		super.paint(g);
	}

	public void paintItems(Graphics g) {
		// Clears any translation left by the screen underneath before the slide offset is applied.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(0, this.scrollOffset);
		ScrollList.getInstance().render(g);
		g.translate(Game.centerX - 65, ScrollList.getInstance().y + ScrollList.rowHeight + Scale.margin);
		if(this.frameCounter >= 4) {
			this.frameCounter = 0;
		}

		int textY = -Scale.fontHeight / 2 + this.itemHeight / 2;
		int rowY = 0;
		int labelShift = 50 * (Scale.factor - 1);

		for(int i = 0; i < this.optionCount; ++i) {
			if(this.optionShown[i]) {
				Game.font.drawString(g, Strings.optionTexts[i][2], -labelShift, rowY + textY, 0);
				Game.font.drawString(g, Strings.optionTexts[i][this.optionValues[i]], 52 + 50 * Scale.factor, rowY + textY - 1, 2);
				int arrowFrame = 0;
				int arrowY = 0;
				int arrowSpan = Game.font.stringWidth(Strings.optionTexts[i][this.optionValues[i]]) + 10 + 15 * (Game.inputMode + 1) + ScrollList.iconsB.width;
				// The arrows sit on either side of the value, at least 25 units per scale step
				// apart. The selected row uses arrow frame 1.
				if(arrowSpan < 25 * Scale.factor) {
					arrowSpan = 25 * Scale.factor;
				}

				if(i == this.selectedIndex) {
					arrowFrame = 1;
				}

				arrowY = rowY + textY + Scale.fontHeight / 2 - ScrollList.iconsB.frameHeight / 2;
				ScrollList.iconsB.drawFrameAt(arrowFrame, 52 + 50 * Scale.factor - arrowSpan / 2, arrowY, 0, g);
				ScrollList.iconsB.drawFrameAt(arrowFrame, 52 + 50 * Scale.factor + arrowSpan / 2 - ScrollList.iconsB.width, arrowY, 2, g);
				rowY += this.itemHeight;
			}
		}

		// The volume number is drawn in the value column of the third row, on top of the option
		// text for index 2.
		Game.font.drawString(g, new StringBuffer(String.valueOf(this.volume)).toString(), 52 + 50 * Scale.factor, 2 * this.itemHeight + textY, 2);
		++this.frameCounter;
	}
}
