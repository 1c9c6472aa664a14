/*
 * Menu action that, unless the local player's state is 2, applies the tier code at its stored
 * index through CityScene.applyState.
 */
package encode;

import encode.main.GameMidlet;

final class ApplyEffectAction implements Action {
   private CityScene menu;
   private final int index;

   ApplyEffectAction(CityScene menu, int index) {
      this.menu = menu;
      this.index = index;
   }

   public final void perform() {
      if (GameMidlet.player.state != 2) {
         CityScene.applyState(CityScene.tierCodes[this.index]);
      }
   }
}
