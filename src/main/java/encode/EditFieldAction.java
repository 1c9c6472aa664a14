/*
 * Menu action that asks its input field to submit, guarded by InputField's static acceptance
 * check.
 */
package encode;

final class EditFieldAction implements Action {
   private InputField target;

   EditFieldAction(InputField target) {
      this.target = target;
   }

   public final void perform() {
      // Submits only when isAcceptable passes.
      if (InputField.isAcceptable(this.target)) {
         this.target.submit();
      }
   }
}
