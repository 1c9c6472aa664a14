/*
 * Runs a room of the game: it loads the room's tile grid, guests and furniture into the shared
 * World state, lets the player walk around, and switches into editing modes where a cursor cell
 * takes the place of the hidden player. Soft-key and list picks arrive through onKeyPressed, which
 * sends them to handleOption while one of this editor's option lists is open and to
 * handleMenuAction otherwise; these open tile painting, furniture browsing and purchase, moving,
 * flipping or removing items, guests, chat and storage. World.cells holds a code per cell (80 for
 * free floor, other values for walls, entrances and furniture) that stampFootprint and
 * clearFootprint keep in step with placedItems, and the placement checks and markers read it.
 * Server replies return through enterEditMode, onBuildFailed, setBuildingSlots, saveTileMap,
 * onPurchase, removeItem, openInventory and onConfirm. The static helpers at the end let the
 * action objects built here read and change the editor's private state.
 */
package encode;

import encode.main.GameMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single editor is shared through getInstance; its public static flags editing and previewMode
 * are read by the painting and input code below.
 */
public final class RoomEditor extends BaseScreen implements StringCallback {

    private static final int BTN_PLACE_TILE = 0;       // Tile mode: put the selected tile under the cursor
    private static final int BTN_FINISH_TILES = 1;     // Tile mode: leave and upload changed tiles
    private static final int BTN_OPTIONS = 2;          // Open the room options menu
    private static final int BTN_ITEM_MENU = 3;        // Item mode: open the menu for the item under the cursor
    private static final int BTN_FINISH_ITEMS = 4;     // Item mode: leave editing
    private static final int BTN_TILE_PICKER = 5;      // Tile mode: open the tile list
    /**
     * Given to the input form's close key in handleOption case 15; handleMenuAction closes the
     * overlay for it.
     */
    private static final int BTN_CLOSE = 8;

    /**
     * Created on first use by getInstance.
     */
    public static RoomEditor instance;

    /**
     * Cursor column in cells of 24 world units; key moves keep it between 0 and World.columns - 1.
     */
    private int cursorX;

    /**
     * Cursor row; key moves keep it between 0 and World.rows - 1.
     */
    private int cursorY;

    /**
     * -1 when nothing is chosen; in tile mode it is the tile frame and buildingSlots index that
     * BTN_PLACE_TILE paints, in item mode an index into Icons.units.
     */
    private int selectedEntry = -1;

    /**
     * Tile-mode left soft key (paint); showBuildMenu installs it.
     */
    private MenuItem menuPrimary;

    /**
     * Tile-mode right soft key (done).
     */
    private MenuItem menuSecondary;

    /**
     * Centre soft key outside editing; the constructor, cancelEdit and BTN_FINISH_TILES restore
     * it.
     */
    private MenuItem menuIdle;

    /**
     * Tile ids below this value are floor and ids at or above it are wall; read from the tile map
     * record or set by saveTileMap, and static so the static isBlockedBelow can use it.
     */
    private static short firstSolidTile = 0;

    /**
     * When true and selectedEntry is set, paintScene draws that unit's icon at the cursor and
     * skips the tile-mode markers.
     */
    public static boolean previewMode = false;

    /**
     * The room's furniture; the same objects also sit in World.sprites, and selectedPlaced and
     * handleOption index into this list.
     */
    private Vector placedItems;

    /**
     * Room layer: World.mapId is 68 + layer and camera bounds use 70 + layer; selectCategory also
     * writes it and showInventory filters friends by it.
     */
    private byte layer = -1;

    /**
     * -1 outside tile painting; 0 marks priced wall tiles and 1 marks floor tiles in paintScene,
     * and any other value makes paintScene label the cursor with buildingSlots[selectedEntry].
     */
    public int mode = -1;

    /**
     * Index in placedItems of the item being moved, or -1; update carries that item along with the
     * cursor.
     */
    public int selectedPlaced = -1;

    /**
     * Compared with the player's id so that only the owner gets storage, decorate, guests and text
     * in BTN_OPTIONS.
     */
    private int ownerId;

    /**
     * True while the cursor replaces the player; update then moves the cursor instead of running
     * the map renderer.
     */
    public static boolean editing = false;

    /**
     * Indexed by tile id; a slot with both prices -1 cannot be built on or painted over. Null
     * until the server answers the request made in handleOption case 7.
     */
    private BuildSlot[] buildingSlots;

    /**
     * Cell and type of the item taken up by Move (case 11), read back through getPendingPlacement.
     */
    private Point pendingPlacement;

    /**
     * Spawn position in world units, set by enterEditMode from the entrance cells; the player is
     * put back here after editing or a failed build.
     */
    private Point startPoint;

    /**
     * Holds the room tile image and its version number.
     */
    private FrameData tileMap;

    /**
     * Pointer image drawn over the cursor, bobbing by blinkFrame.
     */
    private Image handIcon;

    /**
     * Column last painted by BTN_PLACE_TILE, -1 after finishing; read through pendingColumn and
     * written through setUndoX.
     */
    private int undoX = -1;

    /**
     * Row last painted by BTN_PLACE_TILE, -1 after finishing.
     */
    private int undoY = -1;

    /**
     * Index 0 is the colour of the small markers on eligible cells, index 1 the colour of the
     * cursor frame.
     */
    private int[] colors = new int[] {
        0x19C407, 0xE0FA01
    };

    /**
     * Copy of World.tiles taken when tile painting starts; compared on finish to see whether
     * anything changed, and put back on revert (51) or failure 2. Null between sessions.
     */
    private short[] backupTiles;

    /**
     * Counts 0 to 5 once per painted frame while editing and lifts the hand icon by that many
     * units.
     */
    private int blinkFrame = 0;

    /**
     * Storage list given to openInventory; onConfirm moves entries between it and inventory.
     */
    private Vector reserveItems;

    /**
     * Inventory list given to openInventory; while it is non-null, update treats a return to this
     * screen as leaving the storage grid.
     */
    private Vector inventory;

    /**
     * Kept only so reopenInventory can pass it back to openInventory.
     */
    private int slotCount;

    /**
     * Kept only so reopenInventory can pass it back to openInventory.
     */
    private byte slotFlag;

    /** True while one of this editor's option lists is open: its pick goes to handleOption. */
    private boolean optionList;

    /**
     * Creates the editor on the first call; the constructor loads the hand image, so that first
     * call reads the resource pack.
     */
    public static RoomEditor getInstance() {
        if (instance == null) {
            instance = new RoomEditor();
        }
        return instance;
    }

    /**
     * Starts with the non-editing soft-key layout (city secondary button on the left, menu in the
     * centre) that cancelEdit restores. The pack is opened, read and released in that order, so
     * the image must be loaded before release.
     */
    public RoomEditor() {
        menuPrimary = new MenuItem(Strings.paintTileLabel, BTN_PLACE_TILE);
        menuSecondary = new MenuItem(Strings.doneLabel, BTN_FINISH_TILES);
        menuIdle = new MenuItem(Strings.menuLabel, BTN_OPTIONS);
        centerMenu = menuIdle;
        leftMenu = CityScene.getInstance().secondaryButton;
        ResourcePack.open(Strings.editorPackName);
        handIcon = ResourcePack.loadImage("hand");
        ResourcePack.release();
    }

