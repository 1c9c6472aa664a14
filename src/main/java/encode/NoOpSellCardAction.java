package encode;

/**
 * Action whose perform does nothing; the constructor argument is ignored.
 */
final class NoOpSellCardAction implements Action {

    NoOpSellCardAction(final FarmScene minigame) {
    }

    @Override
    public final void perform() {
    }
}
