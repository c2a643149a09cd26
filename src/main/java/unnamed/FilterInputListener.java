/*
 * Edits the shared Settings.playerName one key at a time for a SettingsScreen. Each accepted key
 * is applied, the result is filtered, and the screen's adjustOffset runs when the text changed.
 */
package unnamed;

public class FilterInputListener extends KeyHandler {
    private SettingsScreen owner;

    @Override
    public boolean matches(int code, char c) {
        // Codes that pass isAllowedCode return false so other handling can take them; every other
        // key returns true and is consumed.
        if (this.isAllowedCode(code)) {
            return false;
        } else if (this.isPrintable(c)) {
            // A missing name is first set to a decoded constant so applyKey has a string to edit.
            if (Settings.playerName == null) {
                Settings.playerName = StringDecoder.decode("");
            }

            String oldValue = Settings.playerName;
            Settings.playerName = this.applyKey(Settings.playerName, code, c);
            // This compares references, so filtering and the screen refresh run only when applyKey
            // returned a different String object.
            if (Settings.playerName != oldValue) {
                // With allowUpper off, a name whose upper-case form contains the decoded constant
                // is replaced outright.
                if (!Settings.allowUpper && Settings.playerName.toUpperCase().contains(StringDecoder.decode("")))
                    Settings.playerName = StringDecoder.decode("");

                Settings.playerName = Settings.playerName.replace(StringDecoder.decode(""), StringDecoder.decode(""));
                this.owner.adjustOffset();
            }

            return true;
        } else {
            return true;
        }
    }

    public FilterInputListener(SettingsScreen owner) {
        this.owner = owner;
    }

    private boolean isPrintable(char c) {
        return true;
    }

    @Override
    public boolean accepts(String currentText, char c) {
        // Allows the char only while the text plus the char measures at most 420 in BitmapFont
        // width.
        return BitmapFont.getStringWidth(currentText + c) <= 420.0F;
    }
}
