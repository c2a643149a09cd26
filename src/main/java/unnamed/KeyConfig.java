package unnamed;

import org.lwjgl.input.Keyboard;

// the key bindings, kept with the settings
public class KeyConfig {
  // the chat key
  public static int cooKey;
  // hard drop
  public static int gxsKey;
  public static int leftKey;
  public static int rightKey;
  public static int downKey;
  public static int rotateCwKey;
  public static int rotateCcwKey;
  // fast soft drop
  public static boolean optionEnabled;

  static {
    // Defaults are set when the class loads, before Settings.load can overwrite them.
    reset();
  }

  /**
   * Also turns fast soft drop off; the change lasts only if Settings.save runs.
   */
  public static void reset() {
    cooKey = Keyboard.KEY_TAB;
    gxsKey = Keyboard.KEY_SPACE;
    leftKey = Keyboard.KEY_LEFT;
    rightKey = Keyboard.KEY_RIGHT;
    downKey = Keyboard.KEY_DOWN;
    rotateCwKey = Keyboard.KEY_UP;
    rotateCcwKey = Keyboard.KEY_Z;
    optionEnabled = false;
  }
}
