package encode;

final class FormItemAction implements Action {
	private FarmScene form;
	private final ObjectRef item;
	FormItemAction(FarmScene field, ObjectRef item) {
		form = field;
		this.item = item;
	}

	public final void perform() {
		// Hands the item's id and the constant 4 to pickTarget.
		FarmScene.showPriceDialog(form, item.id,4);
	}

}
