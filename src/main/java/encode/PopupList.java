/*
 * A popup chooser that slides in from below the screen and picks a MenuItem by key or touch, then
 * either performs that item's action or passes its id to the current screen. Either showItems or
 * showList fills it; each frame, handleInput reads keys and pointer drags, updateScroll eases the
 * slide-in, the list's rise, flings and rubber-band overscroll, and paintList draws it.
 * selectedItem, listener and iconIds are static, so every instance shares them; listener runs when
 * the popup is dismissed by the close key or by a tap outside it.
 */
package encode;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import encode.main.Game;

/**
 * Two modes. When horizontal is true the list is a horizontal strip from showItems and uses X
 * coordinates. Otherwise it is a vertical text list from showList and uses Y. shownScroll is the
 * offset drawn, and it eases toward scrollPos.
 */
public final class PopupList extends Scale
{
	public boolean active;
	private Vector items;
	private int selected;
	private int listState;
	public int originX;
	public int originY;
	public int width;
	public int height;
	/**
	 * Current top of the vertical list: showList starts it one row above the screen bottom, and
	 * updateScroll raises it to originY. In horizontal mode it equals originY from the start.
	 */
	private int listY;
	/**
	 * Also the horizontal stride used for drawing and hit-testing items in horizontal mode.
	 */
	private int itemHeight;
	public static SpriteSheet icons;
	public boolean horizontal;
	private int scrollPos;
	private int shownScroll;
	/**
	 * Low 4 bits carried between frames by the easing in updateScroll, in 1/16 px units.
	 */
	private int velocityFrac;
	private int accel;
	private int maxScroll;
	/**
	 * Vertical draw offset: it starts at screenHeight and updateScroll halves it toward 0 each
	 * frame.
	 */
	private int slideOffset;

	private int count;
	private static MenuItem selectedItem;
	public static Action listener;
	private static short[] iconIds;

	/**
	 * Fling speed in tenths of a pixel per frame; inside the bounds shownScroll moves by
	 * scrollVelocity / 10.
	 */
	private int scrollVelocity;

	/**
	 * Width in horizontal mode, height in vertical mode; overscroll is capped at half of it.
	 */
	private int viewLength;

	/**
	 * shownScroll at the moment of the press; a drag moves scrollPos relative to it.
	 */
	private int startScroll;
	/**
	 * Pointer Y sampled every third game frame while dragging, giving the start point for fling
	 * speed.
	 */
	private int sampleY;
	private boolean tracking;
	/**
	 * Time of the press in 10 ms units; compared with the current time to tell taps from holds.
	 */
	private long tapStart;
	private long frameCount;
	private long lastSampleFrame;

	public PopupList()
	{
		this.horizontal = false;
		this.count = 0;
		this.startScroll = 0;
		this.tracking = false;
		this.initButtons();
	}

	/**
	 * Ids 0 and 1 come from the soft keys made in initButtons: 0 picks the highlighted item, and 1
	 * closes the popup and runs listener when one is set.
	 */
	public final void onKeyPressed(final int key)
	{
		switch (key)
		{
			case 0:
				this.selectCurrent();
				break;
			case 1:
				this.horizontal = false;
				this.active = false;
				if (listener != null)
				{
					listener.perform();
					break;
				}
				break;
		}
	}

	/**
	 * The select soft key is made only when inputMode is 0; the close key is always made.
	 */
	public final void initButtons()
	{
		if (Game.inputMode == 0)
		{
			leftMenu = new MenuItem(Strings.selectLabel, 0);
		}
		rightMenu = new MenuItem(Strings.closeLabel, 1);
	}

	/**
	 * An empty vector is ignored and the previous state is kept. Width is count * itemWidth plus
	 * the borders, capped at screen width, and centred on the given x but never left of 0; four
	 * items 30 wide with a border of 3 give 4 * 30 + 6 + 4 = 130. Neither selected nor scrollPos
	 * is reset here, so clampSelection keeps an earlier selection if it is still in range.
	 * listener and iconIds are cleared, so a caller must set listener after this call.
	 */
	public final void showItems(final Vector items, final int originX,
			final int itemWidth, final int itemHeight)
	{
		if (items.size() == 0)
		{
			return;
		}
		if (Game.inputMode > 0)
		{
			hideSelection = true;
		}
		this.count = items.size();
		this.slideOffset = Game.screenHeight;
		this.horizontal = true;
		this.active = true;
		this.width = this.count * itemWidth + (Scale.border << 1) + 4;
		if (this.width > Game.screenWidth)
		{
			this.width = Game.screenWidth;
		}
		this.originX = originX - this.width / 2;
		this.height = itemHeight + (Scale.border << 1) + 4;
		if (this.originX < 0)
		{
			this.originX = 0;
		}
		this.originY = Game.screenHeight - Game.barHeight - this.height - (Scale.border << 1);
		this.listY = this.originY;
		this.itemHeight = itemHeight;
		this.items = items;
		this.clampSelection();
		// Scrollable length is the full strip minus the inner width, floored at 0.
		this.maxScroll = this.count * this.itemHeight
				- (this.width - (Scale.border << 1) - 4);
		if (this.maxScroll < 0)
		{
			this.maxScroll = 0;
		}
		this.viewLength = this.width;
		selectedItem = null;
		listener = null;
		iconIds = null;
	}

