/*
 * Filters keys for a menu item holding a decimal number: digits, '.' and code 14 go through the
 * inherited applyKey. Any change is written back as both label and key, and the item is then put
 * in the write state.
 */
package unnamed;

public class DecimalInputFilter extends KeyHandler {
   @Override
   public boolean matches(final int code, final char ch) {
      if(this.isAllowedCode(code)) {
         return false;
      } else if(this.isAllowedChar(ch, code)) {
         String key;
         if((key = this.model.getKey()) == null) {
            key = StringDecoder.decode("");
         }

         String updated;
         // Compared by reference, so the item is updated only when applyKey returns a different
         // String object.
         if((updated = this.applyKey(key, code, ch)) != key) {
            this.model.setLabel(updated);
            this.model.setKey(updated);
         }

         this.model.setState(ItemState.STATE_WRITE);
         this.model.setActiveState(ItemState.STATE_WRITE);
         return true;
      } else {
         return true;
      }
   }

   public DecimalInputFilter(final MenuItem model) {
      this.model = model;
      this.allowedChars = new char[]{'.', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
   }

   private boolean isAllowedChar(final char ch, final int code) {
      int index;
      for(int current = index = 0; current < this.allowedChars.length; current = index) {
         if(this.allowedChars[index] == ch) {
            return true;
         }

         ++index;
      }

      if(code == 14) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean accepts(final String text, final char ch) {
      // Limits the text to 14 characters: a 14-character string passes and a 15-character one does
      // not.
      if(text.length() < 15) {
         return true;
      } else {
         return false;
      }
   }

   private MenuItem model;
   private char[] allowedChars;
}
