/*
 * Builds an 8-row settings menu whose rows 4 to 7 show current values in column 1, loading
 * Settings first and filling null names with defaults. Moving sideways changes the time limit or
 * label mode, and adjustOffset then refreshes every value label. Moving up or down switches the
 * state of the value cells being left and entered. computeValue trims and fills in the names,
 * saves Settings and returns 0.
 */
package unnamed;

public class SettingsScreen extends Board
{	
	/**
	 * Indexed by Settings.labelMode, which moveNext and movePrevious keep at 0 or 1.
	 */
	private String[] toggleLabels = new String[] { StringDecoder.decode(""),
			StringDecoder.decode("") };

	/**
	 * Puts the value cell of the row being left back into its text state, moves, then resets the
	 * value cell of the new row; rows without a value cell are skipped.
	 */
	@Override
	public void moveUp()
	{
		if(cells[row][1] != null)
		{
			cells[row][1].useTextState();
		}
		super.moveUp();
		if(cells[row][1] != null)
		{
			cells[row][1].resetState();
		}
	}

	public SettingsScreen()
	{
		// Row 3 is left empty, which is why the value cells are null-checked when moving.
		cells = new MenuItem[8][4];
		row = 0;
		column = 0;
	
		Settings.load();
		
		// One PendingAction(2) is shared by rows 4 to 7.
		PendingAction prev;
		prev = new PendingAction(2);
		
		if(Settings.playerName == null)
		{
			Settings.playerName = StringDecoder.decode("");
		}
		if(Settings.teamName == null)
		{
			Settings.teamName = StringDecoder.decode("");
		}	
		cells[0][0] = new MenuItem(StringDecoder.decode(""),
				ItemState.STATE_TEXT_ACT, new PendingAction(6), null);
		cells[1][0] = new MenuItem(StringDecoder.decode(""),
				ItemState.STATE_TEXT, new PendingAction(7), null);
		cells[2][0] = new MenuItem(StringDecoder.decode(""),
				ItemState.STATE_TEXT, new PendingAction(9), null);
		cells[4][0] = new MenuItem(StringDecoder.decode(""),
				ItemState.STATE_TEXT, prev, null);
		cells[5][0] = new MenuItem(StringDecoder.decode(""),
				ItemState.STATE_TEXT, prev, null);
		cells[6][0] = new MenuItem(StringDecoder.decode(""),
				ItemState.STATE_TEXT, prev, null);
		cells[7][0] = new MenuItem(StringDecoder.decode(""),
				ItemState.STATE_TEXT, prev, null);
		
		String time;
		
		cells[4][1] = new MenuItem(Settings.playerName, ItemState.STATE_OPTION,
		ItemState.STATE_OPTION, ItemState.STATE_WRITE);
		cells[5][1] = new MenuItem(Settings.teamName, ItemState.STATE_OPTION,
		ItemState.STATE_OPTION, ItemState.STATE_WRITE);
		
		time = "" + Settings.timeLimit;
		if(Settings.timeLimit == 0)
		{
			time = StringDecoder.decode("");
		}
		cells[6][1] = new MenuItem(time, ItemState.STATE_OPTION,
		ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
		cells[7][1] = new MenuItem(toggleLabels[Settings.labelMode],
				ItemState.STATE_OPTION, ItemState.STATE_OPTION,
				ItemState.STATE_OPTION_ACT);
			
		// Rows 4 and 5 get key handlers for typing the player and team names.
		FilterInputListener finished = new FilterInputListener(this);
		cells[4][0].setKeyHandler(finished);
			
		TextInputListener rotationSave = new TextInputListener(this);
		cells[5][0].setKeyHandler(rotationSave);
		
		adjustOffset();
	}
	
	// Refreshes the option labels from the current settings
	public void adjustOffset()
	{
		cells[4][1].setLabel(Settings.playerName);
		cells[5][1].setLabel(Settings.teamName);
		
		String time = "" + Settings.timeLimit;
		if(Settings.timeLimit == 0)
		{
			time = StringDecoder.decode("");
		}
		cells[6][1].setLabel(time);
		cells[7][1].setLabel(toggleLabels[Settings.labelMode]);
		// Also tells Textures whether label mode 1 is active.
		Textures.setBoardFlag(Settings.labelMode == 1);
	}
		
	@Override
	public void moveDown()
	{
		if(cells[row][1] != null)
		{
			cells[row][1].useTextState();
		}
			
		super.moveDown();
			
		if(cells[row][1] != null)
		{
			cells[row][1].resetState();
		}
	}

	@Override
	public void moveNext()
	{
		switch(row)
		{
			case 6:
				// A time limit of 0 stays 0 going forward; otherwise it rises by 10 and wraps to 0
				// above 120, so 120 becomes 130 and then 0.
				if(Settings.timeLimit == 0)
				{					
					break;
				}
				Settings.timeLimit = (Settings.timeLimit + 10);
				
				if(Settings.timeLimit > 120)
				{
					Settings.timeLimit = 0;
				}				
				break;				
			case 7:
				int value = Settings.labelMode;
				Settings.labelMode = (value + 1) % 2;
				if(Settings.labelMode < 0)
				{
					Settings.labelMode = Settings.labelMode + 2;
				}
				adjustOffset();
				return;
		}		
		adjustOffset();
	}

	@Override
	public void movePrevious()
	{
		switch(row)
		{
			case 6:
				if(Settings.timeLimit == 0)
				{
					// Going back from 0 starts at 130, giving 120; values below 50 clamp at 50, so
					// 50 becomes 40 and then 50 again.
					Settings.timeLimit = 130;
				}				
				
				Settings.timeLimit = Settings.timeLimit - 10;
				
				if(Settings.timeLimit < 50)
				{
					Settings.timeLimit = 50;
				}				
				break;				
			case 7:
				int value = Settings.labelMode;
				
				// Java's % keeps the sign, so mode 0 gives -1, which the next step turns into 1.
				Settings.labelMode = (value - 1) % 2;			
				
				if(Settings.labelMode < 0)
				{
					Settings.labelMode = Settings.labelMode + 2;
				}
				adjustOffset();
				return;
		}
		adjustOffset();
	}

	@Override
	public int computeValue()
	{
		Settings.playerName = Settings.playerName.trim();
		cells[4][1].setLabel(Settings.playerName);
		Settings.teamName = Settings.teamName.trim();
		cells[5][1].setLabel(Settings.teamName);		
		// A player name equal to a fixed value gets a default, and a team name equal to it takes
		// the player name.
		if(StringDecoder.decode("").equals(Settings.playerName))
		{
			Settings.playerName = StringDecoder.decode("");
			adjustOffset();
		}		
		if(StringDecoder.decode("").equals(Settings.teamName))
		{
			Settings.teamName = Settings.playerName;
			adjustOffset();
		}
		Settings.save();		
		return 0;
	}
}