	/**
	 * Out-of-range values in either direction go to 0, not to the last item.
	 */
	private void clampSelection()
	{
		if (this.selected < 0)
		{
			this.selected = 0;
		}
		if (this.selected >= this.count)
		{
			this.selected = 0;
		}
	}

	/**
	 * Lays the list out with align 0, then attaches ids; this order matters because showList
	 * clears iconIds. Width grows by one row height to make room for the icons.
	 */
	public final void showIcons(final Vector list, final int align,
			final short[] ids)
	{
		this.showList(list, 0);
		iconIds = ids;
		if (ids != null)
		{
			this.width += this.itemHeight;
		}
	}

	/**
	 * Width is the widest text + 20, clamped to between a third of the screen and screen width -
	 * 4. Height is one row per item plus 4, capped at five rows. align 0 means left (a margin of 4
	 * when inputMode is not 0, else 2), 1 means right, and any other value centres. With 8 rows of
	 * 20, height is 104 and maxScroll is (8 - 5) * 20 = 60.
	 */
	public final void showList(final Vector items, final int align)
	{
		if (items.size() == 0)
		{
			return;
		}
		if (Game.inputMode > 0)
		{
			hideSelection = true;
		}
		this.itemHeight = ScrollList.rowHeight;
		iconIds = null;
		this.slideOffset = Game.screenHeight;
		this.listState = 0;
		this.items = items;
		this.count = this.items.size();
		this.height = 0;
		this.width = 0;
		for (int i = 0; i < this.count; ++i)
		{
			final MenuItem menuItem = (MenuItem) this.items.elementAt(i);
			int width;
			if ((width = Game.font.stringWidth(menuItem.text) + 20) > this.width)
			{
				this.width = width;
			}
			this.height += this.itemHeight;
		}
		if (this.width < Game.screenWidth / 3)
		{
			this.width = Game.screenWidth / 3;
		}
		if (this.width > Game.screenWidth - 4)
		{
			this.width = Game.screenWidth - 4;
		}
		this.height += 4;
		if (align == 0)
		{
			this.originX = 2 * ((Game.inputMode != 0) ? 2 : 1);
		}
		else if (align == 1)
		{
			this.originX = Game.screenWidth - this.width - 2;
		}
		else
		{
			this.originX = (Game.screenWidth >> 1) - (this.width >> 1);
		}
		if (this.count > 5)
		{
			this.height = ScrollList.rowHeight * 5 + 4;
		}
		this.originY = Game.screenHeight - this.height - Scale.border - Game.barHeight;
		if (Game.screenHeight < 200)
		{
			this.originY += 10;
		}
		// Starts the list near the screen bottom so that updateScroll can raise it into place.
		this.listY = Game.screenHeight - this.itemHeight;
		// Touch layouts anchor the list to the screen bottom instead of the bar, and drop the
		// select soft key, because a tap selects.
		if (Game.inputMode > 0)
		{
			this.originY = Game.screenHeight - this.height - Scale.border - 3;
			if (Game.inputMode == 1)
			{
				this.originY -= 7;
			}
			leftMenu = null;
		}
		this.active = true;
		this.horizontal = false;
		this.selected = 0;
		this.maxScroll = (this.count - 5) * this.itemHeight;
		if (this.maxScroll < 0)
		{
			this.maxScroll = 0;
		}
		scrollPos = 0;
		this.shownScroll = 0;
		selectedItem = null;
		// Any open overlay is closed before the list is shown.
		if (Game.overlay != null)
		{
			Game.closeOverlay();
		}
		listener = null;
		this.viewLength = this.height;
	}

