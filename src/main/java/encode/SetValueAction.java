package encode;

final class SetValueAction implements Action {
    private FarmScene owner;
    private final int value;

    SetValueAction(FarmScene farmScene, int i) {
        this.owner = farmScene;
        this.value = i;
    }

    /**
     * Goes through the static helper, passing the owning scene and the stored value.
     */
    public final void perform() {
        FarmScene.plantFromList(this.owner, this.value);
    }
}
