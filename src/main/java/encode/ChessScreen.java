/*
 * Board screen for the two-player game that BoardGameHandler opens with mode 0, kept as one shared
 * instance. onGameStart clears the 20x20 grid, sets the turn deadline, builds a fresh BoardPainter
 * and renders its border into backBuffer. While paused is true, update forwards input to the
 * painter, and confirmMove sends the local move or the game's end through NetworkSender. onMove
 * restarts the timer and applies opponent moves to the painter. Painting depends on paused: the
 * map and players when false, the buffered border and board when true.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen extends BoardScreen {
   private static ChessScreen chessScreen;
   /**
    * Each cell is reset to -1 at game start.
    */
   private int[][] grid = new int[20][20];
   /**
    * Counts down once per update; while it is above 0, paintBoard draws the events list.
    */
   private int messageTimer;
   /**
    * Shared painter, replaced at every game start and null until the first one.
    */
   private static BoardPainter board;
   private static String lastMessage = null;
   /** The board's border, drawn once per layout. */
   private static Image backBuffer;

   public static ChessScreen getInstance() {
      return chessScreen == null ? (chessScreen = new ChessScreen()) : chessScreen;
   }

   public final void layoutSlots() {
      super.layoutSlots();
      // The board paints its own background: a room picture must not cover it (BoardScreen.paint).
      BaseScreen.cachedBackground = null;
      // The back buffer is rebuilt only once a board exists, because renderBorder paints through
      // it.
      if (board != null) {
         board.state = 0;
         board.resetState();
         board.layout();
         renderBorder();
      }
   }

   public final void onGameStart(int playerId, int seconds) {
      // Setting paused switches paintBoard to the board view and lets update drive the painter.
      paused = true;
      BaseScreen.cachedBackground = null;
      leftMenu = menuMove;
      rightMenu = menuDefault;
      this.selectedId = playerId;
      BoardScreen.turnSeconds = seconds;

      for (int row = 0; row < 20; row++) {
         for (int column = 0; column < 20; column++) {
            this.grid[row][column] = -1;
         }
      }

      // The deadline is in milliseconds: 30 seconds puts it 30000 ms ahead.
      BoardScreen.deadline = System.currentTimeMillis() + seconds * 1000;
      // The board must be created before renderBorder, which draws its border.
      board = new BoardPainter();
      renderBorder();
      // Only the branch where the opponent starts sets the static BoardPainter.flipped flag.
      if (playerId == GameMidlet.player.id) {
         showPopup(Strings.youStartMsg, 65, -1);
      } else {
         BoardPainter.flipped = true;
         showPopup(Strings.opponentStartMsg, 65, -1);
      }

      board.state = 0;
   }

   public final void handleInput() {
      super.handleInput();
      // Keys are consumed after the base handler has seen them.
      Game.consumeKeys();
   }

   protected final void confirmMove() {
      Game.consumeKeys();
      // A winning move keeps lastMove and is sent as the end of the game. Otherwise the move is
      // sent and cleared, so it is handled once.
      if (board.lastMove != null) {
         this.selectedId = -1;
         if (board.isGameOver()) {
            // The frame carries the lost flag as 1 or 0 and the final cell.
            NetworkSender.getInstance().sendFrame(6, 10, BoardPainter.lost ? 1 : 0, 0, board.lastMove[0], board.lastMove[1]);
            return;
         }

         NetworkSender.getInstance().sendPair(board.lastMove[0], board.lastMove[1]);
         board.lastMove = null;
      }
   }

   public final void update() {
      if (this.messageTimer > 0) {
         this.messageTimer--;
      }

      super.update();
      updateMenuState();
      // The painter takes input only during a game and only once it exists.
      if (paused && board != null) {
         board.handleInput();
      }
   }

   public final void paint(Graphics graphics) {
      this.paintBoard(graphics);
   }

   public final void paintScene(Graphics graphics) {
      paint(graphics);
      super.paintScene(graphics);
   }

   public final void paintBoard(Graphics graphics) {
      if (!paused) {
         Game.mapRenderer.paintBase(graphics);
         this.paintPlayers(graphics);
         graphics.translate(0, 0);
         this.paintHud(graphics);
      } else {
         Game.resetClip(graphics);
         graphics.drawImage(backBuffer, 0, 0, 0);
         if (board != null) {
            board.paint(graphics);
         }

         this.paintNames(graphics);
      }

      Game.resetClip(graphics);
      if (this.messageTimer > 0) {
         int y = Game.screenHeight - 65;

         // Events are stacked upward: the last element sits at screenHeight - 65, and each earlier
         // one sits lineHeight higher.
         for (int index = events.size() - 1; index >= 0; index--) {
            Game.textRenderer.drawString(graphics, (String)events.elementAt(index), 10, y, 0);
            y -= lineHeight;
         }
      }
   }

   private static void renderBorder() {
      // The buffer is barHeight taller than the screen.
      backBuffer = Image.createImage(Game.screenWidth, Game.screenHeight + Game.barHeight);
      Graphics bufferGraphics = backBuffer.getGraphics();
      Game.resetClip(bufferGraphics);
      board.paintFrame(bufferGraphics);
   }

   public final void onMove(int playerId, byte from, byte to, int nextId) {
      // Every move restarts the turn timer from turnSeconds.
      deadline = System.currentTimeMillis() + turnSeconds * 1000;
      this.selectedId = nextId;
      // For the local player's own move only remoteMove is set; other players' moves go through
      // applyOpponentMove.
      if (playerId == GameMidlet.player.id) {
         BoardPainter.remoteMove = true;
      } else {
         board.applyOpponentMove(from, to);
      }
   }
}
