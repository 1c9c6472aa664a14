package encode;

import encode.main.Game;

import java.util.Vector;

/**
 * Board-game packet handler, reached once register chains it after PacketHandler.instance.
 */
public final class MessageHandler2 extends DataStreamWriter implements Callback {
	private static MessageHandler2 instance = new MessageHandler2();
	public static void register() {
		BoardScreen.playerCount = 4;
		ItemGridScreen.viewMode = 1;
		TableCaption.setCaption(0,TileRackScreen.refreshBoard());
		PacketHandler.instance.nextHandler = instance;
	}

	public final void onSelect(DataBuffer packet) {
		try {
			// Every packet opens with two bytes checked against the board state. Mismatches are
			// dropped before any payload is read.
			if (!BoardScreen.matchesState(packet.getInput().readByte(),packet.getInput().readByte())) {
				return;
			}

			int id;
			byte[] data;
			int length;
			switch (packet.type) {
				case 20: {
					// Payload: mode byte, 13 unit bytes, then an int. The client answers with
					// command 53.
					byte mode = packet.getInput().readByte();
					Vector rUnit = new Vector<>();
					for (int i = 0; i < 13; ++i) {
						byte value = packet.getInput().readByte();
						rUnit.addElement(new Tile(value));
					}

					int rCrop = packet.getInput().readInt();
					Game.clearState();
					BoardScreen.clearReady();
					TileRackScreen.refreshBoard().open(rCrop,mode,rUnit);
					NetworkSender sender = NetworkSender.getInstance();
					try {
						sender.openWithHeader((byte) 53);
					} catch (Exception ignored) {
					}
					// send still runs even if writing the command failed.
					sender.send();
					return;
				}

				case 21: {
					id = packet.getInput().readInt();
					// The length is a signed byte, so anything above 127 turns negative. The outer
					// catch then logs the error and drops the packet.
					data = new byte[length = packet.getInput().readByte()];
					for (int i = 0; i < length; ++i) {
						data[i] = packet.getInput().readByte();
					}

					int extra = packet.getInput().readInt();
					BoardScreen.inMenu = true;
					TileRackScreen.refreshBoard().receiveTiles(id,data,extra);
					TileRackScreen.refreshBoard().layoutPlayers();
					return;
				}

				case 49: {
					id = packet.getInput().readInt();
					int num = packet.getInput().readInt();
					boolean newgame = packet.getInput().readBoolean();
					TileRackScreen.refreshBoard().showMessage(id,num,newgame);
					return;
				}

				case 50: {
					TileRackScreen.refreshBoard().interactive = false;
					TileRackScreen.refreshBoard();
					TileRackScreen.tryStartGame();
					// The hint block is optional and is read only when bytes remain.
					if (packet.getInput().available() > 0) {
						id = packet.getInput().readInt();
						data = new byte[length = packet.getInput().readByte()];

						for (int i = 0; i < length; ++i) {
							data[i] = packet.getInput().readByte();
						}

						TileRackScreen.refreshBoard().showHints(id,data);
					}

					return;
				}

				case 51: {
					id = packet.getInput().readInt();
					byte kind = packet.getInput().readByte();
					int first = packet.getInput().readInt();
					int second = packet.getInput().readInt();
					TileRackScreen.refreshBoard();
					TileRackScreen.applyEffect(id,kind,first,second);
					return;
				}

				case 53: {
					id = packet.getInput().readInt();
					data = new byte[13];

					try {
						for (int i = 0; i < 13; ++i) {
							data[i] = packet.getInput().readByte();
						}
					} catch (Exception ignored) {
						// A short 13-byte block starts the game without hints instead of aborting
						// it.
						data = null;
					}

					Game.clearState();
					TileRackScreen.refreshBoard();
					TileRackScreen.tryStartGame();
					if (data != null) {
						TileRackScreen.refreshBoard().showHints(id,data);
					}

					BoardScreen.showChat(id,Strings.gameStartMessage);
					return;
				}

				case 54: {
					String text = packet.getInput().readUTF();
					TileRackScreen.refreshBoard().showText(text);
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
