/*
 * Action that plants from the farm scene's list, passing the scene and the stored integer to
 * FarmScene.plantFromList.
 */
package encode;

final class PlantSeedAction implements Action {
    private FarmScene owner;
    private final int value;

    PlantSeedAction(FarmScene farmScene, int i) {
        this.owner = farmScene;
        this.value = i;
    }

    public final void perform() {
        FarmScene.plantFromList(this.owner, this.value);
    }
}
