package encode;

/** Sells a stored stack or an extra item (message 63). */
final class ConfirmItemAction implements Action {
	private final short itemId;

	ConfirmItemAction(FarmScene scene, short itemId) {
		this.itemId = itemId;
	}

	public final void perform() {
		FarmSender.getInstance().sellStored(itemId);
	}
}
