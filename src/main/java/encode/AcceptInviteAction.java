package encode;

final class AcceptInviteAction implements Action {
   private final SpriteFrame item;

   AcceptInviteAction(MainMenu owner, SpriteFrame item) {
      this.item = item;
   }

   public final void perform() {
      // Sends code 2 with the local user id and the item id.
      Network.getInstance().send(MainMenu.localUser.id, this.item.id, 2);
   }
}