	/**
	 * Closes the popup before acting, so an action may reopen it. items must be non-empty and
	 * selected in range. An item's action takes priority; its id is used only when there is no
	 * action.
	 */
	private void selectCurrent()
	{
		this.horizontal = false;
		this.active = false;
		final MenuItem menuItem;
		if ((menuItem = (MenuItem) this.items.elementAt(this.selected)).action != null)
		{
			menuItem.action.perform();
			return;
		}
		Game.currentScreen.onKeyPressed(menuItem.id);
	}

	/**
	 * super.update runs first. Keys 2 and 4 move back and keys 8 and 6 move forward, with
	 * wrap-around at both ends; a key press also makes the highlight visible.
	 */
	public final void handleInput()
	{
		super.update();
		++this.frameCount;
		boolean keyMoved = false;
		if (Game.isKeyPressed(2) || Game.isKeyPressed(4))
		{
			keyMoved = true;
			--this.selected;
			if (this.selected < 0)
			{
				this.selected = this.count - 1;
			}
			this.hideSelection = false;
		}
		else if (Game.isKeyPressed(8) || Game.isKeyPressed(6))
		{
			keyMoved = true;
			++this.selected;
			if (this.selected > this.count - 1)
			{
				this.selected = 0;
			}
			this.hideSelection = false;
		}
		// A press inside the drawn frame (the list plus 2 px at the sides, 7 above and 8 below)
		// starts tracking and uses up the press.
		if (Game.pointerPressed
				&& Game.pointerIn(this.originX - 2, this.listY - 7, this.width + 4,
						this.height + 15))
		{
			Game.pointerPressed = false;
			this.startScroll = this.shownScroll;
			this.tapStart = System.currentTimeMillis() / 10L;
			this.tracking = true;
		}
		if (this.tracking)
		{
			int drag;
			if (this.horizontal)
			{
				drag = Game.dragX();
			}
			else
			{
				drag = Game.dragY();
			}
			final long held = System.currentTimeMillis() / 10L - this.tapStart;
			if (Game.pointerDragged)
			{
				if (Game.frameCount % 3 == 0)
				{
					this.sampleY = Game.pointerY;
					this.lastSampleFrame = this.frameCount;
				}
				this.scrollVelocity = 0;
				// Drags under 20 * factor keep selecting the item under the pointer: (scrollPos +
				// pointer - origin) / itemHeight. With scrollPos 40, pointer 95, listY 75 and rows
				// of 20, that gives (40 + 20) / 20 = 3.
				if (Math.abs(drag) < 20 * Scale.factor)
				{
					int pointer;
					if (this.horizontal)
					{
						pointer = Game.pointerX;
					}
					else
					{
						pointer = Game.pointerY;
					}
					final int origin = ((this.horizontal) ? this.originX : this.listY);
					this.selected = (this.scrollPos + pointer - origin)
							/ this.itemHeight;
					this.clampSelection();
				}
				if (MathUtil.abs(drag) >= 20 * Scale.factor)
				{
					this.hideSelection = true;
				}
				else
				{
					if (held > 10L && held < 20L)
					{
						this.hideSelection = false;
					}
				}
				// Past either end, only a third of the drag is applied, which gives the
				// rubber-band resistance.
				this.scrollPos = this.startScroll + drag;
				if (this.scrollPos < 0 || this.scrollPos > this.maxScroll)
				{
					this.scrollPos = this.startScroll + drag / 3;
				}
				this.shownScroll = this.scrollPos;
			}
			// A fling starts when the last sample is more than 40 px from the release point, was
			// taken fewer than 10 frames earlier, and the list is not at an end. Travel 60 over 3
			// frames gives 20 * 10 = 200, which is 20 px in the first frame.
			if (Game.pointerReleased
					&& Game.pointerIn(this.originX - 2, this.listY - 7, this.width + 4,
							this.height + 15))
			{
				final int frames = (int) (this.frameCount - this.lastSampleFrame);
				int travel;
				if (MathUtil.abs(travel = this.sampleY - Game.pointerY) > 40 && frames < 10
						&& this.scrollPos > 0
						&& this.scrollPos < this.maxScroll)
				{
					this.scrollVelocity = travel / frames * 10;
				}
				this.lastSampleFrame = -1L;
				// A short drag counts as a tap. A release within 100 ms shows the highlight, and
				// while the highlight is visible the item under the pointer is picked at once.
				if (Math.abs(drag) < 20 * Scale.factor)
				{
					if (held <= 10L)
					{
						this.hideSelection = false;
					}
					if (!this.hideSelection)
					{
						int pointer2;
						if (this.horizontal)
						{
							pointer2 = Game.pointerX;
						}
						else
						{
							pointer2 = Game.pointerY;
						}
						final int origin2 = (this.horizontal ? this.originX
								: this.listY);
						this.selected = (this.scrollPos + pointer2 - origin2)
								/ this.itemHeight;
						this.clampSelection();
						this.selectCurrent();
					}
				}
				Game.pointerReleased = false;
			}
		}
		// A release with no tracked press means the tap landed outside, so the popup closes.
		// tracking is always cleared here.
		if (Game.pointerReleased)
		{
			if (!this.tracking)
			{
				this.horizontal = false;
				this.active = false;
				if (listener != null)
				{
					listener.perform();
				}
			}
			this.tracking = false;
			Game.pointerReleased = false;
		}
		// Keys bring the selection to the middle of the view: scrollPos = selected * itemHeight -
		// width / 2 + itemHeight / 2. With item 6, rows of 20 and width 100, that is 120 - 50 + 10
		// = 80, clamped to maxScroll.
		if (keyMoved)
		{
			this.scrollPos = this.selected * this.itemHeight - this.width / 2
					+ this.itemHeight / 2;
			if (this.scrollPos > this.maxScroll)
			{
				this.scrollPos = this.maxScroll;
			}
			else if (this.scrollPos < 0)
			{
				this.scrollPos = 0;
			}
		}
	}

