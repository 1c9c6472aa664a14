/*
 * An action that does nothing when performed; the screen argument is ignored.
 */
package encode;

final class NoOpAction implements Action
{
    NoOpAction(final FishingScreen gameScreen) {
    }
    
    @Override
    public final void perform() {
    }
}
