/*
 * Dispatches card-table packets. Each packet starts with two bytes that must match the current
 * table, or it is dropped. The packet type then picks which payload to read and which
 * CardGameScreen call to make. Type 20 deals thirteen tiles, opens the screen and replies. Type 21
 * delivers cards and lays out the players. Types 50 and 53 lock the game and may show hints, and
 * 49, 51 and 54 show a message, an effect or text. A read error in any case is caught and printed,
 * so a malformed packet ends only its own handling.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

/**
 * Board-game packet handler, reached once register chains it after LobbyHandler.instance.
 */
public final class CardGameHandler extends DataStreamWriter implements PacketListener {
	private static CardGameHandler instance = new CardGameHandler();
	/**
	 * Sets four players, the grid view mode and the table caption before linking. The screen state
	 * is therefore in place before this handler is chained in.
	 */
	public static void register() {
		BoardScreen.playerCount = 4;
		ItemGridScreen.viewMode = 1;
		TableCaption.setCaption(0,CardGameScreen.getInstance());
		LobbyHandler.instance.nextHandler = instance;
	}

	public final void onPacket(DataBuffer packet) {
		try {
			if (!BoardScreen.isCurrentTable(packet.getInput().readByte(),packet.getInput().readByte())) {
				return;
			}

			int id;
			byte[] data;
			int length;
			switch (packet.type) {
				case 20: {
					// Payload: deadline byte, 13 tile bytes, then the seat's id. The client answers with
					// command 53.
					byte deadline = packet.getInput().readByte();
					Vector tiles = new Vector();
					for (int i = 0; i < 13; ++i) {
						byte value = packet.getInput().readByte();
						tiles.addElement(new Card(value));
					}

					int seatId = packet.getInput().readInt();
					Game.clearState();
					BoardScreen.clearReady();
					CardGameScreen.getInstance().open(seatId,deadline,tiles);
					NetworkSender sender = NetworkSender.getInstance();
					try {
						sender.openWithHeader((byte) 53);
					} catch (Exception ignored) {
					}
					sender.send();
					return;
				}

				case 21: {
					id = packet.getInput().readInt();
					// The length is a single signed byte, so a negative value makes the allocation
					// throw, and the outer catch ends handling of the packet.
					data = new byte[length = packet.getInput().readByte()];
					for (int i = 0; i < length; ++i) {
						data[i] = packet.getInput().readByte();
					}

					int extra = packet.getInput().readInt();
					BoardScreen.inMenu = true;
					CardGameScreen.getInstance().receiveCards(id,data,extra);
					CardGameScreen.getInstance().layoutPlayers();
					return;
				}

				case 49: {
					id = packet.getInput().readInt();
					int num = packet.getInput().readInt();
					boolean newgame = packet.getInput().readBoolean();
					CardGameScreen.getInstance().showMessage(id,num,newgame);
					return;
				}

				case 50: {
					CardGameScreen.getInstance().interactive = false;
					CardGameScreen.getInstance();
					CardGameScreen.lockGame();
					// The hint block is optional. The id and hint bytes are read only when bytes
					// remain after the header.
					if (packet.getInput().available() > 0) {
						id = packet.getInput().readInt();
						data = new byte[length = packet.getInput().readByte()];

						for (int i = 0; i < length; ++i) {
							data[i] = packet.getInput().readByte();
						}

						CardGameScreen.getInstance().showHints(id,data);
					}

					return;
				}

				case 51: {
					id = packet.getInput().readInt();
					byte kind = packet.getInput().readByte();
					int first = packet.getInput().readInt();
					int second = packet.getInput().readInt();
					CardGameScreen.getInstance();
					CardGameScreen.applyEffect(id,kind,first,second);
					return;
				}

				case 53: {
					id = packet.getInput().readInt();
					data = new byte[13];

					// A short payload sets data to null instead of failing the whole packet. The
					// game is still locked and the start message is still shown.
					try {
						for (int i = 0; i < 13; ++i) {
							data[i] = packet.getInput().readByte();
						}
					} catch (Exception ignored) {
						data = null;
					}

					Game.clearState();
					CardGameScreen.getInstance();
					CardGameScreen.lockGame();
					if (data != null) {
						CardGameScreen.getInstance().showHints(id,data);
					}

					BoardScreen.showChat(id,Strings.gameStartMessage);
					return;
				}

				case 54: {
					String text = packet.getInput().readUTF();
					CardGameScreen.getInstance().showText(text);
					return;
				}

				default:
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