	public final void paintList(final Graphics graphics)
	{
		// The slide-in offset is applied first; the vertical branch cancels it, so there the list
		// rises through listY instead.
		graphics.translate(0, this.slideOffset);
		if (this.horizontal)
		{
			Game.resetClip(graphics);
			ScrollList.drawFrame(graphics, this.originX, this.originY, this.width,
					this.height);
			graphics.translate(this.originX + Scale.border + 2, this.originY
					+ Scale.border + 2);
			graphics.setClip(0, 0, this.width - (Scale.border << 1) - 4,
					this.itemHeight);
			graphics.translate(-this.shownScroll, 0);
			int first;
			// Only items that can be seen are drawn, from the first one under the scroll offset to
			// width / itemHeight + 2 after it, capped at count.
			if ((first = this.shownScroll / this.itemHeight) < 0)
			{
				first = 0;
			}
			int last;
			if ((last = first + this.width / this.itemHeight + 2) > this.count)
			{
				last = this.count;
			}
			if (!this.hideSelection)
			{
				ScrollList.drawFrame(graphics, this.selected * this.itemHeight,
						0, this.itemHeight, this.itemHeight);
			}
			for (int j = first; j < last; ++j)
			{
				final MenuItem menuItem;
				(menuItem = (MenuItem) this.items.elementAt(j)).paint(graphics,
						j * this.itemHeight + this.itemHeight / 2,
						this.itemHeight / 2);
			}
			if (this.selected >= 0 && this.selected < this.items.size())
			{
				final MenuItem menuItem;
				menuItem = (MenuItem) this.items.elementAt(this.selected);
				graphics.setClip(this.shownScroll - 50, -100,
						this.shownScroll + Game.screenWidth + 100, this.height + 200);
				int labelX = this.selected * this.itemHeight + this.itemHeight / 2;
				// When the strip is wider than the screen, the selected item's label is kept
				// inside the visible scroll window, 15 px short of the right edge.
				if (this.count * this.itemHeight + (Scale.border << 1) + 10 > Game.screenWidth)
				{
					final int halfWidth = Game.font.stringWidth(menuItem.text) / 2;
					if (labelX - halfWidth < this.shownScroll)
					{
						labelX = this.shownScroll + halfWidth;
					}
					else if (labelX + halfWidth > Game.screenWidth + this.shownScroll - 15)
					{
						labelX = Game.screenWidth + this.shownScroll - halfWidth - 15;
					}
				}
				Game.font.drawString(graphics, menuItem.text, labelX,
						-Scale.fontHeight - Scale.border - 6, 2);
			}
			Game.resetClip(graphics);
		}
		else if (this.count != 0)
		{
			// Removes every earlier translation, including slideOffset, so that drawing starts
			// from screen coordinates.
			graphics.translate(-graphics.getTranslateX(),
					-graphics.getTranslateY());
			Game.resetClip(graphics);
			ScrollList.drawFrame(graphics, this.originX - 2, this.listY - 7, this.width + 4,
					this.height + 15);
			graphics.setClip(this.originX, this.listY, this.width, this.height);
			graphics.translate(this.originX + 3, this.listY + 1);
			graphics.translate(0, -this.shownScroll);
			// Offset that centres the font within a row.
			final int textTop = (this.itemHeight - Scale.fontHeight) / 2;
			for (int k = 0; k < this.count; ++k)
			{
				graphics.setColor(ScrollList.colors[3]);
				if (!this.hideSelection)
				{
					if (k == this.selected)
					{
						Game.skin.drawSelector(graphics, 0, k * this.itemHeight, this.width
								- 6, this.itemHeight);
					}
				}
				// An id of -1, or one without an icon region, means no icon; otherwise the text
				// moves right by the icon's width.
				short iconWidth = 0;
				if (iconIds != null && k < iconIds.length)
				{
					if (iconIds[k] != -1)
					{
						if (Icons.getRegion(iconIds[k]) != null)
						{
							iconWidth = Icons.getRegion(iconIds[k]).width;
							Icons.drawIcon(graphics, iconIds[k], 3, k
									* this.itemHeight + textTop + 1, 0);
						}
					}
				}
				Game.font.drawString(graphics, ((MenuItem) this.items.elementAt(k)).text,
						iconWidth + 5, k * this.itemHeight + textTop, 0);
			}
		}
		// Scale's own painting runs after the list is drawn.
		super.paint(graphics);
	}

