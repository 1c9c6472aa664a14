package encode;

import encode.main.Game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton settings overlay drawn on top of whatever screen was current when it opened. An option
 * row is shown only when its optionLocked entry is true.
 */
public final class AvatarMenu extends BaseScreen {
	public static AvatarMenu getInstance() {
		if (instance == null) {
			instance = new AvatarMenu();
		}
		return instance;
	}

	private int frameCounter = 0;
	private int selectedIndex = 0;
	private int optionCount = 5;
	public int[] optionValues;
	private int avatarId = 0;
	private int scrollOffset;
	private int itemHeight;
	private BaseScreen parentScreen;
	public static boolean loadPending = false;
	public static boolean showName = false;
	/**
	 * Sized from optionCount, so optionCount must be declared above it: field initialisers run in
	 * declaration order.
	 */
	private boolean[] optionLocked = new boolean[this.optionCount];
	public static AvatarMenu instance;

	public void onEnter() {
		this.layoutItems();
		// Remembered so update and paint can draw the screen underneath, and so confirming can
		// return to it.
		this.parentScreen = Game.currentScreen;
		super.onEnter();
		this.loadSettings();
	}

	public void onKeyPressed(int i_1) {
		switch(i_1) {
		case 0:
			this.saveSettings(this.avatarId);
			this.parentScreen.onEnter();
		default:
		}
	}

	public void layoutItems() {
		leftMenu = new MenuItem(Strings.confirmLabel, 0);
		this.itemHeight = BaseScreen.lineSpacing;
		this.scrollOffset = Game.screenHeight;
		// Panel height starts as the header row plus a margin top and bottom, then grows by one
		// itemHeight per shown option.
		int i_1 = ScrollList.rowHeight + (Scale.margin << 1);
		if(this.optionLocked != null) {
			for(int i_2 = 0; i_2 < this.optionLocked.length; ++i_2) {
				if(this.optionLocked[i_2]) {
					i_1 += this.itemHeight;
				}
			}

			// Panel width is capped at 176 before it is scaled.
			int i_3 = 176;
			if(Game.screenWidth < 176) {
				i_3 = Game.screenWidth;
			}

			ScrollList.getInstance().setup(Strings.settingsTitle, i_3 * Scale.factor, i_1, 1);
			// Visibility and values are reset only when this menu is not already current, so a
			// re-layout while it is open keeps the user's choices. Options 0 to 2 are always
			// shown, option 3 only where name display is supported, and option 4 is left hidden
			// here.
			if(Game.currentScreen != this) {
				for(int i_4 = 0; i_4 < 3; ++i_4) {
					this.optionLocked[i_4] = true;
				}

				if(Game.showNameSupported) {
					this.optionLocked[3] = true;
				}

				this.optionValues = new int[this.optionCount];
			}

		}
	}

	/**
	 * Record layout is one byte of volume followed by one byte per option. Volume 70 is stored as
	 * 70 and handed to the player as 7.
	 */
	public void saveSettings(int volume) {
		this.avatarId = volume;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(buf);

		try {
			stream.writeByte(volume);

			for(int i_3 = 0; i_3 < this.optionCount; ++i_3) {
				stream.writeByte(this.optionValues[i_3]);
			}
		} catch (IOException ioException_4) {
			ioException_4.printStackTrace();
		}

		try {
			// A failed write is only printed, and the settings below are applied anyway.
			MathUtil.saveRecord("avatarShowName", buf.toByteArray());
			stream.close();
		} catch (Exception exception_5) {
			exception_5.printStackTrace();
		}

        this.applySettings();
		MusicPlayer.instance.setVolume(volume / 10);
	}

	public void loadSettings() {
		this.layoutItems();
		DataInputStream stream = Icons.loadRecord("avatarShowName");
		loadPending = false;
		// No saved record: the defaults from layoutItems stay and nothing is applied.
		if(stream == null) {
			return;
		} else {
			try {
				this.avatarId = stream.readByte();
				this.optionValues = new int[this.optionCount];

				for(int i_2 = 0; i_2 < this.optionCount; ++i_2) {
					this.optionValues[i_2] = stream.readByte();
					// Option values are on/off, so any stored value above 1 reads back as off.
					if(this.optionValues[i_2] > 1) {
						this.optionValues[i_2] = 0;
					}
				}

				stream.close();
			} catch (Exception ioException_3) {
				// An unreadable record is deleted so the next load starts from defaults. Values
				// already read are kept.
				Icons.deleteRecord("avatarShowName");
			}

            this.applySettings();
			MusicPlayer.instance.setVolume(this.avatarId / 10);
		}
	}

