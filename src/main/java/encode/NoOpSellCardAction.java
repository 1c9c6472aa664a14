/*
 * Action whose perform does nothing, for entries with no effect.
 */
package encode;

final class NoOpSellCardAction implements Action {

    NoOpSellCardAction(final FarmScene scene) {
    }

    @Override
    public final void perform() {
    }
}
