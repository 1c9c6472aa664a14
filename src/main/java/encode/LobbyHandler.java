package encode;

import encode.main.Game;

import java.io.DataInputStream;
import java.util.Vector;

/** Reader of the lobby messages and the lucky wheel's prizes; a game's own types go to nextHandler. */
public final class LobbyHandler implements PacketListener {
	public static LobbyHandler instance = new LobbyHandler();
	/** The table screen of the game being played; set by TableCaption.setCaption. */
	public static BoardScreen currentScreen;
	/** The reader of the current game's messages (BoardGameHandler, CardGameHandler, GemGameHandler). */
	public PacketListener nextHandler;

	public final void onPacket(DataBuffer packet) {
		try {
			DataInputStream in = packet.getInput();
			switch (packet.type) {
			case 7:
				readTables(in);
				return;
			case 8:
				join(in);
				return;
			case 14:
				readWheel(in);
				return;
			case 9:
			case 11:
			case 16:
			case 100:
			case 101:
			case 102:
				// Table events carry the room and table first; those of another table are dropped.
				if (currentScreen != null && BoardScreen.isCurrentTable(in.readByte(), in.readByte())) {
					readTableEvent(packet.type, in);
				}
				return;
			default:
				if (nextHandler != null) {
					nextHandler.onPacket(packet);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Type 7: byte room, byte n, n x {byte table, byte look, byte seated, bool locked, bool playing, int bet}. */
	private static void readTables(DataInputStream in) throws Exception {
		byte room = in.readByte();
		Vector tables = new Vector();
		for (int n = in.readByte(); n > 0; n--) {
			TableInfo table = new TableInfo();
			table.number = in.readByte();
			table.look = in.readByte();
			table.seated = in.readByte();
			table.locked = in.readBoolean();
			table.playing = in.readBoolean();
			table.bet = in.readInt();
			table.betText = String.valueOf(table.bet);
			tables.addElement(table);
		}
		ItemGridScreen.loadResources();
		ItemGridScreen grid = ItemGridScreen.getInstance();
		grid.category = room;
		grid.setItems(tables);
		grid.updateLayout();
		BoardScreen.room = room;
		if (Game.currentScreen != grid) {
			// Closing the grid, joining a table and going home go back to the city (still there
			// when a table was opened or a locked one joined: those keep the grid on the history).
			if (Game.currentScreen == CityScene.getInstance() || ScreenHistory.getInstance().depth() == 0) {
				ScreenHistory.getInstance().push(CityScene.getInstance());
			}
			grid.onEnter();
		}
	}

	/**
	 * Type 8, the answer to joining a table: byte 0, byte room, byte table, byte game (0 Chinese
	 * chess, 1 five in a row, 2 cards, 3 gems), byte map, int owner, int bet, byte n, n x {int id
	 * (-1 empty seat), UTF name, outfit, int coins}; or a non-zero byte and the reason.
	 */
	private void join(DataInputStream in) throws Exception {
		if (in.readByte() != 0) {
			Game.setAction(in.readUTF(), new RequestBoardAction(this));
			return;
		}
		byte room = in.readByte();
		byte table = in.readByte();
		byte game = in.readByte();
		byte map = in.readByte();
		int owner = in.readInt();
		int bet = in.readInt();
		if (game < 2) {
			BoardGameHandler.open((int) game);
		} else if (game == 2) {
			CardGameHandler.register();
		} else {
			GemGameHandler.register();
		}
		Vector players = new Vector();
		for (int n = in.readByte(); n > 0; n--) {
			players.addElement(readPlayer(in));
		}
		BoardScreen.paused = false;
		BoardScreen.inMenu = false;
		BoardScreen.locked = false;
		currentScreen.start(room, table, owner, bet, players);
		currentScreen.onEnter();
		currentScreen.startRound(map);
	}

	/**
	 * Type 14, the lucky wheel's prizes: int actor, byte n, n x {byte kind (1 item, 2 coins, 3
	 * experience, 4 gems), int amount, short item sprite, UTF item name}, int the actor's money
	 * once the spin is paid (the prizes are added when the wheel is done). The wheel shows three.
	 */
	private static void readWheel(DataInputStream in) throws Exception {
		int actor = in.readInt();
		Vector rewards = new Vector();
		for (int n = in.readByte(); n > 0; n--) {
			Reward reward = new Reward();
			reward.kind = in.readByte();
			int amount = in.readInt();
			reward.spriteId = in.readShort();
			reward.label = in.readUTF();
			if (reward.kind == 2) {
				reward.coins = amount;
			} else if (reward.kind == 3) {
				reward.xp = amount;
			} else if (reward.kind == 4) {
				reward.gems = amount;
			}
			rewards.addElement(reward);
		}
		int money = in.readInt();
		if (actor == encode.main.GameMidlet.player.id) {
			encode.main.GameMidlet.player.setCoins(money);
		}
		SpinWheel.getInstance().receiveResults(actor, 0, rewards);
	}

	private static Actor readPlayer(DataInputStream in) throws Exception {
		Actor player = new Actor();
		player.id = in.readInt();
		player.setLabel(in.readUTF());
		ProtocolHandler.readOutfit(in, player);
		player.setCoins(in.readInt());
		return player;
	}

	/**
	 * 9 chat: int id, UTF text (also in the chat's log); 11 bet: int bet; 16 ready: int id, bool
	 * ready; 100 a player sits: byte seat, int id, UTF name, outfit, int coins; 101 a player leaves:
	 * int id (the local player: back to the room's tables); 102 new owner: int id.
	 */
	private void readTableEvent(byte type, DataInputStream in) throws Exception {
		switch (type) {
		case 9:
			Actor speaker = BoardScreen.findPlayer(in.readInt());
			String line = in.readUTF();
			if (speaker != null) {
				BoardScreen.showChat(speaker.id, line);
				ChatPanel.getInstance().chatLog.addPrefixedLine(speaker.name, line);
			}
			break;
		case 11:
			currentScreen.setStake(in.readInt());
			break;
		case 16:
			BoardScreen.setReady(in.readInt(), in.readBoolean());
			break;
		case 100:
			byte seat = in.readByte();
			currentScreen.replacePlayer(seat, readPlayer(in));
			break;
		case 101:
			int id = in.readInt();
			if (id == encode.main.GameMidlet.player.id) {
				BoardScreen.paused = false;
				currentScreen = null;
				// Back to the room's tables; a message already shown (sent off) stays over them.
				NetworkSender.getInstance().sendStatus(BoardScreen.room);
			} else {
				currentScreen.removePlayer(id);
			}
			break;
		default:
			BoardScreen.setOwner(in.readInt());
		}
	}
}
