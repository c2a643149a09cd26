/*
 * Puts one group of settings, chosen by the enum, back to its defaults. It then rebuilds the
 * owning menu so its rows show the new values, and returns the configured state.
 */
package unnamed;

// the last row of the sound, piece and controls screens: puts that screen's settings back to their defaults
public class SettingEditor implements IntSource {
  public enum SettingTypes {VOLUME, ROTATION, KEY}

  private final SettingTypes type;
  private final int returnState;
  private final Board menu;

  public SettingEditor(SettingTypes type, int returnState, Board menu) {
    this.type = type;
    this.returnState = returnState;
    this.menu = menu;
  }

  @Override
  public int nextInt() {
    // The menu's class must suit the type: VOLUME casts to OptionsMenu, ROTATION to SettingsMenu
    // and KEY to KeyBindingsMenu, or a ClassCastException follows.
    switch (type) {
      case VOLUME -> {
        Settings.resetVolumes();
        ((OptionsMenu) menu).adjustOffset();
      }
      case ROTATION -> {
        Settings.firstOption = Settings.secondOption = Settings.thirdOption = 0;
        Settings.fourthOption = Settings.fifthOption = Settings.sixthOption = 0;
        ((SettingsMenu) menu).adjustOffset();
      }
      case KEY -> {
        KeyConfig.reset();
        ((KeyBindingsMenu) menu).adjustOffset();
      }
    }
    return returnState;
  }
}
