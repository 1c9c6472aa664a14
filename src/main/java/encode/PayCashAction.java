package encode;

/** Asks the server for a cash purchase (message 62, currency 2); the server decides, nothing is granted here. */
final class PayCashAction implements Action {
	private final int id;
	private final int quantity;

	PayCashAction(FarmScene scene, int id, int quantity, int unitPrice) {
		this.id = id;
		this.quantity = quantity;
	}

	public final void perform() {
		// The quantity panel has done its work.
		ItemGridMenu.getInstance().closeMenu();
		FarmSender.getInstance().buy((short) id, (byte) quantity, 2);
	}
}
