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
        if (this.isAllowedCode(code)) {
            return false;
        } else if (this.isPrintable(c)) {
            if (Settings.nameFilter == null) {
                Settings.nameFilter = StringDecoder.decode("");
            }

            String oldValue = Settings.nameFilter;
            Settings.nameFilter = this.applyKey(Settings.nameFilter, code, c);
            if (Settings.nameFilter != oldValue) {
                if (!Settings.allowUpper && Settings.nameFilter.toUpperCase().contains(StringDecoder.decode("")))
                    Settings.nameFilter = StringDecoder.decode("");

                Settings.nameFilter = Settings.nameFilter.replace(StringDecoder.decode(""), StringDecoder.decode(""));
                this.owner.adjustOffset();
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean accepts(String currentText, char c) {
        return BitmapFont.getStringWidth((new StringBuilder(String.valueOf(currentText))).append(c).toString()) <= 420.0F;
    }
}
