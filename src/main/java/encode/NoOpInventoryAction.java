/*
 * Action whose perform does nothing; the farm scene argument is dropped.
 */
package encode;

final class NoOpInventoryAction implements Action {

    NoOpInventoryAction(FarmScene farmScene) {
    }

    public final void perform() {
    }
}
