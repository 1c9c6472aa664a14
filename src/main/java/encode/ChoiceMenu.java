package encode;

import encode.main.Game;

import java.util.Vector;

/**
 * A titled list of choices shown in the pop-up list; each entry's ChooseEntryAction chooses it, and the
 * chosen index goes to the listener.
 */
public final class ChoiceMenu {
	/** Receives the index of the entry chosen. */
	public interface Listener {
		void choose(int index, int flag);
	}

	private final Listener listener;

	public ChoiceMenu(Listener listener) {
		this.listener = listener;
	}

	/** Opens the list of labels; choosing one runs choose(this, index, 0). */
	public void show(String[] labels) {
		Vector items = new Vector();
		for (int i = 0; i < labels.length; i++) {
			items.addElement(new MenuItem(labels[i], new ChooseEntryAction(this, i)));
		}
		Game.list.showList(items, 2);
	}

	static void choose(ChoiceMenu owner, int index, int flag) {
		owner.listener.choose(index, flag);
	}
}
