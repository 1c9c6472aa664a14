/*
 * Sends the selected player's id and this item's id to Network with mode 1.
 */
package encode;

final class GiveForCoinsAction implements Action {
   private final SpriteBase item;

   GiveForCoinsAction(CityScene owner, SpriteBase item) {
      this.item = item;
   }

   public final void perform() {
      Network.getInstance().send(CityScene.selectedPlayer.id, this.item.id, 1);
   }
}
