package encode;

import encode.main.Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** The farm catalogues the server sends once: crops, animals, items and decorations. */
public final class FarmCatalog {
	/** 0 until prepare() has run. */
	public static int initState;
	public static CropDef[] cropTypes = new CropDef[0];
	public static Vector animals = new Vector();
	public static Vector items = new Vector();
	private static Vector crops = new Vector();
	private static Vector decorations = new Vector();
	/** The points of message 51 and its two values. */
	public static short[] points = new short[0];
	public static int pointsFrom;
	public static int pointsTo;

	public static void setPoints(byte n, short[] ys, int from, int to) {
		points = ys;
		pointsFrom = from;
		pointsTo = to;
	}

	/**
	 * One catalogue record (message 54): table 0 crop, 1 animal, 2 item, 3 decoration. Crops and
	 * decorations: UTF name, short icon, byte n + n short stage regions, short grow minutes, short
	 * wither minutes, int coins, int cash. Animals: byte category, UTF name, UTF description, int
	 * value, int coins, int cash, short icon, short product icon, short grow minutes, 3 short stage
	 * icons, 3x12 byte frame table. Items: byte type, byte category, UTF name, UTF description,
	 * bool for sale, int coins, int cash, short icon.
	 */
	public static void loadItem(short id, short table, byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		if (table == 0 || table == 3) {
			CropDef crop = new CropDef();
			crop.id = id;
			crop.name = in.readUTF();
			crop.iconId = in.readShort();
			crop.sprites = new short[in.readByte()];
			for (int i = 0; i < crop.sprites.length; i++) {
				crop.sprites[i] = in.readShort();
			}
			crop.growMinutes = in.readShort();
			crop.witherMinutes = in.readShort();
			crop.prices[0] = in.readInt();
			crop.prices[1] = in.readInt();
			(table == 0 ? crops : decorations).addElement(crop);
		} else if (table == 1) {
			AnimalDef def = new AnimalDef();
			def.kind = (byte) id;
			def.category = in.readByte();
			def.name = in.readUTF();
			def.description = in.readUTF();
			def.value = in.readInt();
			def.prices[0] = in.readInt();
			def.prices[1] = in.readInt();
			def.iconId = in.readShort();
			def.productIconId = in.readShort();
			def.growMinutes = in.readShort();
			for (int i = 0; i < 3; i++) {
				def.stageIcons[i] = in.readShort();
			}
			for (int i = 0; i < 3; i++) {
				in.readFully(def.frameTable[i]);
			}
			animals.addElement(def);
		} else if (table == 2) {
			ObjectRef ref = new ObjectRef();
			ref.id = id;
			ref.type = in.readByte();
			ref.category = in.readByte();
			ref.name = in.readUTF();
			ref.description = in.readUTF();
			ref.forSale = in.readBoolean();
			ref.coinPrice = in.readInt();
			ref.cashPrice = in.readInt();
			ref.iconId = in.readShort();
			items.addElement(ref);
		}
	}

	/** A short server text (message 55), shown as a notice. */
	public static void loadMessageData(byte[] data) throws IOException {
		Game.showNotice(new String(data, "UTF-8"));
	}

	/** A longer server text (message 56), shown in a message box. */
	public static void loadRichMessage(byte[] data) throws IOException {
		Game.showMessage(new String(data, "UTF-8"));
	}

	/** Turns the crops received into the shop's crop list; runs once. */
	public static void prepare() {
		cropTypes = new CropDef[crops.size()];
		crops.copyInto(cropTypes);
		initState = 1;
	}

	public static void clearCache() {
		crops.removeAllElements();
		decorations.removeAllElements();
		animals.removeAllElements();
		items.removeAllElements();
		cropTypes = new CropDef[0];
		initState = 0;
	}

	public static CropDef findCrop(int id) {
		return find(crops, id);
	}

	public static CropDef getDecoration(int id) {
		return find(decorations, id);
	}

	private static CropDef find(Vector list, int id) {
		for (int i = 0; i < list.size(); i++) {
			CropDef crop = (CropDef) list.elementAt(i);
			if (crop.id == id) {
				return crop;
			}
		}
		return null;
	}

	/** The animal of this type (model id), or null. */
	public static AnimalDef getAnimal(int typeId) {
		for (int i = 0; i < animals.size(); i++) {
			AnimalDef def = (AnimalDef) animals.elementAt(i);
			if (def.kind == typeId) {
				return def;
			}
		}
		return null;
	}
}
