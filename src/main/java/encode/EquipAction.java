package encode;

final class EquipAction implements Action {
    private final ItemData2 target;

    EquipAction(final FarmScene minigame, final ItemData2 target) {
        this.target = target;
    }

    @Override
    public final void perform() {
        // Deploy mode 1 equips; UnequipAction sends mode 2 for the same target.
        FarmSender.getInstance().buyAnimal(this.target, 1);
    }
}
