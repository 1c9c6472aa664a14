package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The shared world of the current map: its tiles and cell kinds, the objects on it, the effect
 * layers and the focused object. Positions are map units; a tile is tileSize units wide.
 */
public final class World {
	/** Cell kind a walker may stand on. */
	public static final byte FREE = 80;
	/** Cell kind of a wall. */
	public static final byte WALL = 88;

	/** The region whose map is loaded (map file mapId + 1); -1 on the world map. */
	public static int mapId = -1;
	/** Screen the loaded map data belongs to, -1 none. */
	public static int currentMapScreen = -1;
	public static boolean showLabels;
	public static int effectKind;
	public static short[] tiles = new short[0];
	public static byte[] cells = new byte[0];
	public static int columns;
	public static int rows;
	public static int tileSize = 16;
	public static Image tileImage;
	public static SpriteSheet tileSheet;
	public static Image markerImage;
	public static Image shadowImage;
	public static int backgroundColor;
	/** Per map id: -1 centres a map lower than the screen vertically. */
	public static byte[] roomFlags = new byte[0];
	public static Vector regionLinks = new Vector();
	public static Vector regionMarkers = new Vector();
	public static Vector objects = new Vector();
	public static Vector overlays = new Vector();
	public static Vector decorations = new Vector();
	public static Vector sprites = new Vector();
	public static Vector particles = new Vector();
	public static Vector list = new Vector();
	public static Vector attachedEffects = new Vector();
	public static Vector backEffects = new Vector();
	public static Vector frontEffects = new Vector();
	public static Vector topEffects = new Vector();
	public static Vector listeners;
	/** The object next to the player that the centre key acts on. */
	public static GameObject focused;
	/**
	 * The centre key while something is focused: the menu on a player, taking a floating icon, or
	 * fishing at a fishing spot.
	 */
	public static MenuItem focusButton = new MenuItem("", new Action() {
		public void perform() {
			if (focused instanceof FloatingIcon && ((FloatingIcon) focused).iconKind == FloatingIcon.SPOT) {
				FloatingIcon spot = (FloatingIcon) focused;
				FishingScreen.getInstance().selectCell(spot.startX / tileSize, spot.startY / tileSize);
			} else if (focused instanceof FloatingIcon) {
				Network.getInstance().sendRequest(((FloatingIcon) focused).serverId, -1);
			} else {
				SelectionMenu.getInstance().runCommand(3);
			}
		}
	});
	public static Actor selectedActor;
	public static int focusIndex = -1;
	public static int dropIndex = -1;
	public static int theme;

	public static int findTileIndex(int x, int y) {
		if (x < 0 || y < 0 || columns == 0) {
			return -1;
		}
		int col = x / tileSize;
		int row = y / tileSize;
		if (col >= columns || row >= rows) {
			return -1;
		}
		return row * columns + col;
	}

	public static int cellIndex(int col, int row) {
		return row * columns + col;
	}

	/** Cell kind at a map position; 0 outside the map. */
	public static int tileAt(int x, int y) {
		int i = findTileIndex(x, y);
		return i < 0 || i >= cells.length ? 0 : cells[i];
	}

	/** A walker may step there: a free cell, or a farm plot (51), barn slot (86) or coop slot (87). */
	public static boolean isFree(int x, int y) {
		int kind = tileAt(x, y);
		return kind == FREE || kind == 51 || kind == 86 || kind == 87;
	}

	public static boolean isBlocked(int x, int y) {
		return !isFree(x, y);
	}

	/** A wall, water or the outside of the map; a seat or step cell is neither free nor a wall. */
	public static boolean isWall(int x, int y) {
		int kind = tileAt(x, y);
		return kind == WALL || kind == 0 || kind == 100;
	}

	/** Opens a map file shipped with the game: /res/maps/N. */
	public static InputStream openMap(int n) {
		return World.class.getResourceAsStream(Strings.resourcePath() + "/maps/" + n);
	}

	/**
	 * Reads map file n (the map of region n - 1): columns, rows and tile size, then per cell its
	 * tile code and its kind.
	 */
	public static boolean loadMap(int n) {
		InputStream in = openMap(n);
		if (in == null) {
			// A region without a map of its own gets the common one.
			in = openMap(0);
		}
		if (in == null) {
			return false;
		}
		try {
			columns = in.read();
			rows = in.read();
			tileSize = in.read();
			tiles = new short[columns * rows];
			cells = new byte[columns * rows];
			for (int i = 0; i < tiles.length; i++) {
				tiles[i] = (short) in.read();
				cells[i] = (byte) in.read();
			}
			in.close();
		} catch (java.io.IOException e) {
			return false;
		}
		mapId = n - 1;
		return true;
	}

	public static void addActor(Actor actor) {
		if (!objects.contains(actor)) {
			objects.addElement(actor);
		}
	}

	public static void removeActor(Actor actor) {
		objects.removeElement(actor);
		if (focused == actor) {
			focused = null;
		}
	}

