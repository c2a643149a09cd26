/*
 * Drives a key-binding menu laid out as a grid in which rows 0 to 6 pair a caption in column 0
 * with the name of the bound key in column 1, row 7 shows a yes/no option and row 9 holds a
 * key-setting editor. Horizontal moves flip the option only on row 7, and vertical moves change
 * the state of the value cell on the row being left and the row reached. Every horizontal move and
 * the constructor end in adjustOffset, which relabels column 1 from the static fields of KeyConfig
 * and pushes the same keys into InputPoller.
 */
package unnamed;

import org.lwjgl.input.Keyboard;

public class KeyBindingsMenu extends Board
  {
    @Override
    public void movePrevious()
    {
      switch (this.row)
      {
        // Only row 7 reacts to a sideways move; on any other row the call still falls through to
        // the refresh below.
        case 7:
          KeyConfig.optionEnabled = !KeyConfig.optionEnabled;
          break;
      }

      // The refresh runs whatever the row, so labels and InputPoller always match KeyConfig after
      // each move.
      adjustOffset();
    }

    // Refreshes the shown key names and applies the current bindings.
    public void adjustOffset() {
      this.cells[0][1].setLabel(Keyboard.getKeyName(KeyConfig.cooKey));
      this.cells[1][1].setLabel(Keyboard.getKeyName(KeyConfig.gxsKey));
      this.cells[2][1].setLabel(Keyboard.getKeyName(KeyConfig.leftKey));
      this.cells[3][1].setLabel(Keyboard.getKeyName(KeyConfig.rightKey));
      this.cells[4][1].setLabel(Keyboard.getKeyName(KeyConfig.downKey));
      this.cells[5][1].setLabel(Keyboard.getKeyName(KeyConfig.rotateCwKey));
      this.cells[6][1].setLabel(Keyboard.getKeyName(KeyConfig.rotateCcwKey));
      // Row 7 shows one of two labels chosen by the current value of the flag.
      this.cells[7][1].setLabel(KeyConfig.optionEnabled ? StringDecoder.decode("") : StringDecoder.decode(""));

      // Every binding is pushed on each call, not only the one that changed; cooKey is applied as
      // the chat key and gxsKey as the hard-drop key.
      InputPoller.setChatKey(KeyConfig.cooKey);
      InputPoller.setDownKey(KeyConfig.downKey);
      InputPoller.setLeftKey(KeyConfig.leftKey);
      InputPoller.setRightKey(KeyConfig.rightKey);
      InputPoller.setRotateCcwKey(KeyConfig.rotateCcwKey);
      InputPoller.setRotateCwKey(KeyConfig.rotateCwKey);
      InputPoller.setHardDropKey(KeyConfig.gxsKey);

      // The logged key name is read back from InputPoller, so the log shows the key actually
      // applied.
      Textures.pushLogLine(StringDecoder.decode("") + Keyboard.getKeyName(InputPoller.getChatKey()) + StringDecoder.decode(""));
    }

    @Override
    public void moveDown()
    {
      // Rows 8 and 9 have no column-1 cell, so the null checks keep the cursor from failing when
      // it sits on or moves to those rows.
      if (this.cells[this.row][1] != null) this.cells[this.row][1].useTextState();
      super.moveDown();
      if (this.cells[this.row][1] != null) this.cells[this.row][1].resetState();
    }

    public KeyBindingsMenu()
    {
      // The grid is 10 rows by 4 columns, but only columns 0 and 1 are filled, and row 8 stays
      // empty.
      this.cells = new MenuItem[10][4];
      this.row = 0;
      this.column = 0;
      // Row 0 starts in STATE_TEXT_ACT where rows 1 to 6 start in STATE_TEXT, matching the cursor
      // starting at row 0.
      this.cells[0][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT_ACT, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
      this.cells[1][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
      this.cells[2][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
      this.cells[3][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
      this.cells[4][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
      this.cells[5][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
      this.cells[6][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
      // Row 7's caption holds a PendingAction instead of an active state, and row 9's caption
      // holds a SettingEditor of type KEY that is given this menu.
      PendingAction pending = new PendingAction(6);
      this.cells[7][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, pending, null);
      this.cells[9][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new SettingEditor(SettingEditor.SettingTypes.KEY, 6, this), null);

      this.cells[0][1] = new MenuItem(Keyboard.getKeyName(KeyConfig.cooKey), ItemState.STATE_OPTION_ACT, ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
      this.cells[1][1] = new MenuItem(Keyboard.getKeyName(KeyConfig.gxsKey), ItemState.STATE_OPTION, ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
      this.cells[2][1] = new MenuItem(Keyboard.getKeyName(KeyConfig.leftKey), ItemState.STATE_OPTION, ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
      this.cells[3][1] = new MenuItem(Keyboard.getKeyName(KeyConfig.rightKey), ItemState.STATE_OPTION, ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
      this.cells[4][1] = new MenuItem(Keyboard.getKeyName(KeyConfig.downKey), ItemState.STATE_OPTION, ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
      this.cells[5][1] = new MenuItem(Keyboard.getKeyName(KeyConfig.rotateCwKey), ItemState.STATE_OPTION, ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
      this.cells[6][1] = new MenuItem(Keyboard.getKeyName(KeyConfig.rotateCcwKey), ItemState.STATE_OPTION, ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
      this.cells[7][1] = new MenuItem(KeyConfig.optionEnabled ? StringDecoder.decode("") : StringDecoder.decode(""), ItemState.STATE_OPTION, ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);

      // Each of rows 0 to 6 gets a StateTransition that puts its value cell into STATE_CHOOSING
      // and carries a ButtonBinding of that row's input type, bound to this menu and both cells of
      // the row.
      ButtonBinding active = new ButtonBinding(ButtonBinding.InputTypes.COO, this, this.cells[0][0], this.cells[0][1]);
      this.cells[0][0].setAction(new StateTransition(this.cells[0][0], active, 6, this.cells[0][1], ItemState.STATE_CHOOSING));
      active = new ButtonBinding(ButtonBinding.InputTypes.GXS, this, this.cells[1][0], this.cells[1][1]);
      this.cells[1][0].setAction(new StateTransition(this.cells[1][0], active, 6, this.cells[1][1], ItemState.STATE_CHOOSING));
      active = new ButtonBinding(ButtonBinding.InputTypes.GLEFT, this, this.cells[2][0], this.cells[2][1]);
      this.cells[2][0].setAction(new StateTransition(this.cells[2][0], active, 6, this.cells[2][1], ItemState.STATE_CHOOSING));
      active = new ButtonBinding(ButtonBinding.InputTypes.GRIGHT, this, this.cells[3][0], this.cells[3][1]);
      this.cells[3][0].setAction(new StateTransition(this.cells[3][0], active, 6, this.cells[3][1], ItemState.STATE_CHOOSING));
      active = new ButtonBinding(ButtonBinding.InputTypes.GDOWN, this, this.cells[4][0], this.cells[4][1]);
      this.cells[4][0].setAction(new StateTransition(this.cells[4][0], active, 6, this.cells[4][1], ItemState.STATE_CHOOSING));
      active = new ButtonBinding(ButtonBinding.InputTypes.GROTATECW, this, this.cells[5][0], this.cells[5][1]);
      this.cells[5][0].setAction(new StateTransition(this.cells[5][0], active, 6, this.cells[5][1], ItemState.STATE_CHOOSING));
      active = new ButtonBinding(ButtonBinding.InputTypes.GROTATECCW, this, this.cells[6][0], this.cells[6][1]);
      this.cells[6][0].setAction(new StateTransition(this.cells[6][0], active, 6, this.cells[6][1], ItemState.STATE_CHOOSING));

      // Calling the refresh here applies the configured keys to InputPoller as soon as the menu is
      // built, even before any move.
      adjustOffset();
    }

    @Override
    public void moveNext()
    {
      switch (this.row)
      {
        case 7:
          KeyConfig.optionEnabled = !KeyConfig.optionEnabled;
          break;
      }

      adjustOffset();
    }

    @Override
    public int computeValue()
    {
      // Returns the constant 2 whatever the menu's state.
      return 2;
    }

    @Override
    public void moveUp()
    {
      // This mirrors moveDown for the upward direction.
      if (this.cells[this.row][1] != null) this.cells[this.row][1].useTextState();
      super.moveUp();
      if (this.cells[this.row][1] != null) this.cells[this.row][1].resetState();
    }
  }
