/*
 * Shows a scrollable grid of tables as tiles with number, lock, bet, play and seat markers, and
 * lets the player open one or use a menu. The constructor fits square cells to the screen width,
 * setItems supplies the TableInfo list, and updateLayout passes the grid size to the shared scroll
 * controller, whose selections come back through onItemSelected. Menu picks and prompt answers
 * arrive as commands and go out through NetworkSender.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGridScreen extends BaseScreen {
    private Vector items; private int offsetX; private int offsetY;
    /**
     * cellSize is a byte, so every value it gets must stay below 128.
     */
    private int scrollPosition = 0; private byte cellSize; private int columns;
    private MenuItem selectMenu; private MenuItem backMenu; private MenuItem closeMenu;
    public static byte viewMode = 1; public static SpriteSheet tileRenderer;
    /**
     * pendingValue keeps the number entered at prompt 100 until the price prompt returns as
     * command 101.
     */
    public byte category; private static Image lockImage; private static Image playImage; private int pendingValue;
    public static ItemGridScreen instance;
    /** True while the menu list is open: its pick goes to handleMenuAction. */
    private boolean menuOpen;
    private int selectedIndex;
    private boolean hideSelection;

    public static ItemGridScreen getInstance() {
        return instance == null ? (instance = new ItemGridScreen()) : instance;
    }

    /**
     * items must already be set, because updateLayout reads its size; the selection and scroll
     * restart at zero.
     */
    public final void onEnter() {
        rightMenu = closeMenu;
        if (Game.inputMode == 0) leftMenu = selectMenu;
        centerMenu = backMenu; selectedIndex = 0;
        Game.scrollController.setIndex(0);
        updateLayout(); GameMidlet.screenId = 4;
        if (ScreenLayout.compactMode) {
            ScreenLayout.getInstance(); ScreenLayout.updateLayout();
        }
        super.onEnter();
        if (Game.inputMode > 0) hideSelection = true;
    }

    public final void onExit() {}

    /**
     * Images and the tile sheet load only when tileRenderer is null; the pack is released either
     * way.
     */
    public static void loadResources() {
        ResourcePack.open(Strings.packName);
        if (tileRenderer == null) {
            lockImage = ResourcePack.loadImage("lock"); playImage = ResourcePack.loadImage("play");
            tileRenderer = SpriteSheet.load("tile1", 56 * Scale.factor, 56 * Scale.factor);
            MusicPlayer.instance.play(viewMode);
        }
        ResourcePack.release();
    }

    public static void releaseResources() { tileRenderer = null; }

    public ItemGridScreen() {
        backMenu = new MenuItem(Strings.menuLabel, 0);
        selectMenu = new MenuItem(Strings.selectLabel, 1);
        closeMenu = new MenuItem(Strings.closeLabel, 2);
        cellSize = (byte)(60 * Scale.factor);
        if (Game.density == 1 && Scale.factor != 2) cellSize = 80;
        // Example: Scale.factor 1 on a 240-pixel-wide screen gives cellSize 60 and 4 columns; 240
        // fills the width exactly, so cellSize drops to 59 and offsetX becomes 29 plus half the
        // spare 4 pixels, 31.
        columns = Game.screenWidth / cellSize;
        if (columns * cellSize >= Game.screenWidth) cellSize--;
        offsetX = cellSize / 2;
        if (Game.screenWidth > columns * cellSize)
            offsetX = cellSize/2 + (Game.screenWidth - columns*cellSize)/2;
        // Drawing translates by these offsets, so each tile's coordinates mark its cell centre.
        offsetY = offsetX;
    }

    /**
     * Handles menu picks; ids 1 to 4 match the entries built in onKeyPressed case 0.
     */
    public final void handleMenuAction(int action) {
        switch(action) {
            case 1: Game.popScreen(); NetworkSender.getInstance().sendPing(); break;
            case 2: Game.showNotice(Strings.refreshingText); NetworkSender.getInstance().sendStatus(category); break;
            case 3: Game.inputBox.show(Strings.newTableLabel, 100, 1); break;
            case 4: Game.popScreen(); Navigator.getInstance().open(8); break;
        }
    }

    public final void onKeyPressed(int command) {
        // Picks from the menu list share ids with the soft keys.
        if (menuOpen) {
            menuOpen = false;
            handleMenuAction(command);
            return;
        }
        switch(command) {
            case 0: {
                Vector menuItems = new Vector();
                menuItems.addElement(new MenuItem(Strings.quickGameLabel, 1));
                menuItems.addElement(new MenuItem(Strings.refreshLabel, 2));
                menuItems.addElement(new MenuItem(Strings.newTableLabel, 3));
                menuItems.addElement(CityScene.getInstance().timerButton);
                menuItems.addElement(new MenuItem(Strings.mainMenuLabel, 4));
                Game.list.showList(menuItems, 0);
                menuOpen = true;
                break;
            }
            case 1: openItem(); break;
            case 2: { Game.scrollController.active = false; NetworkSender.getInstance().sendSync(); Game.popScreen(); break; }
            // First step of the new-table prompt: a non-numeric entry ends the flow here;
            // otherwise the number waits in pendingValue while the price prompt opens.
            case 100:
                try { pendingValue = Integer.parseInt(Game.inputBox.getText()); }
                catch(Exception e) { return; }
                Game.inputBox.show(Strings.promptPrice, 101, 0); break;
            // The byte cast wraps numbers outside -128 to 127.
            case 101: NetworkSender.getInstance().sendQuantity(category, (byte)pendingValue, Game.inputBox.getText()); Game.refresh(); break;
            // Answer to the prompt that openItem opens for a locked table; the table is the one
            // still selected.
            case 102: {
                TableInfo item = (TableInfo) items.elementAt(selectedIndex);
                NetworkSender.getInstance().sendMessage(category, item.number, Game.inputBox.getText());
                Game.refresh(); break;
            }
        }
    }

    /**
     * A locked table first asks for text through prompt 102; any other table is sent with an empty
     * string, and the screen closes.
     */
    private void openItem() {
        TableInfo item = (TableInfo) items.elementAt(selectedIndex);
        if (item.locked) { Game.inputBox.show(Strings.promptConfirm, 102, 0); return; }
        NetworkSender.getInstance().sendMessage(category, item.number, "");
        Game.popScreen();
    }

    public final void paint(Graphics g) {
        // Scroll follows the controller only while this screen is on top.
        if (Game.currentScreen == this) scrollPosition = ScrollController.snapX;
        paintGrid(g);
        if (ScreenLayout.compactMode) ScreenLayout.drawBackground(g);
        super.paint(g);
    }

    public final void paintGrid(Graphics g) {
        Game.resetClip(g); paintBackground(g); Game.resetClip(g);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight + Game.barHeight);
        g.translate(0, -scrollPosition);
        // Drawing starts one row above the first visible row: with scrollPosition 130, cellSize 59
        // and 4 columns, 130/59 = 2 rows, so startIndex = 8 - 4 = 4.
        int startIndex = scrollPosition/cellSize * columns - columns;
        if (startIndex < 0) startIndex = 0;
        // Covers the visible rows plus two extra rows, then is clamped to the item count.
        int endIndex = startIndex + Game.screenHeight/cellSize * columns + (columns << 1);
        if (endIndex > items.size()) endIndex = items.size();
        g.translate(offsetX, offsetY);
        for (int i = startIndex; i < endIndex; i++) {
            int x = (i % columns) * cellSize; int y = (i / columns) * cellSize;
            TableInfo item = (TableInfo) items.elementAt(i);
            tileRenderer.drawFrame(item.look, x, y, 0, 3, g);
            Game.boldFont.drawString(g, item.number + "", x, y - Scale.fontHeight/2, 2);
            if (!hideSelection && i == selectedIndex) {
                g.setColor(14328855);
                g.drawRect(x - cellSize/2 - 1, y - cellSize/2, cellSize, cellSize);
                g.drawRect(x - cellSize/2 + 1 - 1, y - cellSize/2 + 1, cellSize - 2, cellSize - 2);
            }
            if (item.locked) g.drawImage(lockImage, x - cellSize/4, y - cellSize/4, 3);
            if (item.bet > 0) Game.boldFont.drawString(g, item.betText, x + cellSize/2 - 1, y + cellSize/2 - 11, 1);
            if (item.playing) g.drawImage(playImage, x - cellSize/2 + 9, y + cellSize/2 - 18, 0);
            if (viewMode == 1 && item.seated < 4)
                Game.boldFont.drawString(g, item.seated + "", x - cellSize/2 + 14, y + cellSize/2 - 18, 0);
        }
    }

    public final void update() { super.update(); }

    public final void handleInput() {
        // A menu closed without a pick leaves the soft keys to onKeyPressed again.
        if (!Game.list.active) menuOpen = false;
        // The grid cursor takes the arrow keys and the taps on the cells.
        Game.scrollController.update();
        super.handleInput();
    }

    public final void setItems(Vector items) {
        this.items = items;
        if (Game.inputMode == 0) leftMenu = selectMenu;
    }

    public final void updateLayout() {
        // Example: 10 items in 4 columns need 3 rows; the shift applies after the subtraction, so
        // the content height adds the top margin twice, leaving equal space below.
        int rows = items.size() / columns;
        if (items.size() % columns != 0) rows++;
        Game.scrollController.configure(offsetX - cellSize/2, offsetY - cellSize/2, cellSize, cellSize,
            columns * cellSize, rows * cellSize + (offsetY - cellSize/2 << 1), Game.screenWidth,
            Game.screenHeight - Game.barHeight, items.size());
    }

    public final void onItemSelected(int index, boolean touched) {
        // A touch on the cell that is already selected opens it; an index outside the list leaves
        // the selection unchanged.
        if (touched && selectedIndex == index) openItem();
        if (index >= 0 && index < items.size()) selectedIndex = index;
    }
}
