package encode;

final class FormCommandAction implements Action {
	private FarmScene form;
	private final Item command;
	FormCommandAction(FarmScene field, Item item) {
		form = field;
		command = item;
	}

	/**
	 * Plants at the scene's cursor using this command item's id.
	 */
	public final void perform() {
		FarmScene.plantFromList(form, command.id);
	}

}
