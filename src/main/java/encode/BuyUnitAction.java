package encode;

final class BuyUnitAction implements Action {
	private FarmScene form;
	private final ItemData2 unit;
	BuyUnitAction(FarmScene field, ItemData2 item) {
		form = field;
		unit = item;
	}

	/**
	 * Opens crop details for the unit this action holds.
	 */
	public final void perform() {
		form.showBuyDialog(unit);
	}

}
