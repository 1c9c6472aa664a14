/*
 * Base class for building and sending one outgoing message. Open creates a buffer tagged with a
 * type byte, the write methods append values to its output, and send passes it to NetClient and
 * closes its streams. Open must come before any write or send. Write errors are only printed, so a
 * failed write still lets a partial message be sent.
 */
package encode;

import java.io.IOException;

public class DataStreamWriter
{
    /**
     * Fetched from NetClient once, when the writer is built.
     */
    private NetClient session;
    protected DataBuffer stream;
    
    public DataStreamWriter() {
        this.session = NetClient.getInstance();
    }
    
    protected final void writeInt(final int n) {
        try {
            this.stream.output().writeInt(n);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    protected final void writeByte(final int n) {
        try {
            this.stream.output().writeByte(n);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    protected final void writeShort(final int n) {
        try {
            this.stream.output().writeShort(n);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void writeUtf(final String s) {
        try {
            this.stream.output().writeUTF(s);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void send() {
        this.session.send(this.stream);
        this.stream.closeStreams();
    }
    
    /**
     * Replaces any earlier buffer, so each message needs its own open.
     */
    public final void open(final byte type) {
        this.stream = new DataBuffer(type);
    }
}
