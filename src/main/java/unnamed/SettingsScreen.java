package unnamed;

public class SettingsScreen extends Board
{	
	private String[] toggleLabels = new String[] { StringDecoder.decode(""),
			StringDecoder.decode("") };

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
		cells = new MenuItem[8][4];
		row = 0;
		column = 0;
	
		settings.load();
		
		PendingAction prev;
		prev = new PendingAction(2);
		
		if(settings.playerName == null)
		{
			settings.playerName = StringDecoder.decode("");
		}
		if(settings.teamName == null)
		{
			settings.teamName = StringDecoder.decode("");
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
		
		cells[4][1] = new MenuItem(settings.playerName, ItemState.STATE_OPTION,
		ItemState.STATE_OPTION, ItemState.STATE_WRITE);
		cells[5][1] = new MenuItem(settings.teamName, ItemState.STATE_OPTION,
		ItemState.STATE_OPTION, ItemState.STATE_WRITE);
		
		time = new StringBuilder("" + settings.timeLimit).toString();
		if(settings.timeLimit == 0)
		{
			time = StringDecoder.decode("");
		}
		cells[6][1] = new MenuItem(time, ItemState.STATE_OPTION,
		ItemState.STATE_OPTION, ItemState.STATE_OPTION_ACT);
		cells[7][1] = new MenuItem(toggleLabels[settings.labelMode],
				ItemState.STATE_OPTION, ItemState.STATE_OPTION,
				ItemState.STATE_OPTION_ACT);
			
		FilterInputListener finished = new FilterInputListener(this);
		cells[4][0].setAction(finished);
			
		TextInputListener rotationSave = new TextInputListener(this);
		cells[5][0].setAction(rotationSave);
		
		adjustOffset();
	}
	
	// Refreshes the option labels from the current settings
	public void adjustOffset()
	{
		cells[4][1].setLabel(settings.playerName);
		cells[5][1].setLabel(settings.teamName);
		
		String time = new StringBuilder("" + settings.timeLimit).toString();
		if(settings.timeLimit == 0)
		{
			time = StringDecoder.decode("");
		}
		cells[6][1].setLabel(time);
		cells[7][1].setLabel(toggleLabels[settings.labelMode]);
		Textures.setEnabled(settings.labelMode == 1);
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
				if(settings.timeLimit == 0)
				{					
					break;
				}
				settings.timeLimit = (settings.timeLimit + 10);
				
				if(settings.timeLimit > 120)
				{
					settings.timeLimit = 0;
				}				
				break;				
			case 7:
				int value = settings.labelMode;
				settings.labelMode = (value + 1) % 2;
				if(settings.labelMode < 0)
				{
					settings.labelMode = settings.labelMode + 2;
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
				if(settings.timeLimit == 0)
				{
					settings.timeLimit = 130;
				}				
				
				settings.timeLimit = settings.timeLimit - 10;
				
				if(settings.timeLimit < 50)
				{
					settings.timeLimit = 50;
				}				
				break;				
			case 7:
				int value = settings.labelMode;
				
				settings.labelMode = (value - 1) % 2;			
				
				if(settings.labelMode < 0)
				{
					settings.labelMode = settings.labelMode + 2;
				}
				adjustOffset();
				return;
		}
		adjustOffset();
	}

	@Override
	public int computeValue()
	{
		settings.playerName = settings.playerName.trim();
		cells[4][1].setLabel(settings.playerName);
		settings.teamName = settings.teamName.trim();
		cells[5][1].setLabel(settings.teamName);		
		if(StringDecoder.decode("").equals(settings.playerName))
		{
			settings.playerName = StringDecoder.decode("");
			adjustOffset();
		}		
		if(StringDecoder.decode("").equals(settings.teamName))
		{
			settings.teamName = settings.playerName;
			adjustOffset();
		}
		settings.save();		
		return 0;
	}
}
