package encode;

import encode.main.Game;

/** One entry of a server option list: sends the list's two values and the entry chosen. */
final class OptionAction implements Action {
	private final int first;
	private final int second;
	private final int choice;

	OptionAction(CityScene scene, int first, int second, int choice) {
		this.first = first;
		this.second = second;
		this.choice = choice;
	}

	/** The friend options' form: the category, the kind and the entry chosen go out; the data stays. */
	OptionAction(OptionMenuAction menu, int categoryId, byte kind, byte[] data, int choice) {
		this(null, categoryId, kind, choice);
	}

	public final void perform() {
		Game.closeMenu();
		Network.getInstance().sendValues(first, second, choice);
	}
}