	public final void updateScroll()
	{
		// The offset is halved with rounding up, so 240 becomes 120, 60, 30, 15, 7, 3, 1 and then
		// 0.
		if (this.slideOffset != 0)
		{
			this.slideOffset += -this.slideOffset >> 1;
		}
		if (this.slideOffset == -1)
		{
			this.slideOffset = 0;
		}
		if (this.scrollVelocity != 0)
		{
			if (this.shownScroll < 0 || this.shownScroll > this.maxScroll)
			{
				// Beyond the ends, velocity loses a quarter per frame, and overscroll is capped at
				// half of viewLength.
				this.scrollVelocity -= this.scrollVelocity / 4;
				this.shownScroll += this.scrollVelocity / 20;
				if (this.scrollVelocity / 10 <= 1)
				{
					this.scrollVelocity = 0;
				}
			}
			// The overscroll caps also stop the fling and move the target back to the end it
			// passed.
			if (this.shownScroll < 0)
			{
				if (this.shownScroll < -this.viewLength / 2)
				{
					this.shownScroll = -this.viewLength / 2;
					this.scrollPos = 0;
					this.scrollVelocity = 0;
				}
			}
			else if (this.shownScroll > this.maxScroll)
			{
				if (this.shownScroll > this.maxScroll + this.viewLength / 2)
				{
					this.shownScroll = this.maxScroll + this.viewLength / 2;
					this.scrollPos = this.maxScroll;
					this.scrollVelocity = 0;
				}
			}
			else
			{
				// Inside the bounds the list moves by a tenth of the velocity; the velocity then
				// loses a tenth and stops once it is below 10.
				this.shownScroll += this.scrollVelocity / 10;
			}
			this.scrollPos = this.shownScroll;
			this.scrollVelocity -= this.scrollVelocity / 10;
			if (this.scrollVelocity / 10 == 0)
			{
				this.scrollVelocity = 0;
			}
		}
		else if (this.shownScroll < 0)
		{
			this.scrollPos = 0;
		}
		else if (this.shownScroll > this.maxScroll)
		{
			this.scrollPos = this.maxScroll;
		}
		if (this.shownScroll != this.scrollPos)
		{
			// The view moves about a quarter of the gap per frame, and the sub-pixel remainder
			// carries over. A gap of 20 gives accel 80, a move of 5 and remainder 0.
			this.accel = this.scrollPos - this.shownScroll << 2;
			this.velocityFrac += this.accel;
			this.shownScroll += this.velocityFrac >> 4;
			this.velocityFrac &= 0xF;
		}
		// The list rises by a quarter of the remaining gap, but at least 1 px per frame; a 100 px
		// gap moves 25. It snaps to originY once it is at or above it.
		if (this.listY > this.originY)
		{
			int step;
			if ((step = this.listY - this.originY >> 2) < 1)
			{
				step = 1;
			}
			this.listY -= step;
		}
		else
		{
			this.listY = this.originY;
		}
	}


	/** Hides the highlight in touch layouts until a key moves it or a tap lingers. */
	private boolean hideSelection;
}
