package encode;

import java.util.Random;

import javax.microedition.rms.RecordStore;

/** Small numeric helpers and the record store writes. */
public final class MathUtil {
	public static Random random = new Random();

	/** 0 .. n-1. */
	public static int random(int n) {
		return (random.nextInt() & 0x7fffffff) % n;
	}

	public static int abs(int x) {
		return x < 0 ? -x : x;
	}

	/** A random number from 0 below n (expanding a region picks one of its n servers), 0 when n is not positive. */
	public static int nonNegative(int n) {
		return n > 0 ? random(n) : 0;
	}

	/** Replaces the record store of that name with one record holding the data. */
	public static void saveRecord(String name, byte[] data) throws Exception {
		Icons.deleteRecord(name);
		RecordStore store = RecordStore.openRecordStore(name, true);
		store.addRecord(data, 0, data.length);
		store.closeRecordStore();
	}


	public static int distance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	/** Sine of an angle in degrees, scaled by 1024. */
	public static int sin(int degrees) {
		return (int) (Math.sin(Math.toRadians(degrees)) * 1024);
	}

	/** Cosine of an angle in degrees, scaled by 1024. */
	public static int cos(int degrees) {
		return (int) (Math.cos(Math.toRadians(degrees)) * 1024);
	}

	/** Angle in degrees (0..359, counter-clockwise from +x) of the vector dx, dy with y up. */
	public static int getAngle(int dx, int dy) {
		int ax = abs(dx);
		int ay = abs(dy);
		int a = 0;
		while (a < 90 && (long) sin(a) * ax < (long) cos(a) * ay) {
			a++;
		}
		if (dx < 0) {
			a = 180 - a;
		}
		return dy < 0 ? (360 - a) % 360 : a;
	}


	/** A resource of the game's jar; null when there is none. */
	public static java.io.InputStream openStream(String name) {
		return MathUtil.class.getResourceAsStream(name);
	}


	/** lo .. hi, both included. */
	public static int randomRange(int lo, int hi) {
		return lo + random(hi - lo + 1);
	}


	/** A new image of the w x h region at x, y of the image (Util.subImage -> createRegion). */
	public static javax.microedition.lcdui.Image createRegion(int x, int y, int w, int h, javax.microedition.lcdui.Image image) {
		return javax.microedition.lcdui.Image.createImage(image, x, y, w, h, 0);
	}


	/** An angle in degrees wrapped to 0..359. */
	public static int angleIndex(int degrees) {
		degrees %= 360;
		return degrees < 0 ? degrees + 360 : degrees;
	}


	/** An image from PNG bytes (a server-sent tile sheet); null when they cannot be read. */
	public static javax.microedition.lcdui.Image createImage(byte[] data) {
		try {
			return javax.microedition.lcdui.Image.createImage(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
