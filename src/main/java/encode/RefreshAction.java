package encode;

/**
 * Performing it calls exitLevel on the given screen.
 */
final class RefreshAction implements Action
{
    private GameScreen target;
    
    RefreshAction(final GameScreen target) {
        this.target = target;
    }
    
    @Override
    public final void perform() {
        this.target.exitLevel();
    }
}
