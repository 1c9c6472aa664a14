/*
 * Runs a five-in-a-row game on a 20 by 20 board inside a scrollable viewport. onGameStart clears
 * the board and sets whose turn it is; handleInput moves a cursor by keys or taps and drags the
 * camera; confirmMove places the local player's stone and sends it, while onMove applies a move
 * reported for any player. checkWin records a finished line in lastX, lastY, dirX and dirY, which
 * paint draws. update eases the camera toward targetX and targetY each frame, and paint shows the
 * board only while paused is set, otherwise the map view.
 */
package encode;

import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FiveInARowScreen extends BoardScreen {

    public static FiveInARowScreen current;

    /**
     * Indexed [x][y]; after onGameStart each cell holds the id of the player whose stone is there,
     * or -1 when empty.
     */
    private int[][] board = new int[20][20];

    private int cooldown2;

    private int cursorX = 10;

    private int cursorY = 10;

    /**
     * Start cell and step direction of the line checkWin found; lastX of -1 means no line is
     * drawn.
     */
    private int lastX = -1;

    private int lastY = -1;

    private int dirX = -1;

    private int dirY = -1;

    private int offsetX;

    private Image[] images;

    /**
     * Static, so it is shared by all instances; every loadBoard call rewrites it.
     */
    private static int cellSize;

    /**
     * Viewport size in pixels, at most the whole board, and at most 240 when Scale.factor is 1.
     */
    private int boardW;

    private int boardH;

    private int boardLeft;

    private int boardTop;

    /**
     * Largest camera offsets that keep the viewport inside the board; camX and camY are kept
     * between 0 and these.
     */
    private int maxCamX;

    private int maxCamY;

    private int camX;

    private int camY;

    private int velX;

    private int velY;

    /**
     * Low four bits carried between frames by the camera easing in update.
     */
    private int fracX;

    private int fracY;

    private int dragStartX = 0;

    private int dragStartY = 0;

    /**
     * Camera position the easing moves toward; drags write it and camX, camY directly.
     */
    private int targetX;

    private int targetY;

    private boolean dragging = false;

    public FiveInARowScreen() {
        loadBoard();
    }

    /**
     * Worked case at 240 by 320 with Scale.factor 1: cellSize 16, boardW 220, boardH 260 clamped
     * to 240, board 320 px wide, so maxCamX 100, maxCamY 80, boardLeft 10, boardTop 40. Both
     * images are loaded between ResourcePack.open and release.
     */
    private void loadBoard() {
        if (images == null) {
            images = new Image[2];
        }
        ResourcePack.open(Strings.boardPack);
        if (encode.main.Game.screenWidth < 200) {
            cellSize = 12;
            images[0] = ResourcePack.loadImage("crs0");
            images[1] = ResourcePack.loadImage("crs1");
        } else {
            cellSize = 16 * Scale.factor;
            images[0] = ResourcePack.loadImage("cr0");
            images[1] = ResourcePack.loadImage("cr1");
        }
        ResourcePack.release();
        boardW = encode.main.Game.screenWidth - 20;
        boardH = encode.main.Game.screenHeight - 35 - 25;
        if (Scale.factor == 1) {
            if (boardW > 240) {
                boardW = 240;
            }
            if (boardH > 240) {
                boardH = 240;
            }
        }
        if (boardW > 20 * cellSize) {
            boardW = 20 * cellSize;
        }
        if (boardH > 20 * cellSize) {
            boardH = 20 * cellSize;
        }
        maxCamX = 20 * cellSize - boardW;
        maxCamY = 20 * cellSize - boardH;
        offsetX = (encode.main.Game.screenWidth - 20 - 240) / 2;
        if (offsetX < 0) {
            offsetX = 0;
        }
        boardLeft = (encode.main.Game.screenWidth - boardW) / 2;
        boardTop = (encode.main.Game.screenHeight - boardH) / 2;
    }

    /**
     * Sizes depend on the screen, so a relayout reloads the images and recomputes the viewport.
     */
    public final void layoutSlots() {
        super.layoutSlots();
        loadBoard();
    }

    public final void onGameStart(int firstId, int seconds) {
        paused = true;
        leftMenu = menuMove;
        rightMenu = menuDefault;
        dirY = -1;
        dirX = -1;
        lastY = -1;
        lastX = -1;
        selectedId = firstId;
        turnSeconds = seconds;
        cursorX = 10;
        cursorY = 10;
        // Aims the camera at cell 10 using half the screen rather than half the viewport; update
        // clamps the result, e.g. 10 * 16 - 120 = 40.
        targetX = cursorX * cellSize - (encode.main.Game.screenWidth >> 1);
        targetY = cursorY * cellSize - (encode.main.Game.screenHeight >> 1);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                board[x][y] = -1;
            }
        }
        // 30 seconds give a deadline 30000 ms ahead.
        deadline = System.currentTimeMillis() + seconds * 1000;
        if (firstId == GameMidlet.player.id) {
            showPopup(Texts.ownTurnMessage, 65, -1);
        } else {
            showPopup(Texts.otherTurnMessage, 65, -1);
        }
    }

    public final void handleInput() {
        boolean clicked = false;
        // A press inside the viewport starts a drag and takes the current camera position as the
        // drag origin.
        if (encode.main.Game.pointerPressed && encode.main.Game.pointerIn(boardLeft, boardTop, boardW + 1, boardH + 1)) {
            dragging = true;
            dragStartY = targetY = camY;
            dragStartX = targetX = camX;
        }
        if (dragging) {
            // The camera follows the drag offset from its origin, clamped to 0..maxCam, and jumps
            // there without easing.
            if (encode.main.Game.pointerDragged && (encode.main.Game.dragX() != 0 || encode.main.Game.dragY() != 0)) {
                targetY = dragStartY + encode.main.Game.dragY();
                targetX = dragStartX + encode.main.Game.dragX();
                if (targetY < 0) {
                    targetY = 0;
                }
                if (targetY > maxCamY) {
                    targetY = maxCamY;
                }
                if (targetX < 0) {
                    targetX = 0;
                }
                if (targetX > maxCamX) {
                    targetX = maxCamX;
                }
                camY = targetY;
                camX = targetX;
            }
            if (encode.main.Game.pointerReleased) {
                // A release that moved under 10 px on both axes counts as a tap: the cell is
                // camera plus pointer minus board origin, divided by cellSize and capped at 19,
                // e.g. (100 + 58 - 10) / 16 = 9. Tapping the cell the cursor already sits on
                // activates menuMove.
                if (MathUtil.abs(encode.main.Game.dragX()) < 10 && MathUtil.abs(encode.main.Game.dragY()) < 10) {
                    int newY = Math.min((targetY + encode.main.Game.pointerY - boardTop) / cellSize, 19);
                    int newX = Math.min((targetX + encode.main.Game.pointerX - boardLeft) / cellSize, 19);
                    if (cursorX == newX && cursorY == newY) {
                        menuMove.activate();
                    }
                    cursorY = newY;
                    cursorX = newX;
                }
                dragging = false;
            }
        }
        // Keys 2 and 8 move the row and wrap from 0 to 19 and back; keys 4 and 6 move the column
        // and stop at the edges, reading pressedKeys and clearing it with consumeKeys.
        if (encode.main.Game.isKeyPressed(2)) {
            cursorY--;
            if (cursorY < 0) {
                cursorY = 19;
            }
            clicked = true;
        } else if (encode.main.Game.isKeyPressed(8)) {
            cursorY++;
            if (cursorY > 19) {
                cursorY = 0;
            }
            clicked = true;
        } else if (encode.main.Game.pressedKeys[4]) {
            encode.main.Game.consumeKeys();
            cursorX--;
            if (cursorX < 0) {
                cursorX = 0;
            }
            clicked = true;
        } else if (encode.main.Game.pressedKeys[6]) {
            encode.main.Game.consumeKeys();
            cursorX++;
            if (cursorX > 19) {
                cursorX = 19;
            }
            clicked = true;
        }
        if (clicked) {
            aimCamera();
        }
        super.handleInput();
    }

    /**
     * Centers the cursor cell in the viewport: cursor 10, cellSize 16, boardW 220 gives 160 - 110
     * + 8 = 58; update later clamps it.
     */
    private void aimCamera() {
        targetX = cursorX * cellSize - (boardW / 2) + cellSize / 2;
        targetY = cursorY * cellSize - (boardH / 2) + cellSize / 2;
    }

    // Looks for a run of exactly five stones through the cell in each of the four directions;
    // longer runs and runs closed by the opponent on both ends only raise a popup.
    private boolean checkWin(int x, int y) {
        int color = board[x][y];
        boolean a = false;
        boolean b = false;
        int x1 = x;
        int x2 = x;
        // Each walk starts on the new stone and stops one past the run, so the run length is x2 -
        // x1 - 1 and a difference of 6 means five stones, e.g. stones at 3..7 stop at 2 and 8. a
        // and b say whether an end cell holds the opponent; a board edge counts as open.
        while (x1 >= 0 && board[x1][y] == color) {
            x1--;
        }
        if (x1 >= 0) {
            a = board[x1][y] != color && board[x1][y] != -1;
        }
        while (x2 <= 19 && board[x2][y] == color) {
            x2++;
        }
        if (x2 <= 19) {
            b = board[x2][y] != color && board[x2][y] != -1;
        }
        // Overline and blocked-line cases only show a popup and go on to the next direction; a win
        // records the line start and direction for paint.
        if (x2 - x1 > 6) {
            showPopup(Texts.overlineMessage, 65, -1);
        } else if (x2 - x1 == 6) {
            if (!a || !b) {
                lastX = x1 + 1;
                lastY = y;
                dirX = 1;
                dirY = 0;
                return true;
            }
            showPopup(Texts.blockedLineMessage, 65, -1);
        }
        a = false;
        b = false;
        int y1 = y;
        int y2 = y;
        while (y1 >= 0 && board[x][y1] == color) {
            y1--;
        }
        if (y1 >= 0) {
            a = board[x][y1] != color && board[x][y1] != -1;
        }
        while (y2 <= 19 && board[x][y2] == color) {
            y2++;
        }
        if (y2 <= 19) {
            b = board[x][y2] != color && board[x][y2] != -1;
        }
        if (y2 - y1 > 6) {
            showPopup(Texts.overlineMessage, 65, -1);
        } else if (y2 - y1 == 6) {
            if (!a || !b) {
                lastX = x;
                lastY = y1 + 1;
                dirX = 0;
                dirY = 1;
                return true;
            }
            showPopup(Texts.blockedLineMessage, 65, -1);
        }
        a = false;
        b = false;
        x1 = x;
        x2 = x;
        int k = 0;
        while (x1 >= 0 && y - k >= 0 && board[x1][y - k] == color) {
            x1--;
            k++;
        }
        if (x1 >= 0 && y - k >= 0) {
            a = board[x1][y - k] != color && board[x1][y - k] != -1;
        }
        k = 0;
        while (x2 <= 19 && y + k <= 19 && board[x2][y + k] == color) {
            k++;
            x2++;
        }
        if (x2 <= 19 && y + k <= 19) {
            b = board[x2][y + k] != color && board[x2][y + k] != -1;
        }
        if (x2 - x1 > 6) {
            showPopup(Texts.overlineMessage, 65, -1);
        } else if (x2 - x1 == 6) {
            if (!a || !b) {
                // The diagonals record the far end with a negative x step, so the line is drawn
                // back across the five stones.
                lastX = x2 - 1;
                lastY = y + k - 1;
                dirX = -1;
                dirY = -1;
                return true;
            }
            showPopup(Texts.blockedLineMessage, 65, -1);
        }
        a = false;
        b = false;
        x1 = x;
        x2 = x;
        k = 0;
        while (x1 >= 0 && y + k <= 19 && board[x1][y + k] == color) {
            x1--;
            k++;
        }
        if (x1 >= 0 && y + k <= 19) {
            a = board[x1][y + k] != color && board[x1][y + k] != -1;
        }
        k = 0;
        while (x2 <= 19 && y - k >= 0 && board[x2][y - k] == color) {
            k++;
            x2++;
        }
        if (x2 <= 19 && y - k >= 0) {
            b = board[x2][y - k] != color && board[x2][y - k] != -1;
        }
        if (x2 - x1 > 6) {
            showPopup(Texts.overlineMessage, 65, -1);
        } else if (x2 - x1 == 6) {
            if (!a || !b) {
                lastX = x2 - 1;
                lastY = y - k + 1;
                dirX = -1;
                dirY = 1;
                return true;
            }
            showPopup(Texts.blockedLineMessage, 65, -1);
        }
        return false;
    }

    public final void confirmMove() {
        encode.main.Game.consumeKeys();
        // Acts only on the local player's turn and on an empty cell; selectedId becomes -1 so no
        // second stone can be placed until onMove names the next player.
        if (selectedId == GameMidlet.player.id) {
            if (board[cursorX][cursorY] != -1) {
                return;
            }
            board[cursorX][cursorY] = selectedId;
            selectedId = -1;
            if (checkWin(cursorX, cursorY)) {
                // A winning move sends the line with the cell; otherwise only the cell goes out,
                // as two bytes, which fits because cells are 0..19.
                NetworkSender.getInstance().sendFrame(lastX, lastY, dirX, dirY, cursorX, cursorY);
            } else {
                NetworkSender.getInstance().sendPair((byte) cursorX, (byte) cursorY);
            }
        }
    }

    public final void update() {
        if (cooldown2 > 0) {
            cooldown2--;
        }
        super.update();

        updateMenuState();
        // Eases the camera toward the target using 1/16 fixed-point steps.
        if (paused && (camX != targetX || camY != targetY)) {
            // Each step covers a quarter of the remaining distance: a gap of 40 gives velX 160, so
            // camX moves 10 and fracX keeps 0; gaps under 4 advance over several frames through
            // the carried remainder.
            velX = (targetX - camX) << 2;
            velY = (targetY - camY) << 2;
            fracX += velX;
            camX += fracX >> 4;
            fracX &= 15;
            fracY += velY;
            camY += fracY >> 4;
            fracY &= 15;
            if (camX > maxCamX) {
                camX = maxCamX;
            }
            if (camX < 0) {
                camX = 0;
            }
            if (camY > maxCamY) {
                camY = maxCamY;
            }
            if (camY < 0) {
                camY = 0;
            }
        }
    }

    public final void paintScene(Graphics g) {
        paint(g);
        super.paintScene(g);
    }

    public final void paint(Graphics g) {
        encode.main.Game.drawBackground(g);
        if (paused) {
            encode.main.Game.drawBackground(g);
            BaseScreen.paintBackground(g);
            // Everything up to the translate reset is clipped to the viewport and drawn in board
            // coordinates, offset by the board origin minus the camera.
            g.setClip(boardLeft, boardTop, boardW + 1, boardH + 1);
            g.setColor(0);
            g.fillRect(boardLeft, boardTop, boardW + 1, boardH + 1);
            g.translate(boardLeft, boardTop);
            g.translate(-camX, -camY);
            g.setColor(15461355);
            int size = 20 * cellSize;
            g.fillRect(0, 0, size, size);
            for (int i = 0; i < 20; i++) {
                ScrollList.fillBox(i * cellSize + cellSize / 2, 0, 1, size, 12829635, g);
                g.fillRect(0, i * cellSize + cellSize / 2, size, 1);
                ScrollList.fillBox(0, i * cellSize, size, 1, 14277119, g);
                g.fillRect(0, i * cellSize - cellSize / 4, size, 1);
                g.fillRect(0, i * cellSize + cellSize / 4, size, 1);
            }
            if (lastX != -1) {
                g.setColor(12723746);
                // Runs from the recorded start four cell steps along dirX, dirY, covering all five
                // stones.
                g.drawLine(lastX * cellSize + cellSize / 2, lastY * cellSize + cellSize / 2, (lastX + (dirX << 2)) * cellSize + cellSize / 2, (lastY + (dirY << 2)) * cellSize + cellSize / 2);
            }
            for (int r = 0; r < 20; r++) {
                for (int c = 0; c < 20; c++) {
                    if (board[r][c] != -1) {
                        // The local player's stones use images[0] and everyone else's images[1],
                        // centered one pixel inside the cell.
                        g.drawImage(images[board[r][c] == GameMidlet.player.id ? 0 : 1], cellSize / 2 + r * cellSize + 1, cellSize / 2 + c * cellSize + 1, 3);
                    }
                }
                g.setColor(12573412);
            }
            g.setColor(6250078);
            // While it is the local player's turn the cursor blinks, shown 5 of every 10 frames;
            // otherwise it is steady.
            if (selectedId != GameMidlet.player.id || encode.main.Game.frameCount % 10 < 5) {
                g.drawRect(cursorX * cellSize, cursorY * cellSize, cellSize, cellSize);
                g.drawRect(cursorX * cellSize + 1, cursorY * cellSize + 1, cellSize - 2, cellSize - 2);
            }
            // Undoes all translation at once and restores the full-screen clip before the frame
            // and names are drawn.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, encode.main.Game.screenWidth, encode.main.Game.screenHeight);
            g.setColor(3114306);
            g.drawRect(boardLeft, boardTop, boardW, boardH);
            g.setColor(4365910);
            g.drawRect(boardLeft - 1, boardTop - 1, boardW + 2, boardH + 2);
            paintNames(g);
        } else {
            encode.main.Game.mapRenderer.paintBase(g);
            paintPlayers(g);
            paintHud(g);
        }
        paintPlayerOverlays(g);
    }

    /**
     * Applies a move reported for any player: places id's stone, restarts the deadline, hands the
     * turn to nextId and runs checkWin only to record a line or show a popup. cellX and cellY
     * index the board directly, so they must be 0..19.
     */
    public final void onMove(int id, byte cellX, byte cellY, int nextId) {
        cursorX = cellX;
        cursorY = cellY;
        // Restarts the deadline from turnSeconds.
        deadline = System.currentTimeMillis() + turnSeconds * 1000;
        board[cellX][cellY] = id;
        selectedId = nextId;
        checkWin(cellX, cellY);
        aimCamera();
    }
}
