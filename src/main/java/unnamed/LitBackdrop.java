package unnamed;

// draws the well's background once the round is over (texture slot 14)
public class LitBackdrop extends NormalBackdrop {
   public LitBackdrop() {
      // Same quad as NormalBackdrop; only the texture slot differs.
      super(14);
   }
}
