/*
 * Runs the board of a two-player, turn-based match-three game: an 8x8 grid of gem cells, the two
 * players' figures and bars, and the particles that fly from cleared gems toward those bars.
 * Pointer or key input picks two neighbouring cells into swapSource and cursorCell, and swapCells
 * trades their ids. Update then slides both cells home, and either slides them back when
 * formsMatch finds no line or sends the pair through NetworkSender. The public callbacks
 * onSwapRequest, applyResult, startTurn and onGameOver clear cells, let dropCells refill columns
 * and start the players' attack run. The flags swapping and settling, with rightMenu being
 * selectButton, gate input, so a swap starts only while nothing moves on the local player's turn.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Kept as a single shared instance through getInstance; the board, particles and popups live in
 * its fields across levels.
 */
public final class GemBoardScreen extends BoardScreen {

    /**
     * Set lazily by getInstance on first use.
     */
    public static GemBoardScreen instance;
    /**
     * Indexed cells[row][col]; a flat index i in 0..63 maps to row i / 8 and column i % 8. An id
     * of -1 marks a cleared cell and -2 marks a top cell emptied by dropCells. Paint draws only
     * ids of 0 and above. The entries stay null until fillCells runs.
     */
    private EffectHolder[][] cells;
    /**
     * boardX and boardY are the pixel origin of the grid. swapSource is the first chosen cell, or
     * -1 when none is chosen. comboTimer is -1 while idle.
     */
    private int boardX, boardY, cellSize,
                swapSource, comboTimer;
    /**
     * -1 is idle, 0 and above counts down the frames of the attack pose, and -2 means the attacker
     * is walking back to its seat.
     */
    private byte turnState;
    /**
     * Holds particles of three kinds: flash markers (timer2 of 1 or more), ballistic burst pieces
     * (visible) and homing pieces (not visible) that steer toward gridX and gridY.
     */
    private Vector effects;
    /**
     * swapping is true from swapCells until its slide ends in update. settling is true while
     * pieces fall after fillCells or dropCells. While either is set, swaps cannot start, and
     * settling also makes formsMatch and swapCells return at once.
     */
    private boolean swapping, settling;
    /**
     * Their command codes 20 and 21 are the ones handleCommand switches on.
     */
    private MenuItem selectButton, quitButton;

    // Sprites
    private SpriteSheet spriteSheet;
    private byte tileSize; // 24 * scale on wide screens, 16 otherwise
    
    /**
     * Flat cell index row * 8 + col of the highlighted cell; it is the second cell of a swap.
     */
    private int cursorCell;
    /**
     * Compared with each player's id when an attack run ends, to pick the state that player
     * returns to.
     */
    public int focusedPlayer;
    /**
     * Seat x positions set by layoutPlayers; players walk back to them and particles aim relative
     * to them.
     */
    private int playerX, enemyX;
    /**
     * Once set by onGameOver, onSwapRequest and startTurn return at once until startLevel or
     * refreshLayout clears it.
     */
    private boolean gameOver;
    /**
     * Makes the attack pose last 30 frames instead of 20 and picks the other attack icon in
     * paintBars; cleared when the attacker is back in its seat.
     */
    public boolean specialActive;
    /**
     * When true, the first settle after fillCells checks hasMove to open the local turn instead of
     * running checkMatches.
     */
    private boolean isMyTurnStart;

    /**
     * Frames the attack pose is held before the attacker walks back.
     */
    private static final int TURN_OPPONENT_ATTACK_ANIM = 20;
    
    // Offset pairs (columns/rows) used by hasMove() to look for a valid move
    private int[][] colOffsets = {
        {1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2},    {1, 2},     {0, 0},  {0, -1},
        {0, 1},  {0, 0},   {0, -1},  {0, 1},  {-1, 1},  {-1, 1},    {-1, -1},{1, 1}
    };

    /**
     * Entry k of rowOffsets pairs with entry k of colOffsets, and the two columns of each give the
     * row and column offsets of two other cells. hasMove reports a move when both share the id of
     * the scanned cell. For example, k = 0 at cell (3, 2) compares (3, 3) and (3, 0); if they
     * match, moving (3, 0) into (3, 1) completes a row.
     */
    private int[][] rowOffsets = {
        {0, 0},   {0, -1},  {0, 1},  {0, 0},   {0, -1},  {0, 1},  {1, 3}, {1, 2},
        {1, 2},   {1, -2},  {1, -1}, {1, -1},  {-1, -1}, {1, 1},  {-1, 1},{-1, 1}
    };

    // Offset pairs (columns/rows) used by formsMatch() to look for a line of three around a cell
    private int[][] colOffsetsAlt = {
        {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}
    };
    /**
     * Entry k pairs with colOffsetsAlt[k] and gives two cells that, with the checked cell, form a
     * line of three: two left, two up, two right, two down, then one on each side horizontally and
     * one on each side vertically.
     */
    private int[][] rowOffsetsAlt = {
        {0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}
    };

    /**
     * Set by a press inside the board while no cell is chosen; cleared once a drag makes a swap or
     * the pointer is released, so one press makes at most one swap.
     */
    private boolean dragActive;

    /**
     * Pixel width of each player's bar, 40 * Scale.factor.
     */
    private int barWidth;
    /**
     * In each entry, id is the gem type, kind the count, timer2 the frames left and frame the id
     * of the player who moved.
     */
    private Vector scorePopups; // icons with the count of the removed pieces by type
    /**
     * The cell objects are made later by fillCells; the constructor only allocates the grid and
     * loads the particle sprite, with the resource pack open for just that load.
     */
    public GemBoardScreen() {
        cells = new EffectHolder[8][8];
        effects = new Vector();
        scorePopups = new Vector();

        cursorCell = 0;
        focusedPlayer = -1;
        comboTimer = -1;
        turnState = -1;

        selectButton = new MenuItem(Strings.selectLabel, 20);
        quitButton = new MenuItem(Strings.quitLabel, 21);

        // Loads the particle sprite
        ResourcePack.open(Strings.boardPack);
        spriteSheet = SpriteSheet.load("st", 11 * Scale.factor, 11 * Scale.factor);
        ResourcePack.release();
    }

    public static GemBoardScreen getInstance() {
        // Creates the screen on first call and returns the same one afterwards.
        if (instance == null) return instance = new GemBoardScreen();
        return instance;
    }

    /**
     * Command 20 toggles the chosen cell: it picks cursorCell as swapSource only when no cell is
     * chosen, it is the local player's turn with the select button shown, and nothing is settling;
     * any other case clears the choice. It is ignored during a slide. Command 21 ends the turn.
     * The superclass sees every command afterwards.
     */
    public final void handleCommand(int cmd) {
        switch (cmd) {
            case 20:
                if (!swapping) {
                    if (swapSource == -1 && rightMenu == selectButton && selectedId == GameMidlet.player.id && !settling) {
                        swapSource = cursorCell;
                    } else {
                        swapSource = -1;
                    }
                }
                break;
            case 21:
                endTurn();
                break;
        }
        super.handleCommand(cmd);
    }

