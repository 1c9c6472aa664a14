package encode;

final class UnequipAction implements Action {
    private final AnimalDef target;

    UnequipAction(final FarmScene minigame, final AnimalDef target) {
        this.target = target;
    }

    @Override
    public final void perform() {
        // Deploy mode 2 unequips; EquipAction sends mode 1.
        PacketSender.getInstance().sendDeploy(this.target, 2);
    }
}