    /**
     * Needs startPoint, so enterEditMode must have run; the camera takes screen pixels, hence the
     * multiplication by Scale.factor.
     */
    private void resetPlayerPosition() {
        World.addActor(GameMidlet.player);
        GameMidlet.player.posX = startPoint.x;
        GameMidlet.player.posY = startPoint.y;
        // Clears any walk in progress so the player stands still at the spawn point.
        GameMidlet.player.moveState = 0;
        Camera.getInstance().centerOn(startPoint.x * Scale.factor, startPoint.y * Scale.factor);
    }

    /**
     * Starts item arranging: the left key opens the item menu, the right key ends editing, and the
     * centre key is removed.
     */
    private void enterPlaceMode() {
        leftMenu = new MenuItem(Strings.selectLabel, BTN_ITEM_MENU);
        rightMenu = new MenuItem(Strings.doneLabel, BTN_FINISH_ITEMS);
        centerMenu = null;
        editing = true;
        // World units to cells: a player at posX 130 gives column 130 / 24 = 5.
        cursorX = GameMidlet.player.posX / 24;
        cursorY = GameMidlet.player.posY / 24;
        // The player leaves the world while the cursor is shown; cancelEdit adds it back.
        World.removeActor(GameMidlet.player);
    }

    /**
     * Same cursor set-up as enterPlaceMode without touching the soft keys; it also drops any
     * queued popups.
     */
    private void enterMoveMode() {
        encode.main.Game.popups.removeAllElements();
        cursorX = GameMidlet.player.posX / 24;
        cursorY = GameMidlet.player.posY / 24;
        World.removeActor(GameMidlet.player);
    }

    /**
     * Lists every world object whose direction is 0, except the player, each with an action that
     * sends that guest away. Every element of World.objects is cast to WalkingUnit.
     */
    private void showItemMenu() {
        Vector options = new Vector();
        for (int i = 0; i < World.objects.size(); i++) {
            WalkingUnit unit = (WalkingUnit) World.objects.elementAt(i);
            if (unit.direction == 0 && unit.id != GameMidlet.player.id) {
                options.addElement(new MenuItem(unit.name, new SendGuestAwayAction(this, unit)));
            }
        }

        encode.main.Game.list.showList(options, 0);
    }

    /**
     * Starts tile painting: soft keys become paint, done and tile picker, and a list shows each
     * building slot that has at least one price.
     */
    private void showBuildMenu() {
        enterMoveMode();
        // The copy is taken only once per session, so reopening the picker keeps the tiles as they
        // were before the first change.
        if (backupTiles == null) {
            backupTiles = new short[World.tiles.length];
            for (int i = 0; i < World.tiles.length; i++) {
                backupTiles[i] = World.tiles[i];
            }
        }
        previewMode = false;
        leftMenu = menuPrimary;
        rightMenu = menuSecondary;
        centerMenu = new MenuItem(Strings.selectLabel, BTN_TILE_PICKER);

        Vector options = new Vector();
        for (int i = 0; i < buildingSlots.length; i++) {
            // A fresh local per loop pass, handed to both the list entry and its task.
            int slot = i;
            if (buildingSlots[i].primaryPrice != -1 || buildingSlots[i].secondaryPrice != -1) {
                options.addElement(new BuildSlotItem(this, new StringBuffer(String.valueOf(buildingSlots[i].name)).append("(").append(encode.main.Game.formatPrice(buildingSlots[i].primaryPrice, buildingSlots[i].secondaryPrice, true)).append(")").toString(), new PositionUpdateTask(this, slot), slot));
            }
        }
        // With no priced slot no list appears, but the tile-mode soft keys are already in place.
        if (options.size() > 0) {
            encode.main.Game.list.showItems(options, encode.main.Game.centerX, 27 * Scale.factor, 27 * Scale.factor);
        }
    }

    /**
     * Leaves any editing mode and restores the non-editing soft keys.
     */
    private void cancelEdit() {
        selectedPlaced = -1;
        selectedEntry = -1;
        editing = false;
        previewMode = false;
        leftMenu = CityScene.getInstance().secondaryButton;
        centerMenu = menuIdle;
        rightMenu = null;
        // The player is added again only when it is missing, so calling this outside editing does
        // not add a second copy.
        if (World.findActor(GameMidlet.player.id) == null) {
            resetPlayerPosition();
        }
    }

    /**
     * Builds one list entry per distinct category among units whose kind is not 0; units without a
     * colon are skipped. Units "chair:red" and "chair:blue" give a single "chair" entry.
     */
    private void showCategoryMenu() {
        Vector options = new Vector();

        for (int i = 0; i < Icons.units.size(); i++) {
            Unit unit = (Unit) Icons.units.elementAt(i);
            if (unit.kind != 0) {
                // Unit names are "category:title"
                int colon = unit.name.indexOf(":");
                if (colon != -1) {
                    boolean found = false;
                    String category = unit.name.substring(0, colon);
                    for (int j = 0; j < options.size(); j++) {
                        if (((MenuItem) options.elementAt(j)).text.equals(category)) {
                            found = true;
                        }
                    }
                    // The category is added only when no entry with the same text exists yet.
                    if (!found || options.size() == 0) {
                        options.addElement(new MenuItem(category, new CategoryAction(this, category)));
                    }
                }
            }
        }

        encode.main.Game.list.showList(options, 2);
    }

