package encode;

/** Buys a quantity of a crop's seeds or of an item with coins (message 62, currency 1). */
final class PayCoinsAction implements Action {
	private final int id;
	private final int quantity;

	PayCoinsAction(FarmScene scene, int id, int quantity, int unitPrice) {
		this.id = id;
		this.quantity = quantity;
	}

	public final void perform() {
		// The quantity panel has done its work.
		ItemGridMenu.getInstance().closeMenu();
		FarmSender.getInstance().buy((short) id, (byte) quantity, 1);
	}
}
