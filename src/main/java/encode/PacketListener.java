/*
 * Callback interface: implementers take a DataBuffer through onPacket.
 */
package encode;

public interface PacketListener {
    void onPacket(DataBuffer buffer);
}
