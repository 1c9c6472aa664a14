package encode;

/**
 * Performing it calls exitLevel on the given screen.
 */
final class ExitLevelAction implements Action
{
    private GameScreen target;
    
    ExitLevelAction(final GameScreen target) {
        this.target = target;
    }
    
    @Override
    public final void perform() {
        this.target.exitLevel();
    }
}
