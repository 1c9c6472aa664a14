package encode;

import encode.main.Game;

/**
 * One of the two money offers to the selected player in the gift menu: after a confirmation the
 * offer's code goes to that player (0 a challenge with stake, 0x66 a gift of money).
 */
final class PriceChoiceAction implements Action {
	private final int index;
	private final byte[] codes;

	PriceChoiceAction(CityScene scene, int index, byte[] codes) {
		this.index = index;
		this.codes = codes;
	}

	public final void perform() {
		final Actor target = CityScene.selectedPlayer;
		if (target == null) {
			return;
		}
		Game.confirm(Strings.offerPrompt + target.name + "?", new Action() {
			public void perform() {
				Network.getInstance().sendCommand(target.id, codes[index]);
				ItemGridMenu.getInstance().closeMenu();
			}
		});
	}
}
