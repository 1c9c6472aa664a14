package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** Dispatcher of the server messages: reads login and world types, routes the rest to their handlers. */
public final class ProtocolHandler {
	private static ProtocolHandler instance;
	/** Told when a connection cannot be opened. */
	public ServerConnector listener;
	/** Told when the server closes the connection. */
	public ServerConnector connection;
	/** Reader of the room messages. */
	public PacketListener serverHandler;
	/** Name of the form whose answer is awaited; null when none is. */
	public Object pending;

	public static ProtocolHandler getInstance() {
		if (instance == null) {
			instance = new ProtocolHandler();
			ServerPacketHandler.register();
		}
		return instance;
	}

	/** Handles one message; runs under the canvas lock, so a frame never sees half of it. */
	public void handle(DataBuffer message) throws IOException {
		synchronized (Game.canvas) {
			dispatch(message);
		}
	}

	private void dispatch(DataBuffer message) throws IOException {
		DataInputStream in = message.getInput();
		switch (message.type) {
		case -11: {
			// Answer to the client version: 0 lets the login form open.
			byte result = in.readByte();
			String text = in.readUTF();
			if (result == 0) {
				Game.hideLoading();
				FormScreen.getInstance().onEnter();
			} else {
				ServerConnector.getInstance().stop();
				Game.showMessage(text);
			}
			break;
		}
		case 1: {
			// Login answer: 0 with the player (id, name, emblem, position, outfit, coins), or a
			// refusal text.
			byte result = in.readByte();
			String text = in.readUTF();
			Game.hideLoading();
			if (result == 0) {
				pending = null;
				Actor player = GameMidlet.player = new Actor();
				player.id = in.readInt();
				player.name = in.readUTF();
				FriendListScreen.selfName = player.name;
				player.emblem = in.readByte();
				player.posX = in.readShort();
				player.posY = in.readShort();
				readOutfit(in, player);
				player.setCoins(in.readInt());
				GameMidlet.screenId = 8;
				CityScene.getInstance().openMap();
			} else {
				if (pending != null) {
					FormScreen.getInstance().onEnter();
				}
				pending = null;
				Game.showMessage(text);
			}
			break;
		}
		case 2:
			GameMidlet.screenId = in.readByte();
			if (GameMidlet.screenId == 8) {
				CityScene.getInstance().openMap();
			} else {
				Game.hideLoading();
			}
			if (in.available() > 0) {
				// The answer to openPrompt carries the tune asked for: byte index, short n, n bytes.
				String name = String.valueOf(in.readByte());
				byte[] tune = new byte[in.readShort()];
				in.readFully(tune);
				MusicPlayer.instance.add(name, tune);
				MusicPlayer.instance.play(tune);
			}
			break;
		case 3: {
			byte screen = in.readByte();
			byte region = in.readByte();
			byte state = in.readByte();
			short x = in.readShort();
			short y = in.readShort();
			if (state != -1) {
				GameMidlet.screenId = screen;
			}
			CityScene.getInstance().enterRegion(region, state, x, y, readActors(message));
			break;
		}
		case 4:
			CityScene.queueEvent(in.readInt(), in.readShort(), in.readShort(), in.readByte());
			break;
		case 5:
			CityScene.addChatLine(in.readInt(), in.readUTF());
			break;
		case -1:
			CityScene.getInstance().replaceActor(readActor(in));
			break;
		case -2:
			CityScene.removeActor(in.readInt());
			break;
		case -3:
			// The new character is accepted with its emblem.
			GameMidlet.player.emblem = in.readByte();
			CityScene.getInstance().openMap();
			break;
		case -4:
			FriendListScreen.friends = readActors(message);
			// The friend list waits for them under the loading text (state 1).
			Game.hideLoading();
			// The friends' home layers come with -67 mode 1, asked for before the next visit.
			FriendListScreen.needsRefresh = true;
			if (FriendListScreen.state == 2) {
				FriendListScreen.state = 0;
				RoomEditor.getInstance().showInventory();
			}
			break;
		case 80:
			// Answers of the home storage (its code, emptying it) and to a home that is not there.
			Game.hideLoading();
			Game.showMessage(in.readUTF());
			break;
		case 83:
		case 84: {
			// Answer to buying in a shop (or to a reward taken): a message, the player's money and
			// the item the player now wears (-1 none). The shop's lines show the new money.
			Game.hideLoading();
			Game.showMessage(in.readUTF());
			GameMidlet.player.setCoins(in.readInt());
			short item = in.readShort();
			if (item != -1) {
				GameMidlet.player.replaceEffect(new ItemInfo(item));
				GameMidlet.player.sortEffects();
			}
			ItemGridMenu.needsRepaint = true;
			break;
		}
		case 85: {
			// The city shop: scope, shop id, title, item ids, a value, rank and effect labels, the
			// player's money.
			byte scope = in.readByte();
			int shopId = in.readInt();
			String title = in.readUTF();
			short[] items = new short[in.readShort()];
			for (int i = 0; i < items.length; i++) {
				items[i] = in.readShort();
			}
			int value = in.readInt();
			String[] ranks = readTexts(in);
			String[] labels = readTexts(in);
			GameMidlet.player.setCoins(in.readInt());
			Game.hideLoading();
			CityScene.getInstance().showItemList(scope, shopId, title, items, value, ranks, labels);
			break;
		}
		case -87: {
			// Answer to opening the room storage: the inventory, the storage, the slots and a flag.
			Vector inventory = readItemInfos(in);
			Vector storage = readItemInfos(in);
			RoomEditor.getInstance().openInventory(inventory, storage, in.readInt(), in.readByte());
			break;
		}
		case 51:
		case 54:
		case 64:
		case 76:
		case 77:
			// Read by a game and by the farm (rooms read 51, 76 and 77 as the farm does): while a
			// table is joined they belong to its game.
			if (LobbyHandler.currentScreen != null) {
				LobbyHandler.instance.onPacket(message);
			} else {
				FarmMessageHandler.getInstance().onPacket(message);
			}
			break;
		default:
			if (CityMessages.handle(message) || FishingMessages.handle(message) || MenuMessages.handle(message)) {
				break;
			}
			if (message.type < 0) {
				serverHandler.onPacket(message);
			} else if (message.type >= 55 && message.type <= 79 || message.type >= 116) {
				FarmMessageHandler.getInstance().onPacket(message);
			} else {
				LobbyHandler.instance.onPacket(message);
			}
		}
	}

