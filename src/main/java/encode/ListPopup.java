/*
 * A popup anchored above the bottom bar that shows wrapped title text and, optionally, a bar
 * holding one entry at a time from a MenuItem list. Left and right keys, or taps beside the bar's
 * text, cycle the entries and copy the chosen entry's action and id into centerMenu, so activating
 * centerMenu runs the chosen entry. open stores the entries and calls layout to size the box;
 * setActive resizes it to fit an animated indicator. update runs once per frame: it animates,
 * counts down arrow highlights, checks an optional timeout and handles taps, then passes to
 * MapBase.
 */
package encode;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import encode.main.Game;

public final class ListPopup extends MapBase
{
	private Vector lines;
	private String title;
	private Vector entries;
	private int index;
	private int width;
	private int height;
	private int x;
	private int y;
	public boolean active;
	private int animFrame;
	private int entryCount;
	private int rowHeight;
	private int contentHeight;
	private int leftArrowTimer;
	private int rightArrowTimer;
	private int lineHeight;
	public static SpriteSheet frames;
	private long timerStart;
	private long timerDuration;
	private long lastTime;
	private int textWidth;

	/**
	 * A timerStart of -1 means no timeout is running; rowHeight is read once here from
	 * BaseScreen.lineSpacing.
	 */
	public ListPopup()
	{
		this.active = false;
		this.title = "";
		this.entries = new Vector();
		this.index = 0;
		this.animFrame = 0;
		this.entryCount = 0;
		this.leftArrowTimer = 0;
		this.rightArrowTimer = 0;
		this.timerStart = -1L;
		this.textWidth = 0;
		this.rowHeight = BaseScreen.lineSpacing;
	}

	/**
	 * Non-null entries must hold at least one element, and confirmItem must be non-null, because
	 * element 0's action and id are copied into it straight away. A null list clears the vector
	 * already held, so entryCount becomes 0 and only the centerMenu text is shown. textWidth adds
	 * width / 3 when density is above zero, using the width from the previous layout call (0
	 * before the first one).
	 */
	public final void open(String title, MenuItem confirmItem, Vector entries)
	{
		this.lineHeight = ScrollList.rowHeight;
		this.active = false;
		this.title = title;
		this.centerMenu = confirmItem;
		this.index = 0;
		if (entries != null)
		{
			this.entries = entries;
			MenuItem first = (MenuItem) entries.elementAt(this.index);
			this.centerMenu.action = first.action;
			this.centerMenu.id = first.id;
			this.textWidth = 0;
			for (int i = 0; i < entries.size(); i++)
			{
				MenuItem entry = (MenuItem) entries.elementAt(i);
				if (Game.font.stringWidth(entry.text) > this.textWidth)
				{
					this.textWidth = Game.font.stringWidth(entry.text) + (Game.density > 0
							? this.width / 3 : 0);
				}
			}
		}
		else
		{
			this.entries.removeAllElements();
		}
		this.entryCount = this.entries.size();
		this.animFrame = 0;
		this.timerStart = -1L;
		this.layout();
	}

	/**
	 * timerStart is counted in 100 ms ticks, so update starts pressing key 5 once more than 20
	 * ticks (over 2 s) have passed, and keeps doing so on every frame until open sets timerStart
	 * back to -1.
	 */
	public final void resetTimer(int i)
	{
		this.timerDuration = 20;
		this.timerStart = System.currentTimeMillis() / 100L;
	}

	/**
	 * Width depends on screen width: 200 or more gives screen - 80, 129 to 199 gives screen - 40,
	 * and 128 or less gives screen - 10; a 176 px screen gives 136. Height is title rows plus 20,
	 * plus room for the bar when centerMenu is set, but never less than three lineHeights plus
	 * (factor - 1) * 15. The box sits 10 px above the bottom bar.
	 */
	public final void layout()
	{
		this.width = Game.screenWidth - 80;
		if (Game.screenWidth < 200)
		{
			this.width = Game.screenWidth - 40;
			if (Game.screenWidth <= 128)
			{
				this.width = Game.screenWidth - 10;
			}
		}
		this.lines = Game.textRenderer.wrapText(this.title, this.width - 16);
		this.height = this.lines.size() * this.rowHeight + 20;
		this.contentHeight = 0;
		if (this.centerMenu != null)
		{
			this.height += this.lineHeight + 15 * Scale.factor;
			this.contentHeight += this.lineHeight + 15 * Scale.factor;
		}
		if (this.height < this.lineHeight * 3 + (Scale.factor - 1) * 15)
		{
			this.height = this.lineHeight * 3 + (Scale.factor - 1) * 15;
		}
		this.x = Game.centerX - this.width / 2;
		this.y = Game.screenHeight - Game.barHeight - this.height - 10;
	}

