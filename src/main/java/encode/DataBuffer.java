package encode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One protocol message: its type byte and its payload, being written or being read. */
public final class DataBuffer {
	public byte type;
	private ByteArrayOutputStream bytes;
	private DataOutputStream output;
	private DataInputStream input;

	/** An outgoing message; the payload is written through output(). */
	public DataBuffer(byte type) {
		this.type = type;
		bytes = new ByteArrayOutputStream();
		output = new DataOutputStream(bytes);
	}

	/** An incoming message; the payload is read through getInput(). */
	public DataBuffer(byte type, byte[] data) {
		this.type = type;
		input = new DataInputStream(new ByteArrayInputStream(data));
	}

	public DataOutputStream output() {
		return output;
	}

	public DataInputStream getInput() {
		return input;
	}

	/** The payload written so far. */
	public byte[] getData() {
		return bytes.toByteArray();
	}

	public void closeStreams() {
		try {
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