    // Shows a message and returns true when the unit can not be put at the cursor.
    private boolean isPlacementBlocked(Unit unit) {
        // Every kind other than 2 needs the cursor cell and each footprint cell to be free floor
        // (80). Offsets are added to the cursor: offset (1, 0) at cursor (3, 4) checks cell 4 *
        // columns + 4.
        if (unit.kind != 2) {
            if (World.cells[cursorY * World.columns + cursorX] != 80) {
                encode.main.Game.showMessage(Strings.cannotPlaceMessage);
                return true;
            }
            for (int i = 0; i < unit.footprint.size(); i++) {
                Point offset = (Point) unit.footprint.elementAt(i);
                if (World.cells[(cursorY + offset.y) * World.columns + (cursorX + offset.x)] != 80) {
                    encode.main.Game.showMessage(Strings.cannotPlaceMessage);
                    return true;
                }
            }
            return false;
        }

        // Kind 2: first refuses when another item of the same type, other than the one being
        // moved, already sits on the cursor cell.
        String message = "";
        for (int i = 0; i < placedItems.size(); i++) {
            SpriteObject placed = (SpriteObject) placedItems.elementAt(i);
            if (i != selectedPlaced && placed.typeId == unit.typeId && cursorX == placed.posX / 24 && cursorY == placed.posY / 24) {
                message = Strings.alreadyPlacedMessage;
                break;
            }
        }
        if (!message.equals("")) {
            encode.main.Game.showMessage(message);
            return true;
        }

        // A kind-2 unit needs a wall tile directly above and a floor tile under the cursor.
        if (unit.kind == 2) {
            int i = (cursorY - 1) * World.columns + cursorX;
            if (World.tiles[i] < firstSolidTile || World.tiles[cursorY * World.columns + cursorX] >= firstSolidTile) {
                encode.main.Game.showMessage(Strings.needsWallMessage);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a newly bought or placed item to both lists, marks its cells and re-sorts the sprites
     * by depth.
     */
    public final void addItem(SpriteObject item) {
        if (isBlockedBelow(item)) {
            // Moves it one unit down when isBlockedBelow holds; the cell stays the same (posY 96
            // becomes 97, still row 4).
            item.posY++;
        }
        placedItems.addElement(item);
        World.sprites.addElement(item);
        stampFootprint(item);
        World.sortByDepth(World.sprites);
    }

    /**
     * Runs each frame. The order matters: the storage check and the reset of optionList come
     * before the base update, and the cursor moves only while editing and no list is open.
     */
    public final void update() {
        if (inventory != null && encode.main.Game.currentScreen == this) {
            // The room is current again with the storage lists held: the storage grid was left.
            resetSelectionState();
        }
        if (!encode.main.Game.list.active) {
            // Once the list closes, later soft-key ids go back to handleMenuAction.
            optionList = false;
        }
        super.update();
        if (!editing) {
            encode.main.Game.mapRenderer.update();
        } else if (!encode.main.Game.list.active) {
            // The keys of an open list move its selection, not the cursor.
            boolean moved = false;

            // Keys 2, 4, 6 and 8 step up, left, right and down by one cell; the step happens only
            // when isTileFree reports false for the target cell, and the clamp that follows keeps
            // the index in the map.
            if (encode.main.Game.isKeyPressed(2)) {
                if (!isTileFree(cursorX, cursorY - 1)) {
                    cursorY--;
                }
                if (cursorY < 0) {
                    cursorY = 0;
                }
                moved = true;
            } else if (encode.main.Game.isKeyPressed(4)) {
                if (!isTileFree(cursorX - 1, cursorY)) {
                    cursorX--;
                }
                if (cursorX < 0) {
                    cursorX = 0;
                }
                moved = true;
                GameMidlet.player.mode = WalkingUnit.MODE_DEFAULT;
            } else if (encode.main.Game.isKeyPressed(6)) {
                if (!isTileFree(cursorX + 1, cursorY)) {
                    cursorX++;
                }
                if (cursorX >= World.columns) {
                    cursorX = World.columns - 1;
                }
                moved = true;
                GameMidlet.player.mode = 0;
            } else if (encode.main.Game.isKeyPressed(8)) {
                if (!isTileFree(cursorX, cursorY + 1)) {
                    cursorY++;
                }
                if (cursorY >= World.rows) {
                    cursorY = World.rows - 1;
                }
                moved = true;
            }

            if (encode.main.Game.pointerPressed) {
                // Screen point to cell: with scrollX 100, pointerX 50 and Scale.factor 2, the
                // column is 150 / 48 = 3. Only the upper bounds are clamped here.
                int touchX = (Camera.getInstance().scrollX + encode.main.Game.pointerX) / (24 * Scale.factor);
                int touchY = (Camera.getInstance().scrollY + encode.main.Game.pointerY) / (24 * Scale.factor);

                // A second touch on the cursor cell triggers the primary command
                if (touchX == cursorX && touchY == cursorY && leftMenu != null) {
                    leftMenu.activate();
                }

                cursorX = touchX;
                cursorY = touchY;
                if (cursorX >= World.columns) {
                    cursorX = World.columns - 1;
                }
                if (cursorY >= World.rows) {
                    cursorY = World.rows - 1;
                }
                moved = true;
                // Cleared so the same touch is not handled again next frame.
                encode.main.Game.pointerPressed = false;
            }

            if (moved) {
                // The hidden player stands at the centre of the cursor cell (12 is half of 24),
                // which the camera then follows.
                GameMidlet.player.posX = cursorX * 24 + 12;
                GameMidlet.player.posY = cursorY * 24 + 12;

                if (selectedPlaced != -1 && placedItems.size() > 0) {
                    GameObject held = (SpriteObject) placedItems.elementAt(selectedPlaced);
                    // A held item snaps to the top-left corner of the cell, and the depth order is
                    // rebuilt.
                    held.posX = cursorX * 24;
                    held.posY = cursorY * 24;
                    World.sortByDepth(World.sprites);
                }
            }
            // The view follows the hidden player at the cursor, as it follows the player outside editing.
            Camera.getInstance().followPlayer();
        }
    }

    /** The raw keys: '#' opens the chat entry, whose text accept sends. */
    public final void handleKey(int keyCode) {
        // Hands the raw key code to KeyDispatcher with this editor as the target.
        KeyDispatcher.getInstance().dispatch(keyCode, this);
    }

    /** Outside editing the player walks like in the city. */
    public final void handleInput() {
        super.handleInput();
        if (!editing) {
            encode.main.Game.mapRenderer.handleInput();
        }
    }

    // Cells outside the map or outside the room block the cursor
    private static boolean isTileFree(int x, int y) {
        if (x < 0 || y < 0 || x >= World.columns || y >= World.rows) {
            return true;
        }
        if (World.tiles[y * World.columns + x] != World.tileSheet.frameCount - 2 && World.tiles[y * World.columns + x] != -1) {
            return false;
        }
        return true;
    }

    /**
     * Outside editing and preview, the right key becomes World.focusButton when the city scene
     * shows a right key and this screen has none.
     */
    public final void refreshCursor() {
        CityScene.getInstance().refreshCursor();
        if (!editing && !previewMode && rightMenu == null && CityScene.getInstance().rightMenu != null) {
            rightMenu = World.focusButton;
        }
    }

    /**
     * The scene is drawn first so the base class's soft keys and overlays end up on top.
     */
    public final void paint(Graphics graphics) {
        paintScene(graphics);
        super.paint(graphics);
    }

    /**
     * Draws the map, then in editing the cell markers and selected tile in world coordinates, then
     * the foreground, then the held icon, hand, price label and clip reset.
     */
    public final void paintScene(Graphics graphics) {
        encode.main.Game.mapRenderer.paintBackground(graphics);
        graphics.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
        if (editing && !encode.main.Game.list.active) {
            Graphics canvas = graphics;
            RoomEditor editor = this;
            // Tile mode (no preview, nothing held): with a tile chosen, mode 0 marks wall tiles
            // whose slot has a price and mode 1 marks floor tiles, then the chosen tile frame is
            // drawn at the cursor.
            if (!previewMode && editor.selectedPlaced == -1) {
                if (editor.selectedEntry != -1) {
                    for (int i = 0; i < World.cells.length; i++) {
                        // The length test keeps World.tiles[i] inside buildingSlots before its
                        // prices are read.
                        if ((editor.mode == 0 && World.tiles[i] >= firstSolidTile && World.tiles[i] < editor.buildingSlots.length && (editor.buildingSlots[World.tiles[i]].secondaryPrice != -1 || editor.buildingSlots[World.tiles[i]].primaryPrice != -1)) || (editor.mode == 1 && World.tiles[i] < firstSolidTile)) {
                            // Markers start 2 units into the cell and are 20 units wide, leaving a
                            // 2-unit gap on each side of the 24-unit cell.
                            editor.drawCellMarker(canvas, 2 + i % World.columns * 24, 2 + i / World.columns * 24, 0, 20);
                        }
                    }
                    World.tileSheet.drawFrame(editor.selectedEntry, editor.cursorX * 24 * Scale.factor, editor.cursorY * 24 * Scale.factor, 0, 0, canvas);
                }
            } else if (editor.selectedEntry != -1) {
                Unit unit = (Unit) Icons.units.elementAt(editor.selectedEntry);
                if (unit.kind == 2) {
                    for (int i = 0; i < World.tiles.length; i++) {
                        if (i > 0 && World.tiles[i] < firstSolidTile && World.tiles[i - World.columns] >= firstSolidTile) {
                            editor.drawCellMarker(canvas, 2 + i % World.columns * 24, 2 + i / World.columns * 24, 0, 20);
                        }
                    }
                } else {
                    for (int i = 0; i < World.cells.length; i++) {
                        if (World.cells[i] == 80 && (i % World.columns != editor.cursorX || i / World.columns != editor.cursorY)) {
                            editor.drawCellMarker(canvas, 2 + i % World.columns * 24, 2 + i / World.columns * 24, 0, 20);
                        }
                    }
                }
            }
            // The cursor frame uses the second colour and the full 24-unit cell.
            editor.drawCellMarker(canvas, editor.cursorX * 24, editor.cursorY * 24, 1, 24);
        }
        encode.main.Game.mapRenderer.paintForeground(graphics);
        graphics.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
        if (editing) {
            if (previewMode && selectedEntry != -1) {
                Unit unit = (Unit) Icons.units.elementAt(selectedEntry);
                // The unit's own offsets place its icon relative to the cursor cell's corner.
                Icons.drawIcon(graphics, unit.iconId, (cursorX * 24 + unit.offsetX) * Scale.factor, (cursorY * 24 + unit.offsetY) * Scale.factor, 0);
            }
            if (!encode.main.Game.list.active) {
                // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the hand's bottom centre
                // sits on the top edge of the cell, blinkFrame units lower.
                graphics.drawImage(handIcon, (cursorX * 24 + 12) * Scale.factor, (cursorY * 24 + blinkFrame) * Scale.factor, 33);
            }
            if (mode != -1) {
                // Draws the slot's name and price 40 units above the cell; this reads
                // buildingSlots[selectedEntry], so selectedEntry must be a slot index whenever
                // mode is not -1.
                encode.main.Game.font.drawString(graphics, new StringBuffer(String.valueOf(buildingSlots[selectedEntry].name)).append("(").append(encode.main.Game.formatPrice(buildingSlots[selectedEntry].primaryPrice, buildingSlots[selectedEntry].secondaryPrice, true)).append(")").toString(), (cursorX * 24 + 12) * Scale.factor, (cursorY * 24 - 40) * Scale.factor, 2);
            }
            blinkFrame++;
            if (blinkFrame > 5) {
                blinkFrame = 0;
            }
        }
        encode.main.Game.resetClip(graphics);
    }

    /**
     * Converts world units to pixels; drawRect covers width + 1 pixels, so a size of 24 at factor
     * 1 covers exactly 24.
     */
    private void drawCellMarker(Graphics graphics, int x, int y, int colorIndex, int size) {
        graphics.setColor(colors[colorIndex]);
        graphics.drawRect(x * Scale.factor, y * Scale.factor, (size - 1) * Scale.factor, (size - 1) * Scale.factor);
    }

    /**
     * Loads a room from the server's data into World and shows it; tileMap must already hold the
     * tile image. Rows come from the tile count: 120 tiles in 10 columns give 12 rows.
     */
    public final void enterEditMode(byte layerValue, int ownerValue, short[] tiles, byte columns, Vector items, Vector actors) {
        layer = layerValue;
        ownerId = ownerValue;
        placedItems = items;
        // World.cells must hold at least tiles.length entries; it is written for every tile
        // below.
        World.columns = columns;
        World.rows = (short)(tiles.length / columns);
        World.tiles = tiles;
        World.mapId = 68 + layer;
        World.cells = new byte[tiles.length];
        World.focusIndex = -1;
        int spawnX = -1;
        int solidCount = 0;

        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < World.rows; row++) {
                if (World.tiles[row * columns + col] < firstSolidTile) {
                    // The loop is column by column so that entrance cells along the bottom row are
                    // met in left-to-right order.
                    World.cells[row * columns + col] = 80; // walkable
                } else {
                    World.cells[row * columns + col] = 88;
                }
            }
            // A bottom-row tile equal to the image height in tiles minus one (an image 480 pixels
            // tall at factor 1 gives 19) is a door: it takes the tile above it and its cell
            // becomes 21.
            if (World.tiles[(World.rows - 1) * columns + col] == tileMap.image.getHeight() / (24 * Scale.factor) - 1) {
                World.tiles[(World.rows - 1) * columns + col] = World.tiles[(World.rows - 2) * columns + col];
                World.cells[(World.rows - 1) * columns + col] = 21; // entrance, the spawn point is centred on these cells
                solidCount++;
                if (spawnX == -1) {
                    spawnX = col * 24;
                }
            }
        }

        // Spawn point: doors at columns 4 and 5 give spawnX 96 and a count of 2, so x is 96 + 24 =
        // 120, midway across them; y is 30 units above the bottom edge (12 rows: 258, inside row
        // 10).
        startPoint = new Point(spawnX + solidCount * 24 / 2, World.rows * 24 - 30);
        GameMidlet.player.posX = startPoint.x;
        GameMidlet.player.posY = startPoint.y;

        // Any Pet that World.findEnemy returns for the player's id is moved to the spawn point and
        // refreshed.
        Pet enemy = World.findEnemy(GameMidlet.player.id);
        if (enemy != null) {
            enemy.setPosition(GameMidlet.player.posX, GameMidlet.player.posY);
            enemy.refresh();
        }
        World.tileSize = 24;
        Camera.getInstance().updateBounds(70 + layer);
        // The tile sheet is cut in 24-unit cells at the current scale.
        World.tileSheet = new SpriteSheet(tileMap.image, 24 * Scale.factor, 24 * Scale.factor);
        World.tileImage = tileMap.image;

        // The room replaces the scene: its guests, the player and its furniture.
        World.objects.removeAllElements();
        World.sprites.removeAllElements();
        World.addActor(GameMidlet.player);
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            // Each actor's target is set to where it stands, so guests do not start walking on
            // arrival.
            actor.targetX = actor.posX;
            actor.targetY = actor.posY;
            // The player was added just above and is skipped here.
            if (actor.id != GameMidlet.player.id) {
                World.addActor(actor);
            }
        }

        // Items without a position are put on the first free cell
        int sx = 0;
        int sy = 0;
        // An item at (0, 0) counts as unplaced and goes on the first free cell in row order; its
        // footprint is stamped at once so the next unplaced item takes another cell, and the
        // server is told of the move from (0, 0).
        for (int i = 0; i < placedItems.size(); i++) {
            SpriteObject item = (SpriteObject) placedItems.elementAt(i);
            if (item.posX == 0 && item.posY == 0) {
                boolean placed = false;

                for (int k = 0; k < World.tiles.length; k++) {
                    if (World.cells[k] != 80) continue;
                    item.posX = k % World.columns * 24;
                    item.posY = k / World.columns * 24;
                    sx = item.posX;
                    sy = item.posY;
                    placed = true;

                    stampFootprint(item);
                    ServerPacketSender.getInstance().sendItemMove(item.typeId, 0, 0, item.posX / 24, item.posY / 24, item.transform);
                    break;
                }
                // With no free cell left, the item takes the position given to the last placed
                // item, or (0, 0) when none was placed.
                if (!placed) {
                    item.posX = sx;
                    item.posY = sy;
                    ServerPacketSender.getInstance().sendItemMove(item.typeId, 0, 0, item.posX / 24, item.posY / 24, item.transform);
                }
            }
            if (isBlockedBelow(item)) {
                item.posY++;
            }
        }

        CityScene.getInstance().refreshSelection();

        // All items go into World.sprites and are stamped; items placed above are stamped a second
        // time with the same codes.
        Vector items1 = placedItems;
        for (int i = 0; i < items1.size(); i++) {
            SpriteObject item = (SpriteObject) items1.elementAt(i);
            World.sprites.addElement(item);
            stampFootprint(item);
        }

        World.sortByDepth(World.sprites);
        // The screen is entered and the loading screen closed only after the world is complete.
        onEnter();
        encode.main.Game.hideLoading();
    }

