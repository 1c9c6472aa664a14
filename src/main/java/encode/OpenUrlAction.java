/*
 * Opens the stored URL through GameMidlet.openUrl when performed; the form screen argument is not
 * kept.
 */
package encode;

import encode.main.GameMidlet;

final class OpenUrlAction implements Action {
   private final String targetUrl;

   OpenUrlAction(FormScreen formScreen, String url) {
      this.targetUrl = url;
   }

   public final void perform() {
      GameMidlet.openUrl(this.targetUrl);
   }
}
