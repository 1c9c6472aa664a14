/*
 * Places and moves an animal in the farm area whose x starts at (barnWidth + 3) * 24, and counts
 * every instance created in a shared static counter. Layout chooses a home and first target, and
 * each arrival picks a new nearby target.
 */
package encode;

public final class CoopAnimal extends TargetUnit
{
    public static int count;
    public static Point cache;
    
    static {
        CoopAnimal.count = 0;
    }
    
    /**
     * The third argument is ignored. The position stays 0,0 until layout runs.
     */
    public CoopAnimal(final int id, final byte type, final byte unused) {
        super(0, 0, id, type);
        this.linkedId = 0;
        this.listIndex = 0;
        ++CoopAnimal.count;
    }
    
    @Override
    public final void layout() {
        this.target = new Point();
        // When linkedId equals the animal's own id, it gets a fresh random spot. Otherwise refresh
        // sets the target, and a random spot replaces it if World reports the current position as
        // taken.
        if (this.linkedId == this.id) {
            this.posX = (this.homeX = (this.target.x = (FarmScene.barnWidth + 3) * 24 + randomOffset()));
            this.posY = (this.homeY = (this.target.y = 72 + (MathUtil.random(24) << 2)));
            return;
        }
        this.refresh();
        if (!World.isFree(this.posX, this.posY)) {
            this.target = new Point((FarmScene.barnWidth + 3) * 24 + randomOffset(), 72 + (MathUtil.random(24) << 2));
        }
        this.posX = (this.homeX = this.target.x);
        this.posY = (this.homeY = this.target.y);
    }
    
    /**
     * Always a multiple of 4, because of the shift; a random result of 5 gives an offset of 20.
     */
    private static int randomOffset() {
        return MathUtil.random(6 * (World.columns - FarmScene.fieldWidth - FarmScene.barnWidth - 5)) << 2;
    }
    
    @Override
    public final void onArrived(final Point point) {
        // The next target lies in a box whose corner is 48 left of and 48 above the reached point.
        this.target = new Point(point.x - 48 + randomOffset(), point.y - 48 + (MathUtil.random(24) << 2));
    }
    
    @Override
    public final void walkStep() {
        super.walkStep();
    }
}