    /**
     * For items of any kind but 2: true when the tile above the item's cell is wall and the item's
     * own tile is floor. An item at (48, 96) checks tile 3 * columns + 2 against tile 4 * columns
     * + 2.
     */
    private static boolean isBlockedBelow(SpriteObject item) {
        if (Icons.getUnit((int) item.typeId).kind != 2) {
            int i = (item.posY / 24 - 1) * World.columns + item.posX / 24;
            if (World.tiles[i] >= firstSolidTile && World.tiles[item.posY / 24 * World.columns + item.posX / 24] < firstSolidTile) {
                return true;
            }
        }
        return false;
    }

    /**
     * Record layout: a short version, a short firstSolidTile, then the image bytes for the rest,
     * the same layout saveTileMap writes. Returns null when there is no record; a failed read
     * leaves a partly filled tileMap.
     */
    private FrameData loadTileMap() {
        DataInputStream stream = Icons.loadRecord("avatarTileMap");
        if (stream == null) return null;
        tileMap = new FrameData();
        try {
            tileMap.version = stream.readShort();
            firstSolidTile = stream.readShort();
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            tileMap.image = MathUtil.createImage(bytes);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tileMap;
    }

    /**
     * Takes a new tile image and first wall id from the server, shows it, and stores it with the
     * version that onPurchase set when the stored one was out of date.
     */
    public final void saveTileMap(byte[] data, int value) {
        firstSolidTile = (short) value;
        tileMap.image = MathUtil.createImage(data);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeShort(tileMap.version);
            out.writeShort(value);
            out.write(data);
            MathUtil.saveRecord("avatarTileMap", buffer.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the save it continues like onPurchase does: into a waiting room, or else closes
        // the loading screen.
        if (CityScene.pendingRoom != -1) {
            ServerPacketSender.getInstance().enterRoom(CityScene.pendingRoom);
            CityScene.pendingRoom = -1;
        } else {
            encode.main.Game.hideLoading();
        }
    }

    /**
     * Handles soft-key ids (0 to 5, 8) and dialog ids (50, 51, 53, 100, 101).
     */
    public final void handleMenuAction(int action) {
        switch(action) {
        case BTN_PLACE_TILE:
            if (selectedEntry != -1) {
                int index = cursorY * World.columns + cursorX;
                // The tile under the cursor must be buildable, that is, its slot must have at
                // least one price.
                if (buildingSlots[World.tiles[index]].secondaryPrice == -1 && buildingSlots[World.tiles[index]].primaryPrice == -1) {
                    encode.main.Game.showMessage(Strings.cannotPlaceMessage);
                } else if ((selectedEntry >= firstSolidTile || World.tiles[index] < firstSolidTile) && (selectedEntry < firstSolidTile || World.tiles[index] >= firstSolidTile)) {
                    undoX = cursorX;
                    undoY = cursorY;
                    World.tiles[cursorY * World.columns + cursorX] = (short) selectedEntry;
                } else {
                    encode.main.Game.showMessage(Strings.cannotPlaceMessage);
                }
            }
            break;
        case BTN_CLOSE:
            ItemSelectScreen.getInstance();
            encode.main.Game.closeOverlay();
            break;
        case BTN_FINISH_TILES:
            selectedEntry = -1;
            mode = -1;
            undoX = -1;
            undoY = -1;
            boolean changed = false;
            // Only a real difference from the backup is uploaded with flag 0; the loading screen
            // stays until the server answers through onBuildFailed.
            for (int i = 0; i < backupTiles.length; i++) {
                if (backupTiles[i] != World.tiles[i]) {
                    changed = true;
                    break;
                }
            }
            // backupTiles is kept so that a revert (51) or failure 2 can still restore it.
            if (changed == true) {
                ServerPacketSender.getInstance().sendTiles(World.tiles, 0);
                encode.main.Game.showLoading(Strings.waitingText);
            }
            resetPlayerPosition();
            editing = false;
            leftMenu = CityScene.getInstance().secondaryButton;
            centerMenu = menuIdle;
            rightMenu = null;
            break;
        case BTN_OPTIONS:
            Vector options = new Vector();
            // The owner gets storage, decorate, guests and text; leave is offered to everyone.
            // These ids 1 to 5 reach handleOption because optionList is set below.
            if (ownerId == GameMidlet.player.id) {
                options.addElement(new MenuItem(Strings.storageLabel, 1));
                options.addElement(new MenuItem(Strings.decorateLabel, 2));
                int count = 0;
                for (int i = 0; i < World.objects.size(); i++) {
                    GameObject obj = (GameObject) World.objects.elementAt(i);
                    if (obj.direction == 0) {
                        count++;
                    }
                }
                // Guests is offered only when more than one world object has direction 0.
                if (count > 1) {
                    options.addElement(new MenuItem(Strings.guestsLabel, 3));
                }
                options.addElement(new MenuItem(Strings.sendTextLabel, 4));
            }
            options.addElement(new MenuItem(Strings.leaveLabel, 5));
            encode.main.Game.list.showList(options, 0);
            optionList = true;
            break;
        case BTN_ITEM_MENU:
            Vector itemOptions = new Vector();
            // Move, flip and remove use ids 11 to 13, handled by handleOption.
            itemOptions.addElement(new MenuItem(Strings.moveLabel, 11));
            itemOptions.addElement(new MenuItem(Strings.flipLabel, 12));
            itemOptions.addElement(new MenuItem(Strings.removeLabel, 13));
            encode.main.Game.list.showList(itemOptions, 2);
            optionList = true;
            // Show the menu above the cursor, kept inside the screen
            PopupList menu = encode.main.Game.list;
            // Centres the list over the cursor cell in screen pixels and places it 12 pixels
            // above; only the left and top edges are clamped.
            int x = cursorX * 24 * Scale.factor - Camera.getInstance().scrollX - encode.main.Game.list.width / 2 + 12;
            int y = cursorY * 24 * Scale.factor - Camera.getInstance().scrollY - encode.main.Game.list.height - 12;
            int newX = x;
            PopupList list = menu;
            menu.originX = newX;
            list.originY = y;
            if (list.originX < 0) {
                list.originX = 0;
            }
            if (list.originY < 0) {
                list.originY = 0;
            }
            break;
        case BTN_FINISH_ITEMS:
            cancelEdit();
            break;
        case BTN_TILE_PICKER:
            showBuildMenu();
            break;
        case 50:
            // Accept after a failure-0 question: the tiles are sent again with flag 1.
            ServerPacketSender.getInstance().sendTiles(World.tiles, 1);
            encode.main.Game.showLoading(Strings.waitingText);
            break;
        case 51:
            // Revert: the copy becomes the live grid again and the renderer reloads it.
            World.tiles = backupTiles;
            backupTiles = null;
            encode.main.Game.mapRenderer.reload();
            break;
        case 53:
            // Reached from the confirm opened by handleOption case 14.
            Navigator.getInstance().clearRoom(0);
            encode.main.Game.showLoading(Strings.waitingText);
            break;
        case 100:
            // Text entered after handleOption case 4.
            ServerPacketSender.getInstance().sendText(encode.main.Game.inputBox.getText(), 0, 0);
            encode.main.Game.hideLoading();
            break;
        case 101:
            // Text entered in the box that openCatalog opens.
            Navigator.getInstance().sendText((byte) 0, encode.main.Game.inputBox.getText());
            break;
        }
    }

    /**
     * Failure 0 asks whether to accept (50) or revert (51); any other value shows the message,
     * ends the session and puts the player back at the spawn point, with the tiles restored only
     * for failure 2.
     */
    public final void onBuildFailed(short failure, String message) {
        encode.main.Game.hideLoading();
        if (failure == 0) {
            Vector options = new Vector();
            options.addElement(new MenuItem(Strings.acceptLabel, 50));
            options.addElement(new MenuItem(Strings.revertLabel, 51));
            encode.main.Game.showOptions(message, options);
        } else {
            encode.main.Game.showMessage(message);
            if (failure == 2) {
                World.tiles = backupTiles;
            }
            backupTiles = null;
            encode.main.Game.mapRenderer.reload();
            GameMidlet.player.posX = startPoint.x;
            GameMidlet.player.posY = startPoint.y;
            leftMenu = CityScene.getInstance().secondaryButton;
            Camera.getInstance().updateBounds(70 + layer);
        }
    }

    /**
     * Reply to the request made in handleOption case 7; painting starts as soon as the slots are
     * stored.
     */
    public final void setBuildingSlots(BuildSlot[] slots) {
        buildingSlots = slots;
        showBuildMenu();
        encode.main.Game.hideLoading();
    }

    // Frees the cells of an item unless another item shares its cell
    private void clearFootprint(SpriteObject item) {
        // The count includes the item itself when it is still in placedItems, so the cells are
        // freed only when no other item shares its cell.
        int count = 0;
        for (int i = 0; i < placedItems.size(); i++) {
            SpriteObject obj = (SpriteObject) placedItems.elementAt(i);
            if (obj.posX / 24 == item.posX / 24 && obj.posY / 24 == item.posY / 24) {
                count++;
            }
        }
        if (count == 1) {
            Unit unit = Icons.getUnit((int) item.typeId);
            for (int i = 0; i < unit.footprint.size(); i++) {
                Point offset = (Point) unit.footprint.elementAt(i);
                World.cells[(item.posY / 24 + offset.y) * World.columns + (item.posX / 24 + offset.x)] = 80;
            }
        }
    }

    /**
     * The item's posX and posY are read as cell column and row and compared with each placed
     * item's pixel position divided by 24, along with the type. The match leaves both lists, frees
     * its cells, and the map is reloaded.
     */
    public final void removeItem(SpriteObject item) {
        SpriteObject target = item;
        RoomEditor editor = this;
        int i = 0;
        SpriteObject found;
        while(true) {
            if (i >= editor.placedItems.size()) {
                found = null;
                break;
            }
            SpriteObject candidate = (SpriteObject) editor.placedItems.elementAt(i);
            if (candidate.posX / 24 == target.posX && candidate.posY / 24 == target.posY && candidate.typeId == target.typeId) {
                found = candidate;
                break;
            }
            i++;
        }
        SpriteObject removed = found;
        World.sprites.removeElement(removed);
        clearFootprint(removed);
        placedItems.removeElement(removed);
        encode.main.Game.mapRenderer.reload();
        encode.main.Game.hideLoading();
    }

    /**
     * Marks an item's footprint: collisionType 1 writes 79, 2 writes 67 and any other value 88, at
     * the item's cell plus each footprint offset.
     */
    public static void stampFootprint(SpriteObject item) {
        Unit unit = Icons.getUnit((int) item.typeId);
        int value = 88;
        if (unit.collisionType == 1) {
            value = 79;
        } else if (unit.collisionType == 2) {
            value = 67;
        }
        for (int i = 0; i < unit.footprint.size(); i++) {
            Point offset = (Point) unit.footprint.elementAt(i);
            World.cells[(item.posY / 24 + offset.y) * World.columns + (item.posX / 24 + offset.x)] = (byte) value;
        }
    }

    /**
     * Kind 0 sets the player's layer, enters the city scene and checks the tile map version; any
     * other kind copies each returned actor's layer to the matching friend and opens the friend
     * list.
     */
    public final void onPurchase(int kind, int value, short amount, Vector actors) {
        if (kind == 0) {
            GameMidlet.player.layer = (byte) value;
            CityScene.getInstance().onEnter();
            short shortValue = amount;
            RoomEditor editor = this;
            boolean ok;
            // The record is read only once; afterwards the loaded version is taken as current.
            if (tileMap == null) {
                editor.loadTileMap();
                if (editor.tileMap != null && shortValue == editor.tileMap.version) {
                    ok = true;
                } else {
                    // The server's version becomes the version saveTileMap writes.
                    if (editor.tileMap == null) {
                        editor.tileMap = new FrameData();
                    }
                    editor.tileMap.version = shortValue;
                    DataStreamWriter writer = ServerPacketSender.getInstance();
                    // Sends a bare -73 request and waits; loadState becomes 1 and the reply goes
                    // to saveTileMap, which continues from there.
                    writer.open((byte) -73);
                    writer.send();
                    ok = false;
                }
            } else {
                ok = true;
            }
            if (ok) {
                // With a current tile map, either the waiting room is entered or the loading
                // screen closes.
                if (CityScene.pendingRoom != -1) {
                    ServerPacketSender.getInstance().enterRoom(CityScene.pendingRoom);
                    CityScene.pendingRoom = -1;
                } else {
                    encode.main.Game.loadState = 1;
                    encode.main.Game.hideLoading();
                }
            } else {
                encode.main.Game.loadState = 1;
            }
        } else {
            for (int i = 0; i < actors.size(); i++) {
                Actor actor = (Actor) actors.elementAt(i);
                Actor match = FriendListScreen.findFriend(actor.id);
                if (actor != null && match != null) {
                    match.layer = actor.layer;
                }
            }
            encode.main.Game.hideLoading();
            showInventory();
        }
    }

    public final void onKeyPressed(int command) {
        KeyDispatcher.getInstance().dispatch(command, this);
        // Picks from this editor's option lists share ids with its soft keys and dialogs.
        if (optionList) {
            // Cleared before handleOption runs, so a list that handleOption opens (case 2) sets it
            // again.
            optionList = false;
            handleOption(command);
        } else {
            handleMenuAction(command);
        }
    }

    public final void accept(String s) {
        // Empty or all-blank text is not sent.
        if (s.trim().equals("")) return;
        Network.getInstance().sendChat(s);
    }

    /**
     * Works in steps: with no friend list it asks for one and returns; with a pending refresh it
     * asks for home info and returns; only then does it list friends on this layer.
     */
    public final void showInventory() {
        if (FriendListScreen.friends == null) {
            encode.main.Game.showLoading(Strings.waitingText);
            NetworkSender.getInstance().loadFriends();
            FriendListScreen.state = 2;
            return;
        }
        if (FriendListScreen.needsRefresh) {
            FriendListScreen.needsRefresh = false;
            encode.main.Game.showLoading(Strings.waitingText);
            ServerPacketSender.getInstance().requestHomeInfo(1);
            return;
        }
        Vector options = new Vector();
        for (int i = 0; i < FriendListScreen.friends.size(); i++) {
            Actor actor = (Actor) FriendListScreen.friends.elementAt(i);
            if (actor.layer == layer) {
                options.addElement(actor);
            }
        }
        // With no friend on this layer, the friend screen is closed if it is showing, and a
        // message appears.
        if (options.size() == 0) {
            if (encode.main.Game.currentScreen == FriendListScreen.getInstance()) {
                FriendListScreen.getInstance().closeCommand.activate();
            }
            encode.main.Game.showMessage(Strings.noFriendsMessage);
            return;
        }
        FriendListScreen.getInstance().show();
        FriendListScreen.shownFriends = options;
        FriendListScreen.getInstance().refresh();
        // Set after show and refresh, so the select key visits the chosen friend's home.
        FriendListScreen.getInstance().selectCommand = new MenuItem(Strings.selectLabel, new VisitFriendHomeAction(this));
    }

    /**
     * Stores the choice as the layer; when the player is on another layer (not -1) it lists
     * friends there, otherwise it offers home or visit.
     */
    public final void selectCategory(int category) {
        layer = (byte) category;
        if (GameMidlet.player.layer != category && GameMidlet.player.layer != -1) {
            showInventory();
        } else {
            Vector options = new Vector();
            options.addElement(new MenuItem(Strings.homeLabel, new ReturnToHomeAction(this)));
            options.addElement(new MenuItem(Strings.visitLabel, new ForwardingListener(this)));
            encode.main.Game.list.showList(options, 2);
        }
    }

    public final void handleOption(int option) {
        int found = -1;
        // Finds the first placed item on the cursor cell; cases 11 to 13 need one and refuse with
        // a message when there is none.
        for (int i = 0; i < placedItems.size(); i++) {
            GameObject obj = (SpriteObject) placedItems.elementAt(i);
            if (obj.posX / 24 == cursorX && obj.posY / 24 == cursorY) {
                found = i;
                break;
            }
        }
        SpriteObject item = null;
        if (found != -1) {
            item = (SpriteObject) placedItems.elementAt(found);
        }
        switch (option) {
        case 1: {
            DataStreamWriter writer = Navigator.getInstance();
            // Storage: sends a bare -87 request through Navigator.
            writer.open((byte) -87);
            writer.send();
            return;
        }
        case 2: {
            Vector options = new Vector();
            // Decorate submenu ids 6 to 8; arrange appears only when the room holds items.
            options.addElement(new MenuItem(Strings.furnitureLabel, 6));
            options.addElement(new MenuItem(Strings.floorLabel, 7));
            if (placedItems.size() > 0) {
                options.addElement(new MenuItem(Strings.arrangeLabel, 8));
            }
            encode.main.Game.list.showList(options, 2);
            optionList = true;
            return;
        }
        case 3:
            showItemMenu();
            return;
        case 4:
            encode.main.Game.inputBox.show(new StringBuffer(String.valueOf(Strings.textPrompt)).append(":").toString(), 100, 2);
            return;
        case 5:
            CityScene.closeCity();
            return;
        case 6:
            showCategoryMenu();
            return;
        case 7: {
            // Editing starts now, even while the slots are still being fetched.
            editing = true;
            if (buildingSlots == null) {
                // The slots arrive later through setBuildingSlots
                encode.main.Game.popups.removeAllElements();
                DataStreamWriter writer = ServerPacketSender.getInstance();
                writer.open((byte) -43);
                writer.send();
                encode.main.Game.showLoading(Strings.waitingText);
                return;
            }
            showBuildMenu();
            return;
        }
        case 8:
            enterPlaceMode();
            return;
        case 11:
            if (found == -1) {
                encode.main.Game.showMessage(Strings.noItemMessage);
                return;
            }
            // The unit's index in Icons.units becomes selectedEntry so that preview and placement
            // checks use that unit.
            selectedPlaced = found;
            for (int i = 0; i < Icons.units.size(); i++) {
                Unit unit = (Unit) Icons.units.elementAt(i);
                if (unit.typeId == item.typeId) {
                    selectedEntry = i;
                    break;
                }
            }
            centerMenu = null;
            rightMenu = null;
            // The item's own cells are freed so it does not block being dropped where it was.
            clearFootprint(item);
            pendingPlacement = new Point(cursorX, cursorY, item.typeId);
            leftMenu = new MenuItem(Strings.dropLabel, new MoveItemAction(this, item));
            return;
        case 12:
            if (found == -1) {
                encode.main.Game.showMessage(Strings.noItemMessage);
                return;
            }
            // Flip switches between 0 and 2 and reports it as a move with the same start and end
            // cell.
            if (item.transform == 0) {
                item.transform = 2;
            } else {
                item.transform = 0;
            }
            ServerPacketSender.getInstance().sendItemMove(item.typeId, cursorX, cursorY, cursorX, cursorY, item.transform);
            return;
        case 13:
            if (found == -1) {
                encode.main.Game.showMessage(Strings.noItemMessage);
                return;
            }
            encode.main.Game.confirm(Strings.removeConfirmMessage, new RemoveItemAction(this, item));
            return;
        case 14:
            // The grid is closed before the confirm, whose yes arrives as 53.
            ItemGridMenu.getInstance().closeMenu();
            encode.main.Game.confirm(Strings.confirmActionMessage, 53);
            return;
        case 15: {
            // Three input fields with mode 2, the first one focused; the form becomes the overlay,
            // and its close key sends BTN_CLOSE.
            InputField[] fields = new InputField[3];
            for (int i = 0; i < 3; i++) {
                fields[i] = new InputField();
                fields[i].setInputMode(2);
            }
            fields[0].setFocused(true);
            MenuItem confirmItem = new MenuItem(Strings.doneLabel, new InputConfirmAction(this, fields));
            ItemGridMenu.getInstance().closeMenu();
            InputForm.getInstance().show(fields, Strings.inputTitle, Strings.inputHint, confirmItem);
            encode.main.Game.overlay = InputForm.getInstance();
            InputForm.getInstance().centerMenu = new MenuItem(Strings.closeLabel, BTN_CLOSE);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Ends the storage view: dropping the lists stops update from calling this again, and command
     * 21 is sent.
     */
    public final void resetSelectionState() {
        reserveItems = null;
        inventory = null;
        Network.getInstance().sendCommand(21, 0);
        World.focusIndex = -1;
    }

    /**
     * Stores the lists themselves, so later changes in onConfirm act on them. Tab 0 is inventory
     * and tab 1 storage, the order onConfirm relies on.
     */
    public final void openInventory(Vector items, Vector reserve, int count, byte flag) {
        inventory = items;
        reserveItems = reserve;
        slotCount = count;
        slotFlag = flag;
        Vector inventoryEntries = CityScene.getInstance().buildEntries(items, GameMidlet.player.id, 3);
        Vector storageEntries = CityScene.getInstance().buildEntries(reserve, GameMidlet.player.id, 2);
        // While SelectionMenu is showing, the lists are updated but the grid is not opened.
        if (encode.main.Game.currentScreen == SelectionMenu.instance) {
            return;
        }
        ItemGridMenu.getInstance().detailMode = true;
        ItemGridMenu.getInstance().open(new String[] {
            Strings.inventoryLabel, Strings.storageLabel
        }, new Vector[] {
            inventoryEntries, storageEntries
        }, null);
        MenuItem listButton = CityScene.getInstance().buildListButton(items, 1, 1);
        MenuItem menuButton = new MenuItem(Strings.menuLabel, new ShowOptionsAction(this));
        ItemGridMenu.getInstance().setItem(listButton, 0);
        ItemGridMenu.getInstance().setItem(menuButton, 1);
        if (encode.main.Game.currentScreen != ItemGridMenu.getInstance()) {
            ItemGridMenu.getInstance().onEnter();
        }
    }

    public static void openCatalog() {
        // The text entered here returns as id 101.
        encode.main.Game.inputBox.show(Strings.inputTitle, 101, 2);
    }

    /**
     * On yes, the selected entry moves to the other list: tab 0 sends it to storage, tab 1 to
     * inventory.
     */
    public final void onConfirm(boolean confirmed, String message) {
        if (!confirmed) {
            encode.main.Game.showMessage(message);
        } else {
            // Move the selected item to the other tab
            int tab = ItemGridMenu.tabIndex;
            int index = ItemGridMenu.selectedIndex;
            if (tab == 0) {
                ItemInfo info = (ItemInfo) inventory.elementAt(index);
                reserveItems.addElement(info);
                inventory.removeElement(info);
            } else {
                ItemInfo info = (ItemInfo) reserveItems.elementAt(index);
                inventory.addElement(info);
                reserveItems.removeElement(info);
            }
            reopenInventory();
            encode.main.Game.hideLoading();
        }
    }

    /**
     * Tab and selection are saved first because closing and reopening the grid resets them.
     */
    public final void reopenInventory() {
        int tab = ItemGridMenu.tabIndex;
        int index = ItemGridMenu.selectedIndex;
        ItemGridMenu.getInstance().closeMenu();
        openInventory(inventory, reserveItems, slotCount, slotFlag);
        ItemGridMenu.tabIndex = tab;
        ItemGridMenu.getInstance().refreshGrid();
        // A selection past the end falls back to 0: moving the last of three entries leaves two,
        // so index 2 becomes 0.
        if (index >= ItemGridMenu.getInstance().itemLists[tab].size()) {
            index = 0;
        }
        ItemGridMenu.selectedIndex = index;
        ItemGridMenu.getInstance().updateCurrentItem();
        encode.main.Game.scrollController.setIndex(ItemGridMenu.selectedIndex);
    }

    /**
     * Returns undoX, the column last painted in tile mode.
     */
    static int pendingColumn(RoomEditor editor) {
        return editor.undoX;
    }

    static void setColumn(RoomEditor editor, int x) {
        editor.cursorX = x;
    }

    /**
     * Returns undoY, the row last painted in tile mode.
     */
    static int pendingRow(RoomEditor editor) {
        return editor.undoY;
    }

    static void setRow(RoomEditor editor, int y) {
        editor.cursorY = y;
    }

    static void setSelectedEntry(RoomEditor editor, int entry) {
        editor.selectedEntry = entry;
    }

    static int getSelectedEntry(RoomEditor editor) {
        return editor.selectedEntry;
    }

    static short getFirstSolidTile() {
        return firstSolidTile;
    }

    // Lists the units of one category with their prices
    static void showCategoryItems(RoomEditor editor, String category) {
        editor.cancelEdit();
        Vector options = new Vector();
        int width = 0;
        int height = 30;
        for (int i = 0; i < Icons.units.size(); i++) {
            Unit unit = (Unit) Icons.units.elementAt(i);
            int indexOf = unit.name.indexOf(category);
            if (unit.kind != 0 && indexOf != -1) {
                String title = unit.name.substring(unit.name.indexOf(":") + 1);
                String price = encode.main.Game.formatPrice(unit.coinPrice, unit.cashPrice, true);
                FrameRegion frame = Icons.frames[unit.iconId];
                // An icon 30 wide at factor 2 gives width 100; height becomes 140, and the larger
                // side is used for both (140 by 140).
                if (frame.width * Scale.factor > width) {
                    width = frame.width * Scale.factor + 40;
                }
                height = 70 * Scale.factor;
                int titleWidth = encode.main.Game.font.stringWidth(title);
                if (titleWidth > width) {
                    width = titleWidth + 2;
                }
                int priceWidth = encode.main.Game.font.stringWidth(price);
                if (priceWidth > width) {
                    width = priceWidth + 2;
                }
                options.addElement(new CatalogEntryItem(editor, "", new PreviewPurchaseAction(editor, i, category), unit, height, price, title));
            }
        }
        if (options.size() > 0) {
            if (width > height) {
                height = width;
            } else {
                width = height;
            }
            encode.main.Game.list.showItems(options, encode.main.Game.centerX, width, height);
            // The listener is set after the list is shown.
            PopupList.listener = new CatalogCloseListener(editor);
        }
    }

    /**
     * The static helpers below give action classes access to private state and methods.
     */
    static void callEnterMoveMode(RoomEditor editor) {
        editor.enterMoveMode();
    }

    static int getCursorX(RoomEditor editor) {
        return editor.cursorX;
    }

    static void setUndoX(RoomEditor editor, int x) {
        editor.undoX = x;
    }

    static int getCursorY(RoomEditor editor) {
        return editor.cursorY;
    }

    static void setUndoY(RoomEditor editor, int y) {
        editor.undoY = y;
    }

    static void purchaseEntry(RoomEditor editor, int index, String category) {
        Unit unit = (Unit) Icons.units.elementAt(index);
        // The price dialog opens only when the unit fits at the cursor; it receives both prices
        // plus actions for each payment and for cancel.
        if (!editor.isPlacementBlocked(unit)) {
            encode.main.Game.showPriceDialog(unit.coinPrice, unit.cashPrice, new PurchaseAction(editor, unit, category), new PaySecondaryAction(editor, unit, category), new CancelPurchaseAction(editor));
        }
    }

    static void callShowCategoryMenu(RoomEditor editor) {
        editor.showCategoryMenu();
    }

    static void callCancelEdit(RoomEditor editor) {
        editor.cancelEdit();
    }

    static boolean callIsPlacementBlocked(RoomEditor editor, Unit unit) {
        return editor.isPlacementBlocked(unit);
    }

    static Point getPendingPlacement(RoomEditor editor) {
        return editor.pendingPlacement;
    }

    static boolean callIsBlockedBelow(RoomEditor editor, SpriteObject item) {
        // The editor argument is not needed because isBlockedBelow is static.
        return isBlockedBelow(item);
    }

    static void callEnterPlaceMode(RoomEditor editor) {
        editor.enterPlaceMode();
    }
}
