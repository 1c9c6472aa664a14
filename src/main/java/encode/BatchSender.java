/*
 * Builds and sends one type-21 message: a version byte, a flag byte, then one count byte per slot
 * in the list. A single shared instance is created lazily and keeps the network client it got at
 * construction.
 */
package encode;

import java.util.Vector;

public final class BatchSender
{

    public BatchSender()
    {
        connection = NetClient.getInstance();
    }

    public static BatchSender getInstance()
    {
        if(instance == null)
            return instance = new BatchSender();
        else
            return instance;
    }

    public final void sendBatch(Vector list, byte version, byte flag)
    {
        DataBuffer msg = new DataBuffer((byte)21);
        try
        {
            msg.output().writeByte(version);
            msg.output().writeByte(flag);
            if(list.size() > 0)
            {
                for(int index = 0; index < list.size(); index++)
                {
                    Slot current = (Slot)list.elementAt(index);
                    msg.output().writeByte(current.count);
                    // Each count is cleared right after it is written, so calling again sends
                    // zeros unless the counts were raised in between.
                    current.count = 0;
                }

            }
        }
        catch(Exception e) { }
        // A write error is swallowed above, and the message is still sent with whatever bytes were
        // written.
        connection.send(msg);
        msg.closeStreams();
    }

    public NetClient connection;
    private static BatchSender instance;
}
