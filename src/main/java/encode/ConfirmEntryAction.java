/*
 * Checks that both input fields are non-empty and shows the fieldErrors message for the first
 * empty one; otherwise it registers the name with both texts through Navigator, fires the screen's
 * right menu command and refreshes.
 */
package encode;

import encode.main.Game;

final class ConfirmEntryAction implements Action {
   private FormScreen screen;
   private final String name;
   private final InputField[] inputFields;

   ConfirmEntryAction(FormScreen screen, String name, InputField[] inputFields) {
      this.screen = screen;
      this.name = name;
      this.inputFields = inputFields;
   }

   public final void perform() {
      String firstText = this.inputFields[0].getText();
      String secondText = this.inputFields[1].getText();
      if (firstText.equals("")) {
         Game.showMessage(Strings.fieldErrors[0]);
      } else if (secondText.equals("")) {
         Game.showMessage(Strings.fieldErrors[1]);
      } else {
         Navigator.getInstance().register(this.name, firstText, secondText);
         this.screen.onKeyPressed(this.screen.rightMenu.id);
         Game.refresh();
      }
   }
}
