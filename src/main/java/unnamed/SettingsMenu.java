/*
 * Builds a menu of six cyclic option rows plus a rotation editor and keeps the global Settings
 * indices in step with it. Column 0 holds row captions and column 1 each option's current value,
 * which adjustOffset copies from the option arrays. movePrevious and moveNext step the selected
 * row's index around its array with wraparound, then refresh the labels.
 */
package unnamed;

public class SettingsMenu extends Board {
	/**
	 * Each array holds one row's four values; the matching Settings index must stay within 0 to 3
	 * or adjustOffset indexes out of bounds.
	 */
	private String[] firstOptions = new String[] {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
	private String[] secondOptions = new String[] {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
	private String[] thirdOptions = new String[] {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
	private String[] fourthOptions = new String[] {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
	private String[] fifthOptions = new String[] {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
	private String[] sixthOptions = new String[] {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

	@Override
	public int computeValue() {
		return 2;
	}

	/**
	 * Called after construction and after every move, so column-1 labels never lag behind a
	 * change.
	 */
	public void adjustOffset() {
		cells[0][1].setLabel(firstOptions[Settings.firstOption]);
		cells[1][1].setLabel(secondOptions[Settings.secondOption]);
		cells[2][1].setLabel(thirdOptions[Settings.thirdOption]);
		cells[3][1].setLabel(fourthOptions[Settings.fourthOption]);
		cells[4][1].setLabel(fifthOptions[Settings.fifthOption]);
		cells[5][1].setLabel(sixthOptions[Settings.sixthOption]);
	}

	public SettingsMenu() {
		super();
		// Eight rows by four columns; only columns 0 and 1 of rows 0 to 5 and column 0 of row 7
		// are filled, leaving row 6 and columns 2 and 3 null.
		cells = new MenuItem[8][4];
		row = 0;
		column = 0;
		// All six caption rows share this one PendingAction instance.
		PendingAction panel = new PendingAction(7);
		// Row 0 alone gets STATE_TEXT_ACT, matching the starting selection at row 0, column 0.
		cells[0][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT_ACT,
				panel, null);
		cells[1][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT,
				panel, null);
		cells[2][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT,
				panel, null);
		cells[3][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT,
				panel, null);
		cells[4][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT,
				panel, null);
		cells[5][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT,
				panel, null);
		cells[7][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT,
				new SettingEditor(SettingEditor.SettingTypes.ROTATION, 7, this), null);
		cells[0][1] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_PIECE);
		cells[1][1] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_PIECE);
		cells[2][1] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_PIECE);
		cells[3][1] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_PIECE);
		cells[4][1] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_PIECE);
		cells[5][1] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_PIECE);
		this.adjustOffset();
	}

	@Override
	public void movePrevious() {
		// Only rows 0 to 5 change a setting; any other row, such as the editor at row 7, falls
		// through and just refreshes the labels.
		switch(row) {
			case 0:
				// Stepping back wraps because Java's % keeps the sign: index 0 gives -1 % 4 = -1,
				// which the next line turns into 3.
				Settings.firstOption = (Settings.firstOption - 1) % firstOptions.length;
				if(Settings.firstOption < 0) Settings.firstOption += firstOptions.length;
				break;
			case 1:
				Settings.secondOption = (Settings.secondOption - 1) % secondOptions.length;
				if(Settings.secondOption < 0) Settings.secondOption += secondOptions.length;
				break;
			case 2:
				Settings.thirdOption = (Settings.thirdOption - 1) % thirdOptions.length;
				if(Settings.thirdOption < 0) Settings.thirdOption += thirdOptions.length;
				break;
			case 3:
				Settings.fourthOption = (Settings.fourthOption - 1) % fourthOptions.length;
				if(Settings.fourthOption < 0) Settings.fourthOption += fourthOptions.length;
				break;
			case 4:
				Settings.fifthOption = (Settings.fifthOption - 1) % fifthOptions.length;
				if(Settings.fifthOption < 0) Settings.fifthOption += fifthOptions.length;
				break;
			case 5:
				// This loop always runs exactly once, so row 5 behaves like the rows above.
				boolean loop = true;
				while(loop) {
					Settings.sixthOption = (Settings.sixthOption - 1) % sixthOptions.length;
					if(Settings.sixthOption < 0) Settings.sixthOption += sixthOptions.length;
					loop = false;
				}
				break;
		}
		this.adjustOffset();
	}

	@Override
	public void moveNext() {
		switch(row) {
			case 0:
				// Stepping forward wraps from 3 to (3 + 1) % 4 = 0; for in-range indices the
				// negative check never fires.
				Settings.firstOption = (Settings.firstOption + 1) % firstOptions.length;
				if(Settings.firstOption < 0) Settings.firstOption += firstOptions.length;
				break;
			case 1:
				Settings.secondOption = (Settings.secondOption + 1) % secondOptions.length;
				if(Settings.secondOption < 0) Settings.secondOption += secondOptions.length;
				break;
			case 2:
				Settings.thirdOption = (Settings.thirdOption + 1) % thirdOptions.length;
				if(Settings.thirdOption < 0) Settings.thirdOption += thirdOptions.length;
				break;
			case 3:
				Settings.fourthOption = (Settings.fourthOption + 1) % fourthOptions.length;
				if(Settings.fourthOption < 0) Settings.fourthOption += fourthOptions.length;
				break;
			case 4:
				Settings.fifthOption = (Settings.fifthOption + 1) % fifthOptions.length;
				if(Settings.fifthOption < 0) Settings.fifthOption += fifthOptions.length;
				break;
			case 5:
				boolean loop = true;
				while(loop) {
					Settings.sixthOption = (Settings.sixthOption + 1) % sixthOptions.length;
					if(Settings.sixthOption < 0) Settings.sixthOption += sixthOptions.length;
					loop = false;
				}
				break;
		}
		this.adjustOffset();
	}
}
