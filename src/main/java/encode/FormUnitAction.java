package encode;

final class FormUnitAction implements Action {
	private FarmScene form;
	private final AnimalDef unit;
	FormUnitAction(FarmScene field, AnimalDef item) {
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
