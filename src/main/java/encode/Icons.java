package encode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/** The catalogue of sprites and images, and the record store reads. */
public final class Icons {
	/** Images loaded so far, by number; dropped when the catalogue is reloaded. */
	static Hashtable images = new Hashtable();

	/** Drops what was loaded, so that the next use reads the catalogue again. */
	public static void reload() {
		images.clear();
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
}
