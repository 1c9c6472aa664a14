/*
 * Action whose perform does nothing; the menus argument is not kept.
 */
package encode;

final class NoOpMenuAction implements Action {
	NoOpMenuAction(ServerMenu menus) {
	}

	public final void perform() {
	}
}