	/** Puts an actor back on the map after its look changed, unless it is leaving. */
	public static void registerActor(Actor actor) {
		if (!actor.dying && (actor == GameMidlet.player || findActor(actor.id) == actor)) {
			addActor(actor);
			sortByDepth(objects);
		}
	}

	public static void registerEnemy(Pet enemy) {
		if (!objects.contains(enemy)) {
			objects.addElement(enemy);
		}
	}

	public static Actor findActor(int id) {
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.elementAt(i);
			if (o instanceof Actor && ((Actor) o).id == id) {
				return (Actor) o;
			}
		}
		return null;
	}

	/** The pet that follows the actor with that id. */
	public static Pet findEnemy(int ownerId) {
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.elementAt(i);
			if (o instanceof Pet && ((Pet) o).host != null && ((Pet) o).host.id == ownerId) {
				return (Pet) o;
			}
		}
		return null;
	}

	public static GameObject findObject(int id) {
		Actor actor = findActor(id);
		if (actor != null) {
			return actor;
		}
		return findEnemy(id);
	}

	/** Ends the player's walk to a tapped point. */
	public static void clearActiveActor() {
		Actor player = GameMidlet.player;
		player.command = 0;
		player.targetX = player.posX;
		player.targetY = player.posY;
	}

	public static void setMarker(int col, int row, byte kind) {
		cells[row * columns + col] = kind;
	}

	private static int depth(Object o) {
		return o instanceof GameObject ? ((GameObject) o).posY : 0;
	}

	/** Insertion sort by y, so that lower objects are drawn over higher ones. */
	public static void sortByDepth(Vector v) {
		for (int i = 1; i < v.size(); i++) {
			Object o = v.elementAt(i);
			int d = depth(o);
			int j = i - 1;
			while (j >= 0 && depth(v.elementAt(j)) > d) {
				j--;
			}
			if (j + 1 != i) {
				v.removeElementAt(i);
				v.insertElementAt(o, j + 1);
			}
		}
	}

	/**
	 * Focuses the actor or floating icon nearest the player within two tiles; the centre key then
	 * opens the menu on it.
	 */
	public static void updateFocus() {
		Actor player = GameMidlet.player;
		GameObject best = null;
		int bestDistance = 2 * tileSize;
		for (int i = 0; i < objects.size(); i++) {
			GameObject o = (GameObject) objects.elementAt(i);
			if (o == player || (o.direction != 0 && o.direction != 5) || (o instanceof Actor && ((Actor) o).dying)) {
				continue;
			}
			int d = MathUtil.distance(player.posX, player.posY, o.posX, o.posY);
			if (d < bestDistance) {
				best = o;
				bestDistance = d;
			}
		}
		focused = best;
		if (best instanceof Actor) {
			CityScene.selectedPlayer = selectedActor = (Actor) best;
		} else if (best == null && CityScene.selectedPlayer != null
				&& MathUtil.distance(player.posX, player.posY, CityScene.selectedPlayer.posX, CityScene.selectedPlayer.posY) > 4 * tileSize) {
			CityScene.selectedPlayer = selectedActor = null;
		}
	}

	public static void update() {
		for (int i = objects.size() - 1; i >= 0; i--) {
			if (i < objects.size()) {
				((GameObject) objects.elementAt(i)).update();
			}
		}
		updateLayer(attachedEffects);
		updateLayer(backEffects);
		updateLayer(frontEffects);
		updateLayer(topEffects);
		updateLayer(list);
		for (int i = 0; i < regionMarkers.size(); i++) {
			((GameObject) regionMarkers.elementAt(i)).update();
		}
		if (Game.frameCount % 4 == 0) {
			sortByDepth(objects);
		}
	}

	private static void updateLayer(Vector layer) {
		for (int i = layer.size() - 1; i >= 0; i--) {
			if (i < layer.size()) {
				((GameObject) layer.elementAt(i)).update();
			}
		}
	}

	private static void paintLayer(Vector layer, Graphics g) {
		for (int i = 0; i < layer.size(); i++) {
			Object o = layer.elementAt(i);
			if (o instanceof AnimatedEffect) {
				((AnimatedEffect) o).paint(g);
			} else if (o instanceof Element) {
				((Element) o).paint(g);
			} else {
				((GameObject) o).draw(g);
			}
		}
	}

	/** Draws the map's things in map coordinates scaled by Scale.factor (the caller translates). */
	public static void paint(Graphics g) {
		paintLayer(backEffects, g);
		paintLayer(decorations, g);
		paintLayer(sprites, g);
		paintLayer(objects, g);
		paintLayer(attachedEffects, g);
		paintLayer(list, g);
		paintLayer(frontEffects, g);
	}

	/** The layers over the objects: region markers and the top effects. */
	public static void paintTop(Graphics g) {
		paintLayer(regionMarkers, g);
		paintLayer(topEffects, g);
	}
}
