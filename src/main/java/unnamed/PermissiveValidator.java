package unnamed;

public class PermissiveValidator implements InputFilter {
   @Override
   public int getPriority() {
      // Accepts every code and text and is always active, with a priority of 0.
      return 0;
   }

   @Override
   public boolean isAccepted(final int code) {
      return true;
   }

   @Override
   public boolean isIgnored(final String text) {
      return true;
   }

   @Override
   public boolean isActive() {
      return true;
   }
}
