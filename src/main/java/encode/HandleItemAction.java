package encode;

final class HandleItemAction implements Action {
   private final int itemId;

   HandleItemAction(BaseScreen owner, int itemId) {
      this.itemId = itemId;
   }

   /**
    * Forwards the stored item id to Navigator.useItem.
    */
   public final void perform() {
      Navigator.getInstance().useItem(this.itemId);
   }
}
