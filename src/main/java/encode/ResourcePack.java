/*
 * Loads a bundled resource pack into memory: a header of entry names and lengths, then one block
 * holding every entry's bytes back to back, with names and data both XOR-decoded using a repeating
 * key. The static open, loadImage and release calls set, use and then clear the shared instance,
 * so loadImage only works between open and release.
 */
package encode;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourcePack {
	public ResourcePack() {

	}

	static ResourcePack instance;
	private String[] names;
	private int[] offsets;
	private int[] lengths;
	private byte[] data;
	private int count;
	private int pos;
	private String prefix;
	// XOR key for pack contents (placeholder)
	private byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private int keyLength = key.length;
	private DataInputStream stream;

	public ResourcePack(final String prefix) {
		int offset = 0;
		int totalLength = 0;
		this.prefix = prefix;
		this.pos = 0;
		this.stream = new  DataInputStream(this.getClass().getResourceAsStream(this.prefix));
		try {
			// Header layout: one unsigned count byte, then for each entry a length byte, that many
			// name bytes and an unsigned 16-bit data length.
			this.count = this.stream.readUnsignedByte();
			++this.pos;
			this.names = new String[this.count];
			this.offsets = new int[this.count];
			this.lengths = new int[this.count];
			for (int index = 0; index < this.count; ++index) {
				final byte nameLength = this.stream.readByte();
				final byte[] nameBytes = new byte[nameLength];
				this.stream.readFully(nameBytes);
				this.decrypt(nameBytes);
				this.names[index] = new String(nameBytes);
				// Offsets are running sums of the lengths; lengths 10 and 4 give offsets 0 and 10.
				this.offsets[index] = offset;
				offset += (this.lengths[index] = this.stream.readUnsignedShort());
				totalLength += this.lengths[index];
				// pos counts header bytes read: 1 for the count plus, for each entry, the name
				// length and 3 (one length byte and two size bytes).
				this.pos += nameLength + 3;
			}
			this.data = new byte[totalLength];
			this.stream.readFully(this.data);
			this.decrypt(this.data);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		this.closeStream();
	}

	private void decrypt(final byte[] bytes) {
		for (int length = bytes.length, i = 0; i < length; ++i) {
			// The key index restarts at 0 for every array, so each name and the data block are
			// each decoded from the start of the key.
			bytes[i] ^= this.key[i % this.keyLength];
		}
	}

	private void closeStream() {
		try {
			if (this.stream == null) {
				return;
			}
			this.stream.close();
		} catch (IOException ex) {
			return;
		}
	}

	public static Image loadImage(final String name) {
		return instance.findImage(name+ ".png");
	}

	private Image findImage(final String name) {
		for (int i = 0; i < this.count; ++i) {
			// Linear search by exact name; a missing name returns null.
			if (this.names[i].compareTo(name) == 0) {
				return Image.createImage(this.data, this.offsets[i], this.lengths[i]);
			}
		}
		return null;
	}

	public final byte[] readBytes(final String name) {
		for (int i = 0; i < this.count; ++i) {
			if (this.names[i].compareTo(name) == 0) {
				final byte[] bytes = new byte[this.lengths[i]];
				System.arraycopy(this.data, this.offsets[i], bytes, 0, this.lengths[i]);
				return bytes;
			}
		}
		return null;
	}

	public static void release() {
		instance.closeStream();
		instance = null;
		System.gc();
	}

	public static void open(String name) {
		instance = new ResourcePack(new StringBuffer().append(Strings.resourcePath()).append(name).toString());
	}
}
