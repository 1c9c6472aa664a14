/*
 * Shows a tabbed grid of menu items, five columns wide, over the screen that opened it. It handles
 * key and pointer navigation, a popup of message lines for the hovered item, and a quantity picker
 * priced from FarmCatalog. open() installs the per-tab lists and calls refreshGrid(), which sizes
 * the rows, configures the shared Game.scrollController and resets the selection.
 * updateCurrentItem() then binds the left soft key to the selected item or to the tab's fallback
 * item. Nearly all layout and selection state is static, so it survives between openings;
 * getInstance() builds a single instance lazily. showDetail() routes input and painting to the
 * quantity picker until closeMenu() or soft key 0 clears detailOpen.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGridMenu extends BaseScreen {
    public static ItemGridMenu instance;

    private static String[] tabNames;
    private static int tabCount;
    private static int gridX;
    /**
     * Top of the grid panel, centred vertically in the screen area above the bar; set by
     * computeLayout().
     */
    public static int popupY;
    public static int gridWidth;
    private static int gridHeight;
    /**
     * Side of one square cell in pixels: 24 per scale step, or a fixed 35 at density 1.
     */
    public static int cellSize;

    /**
     * Column count used for selection arithmetic: 5 when the tab has a list, 1 when the tab shows
     * only its fallback item. The drawing loops use a literal 5.
     */
    private static int columns;
    /**
     * Laid-out rows: the item count divided by five and rounded up, then raised to at least
     * visibleRows, so empty padding rows can exist.
     */
    private static int rowCount;
    /**
     * Rows inside the clip. It is 2 for lists with fewer than three full rows or in detail mode,
     * otherwise 5. With 2 rows, the message lines are drawn under the grid instead of in a popup.
     */
    private static int visibleRows;
    private static int rowSpacing;

    public static int tabIndex;
    /**
     * One item list per tab, indexed by tabIndex; a null entry makes that tab show its fallback
     * item.
     */
    public Vector[] itemLists;
    /**
     * Items indexed by tab number, used as the left soft key when no grid item is selected and
     * painted alone for tabs without a list.
     */
    private Vector fallbackItems;
    /**
     * Per-tab item stored by setItem(); update() makes the current tab's entry the centre soft
     * key, or clears that key when the entry is null.
     */
    private MenuItem[] selectedItems;
    public static int selectedIndex;
    public static boolean detailOpen;

    /**
     * Picker amount, kept within 0..99 by changeQuantity() and not reset when the picker reopens.
     */
    private static int quantity;
    /**
     * Zero, or minus half a cell in the two-row layout; it is subtracted from the view height, so
     * that layout shows an extra half row.
     */
    private static int scrollOffset;

    /**
     * Description lines for the selected item, filled by addMessage() and emptied by
     * resetMessages().
     */
    private static Vector messages;
    /**
     * Screen that was current on entry; it keeps updating and is painted underneath, and
     * closeMenu() re-enters it.
     */
    private static BaseScreen parent;

    /**
     * Slide-in offset that starts 50 pixels below the screen and is halved toward zero on each
     * update.
     */
    private int scroll;
    /**
     * Frame count at the last selection change; the hover popup waits until at least one frame has
     * passed since then.
     */
    private int lastTick;
    public boolean detailMode;
    public static boolean needsRepaint;

    private static int detailWidth;
    private static int detailHeight;
    private static String detailText;

    /**
     * Frame counters set to 5 when the quantity steps down or up, decremented on each picker input
     * pass, and passed to the quantity panel drawing.
     */
    private int leftRepeat;
    private int rightRepeat;
    /**
     * While true, the selected-cell highlight is not painted; set by setDragging().
     */
    private boolean touchMode;

    private int popupMaxWidth;

    static {
        selectedIndex = 0;
        detailOpen = false;
        quantity = 0;
        scrollOffset = 0;
        messages = new Vector();
        detailWidth = 0;
        detailText = "";
        columns = 5;
        visibleRows = 5;
    }

    public ItemGridMenu() {
        lastTick = 0;
        detailMode = false;
        touchMode = false;
        popupMaxWidth = 80 * Scale.factor;
        rowSpacing = (Scale.lineHeight) + 2;
        cellSize = 24 * Scale.factor;

        // Density 1 overrides the scaled size with a fixed cell.
        if (Game.density == 1) {
            cellSize = 35;
        }

        // computeLayout() reads cellSize, so it must run after cellSize is final.
        computeLayout();
        createButtons();

        // Picker height, for example 25 + 40 + 0 = 65 at scale 1 and density 0, or 0 + 80 + 10 =
        // 90 at scale 2 and density 1.
        detailHeight = (25 * (2 - Scale.factor)) + (40 * (Game.density + 1)) + (10 * (Scale.factor - 1));
    }

    public static void computeLayout() {
        // Panel size comes from cellSize alone. For example, cellSize 24 gives a width of 133 plus
        // padding and a height of 154 plus padding, and gridX puts the centre of the five cells at
        // Game.centerX.
        gridWidth = (5 * cellSize) + 11 + (Scale.padding) + 2;
        gridHeight = (6 * cellSize) + 10 + (Scale.padding);
        gridX = Game.centerX - ((5 * cellSize) / 2);
        popupY = ((Game.screenHeight - Game.barHeight) / 2) - (gridHeight / 2);
    }

    public static ItemGridMenu getInstance() {
        if (instance == null) {
            instance = new ItemGridMenu();
        }
        return instance;
    }

    public final void onEnter() {
        // Captures the screen underneath before the base entry logic runs; update(), paint() and
        // closeMenu() all use it.
        parent = Game.currentScreen;
        scroll = Game.screenHeight + 50;
        lastTick = Game.frameCount;
        needsRepaint = true;
        // Picker width is 86 at density 0, otherwise 86 plus 40 per density step (126 at density
        // 1).
        detailWidth = 86;

        if (Game.density != 0) {
            detailWidth = 86 + (40 * Game.density);
        }

        super.onEnter();
    }

    // Steps the quantity, wrapping between 0 and 99
    private void changeQuantity(int delta) {
        // Because of the wrap, stepping down from 0 gives 99. The price text is then recomputed
        // for the new amount.
        quantity += delta;
        if (quantity < 0) {
            quantity = 99;
        }
        if (quantity > 99) {
            quantity = 0;
        }
        updateCurrentItem();
        updateDetailText();
    }

    public final void onItemSelected(int index, boolean notify) {
        // Selection is frozen while the picker is open. Picking the already selected index again
        // with notify set, and without a pointer release this frame, activates the current left
        // soft key item.
        if (detailOpen) return;
        if (!Game.pointerReleased && selectedIndex == index && leftMenu != null && notify) {
            leftMenu.activate();
        }
        selectedIndex = index;
        updateCurrentItem();
    }

    private static void updateDetailText() {
        // Tab 1 prices the selected FarmCatalog.items entry by its coin and cash prices; any other
        // tab uses the first two prices of the selected crop type. For example, a coin price of 15
        // at quantity 3 formats 45.
        if (tabIndex == 1) {
            ObjectRef entry = (ObjectRef) FarmCatalog.items.elementAt(selectedIndex);
            detailText = Game.formatPrice(entry.coinPrice * quantity, entry.cashPrice * quantity, true);
        } else {
            detailText = Game.formatPrice(FarmCatalog.cropTypes[selectedIndex].prices[0] * quantity, FarmCatalog.cropTypes[selectedIndex].prices[1] * quantity, true);
        }
        // Width fits the text plus 16 and 30 per density step, with at least 86 per scale step.
        // Any nonzero density then sets the same fixed width that onEnter() uses.
        detailWidth = 16 + Game.font.stringWidth(detailText) + (30 * Game.density);
        if (detailWidth < 86 * Scale.factor) {
            detailWidth = 86 * Scale.factor;
        }
        if (Game.density != 0) {
            detailWidth = 86 + (40 * Game.density);
        }
    }

    public final void changeTab(int delta) {
        // Wraps in both directions. With three tabs, +1 from 2 gives 0 and -1 from 0 gives 2.
        // refreshGrid() then moves the selection back to the first cell.
        tabIndex += delta;
        if (tabIndex == tabCount) {
            tabIndex = 0;
        }
        if (tabIndex < 0) {
            tabIndex = tabCount - 1;
        }
        refreshGrid();
    }

    public final void createButtons() {
        // The ids 0 and 1 are the actions handled by onKeyPressed(): close and activate.
        rightMenu = new MenuItem(Strings.closeLabel, 0);
        leftMenu = new MenuItem(Strings.selectLabel, 1);
    }

    public final void open(String[] names, Vector[] lists, Vector fallback) {
        // Must run before update(), paint() or any input, because they all index itemLists and
        // selectedItems by tabIndex. The header is set up first because refreshGrid() reads its y
        // position for the grid top.
        tabIndex = 0;
        itemLists = lists;
        selectedItems = new MenuItem[itemLists.length];
        fallbackItems = fallback;
        tabNames = names;
        tabCount = itemLists.length;
        detailOpen = false;
        ScrollList.getInstance().setup(tabNames[tabIndex], gridWidth, gridHeight, tabCount);
        refreshGrid();
    }

    public final void refreshGrid() {
        int size = 1;
        selectedIndex = 0;

        if (itemLists[tabIndex] != null) {
            // Full rows decide the visible row count before rounding up. For example, 12 items
            // give 2 full rows, so 2 visible rows, then rowCount 3; 17 items give 3 full rows, so
            // 5 visible rows, then 4 rows raised to 5.
            rowCount = itemLists[tabIndex].size() / 5;
            if (rowCount < 3 || detailMode) {
                visibleRows = 2;
            } else {
                visibleRows = 5;
            }
            if (itemLists[tabIndex].size() % 5 != 0) {
                rowCount++;
            }
            if (rowCount < visibleRows) {
                rowCount = visibleRows;
            }
        }

        // A tab without a list counts as one column holding one element (size stays 1).
        if (itemLists[tabIndex] == null) {
            columns = 1;
        } else {
            columns = 5;
            size = itemLists[tabIndex].size();
        }

        scrollOffset = (-cellSize / 2);
        if (visibleRows > 2) {
            scrollOffset = 0;
        }

        // The scroll area begins just below the tab header. It steps in whole cells over rowCount
        // cells of content, with a viewport five cells wide and as tall as the visible rows plus
        // the extra half row.
        Game.scrollController.configure(gridX, ScrollList.getInstance().y + ScrollList.rowHeight + Scale.padding, cellSize, cellSize, 5 * cellSize, rowCount * cellSize, 5 * cellSize, (visibleRows * cellSize) - scrollOffset, size);
        updateCurrentItem();
        ScrollList.getInstance().setLabel(tabNames[tabIndex], tabIndex);
    }

    public final void update() {
        // The parent keeps running underneath this menu.
        parent.update();

        if (scroll != 0) {
            // The arithmetic shift rounds toward minus infinity, so 300 eases through 150, 75, 37,
            // 18, 9, 4, 2 and 1 to 0. A value of -1 would never move, because 1 >> 1 is 0, so it
            // is cleared explicitly.
            scroll += (-scroll) >> 1;
        }
        if (scroll == -1) {
            scroll = 0;
        }

        // onActivate() is called for every item of the current tab on every frame, not just for
        // visible items.
        if (itemLists[tabIndex] != null) {
            int size = itemLists[tabIndex].size();
            for (int i = 0; i < size; i++) {
                ((MenuItem) itemLists[tabIndex].elementAt(i)).onActivate();
            }
        }

        if (selectedItems[tabIndex] != null) {
            centerMenu = selectedItems[tabIndex];
        } else {
            centerMenu = null;
        }
    }

    public final void setItem(MenuItem item, int index) {
        selectedItems[index] = item;
    }

    public final void handleInput() {
        int selected;

        if (detailOpen) {
            // In the picker, keys 4 and 6 step the quantity, and presses over the area above the
            // bar are consumed so the grid underneath ignores them.
            if (Game.isKeyPressed(4)) {
                changeQuantity(-1);
                leftRepeat = 5;
            } else if (Game.isKeyPressed(6)) {
                changeQuantity(1);
                rightRepeat = 5;
            }
            if (Game.pointerIn(0, 0, Game.screenWidth, Game.screenHeight - Game.barHeight)) {
                Game.pointerPressed = false;
            }
            // Finds the picker from the selected cell: centred on the cell and one row below it,
            // clamped to the screen width with a 5 pixel left margin, then moved into screen
            // coordinates. For example, index 7 with 5 columns starts at column 2 and a y of two
            // cells.
            if (Game.pointerReleased) {
                int x = (selectedIndex % columns) * cellSize;
                int y = (selectedIndex / columns + 1) * cellSize;

                if (((x + (cellSize / 2)) - (detailWidth / 2)) + gridX + 5 < 0) {
                    x = (-cellSize / 2) + (detailWidth / 2) - gridX - 5;
                } else if (((x + (cellSize / 2)) - (detailWidth / 2)) + detailWidth + gridX > Game.screenWidth) {
                    x = (Game.screenWidth - detailWidth) - (cellSize / 2) + (detailWidth / 2) - gridX;
                }

                x += gridX;
                y += popupY + ScrollList.rowHeight + Scale.padding;

                // Two hit boxes, each 20 + 20 × scale wide and 30 × scale tall, sit 35 × (density
                // + 1) apart at arrow height around the cell centre; the left one decrements and
                // the right one increments.
                int step = (detailHeight - (Scale.padding << 1)) / 4;
                int innerY = y + (Scale.padding + 8);

                int leftX = x + (cellSize / 2) - (35 * (Game.density + 1)) / 2 - 2 - 10 - (10 * Scale.factor);
                int arrowY = innerY + step / 2 + step + ScrollList.iconsB.frameHeight / 2;
                int buttonY = arrowY - (15 * Scale.factor) - 5;

                if (Game.pointerIn(leftX, buttonY, 20 + (20 * Scale.factor), 30 * Scale.factor)) {
                    changeQuantity(-1);
                    leftRepeat = 5;
                } else if (Game.pointerIn(leftX + (35 * (Game.density + 1)), buttonY, 20 + (20 * Scale.factor), 30 * Scale.factor)) {
                    changeQuantity(1);
                    rightRepeat = 5;
                }
            }

            if (leftRepeat > 0) leftRepeat--;
            if (rightRepeat > 0) rightRepeat--;
        } else {
            if (Game.isKeyPressed(2)) {
                if (itemLists[tabIndex] != null) {
                    // Moves up a row only when not already in the first row; the scroll controller
                    // gets the index either way so it can follow the selection.
                    if (itemLists[tabIndex].size() > 0 && (selectedIndex / columns) > 0) {
                        selectedIndex -= columns;
                    }
                }
                Game.scrollController.setIndex(selectedIndex);
                updateCurrentItem();
            } else if (Game.isKeyPressed(4)) {
                // At the first column of a row, or in a single-column tab, the move changes tab
                // instead. For example, index 5 (column 0) goes to the previous tab.
                if ((selectedIndex % columns != 0) && columns != 1) {
                    selectedIndex--;
                } else {
                    changeTab(-1);
                }
                updateCurrentItem();
            } else if (Game.isKeyPressed(6)) {
                // Column 4 is the last of the five, so moving past it changes to the next tab.
                if ((selectedIndex % columns != 4) && columns != 1) {
                    selectedIndex++;
                } else {
                    changeTab(1);
                }
                updateCurrentItem();
            } else if (Game.isKeyPressed(8)) {
                // Moving down only needs a next laid-out row, which can be an empty padding row.
                // In that case updateCurrentItem() falls back to the tab's fallback item or clears
                // the soft key.
                if (columns == 5 && (selectedIndex / 5) + 1 < rowCount) {
                    selectedIndex += columns;
                }
                Game.scrollController.setIndex(selectedIndex);
                updateCurrentItem();
            }

            // A nonzero tab step from a touch on the header changes tab and consumes the press.
            if (Game.pointerPressed && (selected = ScrollList.getInstance().handleTouch()) != 0) {
                changeTab(selected);
                Game.pointerPressed = false;
            }
        }

        super.handleInput();
    }

    public final void updateCurrentItem() {
        // Uses the selected item when it exists. Otherwise it uses the tab's fallback item when
        // the fallback list covers the tab; a null fallback entry keeps the previous soft key. If
        // there is no fallback, it clears the soft key. It also stamps lastTick, which holds back
        // the popup for a frame.
        if (itemLists[tabIndex] != null && selectedIndex < itemLists[tabIndex].size()) {
            leftMenu = (MenuItem) itemLists[tabIndex].elementAt(selectedIndex);
        } else if (fallbackItems != null && tabIndex < fallbackItems.size()) {
            MenuItem fallback = (MenuItem) fallbackItems.elementAt(tabIndex);
            if (fallback != null) {
                leftMenu = fallback;
            }
        } else {
            leftMenu = null;
        }
        needsRepaint = true;
        lastTick = Game.frameCount;
    }

    public static int getQuantity() {
        return quantity;
    }

    public static void showDetail() {
        // The quantity is kept from the previous use and priced straight away.
        detailOpen = true;
        updateDetailText();
    }

    public static boolean isDetailShowing() {
        return detailOpen;
    }

    public final void setDragging(boolean enabled) {
        touchMode = enabled;
    }

    public final void paint(Graphics graphics) {
        // Layers are painted in this order: parent items, background, tab header, then the grid,
        // which is translated to its top-left corner, clipped to the visible rows and shifted up
        // by the scroll position ScrollController.snapX.
        parent.paintItems(graphics);
        Game.drawBackground(graphics);
        ScrollList.getInstance().render(graphics);
        graphics.setColor(0);

        graphics.translate(gridX, ScrollList.getInstance().y + ScrollList.rowHeight + Scale.padding);

        if (itemLists[tabIndex] != null) {
            graphics.setClip(0, 0, columns * cellSize, (visibleRows * cellSize) - scrollOffset);
            graphics.translate(0, -ScrollController.snapX);

            // Cell frames are drawn for every laid-out row, including the padding rows.
            for (int i = 0; i < rowCount * 5; i++) {
                ScrollList.drawFrame(graphics, (i % 5) * cellSize, (i / 5) * cellSize, cellSize, cellSize);
            }

            if (!touchMode) {
                ScrollList.fillBox(3 + ((selectedIndex % columns) * cellSize), 3 + ((selectedIndex / columns) * cellSize), cellSize - 5, cellSize - 5, 2293623, graphics);
            }

            int size = itemLists[tabIndex].size();
            // Paints items only from the first row at the scroll position through one row past the
            // visible rows. For example, snapX of 2.5 cells with five visible rows draws items 10
            // to 39.
            int start = (ScrollController.snapX / cellSize) * 5;
            if (start < 0) start = 0;

            int end = (ScrollController.snapX / cellSize) * 5 + ((visibleRows + 1) * 5);
            if (end > itemLists[tabIndex].size()) {
                end = size;
            }

            for (int i = start; i < end && i < size; i++) {
                ((MenuItem) itemLists[tabIndex].elementAt(i)).paint(graphics, (i % 5) * cellSize, (i / 5) * cellSize);
            }

            // Undoes the scroll shift and moves down by the extra half row, then widens the clip
            // to the whole panel for the text.
            graphics.translate(0, ScrollController.snapX - scrollOffset);
            graphics.setClip(0, 0, gridWidth - 9, gridHeight);

            // In the two-row layout, the lines sit under the grid, one per rowSpacing, and any
            // line wider than the grid scrolls horizontally.
            if (visibleRows == 2) {
                if (messages != null && selectedIndex < itemLists[tabIndex].size()) {
                    for (int i = 0; i < messages.size(); i++) {
                        ScrollText text = (ScrollText) messages.elementAt(i);
                        int off = 0;

                        if (text.length > gridWidth + 5) {
                            text.scroll(gridWidth + 5);
                            if (text.offset >= 0) {
                                off = text.offset;
                            }
                        }
                        Game.textRenderer.drawString(graphics, text.text, 2 - off, (visibleRows * cellSize) + (i * rowSpacing), 0);
                    }
                }
            } else if ((Game.frameCount - lastTick) >= 1 && !detailOpen && messages != null && selectedIndex < itemLists[tabIndex].size()) {
                int bx = ((selectedIndex % columns) * cellSize) - popupMaxWidth / 2 + cellSize / 2;
                int by = (((selectedIndex / columns) + 1) * cellSize) - ScrollController.snapX + 5;
                // Popup height, for example 3 lines at lineHeight 12 with padding 4 gives 36 + 8 +
                // 8 = 52.
                int boxH = (messages.size() * Scale.lineHeight) + (Scale.padding << 1) + 8;

                // Moves the popup above the cell when it would run past the bottom, then clamps it
                // to the top and to both side edges.
                if ((by + boxH + popupY + 12) > Game.screenHeight) {
                    by -= boxH + cellSize + 10;
                }

                if (by + popupY < 0) {
                    by = -popupY;
                }

                if (bx + gridX + 5 + popupMaxWidth > Game.screenWidth) {
                    bx = Game.screenWidth - (gridX + 5 + popupMaxWidth);
                } else if (bx + gridX < 0) {
                    bx = -gridX;
                }

                graphics.setClip(bx, by, popupMaxWidth, boxH * Scale.factor);
                Game.skin.drawPanel(graphics, bx, by, popupMaxWidth, boxH, ScrollList.colors[2], ScrollList.colors[3], 1);

                int drawX = bx + Scale.padding;
                int drawY = by + (Scale.padding - (Scale.lineHeight / 2));

                for (int i = 0; i < messages.size(); i++) {
                    ScrollText text = (ScrollText) messages.elementAt(i);
                    int off = 0;

                    if (text.length > popupMaxWidth + 5) {
                        text.scroll(popupMaxWidth);
                        if (text.offset >= 0) {
                            off = text.offset;
                        }
                    }
                    Game.textRenderer.drawString(graphics, text.text, drawX - off, drawY + 5 + (i * rowSpacing), 0);
                }
            }

            // The picker draws over everything after a second background pass, translated by gridX
            // and the scroll controller's top.
            if (detailOpen) {
                Game.drawBackground(graphics);
                graphics.translate(gridX, Game.scrollController.top);
                Game.skin.drawQuantityPanel(graphics, selectedIndex, columns, cellSize, detailWidth, gridX, detailHeight, tabIndex, quantity, detailText, leftRepeat, rightRepeat);
            }
        } else {
            // A tab without a list paints only its fallback item at the grid origin.
            graphics.setClip(-5, 0, gridWidth - 10, gridHeight);
            ((MenuItem) fallbackItems.elementAt(tabIndex)).paint(graphics, 0, 0);
        }

        super.paint(graphics);
    }

    public static void addMessage(String text) {
        if (text != null) {
            // Null text is skipped. The pixel width is measured once so painting can tell whether
            // the line must scroll.
            messages.addElement(new ScrollText(text, Game.font.stringWidth(text)));
        }
    }

    public static void resetMessages() {
        // Also reprices the open picker, since its text shares the same repaint cycle.
        needsRepaint = false;
        messages.removeAllElements();
        if (detailOpen) {
            updateDetailText();
        }
    }

    public final void onKeyPressed(int action) {
        switch (action) {
            case 0:
                closeMenu();
                break;
            case 1:
                // Action 1 activates the selected item only if the index falls inside the list,
                // then refreshes the soft key.
                if (selectedIndex < itemLists[tabIndex].size()) {
                    ((MenuItem) itemLists[tabIndex].elementAt(selectedIndex)).activate();
                    updateCurrentItem();
                }
                break;
        }
    }

    public final void closeMenu() {
        // Closing takes two steps. The first call only closes the picker; the next one turns off
        // the shared scroll controller, leaves detail mode and re-enters the parent screen.
        if (detailOpen) {
            detailOpen = false;
        } else {
            Game.scrollController.active = false;
            detailMode = false;
            parent.onEnter();
        }
    }
}
