/*
 * Sends the selected player's id and this item's id to Network with mode 2.
 */
package encode;

final class GiveForCashAction implements Action {
   private final SpriteBase item;

   GiveForCashAction(CityScene owner, SpriteBase item) {
      this.item = item;
   }

   public final void perform() {
      Network.getInstance().send(CityScene.selectedPlayer.id, this.item.id, 2);
   }
}
