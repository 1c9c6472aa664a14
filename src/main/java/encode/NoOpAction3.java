package encode;

/**
 * Action whose perform does nothing. The farm scene argument is ignored.
 */
final class NoOpAction3 implements Action {

    NoOpAction3(FarmScene farmScene) {
    }

    public final void perform() {
    }
}
