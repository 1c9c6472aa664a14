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

	public static int nonNegative(int x) {
		return x < 0 ? 0 : x;
	}

	/** Replaces the record store of that name with one record holding the data. */
	public static void saveRecord(String name, byte[] data) throws Exception {
		Icons.deleteRecord(name);
		RecordStore store = RecordStore.openRecordStore(name, true);
		store.addRecord(data, 0, data.length);
		store.closeRecordStore();
	}
}
