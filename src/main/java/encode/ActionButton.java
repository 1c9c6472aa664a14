package encode;

/** A text cell of a farm pop-up grid that runs a FarmScene menu command. */
final class ActionButton extends MenuItem {
	ActionButton(FarmScene scene, String label, int id) {
		super(label, new SceneMenuAction(scene, id));
	}
}