	/** The connection went quiet and ended. */
	public void onTimeout() {
		ServerConnector.getInstance().leave(Strings.connectionLost);
	}

	/** Type 76: a status line from the server. */
	public static void handleStatus(DataBuffer message) throws IOException {
		Game.showStatus(message.getInput().readUTF());
	}

	/** Type 77: a notice from the server. */
	public static void handleNotice(DataBuffer message) throws IOException {
		Game.showNotice(message.getInput().readUTF());
	}

	/** A list of players: short n, then n times int id, UTF name, short x, short y, byte facing, outfit, int coins. */
	public static Vector readActors(DataBuffer message) throws IOException {
		DataInputStream in = message.getInput();
		Vector actors = new Vector();
		for (int n = in.readShort(); n > 0; n--) {
			actors.addElement(readActor(in));
		}
		return actors;
	}

	/** byte n, then n UTF texts. */
	static String[] readTexts(DataInputStream in) throws IOException {
		String[] texts = new String[in.readByte()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = in.readUTF();
		}
		return texts;
	}

	/** short n, then n times short itemId and byte level. */
	static Vector readItemInfos(DataInputStream in) throws IOException {
		Vector items = new Vector();
		for (int n = in.readShort(); n > 0; n--) {
			ItemInfo item = new ItemInfo(in.readShort());
			item.level = in.readByte();
			items.addElement(item);
		}
		return items;
	}

	private static Actor readActor(DataInputStream in) throws IOException {
		Actor actor = new Actor();
		actor.id = in.readInt();
		actor.name = in.readUTF();
		actor.posX = actor.targetX = in.readShort();
		actor.posY = actor.targetY = in.readShort();
		actor.mode = in.readByte();
		readOutfit(in, actor);
		// The coins, which a player's profile shows as its money.
		actor.setCoins(in.readInt());
		return actor;
	}

	/** byte n, then n item ids: the actor's outfit (an empty one when n is 0). */
	static void readOutfit(DataInputStream in, Actor actor) throws IOException {
		actor.effects = new Vector();
		for (int n = in.readByte(); n > 0; n--) {
			actor.addEffect(new ItemInfo(in.readShort()));
		}
	}
}
