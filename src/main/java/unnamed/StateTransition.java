package unnamed;

public class StateTransition implements IntSource {
   public StateTransition(final MenuItem model, final CharMatcher target, int result, final MenuItem secondModel, ItemState state) {
      this.model = model;
      this.target = target;
      this.result = result;
      this.secondModel = secondModel;
      this.state = state;
   }

   /**
    * The state goes to secondModel while the handler goes to model; the two may be different
    * items.
    */
   @Override
   public int nextInt() {
      // The chat key is unset while a key is awaited, so that it can be bound too; the menu's
      // adjustOffset sets it again.
      InputPoller.setChatKey(-1);
      this.secondModel.setState(this.state);
      this.model.setKeyHandler(this.target);
      return this.result;
   }

   private ItemState state;
   private CharMatcher target;
   private MenuItem secondModel;
   private MenuItem model;
   private int result;
}
