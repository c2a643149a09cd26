package unnamed;

public class OptionsMenu extends Board
{
	// Refreshes the value labels and applies the volumes.
	public void adjustOffset(){
		items[0][1].setLabel(Integer.toString(Settings.masterVolume));
		items[1][1].setLabel(Integer.toString(Settings.songVolume));
		items[2][1].setLabel(Integer.toString(Settings.sfxVolume));
		MusicManager.setMasterVolume((float)Settings.masterVolume/10);
		MusicManager.setSfxVolume((float)Settings.sfxVolume/10);
		MusicManager.setSongVolume((float)Settings.songVolume/10);
	}

	public void movePrevious(){
		switch(selectedRow){
		case 0:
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
		switch(selectedRow){
		case 0:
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
	public void moveUp(){
		if(items[selectedRow][1]!=null){
			items[selectedRow][1].useTextState();
		}
		super.moveUp();
		if(items[selectedRow][1]!=null){
			items[selectedRow][1].resetState();
		}
	}
	public void moveDown(){
		if(items[selectedRow][1]!=null){
			items[selectedRow][1].useTextState();
		}
		super.moveDown();
		if(items[selectedRow][1]!=null){
			items[selectedRow][1].resetState();
		}
	}
	
	public int computeValue(){
		return 2;
	}
	
	public OptionsMenu(){
		items = new MenuItem[5][4];
		selectedRow = 0;
		selectedCol = 0;
		PendingAction action = new PendingAction(9);
		items[0][0] = new MenuItem(StringDecoder.decode(""),ItemState.STATE_TEXT_ACT,action,null);
		items[1][0] = new MenuItem(StringDecoder.decode(""),ItemState.STATE_TEXT,action,null);
		items[2][0] = new MenuItem(StringDecoder.decode(""),ItemState.STATE_TEXT,action,null);
		items[4][0] = new MenuItem(StringDecoder.decode(""),ItemState.STATE_TEXT,new SettingEditor(SettingEditor.SettingTypes.VOLUME,9,this),null);
		
		items[0][1] = new MenuItem(Integer.toString(Settings.masterVolume),ItemState.STATE_OPTION_ACT,ItemState.STATE_OPTION,ItemState.STATE_OPTION_ACT);
		items[1][1] = new MenuItem(Integer.toString(Settings.songVolume),ItemState.STATE_OPTION,ItemState.STATE_OPTION,ItemState.STATE_OPTION_ACT);
		items[2][1] = new MenuItem(Integer.toString(Settings.sfxVolume),ItemState.STATE_OPTION,ItemState.STATE_OPTION,ItemState.STATE_OPTION_ACT);
		adjustOffset();
	}
}
