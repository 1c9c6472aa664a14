package encode;

import encode.main.Game;
import encode.main.GameMidlet;

/** The key on one of the player's own items: after a confirmation the item is put on or taken off, or moved into or out of the home's storage. */
final class EntryAction implements Action {
	private final ItemInfo info;
	private final int ownerId;
	private final int mode;

	EntryAction(CityScene scene, ItemInfo info, int ownerId, int mode, int index) {
		this.info = info;
		this.ownerId = ownerId;
		this.mode = mode;
	}

	public final void perform() {
		if (ownerId != GameMidlet.player.id) {
			return;
		}
		Game.confirm(mode == 3 ? Strings.storeItemPrompt : mode == 2 ? Strings.takeItemPrompt : Strings.itemActionPrompt, new Action() {
			public void perform() {
				Game.showLoading(Strings.loadingText);
				Navigator.getInstance().useItem(info.itemId, mode);
			}
		});
	}
}
