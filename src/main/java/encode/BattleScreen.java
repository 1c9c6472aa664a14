package encode;

import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BoardScreen {
   private static BattleScreen instance2;
   /**
    * Cells are reset to -1 on every slot change.
    */
   private int[][] grid = new int[20][20];
   private int messageTimer;
   private static BoardPainter board;
   private static String lastMessage = null;

   public static BattleScreen refreshBoard() {
      return instance2 == null ? (instance2 = new BattleScreen()) : instance2;
   }

   public final void layoutSlots() {
      super.layoutSlots();
      // The back buffer is rebuilt only once a board exists, because tryStartGame paints through
      // it.
      if (board != null) {
         board.state = 0;
         board.resetState();
         board.relayout();
         tryStartGame();
      }
   }

   public final void onSlotChange(int playerId, int seconds) {
      paused = true;
      leftMenu = menuOwner;
      rightMenu = menuDefault;
      this.selectedId = playerId;
      BoardScreen.lobbyState = seconds;

      for (int row = 0; row < 20; row++) {
         for (int column = 0; column < 20; column++) {
            this.grid[row][column] = -1;
         }
      }

      // Deadline is now plus the given seconds in milliseconds.
      BoardScreen.deadline = System.currentTimeMillis() + seconds * 1000;
      // The board must be created before tryStartGame, which draws its border.
      board = new BoardPainter();
      tryStartGame();
      if (playerId == GameMidlet.localPlayer.id) {
         showPopup(Strings.youStartMsg, 65, -1);
      } else {
         // Set only when the other player moves first.
         BoardPainter.gameOver = true;
         showPopup(Strings.opponentStartMsg, 65, -1);
      }

      board.state = 0;
   }

   public final void handleInput() {
      super.handleInput();
      Game.resetInput();
   }

   public final void checkResult() {
      Game.resetInput();
      // A winner keeps resultCell and spawns an effect. Otherwise the cell is placed and cleared,
      // so it is handled once.
      if (BoardPainter.finished || board.resultCell != null) {
         this.selectedId = -1;
         if (board.hasWinner()) {
            EffectLayer.getInstance().spawn(6, 10, 1, 0, board.resultCell[0], board.resultCell[1]);
            return;
         }

         EffectLayer.getInstance().place(board.resultCell[0], board.resultCell[1]);
         board.resultCell = null;
      }
   }

   public final void update() {
      if (this.messageTimer > 0) {
         this.messageTimer--;
      }

      super.update();
      updateMenuState();
      if (paused && board != null) {
         board.handleInput();
      }
   }

   public final void paint(Graphics graphics) {
      this.paintBoard(graphics);
      super.paint(graphics);
   }

   public final void paintBoard(Graphics graphics) {
      if (!paused) {
         Game.backdrop.paintBase(graphics);
         this.paintPlayers(graphics);
         graphics.translate(0, 0);
         this.paintHud(graphics);
      } else {
         Game.drawOverlay(graphics);
         graphics.drawImage(backBuffer, 0, 0, 0);
         if (board != null) {
            board.paint(graphics);
         }

         this.paintNames(graphics);
      }

      Game.drawOverlay(graphics);
      if (this.messageTimer > 0) {
         int y = Game.screenHeight - 65;

         // Lines are drawn upward from 65 px above the bottom, so the newest event is lowest.
         for (int index = events.size() - 1; index >= 0; index--) {
            Game.textRenderer.draw(graphics, (String)events.elementAt(index), 10, y, 0);
            y -= lineHeight;
         }
      }
   }

   private static void tryStartGame() {
      // Sized to the screen plus the HUD and pre-rendered once. Paused painting blits it.
      backBuffer = Image.createImage(Game.screenWidth, Game.screenHeight + Game.hudHeight);
      Graphics bufferGraphics = backBuffer.getGraphics();
      setupGraphics(bufferGraphics);
      board.paintBorder(bufferGraphics);
   }

   public final void onEvent(int playerId, byte column, byte row, int nextId) {
      // Every move restarts the turn timer from lobbyState seconds.
      deadline = System.currentTimeMillis() + lobbyState * 1000;
      this.selectedId = nextId;
      // The local player's own moves only set a flag; the opponent's are applied to the board.
      if (playerId == GameMidlet.localPlayer.id) {
         BoardPainter.moveStarted = true;
      } else {
         board.handleTap(column, row);
      }
   }
}
