package encode;

/** Sells a stored stack or an extra item (message 63). */
final class SellItemAction implements Action {
	private final short itemId;

	SellItemAction(FarmScene scene, short itemId) {
		this.itemId = itemId;
	}

	public final void perform() {
		FarmSender.getInstance().sellStored(itemId);
	}
}
