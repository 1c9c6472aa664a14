package encode;

final class DeclineInviteAction implements Action {
   private final SpriteFrame item;

   DeclineInviteAction(MainMenu owner, SpriteFrame item) {
      this.item = item;
   }

   public final void perform() {
      // Sends code 1; it differs from accept only in this code.
      Network.getInstance().send(MainMenu.localUser.id, this.item.id, 1);
   }
}
