/*
 * Binds one game action to the next key pressed. Installed as a row's key handler, it stores the
 * first key code it sees in the matching KeyConfig field. It then resets the value cell, unhooks
 * itself and rebuilds the menu so the row shows the new key.
 */
package unnamed;

// takes the next key for a row of the controls screen
public class ButtonBinding implements CharMatcher {
  public enum InputTypes {COO, GXS, GLEFT, GRIGHT, GDOWN, GROTATECW, GROTATECCW}

  private final InputTypes type;
  private final KeyBindingsMenu menu;
  private final MenuItem labelCell;
  private final MenuItem valueCell;

  public ButtonBinding(InputTypes type, KeyBindingsMenu menu, MenuItem labelCell, MenuItem valueCell) {
    this.type = type;
    this.menu = menu;
    this.labelCell = labelCell;
    this.valueCell = valueCell;
  }

  @Override
  public boolean matches(int keyCode, char keyChar) {
    switch (type) {
      case COO -> KeyConfig.cooKey = keyCode;
      case GXS -> KeyConfig.gxsKey = keyCode;
      case GLEFT -> KeyConfig.leftKey = keyCode;
      case GRIGHT -> KeyConfig.rightKey = keyCode;
      case GDOWN -> KeyConfig.downKey = keyCode;
      case GROTATECW -> KeyConfig.rotateCwKey = keyCode;
      case GROTATECCW -> KeyConfig.rotateCcwKey = keyCode;
    }
    valueCell.resetState();
    // Clearing the handler makes the capture one-shot, so later keys are not written to this
    // binding.
    labelCell.setKeyHandler(null);
    menu.adjustOffset();
    return true;
  }
}
