package encode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import encode.main.GameMidlet;

/** The catalogue of sprites and images, and the record store reads. */
public final class Icons {
	/** Images loaded so far, by number; dropped when the catalogue is reloaded. */
	static Hashtable images = new Hashtable();

	/** Drops what was loaded, so that the next use reads the catalogue again. */
	public static void reload() {
		images.clear();
		regions.clear();
		readCatalogue();
	}

	/** Record stores read back as a stream; null when there is none. */
	public static DataInputStream loadRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}

	public static void deleteRecord(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			// there was none
		}
	}


	/** Parts of the image sets, by frame id. */
	public static FrameRegion[] frames;
	/** Sprite templates by id; null where there is none. */
	public static SpriteBase[] templates;
	/** Furniture definitions (Unit) by type id. */
	public static Vector units;
	/** Pack and image name of each image set and of each pre-cut region, by number. */
	private static Hashtable imageNames;
	private static Hashtable regionNames;
	private static Hashtable regions = new Hashtable();
	private static final ImageRegion NO_REGION = new ImageRegion();

	static {
		readCatalogue();
	}

	/** Reads the catalogue file (format in its header). */
	private static void readCatalogue() {
		Vector frameList = new Vector();
		Vector templateList = new Vector();
		units = new Vector();
		statusItems = new Vector();
		animations = new Hashtable();
		imageNames = new Hashtable();
		regionNames = new Hashtable();
		String text = GameMidlet.readText("/icons.txt");
		int start = 0;
		while (text != null && start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			String kind = line.substring(0, line.indexOf(' '));
			if (kind.equals("image") || kind.equals("region")) {
				String[] w = words(line, 4);
				(kind.equals("image") ? imageNames : regionNames).put(Integer.valueOf(w[1]), new String[] { w[2], w[3] });
			} else if (kind.equals("frame")) {
				String[] w = words(line, 7);
				FrameRegion frame = new FrameRegion();
				frame.index = Short.parseShort(w[1]);
				frame.imageIndex = Short.parseShort(w[2]);
				frame.srcX = Short.parseShort(w[3]);
				frame.srcY = Short.parseShort(w[4]);
				frame.width = Short.parseShort(w[5]);
				frame.height = Short.parseShort(w[6]);
				frameList.addElement(frame);
			} else if (kind.equals("plain") || kind.equals("sprite")) {
				templateList.addElement(readTemplate(line, kind.equals("sprite")));
			} else if (kind.equals("status")) {
				String[] w = words(line, 8);
				Item item = new Item();
				item.id = Short.parseShort(w[1]);
				item.category = Byte.parseByte(w[2]);
				item.iconId = Integer.parseInt(w[3]);
				item.price = item.prices[0] = Integer.parseInt(w[4]);
				item.prices[1] = Integer.parseInt(w[5]);
				item.count = Integer.parseInt(w[6]);
				item.name = w[7];
				statusItems.addElement(item);
			} else if (kind.equals("animation")) {
				readAnimation(words(line, 5));
			} else if (kind.equals("unit")) {
				String[] w = words(line, 11);
				Unit unit = new Unit();
				unit.kind = Byte.parseByte(w[1]);
				unit.typeId = Short.parseShort(w[2]);
				unit.iconId = Short.parseShort(w[3]);
				unit.coinPrice = Short.parseShort(w[4]);
				unit.cashPrice = Short.parseShort(w[5]);
				unit.offsetX = Short.parseShort(w[6]);
				unit.offsetY = Short.parseShort(w[7]);
				unit.collisionType = Integer.parseInt(w[8]);
				unit.footprint = new Vector();
				String[] cells = words(w[9].replace(',', ' '), 0);
				for (int i = 0; i < cells.length; i++) {
					String[] cell = words(cells[i].replace(':', ' '), 2);
					unit.footprint.addElement(new Point(Integer.parseInt(cell[0]), Integer.parseInt(cell[1])));
				}
				unit.name = w[10];
				units.addElement(unit);
			}
		}
		int count = 0;
		for (int i = 0; i < frameList.size(); i++) {
			count = Math.max(count, ((FrameRegion) frameList.elementAt(i)).index + 1);
		}
		frames = new FrameRegion[count];
		for (int i = 0; i < frameList.size(); i++) {
			FrameRegion frame = (FrameRegion) frameList.elementAt(i);
			frames[frame.index] = frame;
		}
		count = 0;
		for (int i = 0; i < templateList.size(); i++) {
			count = Math.max(count, ((SpriteBase) templateList.elementAt(i)).id + 1);
		}
		templates = new SpriteBase[count];
		for (int i = 0; i < templateList.size(); i++) {
			SpriteBase template = (SpriteBase) templateList.elementAt(i);
			templates[template.id] = template;
		}
	}

	private static SpriteBase readTemplate(String line, boolean parts) {
		String[] w = words(line, parts ? 17 : 14);
		SpriteBase template;
		if (parts) {
			SpriteFrame frame = new SpriteFrame();
			frame.shiftX = Byte.parseByte(w[13]);
			frame.shiftY = Byte.parseByte(w[14]);
			String[] list = words(w[15].replace(',', ' '), 0);
			frame.frameIds = new short[list.length];
			frame.offsetsX = new byte[list.length];
			frame.offsetsY = new byte[list.length];
			for (int i = 0; i < list.length; i++) {
				String[] part = words(list[i].replace(':', ' '), 3);
				frame.frameIds[i] = Short.parseShort(part[0]);
				frame.offsetsX[i] = Byte.parseByte(part[1]);
				frame.offsetsY[i] = Byte.parseByte(part[2]);
			}
			template = frame;
		} else {
			template = new PlainSprite();
		}
		template.id = Short.parseShort(w[1]);
		template.spriteId = Short.parseShort(w[2]);
		template.category = Byte.parseByte(w[3]);
		template.mode = Byte.parseByte(w[4]);
		template.state = Byte.parseByte(w[5]);
		template.animState = Short.parseShort(w[6]);
		template.spriteKind = Short.parseShort(w[7]);
		template.frameIndex = Integer.parseInt(w[8]);
		template.prices[0] = Integer.parseInt(w[9]);
		template.prices[1] = Integer.parseInt(w[10]);
		template.shopId = Integer.parseInt(w[11]);
		template.imageKey = Integer.parseInt(w[12]);
		template.name = w[w.length - 1];
		return template;
	}

	/**
	 * The words of a line split at spaces; with count > 0 there are count of them and the last one
	 * is the rest of the line.
	 */
	private static String[] words(String line, int count) {
		Vector list = new Vector();
		int start = 0;
		while (start < line.length()) {
			if (line.charAt(start) == ' ') {
				start++;
				continue;
			}
			int end = line.indexOf(' ', start);
			if (end < 0 || list.size() == count - 1) {
				end = line.length();
			}
			list.addElement(line.substring(start, end));
			start = end;
		}
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}

	/** The template with that id; null when there is none. */
	public static SpriteBase getTemplate(short id) {
		return id >= 0 && id < templates.length ? templates[id] : null;
	}

	/** The furniture definition whose typeId is the given one; null when there is none. */
	public static Unit getUnit(int typeId) {
		for (int i = 0; i < units.size(); i++) {
			Unit unit = (Unit) units.elementAt(i);
			if (unit.typeId == typeId) {
				return unit;
			}
		}
		return null;
	}

	/** Loads image set n from its pack, unless it is loaded already. */
	public static void load(short n) {
		Integer key = new Integer(n);
		String[] name = (String[]) imageNames.get(key);
		if (images.containsKey(key) || name == null) {
			return;
		}
		ResourcePack.open(name[0]);
		Image image = ResourcePack.loadImage(name[1]);
		ResourcePack.release();
		if (image != null) {
			images.put(key, new SpriteSheet(image, image.getWidth(), image.getHeight()));
		}
	}

	/** Image set n as one whole-image sheet; null when the catalogue has none. */
	public static SpriteSheet getImage(int n) {
		load((short) n);
		return (SpriteSheet) images.get(new Integer(n));
	}

	/** The pre-cut region with that id; one with id -1 when there is none. */
	public static ImageRegion getRegion(short id) {
		Integer key = new Integer(id);
		ImageRegion region = (ImageRegion) regions.get(key);
		String[] name = (String[]) regionNames.get(key);
		if (region == null && name != null) {
			ResourcePack.open(name[0]);
			Image image = ResourcePack.loadImage(name[1]);
			ResourcePack.release();
			if (image != null) {
				region = new ImageRegion();
				region.image = image;
				region.width = (short) image.getWidth();
				region.height = (short) image.getHeight();
				region.id = id;
				regions.put(key, region);
			}
		}
		return region == null ? NO_REGION : region;
	}

	/** Draws frame id of the catalogue; nothing when it or its image is missing. */
	public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
		if (id >= 0 && id < frames.length && frames[id] != null && getImage(frames[id].imageIndex) != null) {
			frames[id].draw(g, x, y, anchor);
		}
	}

	/** Draws a part of image set imageIndex given in unscaled pixels, scaled by Scale.factor. */
	public static void drawFrame(Graphics g, int imageIndex, int srcX, int srcY, int width, int height, int x, int y, int transform, int anchor) {
		SpriteSheet sheet = getImage(imageIndex);
		if (sheet != null) {
			int f = Scale.factor;
			g.drawRegion(sheet.image, srcX * f, srcY * f, width * f, height * f, transform, x, y, anchor);
		}
	}

	/** The first item in the list whose itemId is id; null when there is none. */
	public static ItemInfo findItem(Vector items, int id) {
		for (int i = 0; i < items.size(); i++) {
			ItemInfo item = (ItemInfo) items.elementAt(i);
			if (item.itemId == id) {
				return item;
			}
		}
		return null;
	}

	/** The first item in the list worn in the slot animState; null when there is none. */
	public static ItemInfo findEquipped(short animState, Vector items) {
		for (int i = 0; i < items.size(); i++) {
			ItemInfo item = (ItemInfo) items.elementAt(i);
			SpriteBase template = getTemplate(item.itemId);
			if (template != null && template.animState == animState) {
				return item;
			}
		}
		return null;
	}

	/** The template of the first item in the list of that category; null when there is none. */
	public static SpriteBase getPart(Vector items, int category) {
		for (int i = 0; i < items.size(); i++) {
			SpriteBase template = getTemplate(((ItemInfo) items.elementAt(i)).itemId);
			if (template != null && template.category == category) {
				return template;
			}
		}
		return null;
	}


	/** Animations by id, with their image set number (the image loads on first use). */
	private static Hashtable animations;

	/**
	 * An "animation ID IMAGE SEQUENCE FRAMES" line: SEQUENCE is frame numbers joined by commas,
	 * FRAMES is frames joined by "|", each of parts "FRAMEID:DX:DY" joined by commas, FRAMEID being
	 * a catalogue frame of image set IMAGE.
	 */
	private static void readAnimation(String[] w) {
		Animation animation = new Animation();
		String[] order = words(w[3].replace(',', ' '), 0);
		animation.sequence = new byte[order.length];
		for (int i = 0; i < order.length; i++) {
			animation.sequence[i] = Byte.parseByte(order[i]);
		}
		String[] frameTexts = words(w[4].replace('|', ' '), 0);
		animation.frames = new AnimationFrame[frameTexts.length];
		Vector parts = new Vector();
		for (int i = 0; i < frameTexts.length; i++) {
			String[] list = words(frameTexts[i].replace(',', ' '), 0);
			AnimationFrame frame = new AnimationFrame();
			frame.regionIndexes = new byte[list.length];
			frame.xOffsets = new short[list.length];
			frame.yOffsets = new short[list.length];
			for (int j = 0; j < list.length; j++) {
				String[] part = words(list[j].replace(':', ' '), 3);
				frame.regionIndexes[j] = Byte.parseByte(part[0]);
				frame.xOffsets[j] = Short.parseShort(part[1]);
				frame.yOffsets[j] = Short.parseShort(part[2]);
				Integer id = Integer.valueOf(part[0]);
				if (!parts.contains(id)) {
					parts.addElement(id);
				}
			}
			animation.frames[i] = frame;
		}
		animation.regions = new FrameRegion[parts.size()];
		for (int i = 0; i < parts.size(); i++) {
			animation.regions[i] = new FrameRegion();
			animation.regions[i].index = ((Integer) parts.elementAt(i)).shortValue();
		}
		animations.put(Integer.valueOf(w[1]), new Object[] { animation, Integer.valueOf(w[2]) });
	}

	/** The animation with that id, its parts and image taken from the catalogue; null if none. */
	public static Animation getAnimation(short id) {
		Object[] entry = (Object[]) animations.get(new Integer(id));
		if (entry == null) {
			return null;
		}
		Animation animation = (Animation) entry[0];
		if (animation.image == null) {
			SpriteSheet sheet = getImage(((Integer) entry[1]).intValue());
			if (sheet == null) {
				return null;
			}
			animation.image = sheet.image;
			for (int i = 0; i < animation.regions.length; i++) {
				FrameRegion frame = frames[animation.regions[i].index];
				animation.regions[i].srcX = frame.srcX;
				animation.regions[i].srcY = frame.srcY;
				animation.regions[i].width = frame.width;
				animation.regions[i].height = frame.height;
			}
		}
		return animation;
	}


	/** Items that are used up rather than worn (pets, money items: no slot, animState -1) cannot be taken off. */
	public static boolean isConsumable(int animState) {
		return animState < 0;
	}

	/** The parts drawn on the farm maps, where the rest is hidden: the upper body (30 body, 35 jacket, 40 face, 50 hair, 60 hat). */
	public static boolean isFlagged(int animState) {
		return animState >= 30 && animState <= 60;
	}


	/** The status items (farm Item) that the city's type menus offer, by category. */
	public static Vector statusItems;
}