    /**
     * Sends a bare message with header 0x31, then closes the turn locally: clearing selectedId and
     * showing the empty menu shut every input gate that checks for the local player's turn or
     * selectButton. send still runs if openWithHeader throws.
     */
    private void endTurn() {
        NetworkSender ns = NetworkSender.getInstance();
        try {
            ns.openWithHeader((byte) 0x31);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ns.send();

        selectedId = -1;
        rightMenu = BoardScreen.menuEmpty;
        centerMenu = null;
    }

    /**
     * boardX centres the 8-cell board within screenWidth. With a screenWidth of 320 and a
     * cellSize of 24, boardX is (320 - 192) / 2 = 64. During a running game it is recomputed only
     * while turnState is -1.
     */
    public final void layoutSlots() {
        super.layoutSlots();
        // Wide screens use 24-pixel cells scaled by Scale.factor; narrow ones use fixed 16-pixel
        // cells.
        if (Game.screenWidth > 250) {
            cellSize = 24 * Scale.factor;
            tileSize = (byte) (24 * Scale.factor);
        } else {
            cellSize = 16;
            tileSize = 16;
        }
        barWidth = 40 * Scale.factor;

        if (turnState == -1 || !BoardScreen.paused) {
            boardX = (Game.screenWidth - (cellSize << 3)) / 2;
        }

        // Half a cell plus 2 leaves room for the border, which paintBorder draws half a cell
        // outside the grid; with cellSize 24, boardY is 14 and the border starts at y 2. Screens
        // under 160 high put the grid at the top.
        boardY = (cellSize / 2) + 2;
        if (Game.screenHeight < 160) {
             boardY = 0;
        }
    }

    /**
     * Order matters: layoutSlots sets cellSize, boardX and barWidth before layoutPlayers reads
     * them. paused marks a running game for update and paint. fillCells sets settling, so input
     * waits until the drop-in ends, when update checks isMyTurnStart.
     */
    public final void startLevel(int id, int timeout, byte[][] boardState) {
        Game.clearState();
        super.onGameStart(id, timeout);
        gameOver = false;
        selectedId = id;
        BoardScreen.turnSeconds = timeout;
        rightMenu = null;
        centerMenu = null;
        focusedPlayer = -1;
        // The deadline lies turnSeconds seconds ahead; a timeout of 30 gives now + 30000 ms.
        BoardScreen.deadline = System.currentTimeMillis() + (BoardScreen.turnSeconds * 1000);
        if (GameMidlet.player.id == selectedId) isMyTurnStart = true;
        layoutSlots();
        layoutPlayers();
        BoardScreen.paused = true;
        swapSource = -1;
        fillCells(boardState);
        Game.refresh();
    }

    /**
     * On screens narrower than 250 the bars are placed across screenWidth - 50 from x 25. The
     * local player sits barWidth + 15 * Scale.SCALE right of xPos, and the opponent sits the same
     * distance left of xPos + boardWidth.
     */
    public final void layoutPlayers() {
        Camera.getInstance().resetPosition(0, 0);
        Actor player;
        int xPos = boardX;
        
        // Width of the grid from cellSize
        int boardWidth = cellSize << 3;

        if (Game.screenWidth < 250) {
            boardWidth = Game.screenWidth - 50;
            xPos = 25;
        }

        for (int i = 0; i < BoardScreen.playerCount; i++) {
            player = (Actor) BoardScreen.players.elementAt(i);
            if (player.id == -1) continue;
            // The opponent's effects are sorted here; the local player's are left as they are.
            if (player.id != GameMidlet.player.id) player.sortEffects();
            
            player.posY = Game.screenHeight - Game.barHeight - Scale.lineHeight / 2;
            int myYPos = player.posY;
            player.targetY = myYPos;
            // When the players' row lies within the grid's height (cellSize << 3), the anchor
            // moves left of the grid by barWidth + 15 * Scale.factor and is clamped at 0. The new
            // xPos stays in effect for the players that follow in the loop.
            if (player.posY < (cellSize << 3)) {
                xPos = boardX - barWidth - 15 * Scale.factor;
                if (xPos < 0) xPos = 0;
            }
            // Screens under 160 high pin both players 10 pixels above the bottom edge.
            if (Game.screenHeight < 160) {
                myYPos = Game.screenHeight - 10;
                player.targetY = myYPos;
                player.posY = myYPos;
            }

            if (player.id == GameMidlet.player.id) {
                playerX = xPos + (15 * Scale.factor) + barWidth;

                player.targetX = playerX;
                player.posX = playerX;
                player.mode = 0;
                player.baseMode = 0;
            } else {
                // Mirror of playerX: the opponent sits barWidth + 15 * Scale.factor left of the
                // grid's right edge.
                enemyX = xPos + boardWidth - (15 * Scale.factor) - barWidth;

                player.targetX = enemyX;
                player.posX = enemyX;
                player.baseMode = player.mode = WalkingUnit.MODE_DEFAULT;
            }
            player.heightOffset = 0;
            player.forceMoveState((byte) 0);
            player.setFrame(player.seatState);
        }
    }

    /**
     * Builds a fresh cell for each position and starts its drop-in. frame keeps the resting y the
     * constructor gave posY, and height is the vertical speed that update adds to posY and raises
     * by 2 per frame. Within each row the start speed runs from -20 at column 7 to -13 at column
     * 0, and the start y sits above the grid by the column's offset plus 24. With cellSize 24,
     * column 7 starts at y -192.
     */
    private void fillCells(byte[][] boardState) {
        int delay = 0;
        settling = true;
        int i, j;
        for (i = 7; i >= 0; i--) {
            delay = 20;
            for (j = 7; j >= 0; j--) {
                cells[i][j] = new EffectHolder(j * cellSize, i * cellSize, boardState[i][j]);
                cells[i][j].frame = cells[i][j].posY;
                cells[i][j].height = -delay;
                --delay;
                cells[i][j].visible = true;
                cells[i][j].posY = -(j * cellSize + 24);
            }
        }
    }

    /**
     * Runs once per frame in a fixed order: deadline, swap slide, fall, combo clear, particles,
     * players and bars, popups. The fall step waits until no cell is sliding.
     */
    public final void update() {
        Actor player;
        super.update();

        // Outside a game, and when no menu is open, only the countdown menu is updated.
        if (!BoardScreen.paused && !BoardScreen.inMenu) {
            updateCountdownMenu();
            return;
        }
        // now is refreshed only here. When the deadline passes during the player's own turn with
        // the play menu shown, endTurn runs once, because the deadline is then reset to 0.
        if (BoardScreen.deadline != 0L && (BoardScreen.now = System.currentTimeMillis()) > BoardScreen.deadline) {
            BoardScreen.deadline = 0L;
            if (selectedId == GameMidlet.player.id && rightMenu == selectButton) {
                endTurn();
            }
        }
        int swapCount = 0;
        boolean swapDone = false;
        int i;
        // Cells marked by swapCells (direction 1) move half the remaining distance to gridX and
        // gridY each frame and snap once half the gap is at most 1. From 24 pixels away the gap
        // goes 24, 12, 6, 3, then the cell snaps. The frame after the snap finds it at home,
        // lowers direction to 0 and sets swapDone. Until then it counts in swapCount.
        for (i = 63; i >= 0; --i) { // Slides the swapped pieces
            if (cells[i / 8][i % 8] != null && cells[i / 8][i % 8].direction == 1) {
                EffectHolder candyCell;
                byte swapColor;

                candyCell = cells[i / 8][i % 8];
                
                if (candyCell.posX == candyCell.gridX && candyCell.posY == candyCell.gridY) {
                    swapColor = -1;
                } else {
                    if (Math.abs((candyCell.gridX - candyCell.posX) / 2) <= 1 && Math.abs((candyCell.gridY - candyCell.posY) / 2) <= 1) {
                        candyCell.posX = candyCell.gridX;
                        candyCell.posY = candyCell.gridY;
                        swapColor = 0;
                    } else {
                        if (candyCell.posX != candyCell.gridX) {
                            candyCell.posX = candyCell.posX + (candyCell.gridX - candyCell.posX) / 2;
                        }

                        if (candyCell.posY != candyCell.gridY) {
                            candyCell.posY = candyCell.posY + (candyCell.gridY - candyCell.posY) / 2;
                        }
                        if (MathUtil.distance(candyCell.posX, candyCell.posY, candyCell.gridX, candyCell.gridY) <= candyCell.effectType / 5) {
                            swapColor = 2;
                        } else {
                            swapColor = 1;
                        }
                    }
                }
                if (swapColor == -1) {
                    --cells[i / 8][i % 8].direction;
                    swapDone = true;
                } else {
                    ++swapCount;
                }
            }
        }
        // The check runs only on the slide that ends a real swap. A swap that makes no line is
        // reversed with swapping cleared afterwards, so the slide back never comes here again.
        // swapCells must run before swapSource is reset, or it would return at once.
        if (swapDone && swapping) {
            // The indices are traded first because swapCells swaps the cells at cursorCell and
            // swapSource; calling it again sends both ids back, and swapping stays true through
            // that call.
            if (!formsMatch(cursorCell) && !formsMatch(swapSource)) {
                int temp = cursorCell;
                cursorCell = swapSource;
                swapSource = temp;
                swapCells();
                // Only the own swap gets its keys back: the other's slide may end after its result,
                // or the battle's, has come.
                if (selectedId == GameMidlet.player.id) {
                    rightMenu = selectButton;
                    centerMenu = quitButton;
                }
            } else if (selectedId == GameMidlet.player.id) { // Sends the message to the server
                // Only the local player's swap is reported; an opponent's swap was replayed from
                // onSwapRequest.
                NetworkSender.getInstance().sendPair(swapSource, cursorCell);
            }
            swapping = false;
            swapSource = -1;
        }
        // The gravity step moves each visible cell: x is a sideways speed that shrinks by 1 per
        // frame until it is within 1 of zero, and height is a vertical speed that grows by 2. A
        // cell stops at its frame y and turns invisible, and temp records whether any cell is
        // still falling.
        if (swapCount == 0) {
            int temp = 0;
            for (i = 63; i >= 0; --i) { // Drops the pieces
                if (cells[i / 8][i % 8] != null && cells[i / 8][i % 8].visible) {
                    cells[i / 8][i % 8].posX += cells[i / 8][i % 8].x;
                    if (cells[i / 8][i % 8].x > 1 || cells[i / 8][i % 8].x < -1) {
                        cells[i / 8][i % 8].x -= cells[i / 8][i % 8].x / MathUtil.abs(cells[i / 8][i % 8].x);
                    }

                    cells[i / 8][i % 8].posY += cells[i / 8][i % 8].height;
                    cells[i / 8][i % 8].height += 2;
                    if (cells[i / 8][i % 8].posY >= cells[i / 8][i % 8].frame) {
                        cells[i / 8][i % 8].posY = cells[i / 8][i % 8].frame;
                        cells[i / 8][i % 8].visible = false;
                    } else {
                        temp = 1;
                    }
                }
            }
            // When the last piece lands on the local player's turn, a turn start checks hasMove:
            // it shows the keys, or sends an ack when no move exists. After the local player's
            // move has come back (turnChecker), the board is checked for new lines instead.
            if (temp == 0 && settling) {
                if (selectedId == GameMidlet.player.id) {
                    if (!isMyTurnStart) {
                        if (turnChecker) checkMatches();
                    } else {
                        if (hasMove()) {
                            rightMenu = selectButton;
                            centerMenu = quitButton;
                        } else {
                            NetworkSender.getInstance().sendAck();
                        }
                        isMyTurnStart = false;
                    }
                }

                settling = false;
            }
        }
        // Every 10 ticks it clears a square around the centre, whose half-size is comboTimer / 10:
        // at 10 rows and columns 3..4, at 20 2..5, at 40 the whole grid. Each cleared cell spawns
        // its particles first. Reaching 50 lets dropCells refill the columns and returns the timer
        // to -1.
        if (comboTimer != -1) {
            if (comboTimer % 10 == 0) {
                for (int m = 4 - (comboTimer / 10); m < 4 + (comboTimer/10); m++) {
                    for (int n = 4 - (comboTimer / 10); n < 4 + (comboTimer/10); n++) {
                        spawnEffect(cells[m][n].posX + 12, cells[m][n].posY + 12, cells[m][n].id);
                        cells[m][n].id = -1;
                    }
                }
            }
            if ((comboTimer += 2) >= 50) {
                dropCells();
                comboTimer = -1;
            }
        }
        int r;

        // r is stepped back after each removal so the element that moves into the freed slot is
        // not skipped.
        for (r = 0; r < effects.size(); r++) {
            EffectHolder particle;

            // Flash markers start at 1 and are removed when they reach 3, so each shows for about
            // two frames.
            if ((particle = (EffectHolder) effects.elementAt(r)).timer2 >= 1) {
                particle.timer2++;
                if (particle.timer2 == 3) {
                    effects.removeElement(particle);
                    r--;
                    continue;
                }
            }

            // Burst pieces fly ballistically: x is a sideways speed that decays toward ±1, height
            // a vertical speed raised by 1 per frame. With direction 1 the animation frame climbs
            // to 19, drawn as frame / 5. They are dropped once they pass the screen's bottom.
            if (particle.visible) {
                particle.posX += particle.x;
                if (particle.x > 1 || particle.x < -1) {
                    particle.x -= particle.x / MathUtil.abs(particle.x);
                }

                particle.posY += particle.height;
                particle.height++;
                if (particle.direction == 1 && particle.frame < 19) {
                    particle.frame++;
                }

                if (particle.posY + boardY > Game.screenHeight) {
                    effects.removeElement(particle);
                    r--;
                }
            } else {
                // Homing pieces keep their heading in height and turn it by timer * direction each
                // frame until it is within 10 of the bearing to gridX and gridY. Then the heading
                // locks and the speed in kind grows by 2 per frame. The cos and sin values are
                // scaled by 1024, hence the shift by 10. A piece is removed once the target is
                // nearer than one step, so it never overshoots.
                int pAngle = MathUtil.getAngle(particle.gridX - particle.posX, -(particle.gridY - particle.posY));
                if (MathUtil.abs(pAngle - particle.height) > 10) {
                    particle.height -= particle.timer * particle.direction;
                    particle.height = MathUtil.angleIndex(particle.height);
                } else {
                    particle.height = pAngle;
                    particle.kind += 2;
                }

                // Cycles the frame through 1..4 for the spinning look.
                if (particle.frame >= 4) {
                    particle.frame = 0;
                }
                particle.frame++;
                int dx = (particle.kind * MathUtil.cos(particle.height)) >> 10;
                int dy = -(particle.kind * MathUtil.sin(particle.height)) >> 10;
                int dist = MathUtil.distance(particle.posX, particle.posY, particle.gridX, particle.gridY);
                if (dist >= particle.kind) {
                    particle.posX += dx;
                    particle.posY += dy;
                } else {
                    effects.removeElement(particle);
                    r--;
                }
            }
        }

        // Drives the attack run for the two players: an attacker (targetState -1) that comes
        // within 10 pixels of targetX starts the pose while turnState is -1. It holds the pose
        // while turnState counts down, is sent back to its seat when the count passes 0, and
        // settles on arrival while turnState is -2.
        for (i = 0; i < 2; i++) {
            player = (Actor) BoardScreen.players.elementAt(i);

            if (player.targetState == -1 && MathUtil.abs(player.targetX - player.posX) < 10) {
                if (turnState == -2) {
                    turnState = -1;
                    player.targetState = 0;
                    if (player.id == focusedPlayer) {
                        player.forceMoveState((byte) 10);
                        player.setState(10);
                    } else {
                        player.seatState = 0;
                        if (focusedPlayer != -1) {
                            player.setState(9);
                        }
                    }
                    specialActive = false;
                    if (player.id == GameMidlet.player.id) {
                        player.baseMode = 0;
                    }
                }
                else if (player.targetState == -1) {
                    // An attacking player emits a burst every 6 frames.
                    if (player.attacking && Game.frameCount % 6 == 3) {
                        spawnBurst(player.posX, player.posY - player.timer, 0);
                    }
                    if (turnState == -1) {
                        for(int h = 0; h < 2; h++) {
                            Actor op = (Actor) BoardScreen.players.elementAt(h);
                            if (op.id != player.id) {
                                op.setState(20);
                                op.seatState = 4;
                                op.hitFlag = true;
                                player.hitFlag = true;
                            }
                        }
                        // The opponent is set to the hit state and both players get hitFlag before
                        // the countdown starts.
                        turnState = TURN_OPPONENT_ATTACK_ANIM;
                        if (specialActive) {
                            turnState = 30;
                        }
                    } else if (turnState >= 0) {
                        turnState--;
                        if (turnState == -1) {
                            turnState = -2;
                            if (player.id == GameMidlet.player.id) {
                                player.targetX = playerX;
                            } else {
                                player.targetX = enemyX;
                            }
                        }
                    }
                }
            }

            // barDelta flows into barValue by barMax / 100 + 1 per frame, never past what is left.
            // With barMax 250 the step is 3, so a barDelta of 7 moves as 3, 3, 1. Negative deltas
            // drain the same way, and the second bar follows the same rule, its step also taken
            // from barMax.
            if (player.barDelta > 0) {
                int amount = player.barMax / 100 + 1;
                int remain = player.barDelta - amount;

                if (remain < 0) {
                    amount = player.barDelta;
                }
                
                player.barDelta -= amount;
                player.barValue += amount;

            } else if (player.barDelta < 0) {
                int delta = player.barMax / 100 + 1;
                int remain = player.barDelta + delta;

                if (remain > 0) {
                    delta = -player.barDelta;
                }
                
                player.barValue -= delta;
                player.barDelta += delta;
            }
            if (player.barDelta2 > 0) {
                int amount = player.barMax / 100 + 1;
                int remain = player.barDelta2 - amount;

                if (remain < 0) {
                    amount = player.barDelta2;
                }
                
                player.barDelta2 -= amount;
                player.barValue2 += amount;

            } else if (player.barDelta2 < 0) {
                int delta = player.barMax / 100 + 1;
                int remain = player.barDelta2 + delta;
                
                if (remain > 0) {
                    delta = -player.barDelta2;
                }

                player.barValue2 -= delta;
                player.barDelta2 += delta;
            }
        }

        // Expiry of the removed pieces' popups
        for (i = 0; i < scorePopups.size(); i++) {
            EffectHolder pop = (EffectHolder) scorePopups.elementAt(i);
            if (--pop.timer2 <= 0) scorePopups.removeElementAt(i--);
        }

    }

    /**
     * Scans every cell against all 16 offset pairs, skipping pairs that reach outside rows or
     * columns 0..7, and returns on the first pattern where both other cells share its id.
     */
    private boolean hasMove() {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                for (int offsetIndex = 0; offsetIndex < colOffsets.length; offsetIndex++) {
                    if (!(i + rowOffsets[offsetIndex][0] < 0 || i + rowOffsets[offsetIndex][0] >= 8  || i + rowOffsets[offsetIndex][1] < 0 || i + rowOffsets[offsetIndex][1] >= 8 ||
                        j + colOffsets[offsetIndex][0] < 0 || j + colOffsets[offsetIndex][0] >= 8 || j + colOffsets[offsetIndex][1] < 0 || j + colOffsets[offsetIndex][1] >= 8)) {
                        if (cells[i][j].id == cells[i + rowOffsets[offsetIndex][0]][j + colOffsets[offsetIndex][0]].id && cells[i][j].id == cells[i + rowOffsets[offsetIndex][1]][j + colOffsets[offsetIndex][1]].id) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns a cleared gem of type type at board-relative x, y into particles for the player in
     * selectedId. Types 0 and 4 give a burst, type 5 and -1 give nothing. Type 1 homes on the
     * player, or beside its combo icon when comboValue is above 0; types 2 and 3 home on the ends
     * of the player's first and second bar fills. Any other type keeps the target at 0, 0.
     */
    private void spawnEffect(int x, int y, int type) {
        if (type == -1) {
            return;
        }
        Actor player = BoardScreen.findPlayer(selectedId);
        if (player == null) return;
        int targetX = 0, targetY = 0;

        switch (type) {
            case 0:
                spawnBurst(boardX + x, boardY + y, 0);
                return;
            case 1:
                targetX = player.posX;
                targetY = player.posY - player.timer / 2;
                if (player.comboValue > 0) {

                    if (player.id == GameMidlet.player.id) {
                        targetX = playerX - 20 - 7;
                    } else {
                        targetX = enemyX + 7 + 20;
                    }
                    targetY = player.posY - 22;

                }
                break;
            case 2:
                if (player.id == GameMidlet.player.id) {

                    // The aim follows the bar's fill: with barWidth 40, barValue 50 and barMax 100
                    // the target is playerX - 20 - 40 + 20, that is playerX - 40. The opponent's
                    // bar is measured from its right side.
                    targetX = playerX - 20 - barWidth + player.barValue * barWidth / player.barMax;
                } else {

                    targetX = enemyX + (barWidth - player.barValue * barWidth / player.barMax) + 20;
                }

                targetY = player.posY - 2 - (10 * Scale.factor);
                break;
            case 3:
                if (player.id == GameMidlet.player.id) {

                    targetX = playerX - 20 - barWidth + player.barValue2 * barWidth / player.barMax2;
                } else {

                    targetX = enemyX + (barWidth - player.barValue2 * barWidth / player.barMax2) + 20;
                }

                targetY = player.posY - (5 * Scale.factor);
                break;
            case 4:
                spawnBurst(boardX + x, boardY + y, 4);
                return;
            case 5:
                return;
        }
        // A flash marker goes down first, then three homing pieces, or one for type 1.
        EffectHolder particle = new EffectHolder(x + boardX, y + boardY);
        particle.timer2 = 1;
        effects.addElement(particle);

        for (int i = 0; i < (type != 1 ? 3 : 1); i++) {
            particle = new EffectHolder(x + boardX, y + boardY);
            particle.effectType = (short) type;
            particle.frame = MathUtil.random(3);
            // In homing pieces x holds the bearing to the target, not a speed.
            particle.x = MathUtil.getAngle(targetX - x, -(targetY - y));
            particle.direction = (byte) MathUtil.randomRange(-1, 1);

            // The start heading is the bearing turned by 90 either way, or left on it when
            // direction is 0, so pieces leave sideways and curve in; each starts 10 pixels out
            // along that heading.
            particle.height = MathUtil.angleIndex(particle.x + particle.direction * 90);
            int wx = 10 * MathUtil.cos(particle.height) >> 10;
            int wy = -(10 * MathUtil.sin(particle.height)) >> 10;
            particle.gridX = (short) targetX;
            particle.gridY = (short) targetY;
            particle.posX += wx;
            particle.posY += wy;
            particle.frame = 0;
            // kind is the speed in pixels per frame and timer the turn rate; both are randomised
            // so the pieces spread.
            particle.kind = (byte) (MathUtil.random(4) + 4);
            particle.timer = (short) (10 + MathUtil.random(5));
            effects.addElement(particle);
        }
    }

    /**
     * Adds a flash marker and three ballistic pieces at the given screen position. kind keeps
     * displayMode for the pieces, and direction 1 makes update advance their frames.
     */
    private void spawnBurst(int x, int y, int displayMode) {
        if (displayMode == -1) {
            return;
        }

        EffectHolder particle = new EffectHolder(x, y);
        particle.timer2 = 1;
        effects.addElement(particle);

        for (int i = 0; i < 3; i++) {
            int direction = MathUtil.randomRange(-1, 1);
            particle = new EffectHolder(x, y);
            particle.visible = true;
            particle.frame = MathUtil.random(3);
            // Sideways speed is random with a random sign, or zero; the upward speed is random,
            // and gravity in update then pulls each piece down.
            particle.x = direction * (MathUtil.random(100) / 10);
            particle.height = -MathUtil.random(100) / 10;
            particle.kind = (byte) displayMode;
            particle.direction = 1;
            particle.timer2 = 0;
            effects.addElement(particle);
        }
    }

    /**
     * Tests whether the id at cellIdx lines up with two neighbours in any of the six patterns of
     * rowOffsetsAlt and colOffsetsAlt. It returns false when no swap source is set or pieces are
     * settling, so it only answers for a swap in progress.
     */
    private boolean formsMatch(int cellIdx) {
        if (swapSource == -1 || settling) {
            return false;
        }
        int swapId;

        for (swapId = 0; swapId < colOffsetsAlt.length; swapId++) {
            if (!(cellIdx / 8 + rowOffsetsAlt[swapId][0] < 0 || cellIdx / 8 + rowOffsetsAlt[swapId][0] >= 8  || cellIdx / 8 + rowOffsetsAlt[swapId][1] < 0 || cellIdx / 8 + rowOffsetsAlt[swapId][1] >= 8 ||
                cellIdx % 8 + colOffsetsAlt[swapId][0] < 0 || cellIdx % 8 + colOffsetsAlt[swapId][0] >= 8 || cellIdx % 8 + colOffsetsAlt[swapId][1] < 0 || cellIdx % 8 + colOffsetsAlt[swapId][1] >= 8)) {
                if (cells[cellIdx / 8][cellIdx % 8].id == cells[cellIdx / 8 + rowOffsetsAlt[swapId][0]][cellIdx % 8 + colOffsetsAlt[swapId][0]].id && cells[cellIdx / 8][cellIdx % 8].id == cells[cellIdx / 8 + rowOffsetsAlt[swapId][1]][cellIdx % 8 + colOffsetsAlt[swapId][1]].id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Pointer presses select and drag gems; arrow keys move the cursor and complete a swap that
     * command 20 started.
     */
    public final void handleInput() {
        int col, row;
        super.handleInput();

        // A press maps to a cell by whole cells from the grid origin: with boardX 64 and cellSize
        // 24, pointerX 100 gives column 1, and the cell is row * 8 + col. Presses are read only
        // while no cell is chosen.
        if (Game.pointerPressed && Game.pointerIn(boardX, boardY, cellSize << 3, cellSize << 3) && swapSource == -1) {
            Game.pointerPressed = false;
            dragActive = true;

            col = (Game.pointerX - boardX) / cellSize;
            row = (Game.pointerY - boardY) / cellSize;
            cursorCell = (row << 3) + col;
        }

        // A drag counts on the local turn with the select key shown, while nothing moves. Past
        // half a cell it pairs the pressed cell with its neighbour: dragX below -cellSize/2 picks
        // the right one and above it the left, and dragY below picks the one under and above picks
        // the one over. Edge cells without that neighbour are left alone.
        if (!swapping && !settling && rightMenu == selectButton && rightMenu != BoardScreen.menuEmpty && dragActive) {
            if (Game.pointerDragged) {
                int dx = Game.dragX();
                int dy = Game.dragY();

                if (dx < -cellSize / 2) {
                    if (cursorCell % 8 < 7) {
                        swapSource = cursorCell;
                        ++cursorCell;
                        dragActive = false;
                        swapCells();
                    }
                } else if (dx > cellSize / 2) {
                    if (cursorCell % 8 > 0) {
                        swapSource = cursorCell;
                        --cursorCell;
                        dragActive = false;
                        swapCells();
                    }
                } else if (dy < -cellSize / 2) {
                    if (cursorCell / 8 < 7) {
                        swapSource = cursorCell;
                        cursorCell += 8;
                        dragActive = false;
                        swapCells();
                    }
                } else if (dy > cellSize / 2){
                    if (cursorCell >= 8) {
                        swapSource = cursorCell;
                        cursorCell -= 8;
                        dragActive = false;
                        swapCells();
                    }
                }
            }
            if (Game.pointerReleased) {
                Game.pointerReleased = false;
                dragActive = false;
            }
        }
        // Arrow keys move the cursor, and they swap only when a cell was first chosen with the
        // select command. swapCells returns at once while swapSource is -1.
        if (BoardScreen.paused && rightMenu != BoardScreen.menuEmpty) {
            if (Game.isKeyPressed(2)) { //su
                if (!swapping && !settling) {
                    if (cursorCell >= 8) {
                        cursorCell -= 8;
                    }
                    swapCells();
                }
            }

            else if (Game.isKeyPressed(4)) { //sx
                if (!swapping && !settling) {
                    if (cursorCell % 8 > 0) {
                        --cursorCell;
                    }
                    swapCells();
                }
            }

            else if (Game.isKeyPressed(6)) { //dx
                if (!swapping && !settling) {
                    if (cursorCell % 8 < 7) {
                        ++cursorCell;
                    }
                    swapCells();
                }
            }

            else if (Game.isKeyPressed(8)) { //giu
                if (!swapping && !settling) {
                    if (cursorCell / 8 < 7) {
                        cursorCell += 8;
                    }
                    swapCells();
                }
            }
        }

    }

    /**
     * Trades only the ids and drawn positions of the two cell objects: each keeps its own gridX
     * and gridY, so each is drawn at the other's old spot and slides home showing the new gem.
     * direction 1 hands both to the slide step in update, and the keys are hidden until the slide
     * is resolved.
     */
    private void swapCells() {
        if (swapSource == -1 || settling) {
            return;
        }
        rightMenu = BoardScreen.menuEmpty;
        centerMenu = null;
        swapping = true;
        dragActive = false;
        EffectHolder cellA = cells[cursorCell / 8][cursorCell % 8];
        EffectHolder cellB = cells[swapSource / 8][swapSource % 8];

        int tempX = cellA.posX;
        int tempY = cellA.posY;
        int tempItem = cellA.id;

        cellA.posX = cellB.posX;
        cellA.posY = cellB.posY;
        cellA.id = cellB.id;

        cellB.posX = tempX;
        cellB.posY = tempY;
        cellB.id = (short) tempItem;

        cellB.direction = 1;
        cellA.direction = 1;
    }

    /**
     * For each cell that is not -2, counts equal ids to the right within its row and downward
     * within its column, and flags runs of three or more as enabled. For example, ids 5, 5, 5, 2
     * from index 8 give a count of 2 and flag cells 8, 9 and 10. Overlapping runs are flagged
     * again without harm.
     */
    private void checkMatches() {
        int i, j, count;
        boolean foundMatch = false;


        for (i = 0; i < 64; ++i) {
            if (cells[i / 8][i % 8].id == -2) continue;
            count = 0;
            for (j = i + 1; j % 8 < 8 && j < 64 && j / 8 == i / 8; ++j) {
                if (cells[i / 8][i % 8].id != cells[j / 8][j % 8].id) {
                    break;
                }
                ++count;
            }

            int w;
            if (count > 1) {
                for (w = i; w < i + count + 1; w++) {
                    cells[w / 8][w % 8].enabled = true;
                    foundMatch = true;
                }
            }

            count = 0;
            for (j = i + 8; j < 64 && j % 8 == i % 8; j += 8) {
                if (cells[i / 8][i % 8].id != cells[j / 8][j % 8].id) {
                    break;
                }
                ++count;
            }
            if (count > 1) {
                for (w = i; w < i + ((count + 1) << 3); w += 8) {
                    cells[w / 8][w % 8].enabled = true;
                    foundMatch = true;
                }
            }
        }
        // Sends the whole board only when something matched. pendingReset is set when this
        // player's own move comes back from the server. The first check after that move that finds
        // no line clears the flag and calls endTurn, so its code is sent only once per move.
        if (foundMatch) {
            NetworkSender.getInstance().sendGrid(cells);

        } else if (pendingReset) {
            pendingReset = false;
            endTurn();
        }
    }

    /**
     * For each column, scanning from the bottom, every cell with id -1 pulls every cell above it
     * down one row. The id and drawn y are copied from the cell above, and frame becomes the row's
     * resting y, so the piece falls from where it was drawn. Cells not already falling get a start
     * speed of -4, -5 and so on, one step more per cell moved.
     */
    private void dropCells() {
        int i, j;

        for (i = 0; i < 8; i++) {
            int nextExplosion = 0;
            for (j = 7; j >= 0; j--) {
                if (cells[((j << 3) + i) / 8][((j << 3) + i) % 8].id == -1) {
                    int n = 4;
                    int index = (j << 3) + i;
                    settling = true;
                    for (int k = index; k / 8 > 0; k -= 8) {
                        cells[k / 8][k % 8].id = cells[(k - 8) / 8][(k - 8) % 8].id;
                        cells[k / 8][k % 8].frame = (k / 8 * cellSize);
                        if (!cells[k / 8][k % 8].visible) {
                            cells[k / 8][k % 8].height = -n;
                            n++;
                            cells[k / 8][k % 8].visible = true;
                        }

                        cells[k / 8][k % 8].posY = cells[(k - 8) / 8][(k - 8) % 8].posY;
                    }

                    // The emptied top cell is set to -2, not -1, which ends the re-scan: a column
                    // cleared entirely ends as all -2 after its shifts instead of looping.
                    cells[0][index % 8].id = -2;
                    cells[0][index % 8].frame = 0;

                    if (!cells[0][index % 8].visible) {
                        cells[0][index % 8].height = -n;
                        n++;
                        cells[0][index % 8].visible = true;
                        cells[0][index % 8].posY = 0;
                    }

                    cells[0][index % 8].posY -= 24;
                    nextExplosion = n;
                    // The row is scanned again because the id pulled into it may also be -1.
                    j++;
                }
            }
        }
    }

    public final void paintScene(Graphics g) {
        // The board is painted before the superclass draws its overlay.
        paint(g);
        super.paintScene(g);
    }
    
    public final void paint(Graphics g) {
        int i, j;
        super.paint(g);
        // paused true means a game is running: the board, gems, bars, timer and particles are
        // drawn in the grid's coordinates. Otherwise only the checkerboard background is drawn.
        if (BoardScreen.paused) {
            Game.resetClip(g);
            g.translate(boardX, boardY);
            
            // Popups are shown below the grid, each 17 pixels further along. The local player's
            // run from the left edge and the opponent's from the right. Each icon is the 16-pixel
            // row of the strip for its gem type, with its count beside it.
            if (Icons.getRegion((short) 876).id != -1) {
                int flashAlpha = 0; 
                for(i = 0; i < scorePopups.size(); i++) {
                    EffectHolder pop = (EffectHolder) scorePopups.elementAt(i);
                    int yOffset = i * 17 - (cellSize / 2) + 8;
                    
                    if (pop.frame != GameMidlet.player.id) {
                        yOffset = (cellSize << 3) - i * 17 + (cellSize / 2) - 8;
                    }

                    g.drawRegion(Icons.getRegion((short) 876).image, 0, pop.id << 4, 16, 16, 0, yOffset, (cellSize << 3) + cellSize, 3);
                    Game.font.drawString(g, new StringBuffer(String.valueOf(pop.kind)).toString(), yOffset, (cellSize << 3) + cellSize - Scale.lineHeight / 2, 2);
                }
            }
            // Clips to the grid plus half a cell on every side, so the cursor and falling gems
            // stay inside the frame.
            g.setClip(-(cellSize / 2), -(cellSize / 2), (cellSize << 3) + cellSize, (cellSize << 3) + cellSize);
            ImageRegion cursorRegion;
            // The cursor blinks off one frame in ten on the local player's turn, and its second
            // image row, at offset cellSize, flashes while a first cell is chosen.
            if (cursorCell >= 0 && cells[cursorCell / 8][cursorCell % 8] != null && (selectedId != GameMidlet.player.id || Game.frameCount % 10 != 5) && (cursorRegion = Icons.getRegion((short) (Game.screenWidth > 250 ? 878 : 879))).id != -1) {
                    g.drawRegion(cursorRegion.image, 0, ((swapSource != -1 && Game.frameCount % 6 < 3) ? 1 : 0) * cellSize, cellSize, cellSize, 0, cells[cursorCell / 8][cursorCell % 8].posX, cells[cursorCell / 8][cursorCell % 8].posY, 0);
            }

            ImageRegion tileRegion;
            if ((tileRegion = Icons.getRegion((short) (Game.screenWidth > 250 ? 875 : 876))).id != -1) {
                for (i = 0; i < 8; i++) {
                    for (j = 0; j < 8; j++) {
                        if (cells[i][j] != null && cells[i][j].id >= 0) {
                            // Each gem type is one tileSize-high row of the tile strip.
                            g.drawRegion(tileRegion.image, 0, cells[i][j].id * tileSize, tileSize, tileSize, 0,  cells[i][j].posX, cells[i][j].posY, 0);
                        }
                    }
                }
            }
            Game.resetClip(g);

            if (Game.screenHeight > 160) {
                paintBorder(g);
            }

            paintBars(g);
            Game.resetClip(g);

            String timerStr = "";
            // Shows whole seconds left: with 12.7 s to go, now - deadline is -12700, which divides
            // to -12 and prints as 12. No text shows once the deadline is cleared.
            if (BoardScreen.deadline != 0L) {
                long f = (BoardScreen.now - BoardScreen.deadline) / 1000L;
                timerStr = new StringBuffer(String.valueOf(timerStr)).append(-f).toString();
            }
            Game.textRenderer.drawString(g, new StringBuffer(String.valueOf(timerStr)).toString(), boardX + (cellSize << 3) / 2, boardY + (cellSize << 3) + Game.textRenderer.getHeight() + 2, 2);
            
            paintEffects(g);
        } else {
            paintBorder(g);
        }
    }

    /**
     * Draws the grid's frame, plus the checkerboard background when no game is running.
     */
    public final void paintBorder(Graphics g) {
        int i, j;
         
        g.setClip(boardX - (cellSize / 2), boardY - (cellSize / 2), (cellSize << 3) + cellSize + 1, (cellSize << 3) + cellSize + 1);

        // The checkerboard goes into the cached background (drawn while not paused); during a
        // game the gems lie over it, so then only the frame is drawn.
        for (i = 0; i < 10 && !BoardScreen.paused; ++i) {
            for (j = 0; j < 10; ++j) {

                if (j % 2 == i % 2) {
                    g.setColor(5197647);
                } else {
                    g.setColor(2697513);
                }
                g.fillRect((boardX - cellSize) + i * cellSize, (boardY + (j * cellSize) - cellSize), cellSize, cellSize);
            }
        }
        // Two one-pixel rectangles, the second inset by 1, make a two-pixel black frame.
        g.setColor(0);
        g.drawRect(boardX - (cellSize / 2), boardY - (cellSize / 2), (cellSize << 3) + cellSize, (cellSize << 3) + cellSize);
        g.drawRect(boardX - (cellSize / 2) + 1, boardY - (cellSize / 2) + 1, (cellSize << 3) + cellSize-2, (cellSize << 3) + cellSize-2);
        // The players' bars are drawn next, outside the board.
        Game.resetClip(g);
    }

    /**
     * Draws, for both players, the attack icon, the coin text, the values of both bars, the combo
     * icon and the two bars themselves. The local player's bars sit left of playerX and fill from
     * the left. The opponent's sit right of enemyX and fill toward the right edge: with barWidth
     * 40, barValue 30 and barMax 60 the fill is 20 wide and starts 20 in.
     */
    private void paintBars(Graphics g) {
        int i;
        Actor player;
        int gap, drawX, fillV1a, fillV1b, fillV2a, rem2, fillV3;
        int x1, x2, x3;
        ImageRegion ind;

        // The fill offsets of the bars carry over from one player to the next
        fillV1a = fillV1b = 0;

        for (i = 0; i < 2; ++i) {
            player = (Actor) BoardScreen.players.elementAt(i);

            // The attack icon shows over the walking attacker while an attack is under way,
            // alternating two frames every 3 ticks; specialActive picks the other icon.
            if (turnState != -1 && player.targetState == -1 && player.seatState == 0) {
                if ((ind = Icons.getRegion((short) (specialActive ? 882 : 881))).id != -1) {
                    g.drawRegion(
                        ind.image,
                        0, (48 * Scale.factor) * (Game.frameCount % 6 < 3 ? 0 : 1),
                        48 * Scale.factor, 48 * Scale.factor,
                        0, player.posX, player.posY - player.timer / 2,
                        3
                    );
                }
            }

            if (player.id == GameMidlet.player.id) {
                drawX = playerX;
                gap = drawX - (10 + 10 * Scale.factor + barWidth);
                fillV1a = 0;
                fillV3 = 0;
                rem2 = 0;
                fillV1b = 0;
                x2 = -2;
                x3 = 1;
                x1 = barWidth - 7;
                fillV2a = barWidth - 16 * Scale.factor;

                if (Game.screenHeight > 160) {
                    Game.font.drawString(g, player.coinsText, gap + barWidth, player.posY, 1);
                }
            } else {

                drawX = enemyX;
                gap = drawX + (10 + 10 * Scale.factor);
                fillV1a += barWidth - player.barValue * barWidth / player.barMax;
                fillV1b += barWidth - player.barValue2 * barWidth / player.barMax2;
                rem2 = barWidth - ((player.barValue + player.barDelta) * barWidth / player.barMax);
                fillV3 = barWidth - ((player.barValue2 + player.barDelta2) * barWidth / player.barMax2);
                x2 = barWidth + 2;
                x1 = 8;
                x3 = 0;
                fillV2a = 16 * Scale.factor;
                if (Game.screenHeight > 160) {
                    Game.font.drawString(g, player.coinsText, gap, player.posY, 0);
                }
            }

            Game.font.drawString(g, new StringBuffer(String.valueOf(player.barValue)).toString(), gap + x2, player.posY - (Scale.lineHeight << 1) + 3 * Scale.factor - Scale.lineHeight / 2, x3);
            Game.font.drawString(g, new StringBuffer(String.valueOf(player.barValue2)).toString(), gap + x2, player.posY - Scale.lineHeight + 3 * Scale.factor - Scale.lineHeight / 2, x3);

            // The combo icon stays on while comboValue is above 0. While flashTimer is above 0 it
            // blinks, and the timer only counts down on the frames it is drawn, so a flashTimer of
            // 20 blinks for about 40 frames.
            if ((player.comboValue > 0 && player.flashTimer <= 0) || (player.flashTimer > 0 && Game.frameCount % 6 < 3)) {
                Icons.drawIcon(g, 880, gap + x1, player.posY - Scale.lineHeight * 3, 3);
                Game.font.drawString(g, new StringBuffer(String.valueOf(player.comboValue)).toString(), gap + fillV2a, player.posY - Scale.lineHeight * 3 - Scale.lineHeight / 2, x3);

                if (player.flashTimer > 0) {
                    player.flashTimer--;
                }
            }

            // The bar backgrounds flicker while the first bar is still changing.
            if (player.barDelta != 0 && Game.frameCount % 6 >= 3) {
                g.setColor(1908254);
            } else {
                g.setColor(0);
            }
            g.fillRect(gap, player.posY - (Scale.lineHeight << 1), barWidth, 6 * Scale.factor);
            g.fillRect(gap, player.posY - Scale.lineHeight, barWidth, 6 * Scale.factor);

            // A gain still to come shows as a lighter band up to barValue + barDelta, drawn before
            // the main fill so the fill covers its lower part.
            if (player.barDelta > 0) {
                g.setColor(16583178);
                g.fillRect(gap + rem2, player.posY - 4 - 10 * Scale.factor, (player.barValue + player.barDelta) * barWidth / player.barMax, 6 * Scale.factor);
            }


            if (player.barDelta != 0 && Game.frameCount % 6 >= 3) {
                g.setColor(16734553);
            } else {
                g.setColor(16711680);
            }
            g.fillRect(gap + fillV1a, player.posY - (Scale.lineHeight << 1), player.barValue * barWidth / player.barMax, 6 * Scale.factor);
            g.setColor(14137273);
            g.drawRect(gap, player.posY - (Scale.lineHeight << 1), barWidth, 6 * Scale.factor);
            g.drawRect(gap, player.posY - Scale.lineHeight, barWidth, 6 * Scale.factor);

            if (player.barDelta2 > 0) {
                g.setColor(3771903); // blu cobalto tenue
                g.fillRect(gap + fillV3, player.posY - Scale.lineHeight + 1, (player.barValue2 + player.barDelta2) * barWidth / player.barMax2, 6 * Scale.factor - 1);
            }
            // The second bar flickers while it changes or while the player is attacking.
            if (player.barDelta2 != 0 || player.attacking) {
                if (Game.frameCount % 6 < 3) {
                    g.setColor(299247);
                } else {
                    g.setColor(6799871); // azzurro molto chiaro
                }
            } else {

                g.setColor(299247); // blu cobalto
            }

            g.fillRect(gap + fillV1b, player.posY - Scale.lineHeight + 1, player.barValue2 * barWidth / player.barMax2, 6 * Scale.factor - 1);
        }
    }

    /**
     * Flash markers use one icon, burst pieces show frame / 5 (0..3), and homing pieces show frame
     * / 2 + 1.
     */
    private void paintEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            EffectHolder particle = (EffectHolder) effects.elementAt(i);
            if (particle.timer2 > 0) Icons.drawIcon(g, 877, particle.posX, particle.posY, 3);
            else if (particle.visible) spriteSheet.drawFrame(particle.frame / 5, particle.posX, particle.posY, 0, 3, g);
            else if (particle.kind >= 0) spriteSheet.drawFrame(particle.frame / 2 + 1, particle.posX, particle.posY, 0, 3, g);
        }
    }

    /**
     * Applies a move result: the indices in combo, plus any cells checkMatches already flagged,
     * are cleared into particles and refilled by dropCells. The ids in spotEvents are then written
     * at their indices on the board after the drop. Texts are shown, and when the player opposite
     * the mover has pendingHit above 0, the mover's attack run starts.
     */
    public final void applyResult(byte[] combo, GemPos[] spotEvents, byte comboCount, Vector newItems) {
        int i;
        for (i = 0; i < combo.length; i++) {
            cells[combo[i] / 8][combo[i] % 8].enabled = true;
            // Only screens taller than 300 tally popups: a repeat of a gem type adds 20 frames and
            // one to its count, and a new type starts at 40 frames with a count of 1.
            if (Game.screenHeight > 300) {
                boolean found = false;
                for(int t = 0; t < scorePopups.size(); t++) {
                    EffectHolder pop = (EffectHolder) scorePopups.elementAt(t);
                    if (pop.id == cells[combo[i] / 8][combo[i] % 8].id) {
                        pop.timer2 += 20;
                        found = true;
                        pop.kind++;
                        break;
                    }
                }
                if (!found) {
                    EffectHolder pop = new EffectHolder();
                    pop.id = cells[combo[i] / 8][combo[i] % 8].id;
                    pop.timer2 = 40;
                    pop.kind = 1;
                    pop.frame = this.selectedId; 
                    scorePopups.addElement(pop);
                }
            }
        }

        for (i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].enabled) {
                    cells[i][j].enabled = false;
                    spawnEffect(cells[i][j].posX + 12, cells[i][j].posY + 12, cells[i][j].id);
                    cells[i][j].id = -1;
                }
            }
        }
        dropCells();
        for (i = 0; i < spotEvents.length; i++) {
            int cell = spotEvents[i].cell;
            cells[cell / 8][cell % 8].id = spotEvents[i].type;
        }
        // comboCount is the multiplier: the popup shows only from 2 up
        if (comboCount > 1) {
            Game.showFloatingText("Combo x" + comboCount, Game.centerX, Game.centerY, -1, 1, 20);
        }

        if (newItems.size() > 0) {
            for (i = 0; i < newItems.size(); i++) {
                Game.showFloatingText((String) newItems.elementAt(i), Game.centerX, Game.centerY + 40, -1, 1, i * 30);
            }
        }
        Actor op;
        for (i = 0; i < 2; i++) {
            Actor player = (Actor) BoardScreen.players.elementAt(i);
            player.setState(4);
            // setTarget runs only when the mover is not already walking; targetState -1 then hands
            // the run to update.
            if (player.id != selectedId && player.pendingHit > 0) {
                op = BoardScreen.findPlayer(selectedId);
                if (op.targetState != -1) {
                    op.setTarget(player.posX, player.posY);
                }
                op.targetState = -1;
                if (player.comboValue > 0) {
                    player.flashTimer = 20;
                }
            }
        }

        Game.refresh();
    }

    private boolean turnChecker; // true after the own move: once the fall ends, the lines of three are checked again

    /**
     * Set when the local player's move comes back; checkMatches clears it when it ends the turn,
     * and startTurn clears it for the opponent's turn.
     */
    private boolean pendingReset;

    /**
     * For the local player's move the board is already swapped, so lines are checked at once, and
     * turnChecker makes each later settle check again for chains. For anyone else the swap is
     * replayed from from and to. With playerId -1 the choice and swapping are cleared straight
     * after, so the slide still plays but no check or reversal follows.
     */
    public final void onSwapRequest(int playerId, int from, int to) {
        if (gameOver) return;
        Actor actor = BoardScreen.findPlayer(playerId);
        // A player in seat state 4 goes back to 0 when a swap arrives.
        if (actor != null && actor.seatState == 4) {
             actor.seatState = 0;
        }
        if (playerId == GameMidlet.player.id) {
            pendingReset = true;
            checkMatches();
            turnChecker = true;
        } else {
            rightMenu = BoardScreen.menuEmpty;
            centerMenu = null;
            swapSource = from;
            cursorCell = to;
            swapCells();
            if (playerId == -1) {
                swapping = false;
                swapSource = -1;
            }
        }
    }

    /**
     * Starts a new turn and restarts the deadline. A player with no move available ends the turn
     * at once through sendAck. After a game ends, further turns are ignored.
     */
    public final void startTurn(int playerId) {
        if (gameOver) return;
        swapSource = -1;
        BoardScreen.deadline = System.currentTimeMillis() + (BoardScreen.turnSeconds * 1000);
        this.selectedId = playerId;
        turnChecker = false;
        if (playerId == GameMidlet.player.id) {
            if (hasMove()) {
                centerMenu = quitButton;
                rightMenu = selectButton;
            } else {
                NetworkSender.getInstance().sendAck();
            }
        } else {
            // On the opponent's turn the keys are hidden and no pending reset is kept.
            pendingReset = false;
            rightMenu = null;
            centerMenu = null;
        }
    }

    /**
     * Restores a board for playerId with the same drop-in as startLevel; on the local player's
     * turn the landing then checks hasMove.
     */
    public final void restoreLevel(int playerId, byte[][] boardState) {
        this.selectedId = playerId;
        if (playerId == GameMidlet.player.id) isMyTurnStart = true;
        fillCells(boardState);
    }

    /**
     * Leaves the running game: with paused false, update and paint fall back to their idle
     * branches, and every player is reset to state 4.
     */
    public final void refreshLayout() {
        super.refreshLayout();
        BoardScreen.paused = false;
        gameOver = false;
        MessageBox.getInstance().clear();
        int i;
        focusedPlayer = -1;
        for (i = 0; i < BoardScreen.players.size(); i++) {
            Actor player = (Actor) BoardScreen.players.elementAt(i);
            player.reset();
            player.setState(4);
        }
    }

    /**
     * Shows the result lines in the message box and clears the turn, the ready marks and the left
     * menu.
     */
    public final void onGameOver(Vector result) {
         
        MessageBox.getInstance().setLines(result);
        // The result shows over the board until closed; Back then returns to the table.
        MessageBox.getInstance().activate();
        rightMenu = BoardScreen.menuBack;
        centerMenu = null;
        selectedId = -1;
        BoardScreen.clearReady();
        leftMenu = null;
        // From here on, startTurn and onSwapRequest ignore incoming moves.
        gameOver = true;
    }
}