	/**
	 * Uses the same sizing as layout, but reserves 25 * factor + 4 for the indicator instead of
	 * the bar, so lines must already exist from an earlier layout. lastTime marks the frame from
	 * which update counts toward its 30-frame message.
	 */
	public final void setActive(boolean active)
	{
		this.active = active;
		this.height = this.lines.size() * this.rowHeight + 20;
		this.contentHeight = 0;
		if (this.active)
		{
			this.height += 25 * Scale.factor + 4;
			this.contentHeight += 25 * Scale.factor + 4;
		}
		int minHeight = this.lineHeight * 3 + (Scale.factor - 1) * 15;
		if (this.height < minHeight)
		{
			this.height = minHeight;
		}
		this.y = Game.screenHeight - Game.barHeight - this.height - 10;
		this.lastTime = Game.frameCount;
	}

	public final void paint(Graphics graphics)
	{
		Game.resetClip(graphics);
		ScrollList.drawFrame(graphics, this.x, this.y, this.width, this.height);
		// The bar's top sits lineHeight + 15 * factor - 4 above the popup's bottom edge.
		if (this.centerMenu != null)
		{
			ScrollList.fillBox(this.x + 1,
					this.y + this.height - (this.lineHeight + 15 * Scale.factor - 4),
					this.width - 2, this.lineHeight, 15530985, graphics);
		}
		// Title rows are centred on y + 4 + (height - contentHeight) / 2, so the indicator is
		// placed halfway between the bottom of the title block and the popup's bottom edge.
		if (this.active)
		{
			frames.drawFrame(
					this.animFrame,
					this.x + this.width / 2,
					this.y
							+ 4
							+ (this.height - this.contentHeight) / 2
							+ this.lines.size()
							* BaseScreen.lineSpacing
							/ 2
							+ (this.height
									- (4 + (this.height - this.contentHeight) / 2 + this.lines
											.size() * BaseScreen.lineSpacing / 2)) / 2, 0, 3,
					graphics);
		}
		if (this.entryCount > 0)
		{
			MenuItem current = (MenuItem) this.entries.elementAt(this.index);
			Game.font.drawString(
					graphics,
					current.text,
					Game.centerX,
					this.y
							+ this.height
							- (this.lineHeight + 15 * Scale.factor - 4)
							+ this.lineHeight
							/ 2
							- Scale.fontHeight
							/ 2, 2);
			// Arrows appear only when there is something to cycle to. The timers are set to 5 and
			// divided by 3, so each arrow is highlighted for the three frames in which it reads 5,
			// 4 and 3.
			if (this.entryCount > 1)
			{
				Game.skin
						.drawArrows(graphics, Game.centerX - this.textWidth / 2 - 11,
								(Game.inputMode != 2 ? Scale.fontHeight / 2 : 0)
										+ this.y
										+ this.height
										- (this.lineHeight + 15 * Scale.factor - 4)
										+ ScrollList.rowHeight / 2
										+ 1
										+ (Game.inputMode == 1 ? -7 : 0)
										+ (Game.inputMode == 0 ? -3 : 0),
								17 + this.textWidth, this.leftArrowTimer / 3,
								this.rightArrowTimer / 3);
			}
		}
		else if (this.centerMenu != null)
		{
			Game.font.drawString(
					graphics,
					this.centerMenu.text,
					Game.centerX,
					this.y
							+ this.height
							- (this.lineHeight + 15 * Scale.factor - 4)
							+ this.lineHeight
							/ 2
							- Scale.fontHeight
							/ 2, 2);
		}
		// Title rows are centred in the space above the reserved content height.
		for (int i = 0; i < this.lines.size(); i++)
		{
			Game.textRenderer
					.drawString(
							graphics,
							(String) this.lines.elementAt(i),
							Game.centerX,
							this.y
									+ 4
									+ (this.height - this.contentHeight) / 2
									- this.lines.size() * BaseScreen.lineSpacing / 2 + i
									* BaseScreen.lineSpacing, 2);
		}
	}

