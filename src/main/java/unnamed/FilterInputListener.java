package unnamed;

public class FilterInputListener extends KeyHandler {
    private SettingsScreen owner;

    @Override
    public boolean matches(int code, char c) {
        if (this.isAllowedCode(code)) {
            return false;
        } else if (this.isPrintable(c)) {
            if (Settings.valueFilter == null) {
                Settings.valueFilter = StringDecoder.decode("");
            }

            String oldValue = Settings.valueFilter;
            Settings.valueFilter = this.applyKey(Settings.valueFilter, code, c);
            if (Settings.valueFilter != oldValue) {
                if (!Settings.allowUpper && Settings.valueFilter.toUpperCase().contains(StringDecoder.decode("")))
                    Settings.valueFilter = StringDecoder.decode("");

                Settings.valueFilter = Settings.valueFilter.replace(StringDecoder.decode(""), StringDecoder.decode(""));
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
        return BitmapFont.getStringWidth((new StringBuilder(String.valueOf(currentText))).append(c).toString()) <= 420.0F;
    }
}
