package encode;

/**
 * Action whose perform does nothing; the constructor argument is ignored.
 */
final class NoOpAction2 implements Action {

    NoOpAction2(final FarmScene minigame) {
    }

    @Override
    public final void perform() {
    }
}
