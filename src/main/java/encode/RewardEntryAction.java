/*
 * Uses the stored item id through Navigator when performed; the owner argument is ignored.
 */
package encode;

final class RewardEntryAction implements Action {
   private final int itemId;

   RewardEntryAction(BaseScreen owner, int itemId) {
      this.itemId = itemId;
   }

   public final void perform() {
      Navigator.getInstance().useItem(this.itemId);
   }
}
