package unnamed;

import org.lwjgl.input.Keyboard;

// the key bindings, kept with the settings
public class KeyConfig {
  // the chat key
  public static int cooKey = Keyboard.KEY_TAB;
  // hard drop
  public static int gxsKey = Keyboard.KEY_SPACE;
  public static int leftKey = Keyboard.KEY_LEFT;
  public static int rightKey = Keyboard.KEY_RIGHT;
  public static int downKey = Keyboard.KEY_DOWN;
  public static int rotateCwKey = Keyboard.KEY_UP;
  public static int rotateCcwKey = Keyboard.KEY_Z;
  // fast soft drop
  public static boolean optionEnabled;
}
