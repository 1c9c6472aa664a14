package encode;

final class EquipAction implements Action {
    private final AnimalDef target;

    EquipAction(final FarmScene minigame, final AnimalDef target) {
        this.target = target;
    }

    @Override
    public final void perform() {
        // Deploy mode 1 equips; UnequipAction sends mode 2 for the same target.
        PacketSender.getInstance().sendDeploy(this.target, 1);
    }
}
