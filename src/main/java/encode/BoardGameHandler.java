/*
 * Receives board-game packets and turns them into calls on the lobby's current board screen. open
 * picks the chess or five-in-a-row screen, sets its caption and chains this handler after
 * LobbyHandler so that packets reach onPacket. onPacket reads a two-byte table header for most
 * types, drops packets for other tables, then dispatches on the type: game start, move, win, text
 * result, kick, or a type 37 score summary that updates points and coins and fills the message
 * box.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

public final class BoardGameHandler extends DataStreamWriter implements PacketListener {
   /**
    * The single listener object that open links into LobbyHandler.
    */
   private static BoardGameHandler instance = new BoardGameHandler();

   /**
    * Mode 0 uses the shared ChessScreen; any other mode lazily creates one shared FiveInARowScreen.
    * The handler is then chained after LobbyHandler.
    */
   public static void open(int mode) {
      BoardScreen.playerCount = 2;
      int caption;
      BoardScreen screen;
      if (mode == 0) {
         caption = 3;
         screen = ChessScreen.getInstance();
      } else {
         caption = 2;
         if (FiveInARowScreen.current == null) {
            screen = new FiveInARowScreen();
            FiveInARowScreen.current = (FiveInARowScreen)screen;
         } else {
            screen = FiveInARowScreen.current;
         }
      }

      TableCaption.setCaption(caption, screen);
      LobbyHandler.instance.nextHandler = instance;
   }

   public final void onPacket(DataBuffer packet) {
      try {
         // -1 marks the header as unread; type 37 reaches the switch only through the type test on
         // the same condition.
         byte first = -1;
         byte second = -1;
         // Every type except 37 begins with two header bytes. Packets whose header fails
         // isCurrentTable are ignored.
         if (packet.type != 37) {
            first = packet.getInput().readByte();
            second = packet.getInput().readByte();
         }

         if (BoardScreen.isCurrentTable(first, second) || packet.type == 37) {
            String text;
            switch(packet.type) {
            // Game start: a byte of turn seconds, then the id of the player who moves first;
            // shared state is cleared before the screen restarts and is entered.
            case 20:
               byte slotSeconds = packet.getInput().readByte();
               int slotPlayerId = packet.getInput().readInt();
               Game.clearState();
               LobbyHandler.currentScreen.onGameStart(slotPlayerId, slotSeconds);
               LobbyHandler.currentScreen.onEnter();
               break;
            // Move: the mover's id, column and row bytes, then the id of the player to move next.
            case 21:
               int movePlayerId = packet.getInput().readInt();
               byte moveColumn = packet.getInput().readByte();
               byte moveRow = packet.getInput().readByte();
               int nextId = packet.getInput().readInt();
               LobbyHandler.currentScreen.onMove(movePlayerId, moveColumn, moveRow, nextId);
               break;
            // Win: the winner's last move is applied with -1 as the next player, then the winner's
            // name plus playerSuffix is shown and ready flags are cleared.
            case 22:
               int winnerId = packet.getInput().readInt();
               byte lastColumn = packet.getInput().readByte();
               byte lastRow = packet.getInput().readByte();
               LobbyHandler.currentScreen.onMove(winnerId, lastColumn, lastRow, -1);
               Actor winner = BoardScreen.findPlayer(winnerId);
               LobbyHandler.currentScreen.showMessage(new StringBuffer(String.valueOf(winner.name)).append(Strings.playerSuffix).toString());
               BoardScreen.clearReady();
               break;
            case 23:
               // An int precedes the text and is read only to reach the message.
               packet.getInput().readInt();
               String message = packet.getInput().readUTF();
               LobbyHandler.currentScreen.showMessage(message);
               BoardScreen.clearReady();
               break;
            case 25:
               // Kick packets carry nothing after the header.
               LobbyHandler.currentScreen.showMessage(Strings.kickedMsg);
               BoardScreen.clearReady();
               break;
            case 37:
               // Score summary without a table header: records follow until the stream is empty,
               // each a byte outcome and three ints, and each adds two lines to the box.
               Vector lines = new Vector();

               while (packet.getInput().available() > 0) {
                  byte outcome = packet.getInput().readByte();
                  int playerId = packet.getInput().readInt();
                  int pointsGained = packet.getInput().readInt();
                  int bonus = packet.getInput().readInt();
                  // player is used unchecked, so an unknown id throws here and the catch below
                  // drops the remaining records.
                  Actor player = BoardScreen.findPlayer(playerId);
                  player.setPoints(player.points + pointsGained);
                  // The bonus is the coins won or lost: the seat's and the own money follow it.
                  player.setCoins(player.getCoins() + bonus);
                  if (player.id == encode.main.GameMidlet.player.id) {
                     encode.main.GameMidlet.player.setCoins(player.getCoins());
                  }
                  // This is pointsGained / pointScale in whole percent steps: 10 points with
                  // pointScale 5 gives 1000 / 500 = 2. Integer division truncates toward zero, and
                  // a pointScale of 0 throws.
                  int percent = pointsGained * 100 / (player.pointScale * 100);
                  String line = player.name;
                  // An outcome other than 0, -1 or 1 leaves the line as the bare name.
                  if (outcome == 0) {
                     text = Strings.labelNeutral;
                     line = new StringBuffer(String.valueOf(line)).append(": ").append(text).toString();
                  } else if (outcome == -1) {
                     text = Strings.labelNegative;
                     line = new StringBuffer(String.valueOf(line)).append(": ").append(text).toString();
                  } else if (outcome == 1) {
                     text = Strings.labelPositive;
                     line = new StringBuffer(String.valueOf(line)).append(": ").append(text).toString();
                  }

                  lines.addElement(line);
                  // A record that changes neither points nor coins gets noEffectText as its second
                  // line.
                  if (pointsGained == 0 && bonus == 0) {
                     text = Strings.noEffectText;
                  } else {
                     text = Strings.pointsLabel;
                     // Negative values already carry their minus sign, so only non-negative ones
                     // get a plus.
                     if (percent >= 0) {
                        text = new StringBuffer(String.valueOf(text)).append("+").append(percent).toString();
                     } else {
                        text = new StringBuffer(String.valueOf(text)).append(percent).toString();
                     }

                     // Example result: pointsLabel + "+2%   " + coinsPrefix + "+5" + statEnd +
                     // ".".
                     text = new StringBuffer(String.valueOf(text)).append("%   ").append(Strings.coinsPrefix).toString();
                     if (bonus >= 0) {
                        text = new StringBuffer(String.valueOf(text)).append("+").append(bonus).toString();
                     } else {
                        text = new StringBuffer(String.valueOf(text)).append(bonus).toString();
                     }

                     text = new StringBuffer(String.valueOf(text)).append(Strings.statEnd).append(".").toString();
                  }

                  lines.addElement(text);
               }

               // The box receives every line at once, after the stream is drained.
               MessageBox.getInstance().setLines(lines);
            }
         }
      } catch (Exception e) {
         // Any read or dispatch failure is printed and the rest of the packet is dropped.
         e.printStackTrace();
      }
   }
}
