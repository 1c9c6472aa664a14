package encode;

final class PlantItemAction implements Action {
	private FarmScene form;
	private final Item command;
	PlantItemAction(FarmScene field, Item item) {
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