    private void applySettings() {
        if(Game.showNameSupported) {
            // optionValues[3] affects name display only where it is supported.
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
				// The tap's y offset from the first row, divided by row height, gives the visible
				// row number.
				int i_1 = Game.pointerY - (ScrollList.getInstance().y + ScrollList.rowHeight + Scale.margin);
				i_1 = i_1 / this.itemHeight;

				// map the tapped row to an option index, skipping hidden options
				for(int i_3 = i_1; i_3 >= 0; --i_3) {
					if(!this.optionLocked[i_3]) {
						++i_1;
					}
				}

				// Tapping the row that is already selected toggles it. A tap on any other row only
				// selects it.
				if(i_1 == this.selectedIndex) {
					if(this.optionValues[this.selectedIndex] == 1) {
						this.adjustValue(-1);
					} else {
						this.adjustValue(1);
					}
				}

				if(i_1 >= this.optionCount) {
					i_1 = this.optionCount - 1;
				}

				this.selectedIndex = i_1;
			}
		}

		super.handleInput();
	}

	/**
	 * Wraps at both ends. At least one option must be shown, or the recursion below never ends.
	 */
	private void moveSelection(int i_1) {
		this.selectedIndex += i_1;
		if(this.selectedIndex < 0) {
			this.selectedIndex = this.optionCount - 1;
		}

		if(this.selectedIndex >= this.optionCount) {
			this.selectedIndex = 0;
		}

		// step over hidden options in the same direction
		if(!this.optionLocked[this.selectedIndex]) {
			// i_1 / abs(i_1) reduces the step to +1 or -1.
			this.moveSelection(i_1 / MathUtil.abs(i_1));
		}

	}

	private void adjustValue(int i_1) {
		// Row 2 is the volume: steps of 10 within 0..100, wrapping below 0 to 100 and above 100 to
		// 0.
		if(this.selectedIndex == 2) {
			this.avatarId += i_1 * 10;
			if(this.avatarId < 0) {
				this.avatarId = 100;
			}

			if(this.avatarId > 100) {
				this.avatarId = 0;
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
			// Halves the remaining offset each frame, for example 320, 160, 80, and so on until it
			// reaches zero.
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
		// Clears any translation left by the parent's paint before applying this panel's slide-in
		// offset.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(0, this.scrollOffset);
		ScrollList.getInstance().render(g);
		g.translate(Game.centerX - 65, ScrollList.getInstance().y + ScrollList.rowHeight + Scale.margin);
		// frameCounter cycles through 0..3.
		if(this.frameCounter >= 4) {
			this.frameCounter = 0;
		}

		int i_2 = 0;
		int i_3 = -Scale.fontHeight / 2 + this.itemHeight / 2;
		int i_4 = 0;
		int i_5 = 50 * (Scale.factor - 1);

		for(int i_6 = 0; i_6 < this.optionCount; ++i_6) {
			if(this.optionLocked[i_6]) {
				Game.font.drawString(g, Strings.optionTexts[i_6][2], -i_5, i_4 + i_3, 0);
				Game.font.drawString(g, Strings.optionTexts[i_6][this.optionValues[i_6]], 52 + 50 * Scale.factor, i_4 + i_3 - 1, 2);
				int i_7 = 0;
				int i_8 = 0;
				// Arrow spacing is the value text width plus padding that grows with inputMode,
				// never narrower than 25 * Scale.factor.
				int i_9 = Game.font.stringWidth(Strings.optionTexts[i_6][this.optionValues[i_6]]) + 10 + 15 * (Game.inputMode + 1) + ScrollList.iconsB.width;
				if(i_9 < 25 * Scale.factor) {
					i_9 = 25 * Scale.factor;
				}

				if(i_6 == this.selectedIndex) {
					i_7 = 1;
				}

				i_8 = i_4 + i_3 + Scale.fontHeight / 2 - ScrollList.iconsB.frameHeight / 2;
				ScrollList.iconsB.drawFrameAt(i_7, 52 + 50 * Scale.factor - i_9 / 2, i_8, 0, g);
				ScrollList.iconsB.drawFrameAt(i_7, 52 + 50 * Scale.factor + i_9 / 2 - ScrollList.iconsB.width, i_8, 2, g);
				i_4 += this.itemHeight;
			}
		}

		// Volume is drawn at row 2's y, which holds because options 0 to 2 are always shown while
		// this menu is open.
		Game.font.drawString(g, new StringBuffer(String.valueOf(this.avatarId)).toString(), 52 + 50 * Scale.factor, 2 * this.itemHeight + i_3, 2);
		++this.frameCounter;
	}
}
