/*
 * Action that opens the URL captured at construction through GameMidlet.openUrl.
 */
package encode;

import encode.main.GameMidlet;

final class OpenMenuUrlAction implements Action {
	private final String url;

	OpenMenuUrlAction(ServerMenu menus, String url) {
		this.url = url;
	}

    public final void perform() {
        GameMidlet.openUrl(this.url);
    }
}
