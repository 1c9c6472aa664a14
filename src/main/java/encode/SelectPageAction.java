package encode;

import encode.main.GameMidlet;

final class SelectPageAction implements Action {
   private MainMenu menu;
   private final int index;

   SelectPageAction(MainMenu menu, int index) {
      this.menu = menu;
      this.index = index;
   }

   /**
    * The selection is ignored while the local player's state is 2.
    */
   public final void perform() {
      if (GameMidlet.localPlayer.state != 2) {
         MainMenu.select(MainMenu.pages[this.index]);
      }
   }
}
