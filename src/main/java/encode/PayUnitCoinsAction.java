package encode;

final class PayUnitCoinsAction implements Action {
    private final AnimalDef target;

    PayUnitCoinsAction(final FarmScene scene, final AnimalDef target) {
        this.target = target;
    }

    @Override
    public final void perform() {
        // Price byte 1 pays the coin price; PayUnitCashAction sends 2 for the same unit.
        FarmSender.getInstance().buyAnimal(this.target, 1);
    }
}
