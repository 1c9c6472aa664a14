/*
 * Action that spawns a single drop of the captured item through the owning farm scene.
 */
package encode;

final class DropItemAction implements Action {
    private FarmScene owner;
    private final Item target;

    DropItemAction(FarmScene farmScene, Item item) {
        this.owner = farmScene;
        this.target = item;
    }

    public final void perform() {
        this.owner.spawnDrops(this.target, 1);
    }
}
