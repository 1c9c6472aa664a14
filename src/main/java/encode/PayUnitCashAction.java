package encode;

final class PayUnitCashAction implements Action {
    private final ItemData2 target;

    PayUnitCashAction(final FarmScene scene, final ItemData2 target) {
        this.target = target;
    }

    @Override
    public final void perform() {
        // Price byte 2 pays the cash price; PayUnitCoinsAction sends 1.
        FarmSender.getInstance().buyAnimal(this.target, 2);
    }
}
