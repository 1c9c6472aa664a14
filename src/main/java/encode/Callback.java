package encode;

/**
 * Receives the data buffer for the chosen entry.
 */
public interface Callback {
    void onSelect(DataBuffer buffer);
}
