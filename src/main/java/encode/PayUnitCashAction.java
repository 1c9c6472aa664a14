package encode;

final class PayUnitCashAction implements Action {
    private final AnimalDef target;

    PayUnitCashAction(final FarmScene scene, final AnimalDef target) {
        this.target = target;
    }

    @Override
    public final void perform() {
        // Price byte 2 pays the cash price; PayUnitCoinsAction sends 1.
        FarmSender.getInstance().buyAnimal(this.target, 2);
    }
}
