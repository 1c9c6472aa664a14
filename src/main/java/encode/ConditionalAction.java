package encode;

final class ConditionalAction implements Action {
   private InputField target;

   ConditionalAction(InputField target) {
      this.target = target;
   }

   public final void perform() {
      // Submits only when isAcceptable passes.
      if (InputField.isAcceptable(this.target)) {
         this.target.submit();
      }
   }
}
