/*
 * Decodes two-player gem board packets for the current table and passes the decoded data to the
 * GemBoardScreen singleton and to the players that BoardScreen.findPlayer returns. register() sets
 * the board's player count and view mode, makes the board caption 0, and links the one shared
 * instance behind LobbyHandler. onPacket reads two table bytes, drops packets for any other table,
 * and then switches on the packet type: swap request, move result, game over, level start, turn
 * start or level restore. Any exception while reading or applying a packet is caught and printed,
 * so it never propagates to the caller.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

/**
 * Handles the two-player gem board packets, linked in behind LobbyHandler through its nextHandler
 * field.
 */
public final class GemGameHandler
  extends DataStreamWriter
  implements PacketListener
{
  /**
   * The single shared instance, which register links in each time it is called.
   */
  private static GemGameHandler instance = new GemGameHandler();
  
  /**
   * The board caption is set from getInstance() before this handler is linked, so the board
   * exists before any packet reaches onSelect.
   */
  public static void register()
  {
    BoardScreen.playerCount = 2;
    ItemGridScreen.viewMode = 0;
    TableCaption.setCaption(0, GemBoardScreen.getInstance());
    LobbyHandler.instance.nextHandler = instance;
  }
  
  public final void onPacket(DataBuffer packet)
  {
    try
    {
      int i = 0;
      int k = 0;
      // Both table bytes are consumed before the type switch, so every payload read below starts
      // after them; a packet for another table returns with the rest of it unread.
      if (!BoardScreen.isCurrentTable(packet.getInput().readByte(), packet.getInput().readByte())) {
        return;
      }
      // Types without a case leave the switch and are ignored.
      switch (packet.type)
      {
      // Swap request: an int followed by level and show bytes, all passed straight to the board.
      case 21: 
      {
        k = packet.getInput().readInt();
        byte level = packet.getInput().readByte();
        byte show = packet.getInput().readByte();
        
        GemBoardScreen.getInstance().onSwapRequest(k, level, show);
        return;
      }
      case 64: 
      {
        // Move result: a count byte, then that many triples of cell index, cell and type, so a
        // count of 2 reads six bytes.
        byte[] cellIndices = new byte[i = packet.getInput().readByte()];
        GemPos[] variants = new GemPos[i];
        
        for (int m = 0; m < i; m++)
        {
          variants[m] = new GemPos();
          cellIndices[m] = packet.getInput().readByte();
          variants[m].cell = packet.getInput().readByte();
          variants[m].type = packet.getInput().readByte();
        }
        // After the cells come a mode byte, a count byte and that many UTF strings.
        byte mode = packet.getInput().readByte();
        i = packet.getInput().readByte();
        Vector effects = new Vector();
        
        for (int gem = 0; gem < i; gem++) {
          effects.addElement(packet.getInput().readUTF());
        }
        // Exactly two player records follow, each located by the player id that starts it.
        for (int m = 0; m < 2; m++)
        {
          Actor actor = BoardScreen.findPlayer(packet.getInput().readInt());
          actor.pendingHit = packet.getInput().readByte();
          actor.comboValue = packet.getInput().readShort();
          // The deltas are stored relative to the bars' values: a read of 130 with barValue 100 gives
          // barDelta 30.
          actor.barDelta = ((short)(packet.getInput().readShort() - actor.barValue));
          actor.barDelta2 = ((short)(packet.getInput().readShort() - actor.barValue2));
          actor.attacking = packet.getInput().readBoolean();
          // An attacking player switches on the board's special flag, which this handler never
          // clears.
          if (actor.attacking) {
            GemBoardScreen.getInstance().specialActive = true;
          }
        }
        GemBoardScreen.getInstance().applyResult(cellIndices, variants, mode, effects);
        
        return;
      }
      // Game over: two records, each a player id and a coin delta that is added to that player's
      // coin slot 0.
      case 51: 
      {
        Vector lines = new Vector();
        
        for (k = 0; k < 2; k++)
        {
          i = packet.getInput().readInt();
          int delta = packet.getInput().readInt();
          Actor actor = BoardScreen.findPlayer(i);
          // Halves moveCount, and the level-start case doubles it with a left shift, so 6 becomes
          // 3 and then 6 again, while 5 becomes 2 and then 4.
          actor.moveCount /= 2;
          actor.phase = 0;
          actor.setCoins(actor.slots[0] + delta);
          // When the record belongs to the local player, the global player's coins are synced to
          // the new slot value.
          if (actor.id == encode.main.GameMidlet.player.id) {
            encode.main.GameMidlet.player.setCoins(actor.slots[0]);
          }
          // A zero delta shows no floating text and adds no result lines.
          if (delta != 0)
          {
            Game.showFloatingText(delta, actor.posX, actor.posY, -1, null, 30);
            String name = new StringBuffer(String.valueOf(actor.name)).append(": ").toString();
            if (delta > 0)
            {
              // A positive delta makes that player the focused one, and if both players gain, the
              // second record overwrites the first.
              GemBoardScreen.getInstance().focusedPlayer = actor.id;
              
              name = new StringBuffer(String.valueOf(name)).append(Strings.gainLabel).append("   +").append(delta).append(Strings.pointsWord).toString();
            }
            else
            {
              name = new StringBuffer(String.valueOf(name)).append(Strings.lossLabel).append("  ").append(delta).append(Strings.pointsWord).toString();
            }
            // Each nonzero delta adds a blank spacer line and then the name line, so two changed
            // players give four lines.
            lines.addElement("  ");
            lines.addElement(name);
          }
        }
        GemBoardScreen.getInstance().onGameOver(lines);
        
        return;
      }
      case 20: 
      {
        // Level start: a footer byte, a level int, then a fixed 8x8 grid of 64 bytes read row by
        // row.
        byte footer = packet.getInput().readByte();
        k = packet.getInput().readInt();
        byte[][] counts = new byte[8][8];
        
        for (int m = 0; m < 8; m++) {
          for (int gem = 0; gem < 8; gem++) {
            counts[m][gem] = packet.getInput().readByte();
          }
        }
        int m = 0;
        while (m < 2)
        {
          Actor player = BoardScreen.findPlayer(packet.getInput().readInt());
          player.comboValue = packet.getInput().readShort();
          // Pending bar deltas are reset to zero before the new bar values are read.
          player.barDelta = (player.barDelta2 = 0);
          // barMax is set to the new barValue, while barValue2 and barMax2 are read as their own values.
          player.barValue = player.barMax = packet.getInput().readShort();
          player.barValue2 = packet.getInput().readShort();
          player.barMax2 = packet.getInput().readShort();
          // Doubles moveCount back after the halving in the game-over case.
          player.moveCount <<= 1;
          player.setState(4);
          
          m++;
        }
        GemBoardScreen.getInstance().startLevel(k, footer, counts);
        
        return;
      }
      case 49: 
      {
        // Turn start carries only a player id.
        i = packet.getInput().readInt();
        GemBoardScreen.getInstance().startTurn(i);
        
        return;
      }
      case 24: 
      {
        // Restore uses the same level int and 8x8 byte grid as level start, but without the footer
        // or player records.
        k = packet.getInput().readInt();
        byte[][] shapes = new byte[8][8];
        
        for (int row = 0; row < 8; row++) {
          for (int col = 0; col < 8; col++) {
            shapes[row][col] = packet.getInput().readByte();
          }
        }
        GemBoardScreen.getInstance().restoreLevel(k, shapes);
        return;
      }
      }
    }
    catch (Exception error)
    {
      error.printStackTrace();
    }
  }
}
