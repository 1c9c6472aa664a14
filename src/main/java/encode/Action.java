/*
 * Single-method callback that menu entries and screens run when chosen.
 */
package encode;

public interface Action {
    void perform();
}
