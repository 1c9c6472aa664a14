/*
 * Reads framed messages from the network client on its own thread until the connection ends. Each
 * frame is a type byte, a two-byte length and a payload. Once a key message of type -27 arrives,
 * all later bytes are decrypted through the client. Other messages go to the client's handler.
 * After the loop ends, a connection the client is not closing deliberately is reported and torn
 * down.
 */
package encode;

import java.io.IOException;

final class MessageReader implements Runnable
{

	private NetClient client;

	MessageReader(NetClient nc)
	{
		this.client = nc;
	}

	public final void run()
	{
		try
		{
			while (this.client.connected)
			{
				byte typ = this.client.input.readByte();
				if (this.client.encrypted)
				{
					// Bytes are decrypted one by one in arrival order: type, length high, length
					// low, then each payload byte.
					typ = NetClient.decrypt(this.client, typ);
				}
				int len;
				if (this.client.encrypted)
				{
					byte lengthHigh = this.client.input.readByte();
					byte lengthLow = this.client.input.readByte();
					len = (NetClient.decrypt(this.client, lengthHigh) & 0xFF) << 8 | (NetClient.decrypt(this.client, lengthLow) & 0xFF);
				}
				else
				{
					len = this.client.input.readUnsignedShort();
				}
				byte[] data = new byte[len];
				int n = 0;
				int i = 0;
				// Read may return fewer bytes than asked, so it repeats until the payload is full
				// or the stream reports end.
				while ((n != -1) && (i < len))
				{
					if ((n = this.client.input.read(data, i, len - i)) > 0)
					{
						i += n;
						// The first chunk of each message counts 5 extra bytes toward the total.
						this.client.bytesRead += i == n ? n + 5 : n;
						int cur = NetClient.getInstance().bytesRead + NetClient.getInstance().bytesPrior;
						// Builds a kilobyte label with one tenth digit, e.g. 2560 bytes gives 2
						// and 512/102 = 5, so "2.5Kb".
						this.client.status = new StringBuffer(String.valueOf(cur / 1024)).append(".").append(cur % 1024 / 102).append("Kb").toString();
					}
				}
				if (this.client.encrypted)
				{
					for (int j = 0; j < data.length; j++)
					{
						data[j] = NetClient.decrypt(this.client, data[j]);
					}
				}
				DataBuffer buf = new DataBuffer(typ, data);
				// A failing handler is only printed, so one bad message does not end the read
				// loop.
				try
				{
					if (buf.type == -27)
					{
						readKey(buf);
					}
					else
					{
						this.client.handler.handle(buf);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch (Exception ignored)
		{
			// the connection ended; cleanup follows
		}
		// Runs only when the client is not closing deliberately; more than 500 ms since the last
		// activity counts as a timeout, otherwise the handler's connection is closed.
		if (!this.client.closing)
		{
			if (this.client.handler != null)
			{
				if (System.currentTimeMillis() - this.client.lastActivity > 500L)
				{
					this.client.handler.onTimeout();
				}
				else
				{
					this.client.handler.connection.close();
				}
			}
			if (NetClient.getConnection(this.client) != null)
			{
				this.client.disconnect();
			}
		}
	}

	private void readKey(DataBuffer buf) throws IOException
	{
		byte len = buf.getInput().readByte();
		// A zero or negative length aborts with an exception.
		if (len <= 0)
		{
			throw new IOException("invalid key length: " + len);
		}
		this.client.key = new byte[len];
		for (int i = 0; i < len; i++)
		{
			this.client.key[i] = buf.getInput().readByte();
		}
		for (int i = 0; i < this.client.key.length - 1; i++)
		{
			// Chains the key so each byte becomes the XOR of all bytes up to it: 1, 2, 3 becomes
			// 1, 3, 0.
			this.client.key[(i + 1)] = ((byte) (this.client.key[(i + 1)] ^ this.client.key[i]));
		}
		this.client.encrypted = true;
		// The first encrypted message: the client version, answered by -11.
		ServerPacketSender.getInstance().sendLogin();
	}
}
