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
      // The last key is cleared before the state and handler change, so the key that caused this
      // transition is not seen again by the new handler.
      InputPoller.setLastKey(-1);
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