	/**
	 * -2 opens the city menu, -1 closes this popup as the overlay, and any other key goes to the
	 * current screen.
	 */
	public final void handleKey(int key)
	{
		switch (key)
		{
			case -2:
				CityScene.getInstance().openMenu();
				break;
			case -1:
				this.active = false;
				Game.closeOverlay();
				break;
			default:
				Game.currentScreen.onKeyPressed(key);
				break;
		}
	}

	/**
	 * The index wraps at both ends; with 3 entries, index 0 and step -1 gives index 2. centerMenu
	 * must be non-null whenever there are entries, because it receives the new action and id.
	 */
	private void moveSelection(int step)
	{
		if (this.entryCount > 0)
		{
			index += step;
			if (index < 0)
			{
				index = this.entryCount - 1;
			}
			if (index >= this.entryCount)
			{
				index = 0;
			}
			MenuItem current = (MenuItem) entries.elementAt(index);
			centerMenu.action = current.action;
			centerMenu.id = current.id;
		}
	}

	public final void update()
	{
		if (this.active)
		{
			// animFrame cycles 0 to 7.
			++this.animFrame;
			if (this.animFrame >= 8)
			{
				this.animFrame = 0;
			}
			// Once more than 30 frames have passed since setActive, the title rows, each followed
			// by a space, are sent to showMessage. This repeats on every later frame, because
			// lastTime is only set in setActive.
			if (Game.frameCount - this.lastTime > 30L)
			{
				String text = "";
				for (int i = 0; i < this.lines.size(); i++)
				{
					text = new StringBuffer(String.valueOf(text)).append(
							(String) this.lines.elementAt(i)).append(" ")
							.toString();
				}
				Game.showMessage(text, -2);
			}
		}
		if (this.timerStart != -1L
				&& System.currentTimeMillis() / 100L - this.timerStart > this.timerDuration)
		{
			Game.pressedKeys[5] = true;
		}
		if (this.leftArrowTimer > 0)
		{
			--this.leftArrowTimer;
		}
		if (this.rightArrowTimer > 0)
		{
			--this.rightArrowTimer;
		}
		// Key 4 steps back and key 6 steps forward; only one of them is handled per frame.
		if (Game.isKeyPressed(4))
		{
			this.moveSelection(-1);
			this.leftArrowTimer = 5;
		}
		else if (Game.isKeyPressed(6))
		{
			this.moveSelection(1);
			this.rightArrowTimer = 5;
		}
		// The tap target is the current text width plus 20, scaled by factor and centred.
		// Hit-testing places the row lineHeight + 18 * factor - 4 above the bottom.
		if (Game.pointerReleased)
		{
			int tapWidth = 0;
			if (this.entries != null && this.entries.size() > 0)
			{
				MenuItem current = (MenuItem) this.entries.elementAt(this.index);
				tapWidth = Game.font.stringWidth(current.text) + 20;
			}
			else if (this.centerMenu != null)
			{
				tapWidth = Game.font.stringWidth(this.centerMenu.text) + 20;
			}
			int scaledWidth = tapWidth * Scale.factor;
			if (this.centerMenu != null
					&& Game.pointerIn(Game.centerX - scaledWidth / 2,
							this.y + this.height
									- (this.lineHeight + 18 * Scale.factor - 4),
							scaledWidth, this.lineHeight))
			{
				this.activateMenu(this.centerMenu);
				// Clearing pointerReleased uses up the tap, so later handlers in this frame do not
				// see it again.
				Game.pointerReleased = false;
			}
			else if (Game.pointerIn(this.x + 1, this.y + this.height
					- (this.lineHeight + 18 * Scale.factor - 4), this.width - 2,
					this.lineHeight))
			{
				// A tap inside the bar but within half of scaledWidth of the centre is used up
				// without changing the selection.
				int offset;
				// A positive offset means the pointer is left of centre. Example: with scaledWidth = 100, a tap
				// more than 50 px left goes to the previous entry.
				if ((offset = Game.centerX - Game.pointerX) > scaledWidth / 2)
				{
					this.moveSelection(-1);
					this.leftArrowTimer = 5;
				}
				else if (offset < -scaledWidth / 2)
				{
					this.moveSelection(1);
					this.rightArrowTimer = 5;
				}
				Game.pointerReleased = false;
			}
		}
		// Runs last, so MapBase no longer sees any tap this method has already used up.
		super.update();
	}
}
