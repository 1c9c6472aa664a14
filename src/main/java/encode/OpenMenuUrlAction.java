package encode;

import encode.main.GameMidlet;

final class OpenMenuUrlAction implements Action {
	private final String url;

	/**
	 * The screen argument is ignored; only the URL string is kept.
	 */
	OpenMenuUrlAction(MenuScreen hubHandler, String str) {
		this.url = str;
	}

    public final void perform() {
        GameMidlet.openUrl(this.url);
    }
}
