package encode;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reader of the city's server messages (types 26..48 but 41, -12, -13): decodes each and calls the
 * CityScene (or chat) entry point that handles it. Wire formats are written at each case.
 */
public final class CityMessages {
	/** Handles a city message; false when the type is not one of them. */
	public static boolean handle(DataBuffer message) throws IOException {
		DataInputStream in = message.getInput();
		CityScene scene = CityScene.getInstance();
		switch (message.type) {
		case 26:
			CityScene.applyCityState(in.readInt(), in.readByte());
			return true;
		case 27:
			scene.onDialogResult(in.readInt(), in.readInt(), in.readInt(), in.readUTF(), in.readInt());
			return true;
		case 29:
			scene.onTradeResult(in.readInt(), in.readInt(), in.readInt(), in.readUTF(), in.readInt(), in.readByte());
			return true;
		case 30: {
			Actor from = new Actor();
			from.id = in.readInt();
			from.name = in.readUTF();
			scene.openChatPanel(from, in.readUTF());
			return true;
		}
		case 31:
			CityScene.handleFriendResult(in.readBoolean(), in.readUTF());
			return true;
		case 32: {
			int actorId = in.readInt();
			PlayerStats stats = new PlayerStats();
			stats.speed = in.readByte();
			stats.luck = in.readByte();
			stats.wisdom = in.readByte();
			stats.skill = in.readByte();
			stats.charm = in.readByte();
			stats.slotF = in.readByte();
			stats.strength = in.readByte();
			stats.bonus = in.readByte();
			stats.bonusPercent = in.readByte();
			scene.applyStats(actorId, stats);
			return true;
		}
		case 33:
			scene.setPartyList(ProtocolHandler.readItemInfos(in));
			return true;
		case 34:
			CityScene.applyItem(in.readInt(), in.readShort());
			return true;
		case 35:
			CityScene.removeEffect(in.readInt(), in.readInt());
			return true;
		case 36:
			CityScene.setSlotValue(in.readInt(), in.readByte());
			return true;
		case 38: {
			int actorId = in.readInt();
			CityScene.setBonus(actorId, in.readShort());
			byte percent = in.readByte();
			Actor actor = World.findActor(actorId);
			if (actor != null) {
				actor.bonusPercent = percent;
			}
			return true;
		}
		case 39:
			scene.showItemOptions(in.readByte(), in.readInt());
			return true;
		case 40:
			CityScene.useStatusItem(in.readShort(), in.readInt());
			return true;
		case 42:
			scene.showOptionMenu(in.readInt(), in.readInt(), in.readUTF(), ProtocolHandler.readTexts(in));
			return true;
		case 43:
			scene.showImageMenu(readEntries(in));
			return true;
		case 44:
			CityScene.spawnIcon(in.readByte(), in.readInt(), in.readShort(), in.readInt(), in.readShort(), in.readShort());
			return true;
		case 45:
			CityScene.setIconTarget(in.readInt(), in.readInt());
			return true;
		case 46: {
			int actorId = in.readInt();
			Vector queue = new Vector();
			for (int n = in.readByte(); n > 0; n--) {
				queue.addElement(new StateChange(in.readShort(), in.readByte()));
			}
			CityScene.setActorQueue(actorId, queue);
			return true;
		}
		case 47: {
			int[] gates = new int[in.readByte()];
			for (int i = 0; i < gates.length; i++) {
				gates[i] = in.readInt();
			}
			scene.enterStage(gates);
			return true;
		}
		case 48:
			readCityData(in);
			return true;
		case -12: {
			int id = in.readInt();
			String name = in.readUTF();
			ChatPanel.getInstance().addPrivateLine(id, name, in.readUTF());
			return true;
		}
		case -13: {
			// 0: the rewards of the city menu; 1: the events.
			byte kind = in.readByte();
			Vector entries = readEntries(in);
			if (kind == 0) {
				CityScene.rewardList = entries;
				// Without rewards in the city menu (edition 0) they show at once in their pop-up.
				if (encode.main.GameMidlet.edition == 0 && encode.main.Game.currentScreen == scene) {
					scene.handleCommand(0);
				}
			} else {
				CityScene.eventList = entries;
			}
			return true;
		}
		}
		return false;
	}

	/** byte n, then n times UTF text, short icon, int target, byte type, byte state. */
	private static Vector readEntries(DataInputStream in) throws IOException {
		Vector entries = new Vector();
		for (int n = in.readByte(); n > 0; n--) {
			ScrollText entry = new ScrollText(in.readUTF(), 0);
			entry.offset = in.readShort();
			entry.target = in.readInt();
			entry.type = in.readByte();
			entry.state = in.readByte();
			entries.addElement(entry);
		}
		return entries;
	}

	/**
	 * byte screen, byte region, byte columns, short n and n tile bytes, int m and m bytes of a PNG
	 * tile sheet (0: none), short k and k shorts of data, byte l and l links (short x, short y,
	 * byte region), byte r and r markers (UTF label, short x, short y).
	 */
	private static void readCityData(DataInputStream in) throws IOException {
		byte screen = in.readByte();
		byte region = in.readByte();
		byte columns = in.readByte();
		byte[] tiles = new byte[in.readShort()];
		in.readFully(tiles);
		byte[] png = new byte[in.readInt()];
		in.readFully(png);
		Image sheet = png.length == 0 ? null : Image.createImage(png, 0, png.length);
		short[] data = new short[in.readShort()];
		for (int i = 0; i < data.length; i++) {
			data[i] = in.readShort();
		}
		Vector links = new Vector();
		for (int n = in.readByte(); n > 0; n--) {
			links.addElement(new Point(in.readShort(), in.readShort(), in.readByte()));
		}
		Vector markers = new Vector();
		for (int n = in.readByte(); n > 0; n--) {
			markers.addElement(new MapMarker(in.readUTF(), in.readShort(), in.readShort()));
		}
		CityScene.loadCityData(tiles, region, screen, columns, sheet, data, links, markers);
	}
}
