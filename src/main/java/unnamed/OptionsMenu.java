/*
 * Options screen for three volume settings, each held as a whole number from 0 to 10. Rows 0 to 2
 * pair a label cell with a value cell. movePrevious and moveNext change the setting for the
 * current row with wraparound and then call adjustOffset, which rewrites the value labels and
 * passes the volumes to MusicManager. moveUp and moveDown wrap the Board's row movement so the
 * value cells on the old and new rows change state.
 */
package unnamed;

public class OptionsMenu extends Board
{
	// Refreshes the value labels and applies the volumes.
	public void adjustOffset(){
		// Settings hold whole steps, and dividing by 10 gives MusicManager a value from 0.0 to
		// 1.0, so a stored 7 becomes 0.7.
		cells[0][1].setLabel(Integer.toString(Settings.masterVolume));
		cells[1][1].setLabel(Integer.toString(Settings.songVolume));
		cells[2][1].setLabel(Integer.toString(Settings.sfxVolume));
		MusicManager.setMasterVolume((float)Settings.masterVolume/10);
		MusicManager.setSfxVolume((float)Settings.sfxVolume/10);
		MusicManager.setSongVolume((float)Settings.songVolume/10);
	}

	/**
	 * Row 0 is master, row 1 is song and row 2 is sfx volume; any other row changes nothing but
	 * still refreshes the labels.
	 */
	public void movePrevious(){
		switch(row){
		case 0:
			// Java's remainder keeps the sign, so adding 11 makes the value wrap downward: 0
			// becomes -1 and then 10.
			Settings.masterVolume = (Settings.masterVolume-1)%11;
			if(Settings.masterVolume<0){
				Settings.masterVolume += 11;
			}
			break;
		case 1:
			Settings.songVolume = (Settings.songVolume-1)%11;
			if(Settings.songVolume<0){
				Settings.songVolume += 11;
			}
			break;
		case 2:
			while(true)
			{
				Settings.sfxVolume = (Settings.sfxVolume-1)%11;
				if(Settings.sfxVolume<0){
					Settings.sfxVolume += 11;
				}
				adjustOffset();
				return;
			}
		}
		adjustOffset();
	}
	public void moveNext(){
		switch(row){
		case 0:
			// The remainder by 11 wraps upward, so 10 becomes 0.
			Settings.masterVolume = (Settings.masterVolume+1)%11;
			if(Settings.masterVolume<0){
				Settings.masterVolume += 11;
			}
			break;
		case 1:
			Settings.songVolume = (Settings.songVolume+1)%11;
			if(Settings.songVolume<0){
				Settings.songVolume += 11;
			}
			break;
		case 2:
			while(true)
			{
				Settings.sfxVolume = (Settings.sfxVolume+1)%11;
				if(Settings.sfxVolume<0){
					Settings.sfxVolume += 11;
				}
				adjustOffset();
				return;
			}
		}
		adjustOffset();
	}
	/**
	 * Column 1 is null on rows without a value cell, hence the checks. The old row's cell is
	 * switched before the move and the new row's cell is reset after it.
	 */
	public void moveUp(){
		if(cells[row][1]!=null){
			cells[row][1].useTextState();
		}
		super.moveUp();
		if(cells[row][1]!=null){
			cells[row][1].resetState();
		}
	}
	public void moveDown(){
		if(cells[row][1]!=null){
			cells[row][1].useTextState();
		}
		super.moveDown();
		if(cells[row][1]!=null){
			cells[row][1].resetState();
		}
	}
	
	public int computeValue(){
		return 2;
	}
	
	public OptionsMenu(){
		// 5 by 4 grid in which row 3 stays empty and row 4 holds the SettingEditor entry.
		cells = new MenuItem[5][4];
		row = 0;
		column = 0;
		// All three label cells share this one PendingAction instance.
		PendingAction action = new PendingAction(9);
		cells[0][0] = new MenuItem(StringDecoder.decode(""),ItemState.STATE_TEXT_ACT,action,null);
		cells[1][0] = new MenuItem(StringDecoder.decode(""),ItemState.STATE_TEXT,action,null);
		cells[2][0] = new MenuItem(StringDecoder.decode(""),ItemState.STATE_TEXT,action,null);
		cells[4][0] = new MenuItem(StringDecoder.decode(""),ItemState.STATE_TEXT,new SettingEditor(SettingEditor.SettingTypes.VOLUME,9,this),null);
		
		// Only row 0's value cell starts in its active state, matching the starting row of 0.
		cells[0][1] = new MenuItem(Integer.toString(Settings.masterVolume),ItemState.STATE_OPTION_ACT,ItemState.STATE_OPTION,ItemState.STATE_OPTION_ACT);
		cells[1][1] = new MenuItem(Integer.toString(Settings.songVolume),ItemState.STATE_OPTION,ItemState.STATE_OPTION,ItemState.STATE_OPTION_ACT);
		cells[2][1] = new MenuItem(Integer.toString(Settings.sfxVolume),ItemState.STATE_OPTION,ItemState.STATE_OPTION,ItemState.STATE_OPTION_ACT);
		// Pushes the stored volumes to MusicManager as soon as the menu is built.
		adjustOffset();
	}
}
