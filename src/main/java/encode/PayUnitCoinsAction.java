package encode;

final class PayUnitCoinsAction implements Action {
    private final ItemData2 target;

    PayUnitCoinsAction(final FarmScene minigame, final ItemData2 target) {
        this.target = target;
    }

    @Override
    public final void perform() {
        // Deploy mode 1 equips; PayUnitCashAction sends mode 2 for the same target.
        PacketSender.getInstance().sendDeploy(this.target, 1);
    }
}
