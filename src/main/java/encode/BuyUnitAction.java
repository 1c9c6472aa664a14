/*
 * Menu action that, when performed, opens the scene's buy dialog for the stored unit.
 */
package encode;

final class BuyUnitAction implements Action {
	private FarmScene scene;
	private final AnimalDef unit;
	BuyUnitAction(FarmScene owner, AnimalDef item) {
		scene = owner;
		unit = item;
	}

	public final void perform() {
		scene.showBuyDialog(unit);
	}

}
