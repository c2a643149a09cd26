/*
 * Edits the shared Settings.teamName key by key for a SettingsScreen. Each accepted key is
 * applied, the result is filtered, and the screen is told to adjustOffset whenever the text
 * changes.
 */
package unnamed;

public class TextInputListener extends KeyHandler {
    private SettingsScreen owner;

    private boolean isPrintable(char c) {
        return true;
    }

    public TextInputListener(SettingsScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean matches(int code, char c) {
        // Codes accepted by isAllowedCode get false and are left to other handling; all other keys
        // are consumed with true.
        if (this.isAllowedCode(code)) {
            return false;
        } else if (this.isPrintable(c)) {
            // A null team name starts as a decoded constant so applyKey has a string to work on.
            if (Settings.teamName == null) {
                Settings.teamName = StringDecoder.decode("");
            }

            String oldValue = Settings.teamName;
            Settings.teamName = this.applyKey(Settings.teamName, code, c);
            // Reference comparison: the filters and screen update run only when applyKey produced
            // a new String object.
            if (Settings.teamName != oldValue) {
                // When allowUpper is off, a name whose upper-case form contains the decoded
                // constant is reset to another decoded constant.
                if (!Settings.allowUpper && Settings.teamName.toUpperCase().contains(StringDecoder.decode("")))
                    Settings.teamName = StringDecoder.decode("");

                Settings.teamName = Settings.teamName.replace(StringDecoder.decode(""), StringDecoder.decode(""));
                this.owner.adjustOffset();
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean accepts(String currentText, char c) {
        // Takes the char only if the text with it stays within 420 BitmapFont width units.
        return BitmapFont.getStringWidth(currentText + c) <= 420.0F;
    }
}
