package encode;

/**
 * Performing it calls leaveSpot on the given screen.
 */
final class RefreshAction implements Action
{
    private FishingScreen target;
    
    RefreshAction(final FishingScreen target) {
        this.target = target;
    }
    
    @Override
    public final void perform() {
        this.target.leaveSpot();
    }
}
