package encode;

/**
 * Performing it calls leaveSpot on the given screen.
 */
final class ExitLevelAction implements Action
{
    private FishingScreen target;
    
    ExitLevelAction(final FishingScreen target) {
        this.target = target;
    }
    
    @Override
    public final void perform() {
        this.target.leaveSpot();
    }
}
