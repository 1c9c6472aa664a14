/*
 * Menu action that opens the scene's price dialog for the stored object's id.
 */
package encode;

final class BuyObjectAction implements Action {
	private FarmScene form;
	private final ObjectRef item;
	BuyObjectAction(FarmScene field, ObjectRef item) {
		form = field;
		this.item = item;
	}

	public final void perform() {
		FarmScene.showPriceDialog(form, item.id,4);
	}

}
