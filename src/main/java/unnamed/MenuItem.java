package unnamed;

public class MenuItem {
	private boolean prefixed = false;

	private ItemState state;

	private ItemState defaultState;
	private ItemState activeState;

	private String label;
	private String tooltip;

	private IntSource action;

	private CharMatcher keyHandler;

	private String key;

	private int index;

	public void setState(ItemState arg0) {
		state = arg0;
	}

	public ItemState getState() {
		return state;
	}

	public String getKey() {
		return key;
	}

	public int getIndex() {
		return index;
	}

	public MenuItem(String arg0, ItemState arg1) {
		this(arg0, arg1, null, null, null, -1, arg1, arg1);
	}

	public MenuItem(String arg0, ItemState arg1, ItemState arg2, ItemState arg3) {
		this(arg0, arg1, null, null, null, -1, arg2, arg3);
	}

	public MenuItem(String arg0, ItemState arg1, IntSource arg2,
			CharMatcher arg3) {
		this(arg0, arg1, arg2, arg3, null, -1, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
	}

	public MenuItem(String arg0, ItemState arg1, IntSource arg2,
			CharMatcher arg3, String arg4, int arg5) {
		this(arg0, arg1, arg2, arg3, arg4, arg5, ItemState.STATE_TEXT,
				ItemState.STATE_TEXT_ACT);
	}

	public MenuItem(String arg0, ItemState arg1, IntSource arg2,
			CharMatcher arg3, String arg4, int arg5, ItemState arg6,
			ItemState arg7) {
		label = arg0;
		state = arg1;
		action = arg2;
		keyHandler = arg3;
		key = arg4;
		index = arg5;
		defaultState = arg6;
		activeState = arg7;
	}

	public String getLabel() {
		if (prefixed && label != null
				&& label.toUpperCase().startsWith(StringDecoder.decode(""))) {
			return '\n' + label;
		}
		return label;
	}

	public void setActiveState(ItemState arg0) {
		activeState = arg0;
	}

	public ItemState getActiveState() {
		return activeState;
	}

	public void useTextState() {
		state = defaultState;
	}

	public void resetState() {
		state = activeState;
	}

	public void enablePrefix() {
		prefixed = true;
	}

	public void setLabel(String arg0) {
		label = arg0;
	}

	public void setAction(IntSource arg0) {
		action = arg0;
	}

	public void setKeyHandler(CharMatcher arg0) {
		keyHandler = arg0;
	}

	public void setKey(String arg0) {
		key = arg0;
	}

	public boolean hasHandler() {
		if ((action != null) || (keyHandler != null))
			return true;
		return false;
	}

	public void setTooltip(String arg0) {
		tooltip = arg0;
	}

	public String getTooltip() {
		return tooltip;
	}

	public boolean handleKey(int arg0, char arg1) {
		if (keyHandler != null)
			return keyHandler.matches(arg0, arg1);
		return false;
	}

	public CharMatcher getKeyHandler() {
		return keyHandler;
	}

	public int getTimeout() throws ProtocolException {
		return action.nextInt();
	}

	public IntSource getAction() {
		return action;
	}
}
