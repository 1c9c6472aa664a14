/*
 * Single-method callback that receives one String value.
 */
package encode;

public interface StringCallback {
    void accept(String string);
}
