/*
 * Shows a grid of icon entries over the previous screen and runs the chosen one, through its own
 * action if it has one, otherwise through runCommand() with its id. setEntries() lays the grid out
 * for the screen width and enters the menu. update() slides each entry from the left toward its
 * column. handleInput() selects by a pointer press and release on the same slot, or by keys that
 * wrap around the grid. Every exit goes through resetSelection(), which re-enters the previous
 * screen and unmarks the selected player.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectionMenu extends BaseScreen {
    public static SelectionMenu instance;

    /**
     * Kept between setEntries() calls and reset to 0 only when it falls outside the new list.
     */
    private int selectedIndex;
    private int offsetX;
    private int offsetY;
    private int itemSize;
    private int stride;
    private int columns;
    /**
     * While true, the selection highlight is not drawn. It starts true at nonzero density, is
     * cleared on a press and is set again on release.
     */
    private boolean hideSelection = false;
    private Vector entries;
    /**
     * Current x of each entry relative to offsetX, starting at -40 and eased toward the entry's
     * column position.
     */
    private short[] animOffsets;
    private BaseScreen previousScreen;
    /**
     * Select button, used as the centre soft key only at density 0.
     */
    private MenuItem backItem;

    private static MapMarker pendingMenu;

    private boolean pressed;
    /**
     * Press time in tenths of a second; a press held for more than ten of them keeps the highlight
     * on.
     */
    private long pressStart = 0L;
    private boolean busy = false;

    private int cursorState = 0;
    private int itemSpacing = 50 * Scale.factor;

    public SelectionMenu() {
    }

    public static SelectionMenu getInstance() {
        SelectionMenu result;
        if (instance == null) {
            instance = new SelectionMenu();
            result = instance;
        } else {
            result = instance;
        }
        return result;
    }

    public final void onEnter() {
        // When setEntries() re-enters this menu, the original previous screen is kept, so closing
        // still returns to the screen the menu was opened from.
        if (Game.currentScreen != this) {
            this.previousScreen = Game.currentScreen;
        }
        this.createButtons();
        super.onEnter();
    }

    public final void handleAction(int action) {
        switch (action) {
            // Both actions first restore the previous screen. Action 1 then runs the selected
            // entry, so its command starts with the previous screen current; command 3 can show
            // this menu again with new entries.
            case 0:
                this.resetSelection();
                break;
            case 1:
                this.resetSelection();
                MenuItem item = (MenuItem) this.entries.elementAt(this.selectedIndex);
                if (item.action != null) {
                    item.action.perform();
                } else {
                    this.runCommand(item.id);
                }
        }

    }

    public final void createButtons() {
        // Only density 0 gets a close soft key; at other densities the highlight starts hidden
        // until a touch.
        if (Game.density == 0) {
            this.rightMenu = new MenuItem(Strings.closeLabel, 0);
        } else {
            this.hideSelection = true;
        }

        this.backItem = new MenuItem(Strings.selectLabel, 1);
    }

    private void resetSelection() {
        this.previousScreen.onEnter();
        if (CityScene.selectedPlayer != null) {
            CityScene.selectedPlayer.selected = false;
        }

        this.busy = false;
        pendingMenu = null;
        this.centerMenu = null;
        this.pressed = false;
    }

    public final void runCommand(int command) {
        // Commands 1 to 13 open scene or screen functions. The entries built in case 3 use ids 7
        // to 13, so selecting one comes back through this switch.
        switch (command) {
            case 1:
                CityScene.getInstance().buildEffectButtons();
                return;
            case 2:
                CityScene.getInstance().buildRewardButtons();
                return;
            case 3:
                // With a selected player only: rebuilds this menu with seven player actions, plus
                // a callback entry for each city event of type 1.
                if (CityScene.selectedPlayer != null) {
                    this.busy = false;
                    Vector items = new Vector();
                    items.addElement(this.createLabelButton(Texts.friendRequestLabel, 9, 13));
                    items.addElement(this.createLabelButton(Texts.privateChatLabel, 12, 2));
                    items.addElement(this.createLabelButton(Texts.endFriendshipLabel, 7, 11));
                    items.addElement(this.createLabelButton(Texts.giftLabel, 8, 12));
                    items.addElement(this.createLabelButton(Texts.challengeLabel, 10, 21));
                    items.addElement(this.createLabelButton(Texts.declineRequestLabel, 11, 19));
                    items.addElement(this.createLabelButton(Texts.withdrawRequestLabel, 13, 22));
                    if (CityScene.eventList.size() > 0) {
                        for (int i = 0; i < CityScene.eventList.size(); ++i) {
                            ScrollText event = (ScrollText) CityScene.eventList.elementAt(i);
                            if (event.type == 1) {
                                items.addElement(new ImageMenuItem(this, event.text, new ActionTrigger(this, event), event));
                            }
                        }
                    }

                    this.setEntries(items);
                }
                return;
            case 4:
                CityScene.getInstance().openCityInfo(GameMidlet.player, GameMidlet.stats);
                return;
            case 5:
                FriendListScreen.getInstance().open(false);
                return;
            case 6:
                Navigator.getInstance().open(GameMidlet.player.id);
                return;
            case 7:
                CityScene.getInstance();
                CityScene.openCity(CityScene.selectedPlayer);
                return;
            case 8:
                CityScene.getInstance().showDetails();
                return;
            case 9:
                CityScene.getInstance().onConfirm();
                return;
            case 10:
                CityScene.getInstance();
                CityScene.clearSelection();
                return;
            case 11:
                CityScene.getInstance();
                CityScene.confirmSelection();
                return;
            case 12:
                CityScene.getInstance().showOptions();
                return;
            case 13:
                CityScene.getInstance();
                CityScene.onCancel();
        }

    }

    /**
     * Builds an entry bound to this menu with a command id and an icon id; entries without an
     * action are dispatched by id in handleAction().
     */
    public final MenuItem createLabelButton(String text, int id, int iconId) {
        return new MenuIconCommandItem(this, text, id, iconId);
    }

    /**
     * The action is wrapped in a DelegatingAction bound to this menu before it goes into the
     * entry.
     */
    public final MenuItem createCallbackButton(String text, Action action, int iconId) {
        return new MenuIconItem(this, text, new DelegatingAction(this, action), iconId);
    }

    public final void setEntries(Vector entries) {
        this.entries = entries;
        // Pointer devices get 40 per scale step plus 20 for each step beyond the first, and 20
        // more on density-1 screens wider than 300; key devices use 30. For example, scale 2 gives
        // 100, stride 104, and 3 columns on a 320 pixel screen.
        if (Game.hasPointer) {
            this.itemSize = 40 * Scale.factor + (Scale.factor - 1) * 20;
            if (Game.density == 1 && Game.screenWidth > 300) {
                this.itemSize += 20;
            }
        } else {
            this.itemSize = 30;
        }

        this.stride = this.itemSize + 2 * Scale.factor;
        this.offsetY = Scale.margin << 1;
        this.offsetX = 0;
        this.columns = Game.screenWidth / this.stride;
        // A list shorter than one screen row is centred by its own width; otherwise the full
        // columns are centred, e.g. 5 entries on 320 pixels give (320 - 312) / 2 = 4.
        if (entries.size() * this.stride < Game.screenWidth) {
            this.offsetX = (Game.screenWidth - entries.size() * this.stride) / 2;
        } else {
            this.offsetX = (Game.screenWidth - this.columns * this.stride) / 2;
        }

        // Every entry starts at -40 so the grid slides in from the left.
        this.animOffsets = new short[entries.size()];

        int i;
        for (i = 0; i < this.animOffsets.length; ++i) {
            this.animOffsets[i] = -40;
        }

        if (this.selectedIndex >= entries.size()) {
            this.selectedIndex = 0;
        }

        this.busy = false;
        if (CityScene.selectedPlayer != null && Game.density > 0) {
            CityScene.selectedPlayer.selected = true;
        }

        if (Game.density > 0) {
            // Centres the rows vertically at nonzero density, using the entry count divided by the
            // columns plus one as the row count. For example, 7 entries in 3 columns count as 3
            // rows, and so do 6.
            this.offsetY = Game.centerY - (entries.size() / this.columns + 1) * this.itemSize / 2;
        }

        this.onEnter();
        // The centre soft key is assigned after onEnter() has run.
        if (Game.density == 0) {
            this.centerMenu = this.backItem;
        }

    }

    public final void update() {
        this.previousScreen.update();

        for (int i = 0; i < this.animOffsets.length; ++i) {
            // Each step covers a third of the remaining distance, using integer division; for
            // example, -40 toward 104 moves by 48, 32, 21 and so on, and movement stops once a
            // third of the gap is under one pixel.
            if (this.animOffsets[i] != i % this.columns * this.stride) {
                this.animOffsets[i] += (i % this.columns * this.stride - this.animOffsets[i]) / 3;
            }
        }

    }

    public final void handleInput() {
        int i;
        if (Game.pointerPressed) {
            i = 0;

            // Hit-tests from the last slot down, matching the reverse paint order; a press outside
            // every slot closes the menu.
            for (int slot = this.entries.size() - 1; slot >= 0; --slot) {
                if (Game.pointerIn(this.animOffsets[slot] + this.offsetX, this.offsetY + slot / this.columns * this.stride, this.itemSize, this.itemSize)) {
                    this.selectedIndex = slot;
                    this.pressed = true;
                    this.hideSelection = false;
                    i = 1;
                    this.pressStart = System.currentTimeMillis() / 100L;
                    break;
                }
            }

            if (i == 0) {
                this.resetSelection();
            }
        }

        if (this.pressed) {
            if (System.currentTimeMillis() / 100L - this.pressStart > 10L) {
                this.hideSelection = false;
            }

            // A release over the pressed slot runs it; a release anywhere else only ends the
            // press. The release is consumed either way.
            if (Game.pointerReleased) {
                this.pressed = false;
                this.hideSelection = true;

                for (int slot = this.entries.size() - 1; slot >= 0; --slot) {
                    if (Game.pointerIn(this.animOffsets[slot] + this.offsetX, this.offsetY + slot / this.columns * this.stride, this.itemSize, this.itemSize)) {
                        if (slot == this.selectedIndex) {
                            this.resetSelection();
                            this.handleAction(1);
                        }
                        break;
                    }
                }

                Game.pointerReleased = false;
            }
        }

        // Keys 4 and 6 step through the entries and wrap at both ends.
        if (Game.isKeyPressed(4)) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.entries.size() - 1;
            }
        } else if (Game.isKeyPressed(6)) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.entries.size()) {
                this.selectedIndex = 0;
            }
        } else if (Game.isKeyPressed(2)) {
            // From the top row, this jumps to the same column in the last row if that slot exists.
            // With 7 entries in 3 columns, index 0 goes to 6, while index 1 would need slot 7 and
            // stays put.
            i = this.selectedIndex;
            i -= this.columns;
            if (i < 0) {
                i = this.columns + i;
                i = this.entries.size() / this.columns * this.columns + i;
                if (i < this.entries.size()) {
                    this.selectedIndex = i;
                }
            } else {
                this.selectedIndex = i;
            }
        } else if (Game.isKeyPressed(8)) {
            // Moving past the end wraps to the same column in the top row, e.g. index 5 with 3
            // columns and 7 entries goes to 8 % 3 = 2.
            this.selectedIndex += this.columns;
            if (this.selectedIndex >= this.entries.size()) {
                this.selectedIndex %= this.columns;
            }
        }

        super.handleInput();
    }

    public final void paint(Graphics graphics) {
        // Draws the selected entry's title above the grid. Entries are painted from last to first
        // at their animated x, and the selected slot gets attribute 4 unless hidden.
        this.previousScreen.paintItems(graphics);
        Game.drawBackground(graphics);
        MenuItem selected = (MenuItem) this.entries.elementAt(this.selectedIndex);
        Game.titleFont.drawString(graphics, selected.text, Game.centerX, this.offsetY - 15, 2);
        graphics.translate(this.offsetX, this.offsetY);
        for (int i = this.entries.size() - 1; i >= 0; --i) {
            int attr = 0;
            MenuItem item = (MenuItem) this.entries.elementAt(i);
            if (i == this.selectedIndex && !this.hideSelection) {
                attr = 4;
            }

            Game.skin.drawSlot(graphics, this.animOffsets[i], i / this.columns * this.stride, this.itemSize, this.itemSize, attr);
            item.paint(graphics, this.stride / 2 + this.animOffsets[i], this.stride / 2 + i / this.columns * this.stride);
        }
        super.paint(graphics);
    }


    /** The soft keys: 0 closes the menu, 1 runs the selected entry. */
    public final void onKeyPressed(int key) {
        handleAction(key);
    }
}
