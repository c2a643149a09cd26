/*
 * Holds one menu entry: its label, tooltip, lookup key, index, current ItemState and two alternate
 * states it can switch between. Selecting the entry runs its IntSource action. Key presses go to
 * its CharMatcher, and either one being set makes hasHandler true.
 */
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

	public void setState(ItemState state) {
		this.state = state;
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

	public MenuItem(String label, ItemState state) {
		// The given state serves as the current, default and active state alike, with no action or
		// key handler.
		this(label, state, null, null, null, -1, state, state);
	}

	public MenuItem(String label, ItemState state, ItemState action, ItemState keyHandler) {
		// The two extra ItemState arguments become defaultState and activeState in that order.
		this(label, state, null, null, null, -1, action, keyHandler);
	}

	public MenuItem(String label, ItemState state, IntSource action,
			CharMatcher keyHandler) {
		// Shorthand constructors default the alternate states to STATE_TEXT and STATE_TEXT_ACT,
		// with index -1 when none is given.
		this(label, state, action, keyHandler, null, -1, ItemState.STATE_TEXT, ItemState.STATE_TEXT_ACT);
	}

	public MenuItem(String label, ItemState state, IntSource action,
			CharMatcher keyHandler, String key, int index) {
		this(label, state, action, keyHandler, key, index, ItemState.STATE_TEXT,
				ItemState.STATE_TEXT_ACT);
	}

	public MenuItem(String label, ItemState state, IntSource action,
			CharMatcher keyHandler, String key, int index, ItemState defaultState,
			ItemState activeState) {
		this.label = label;
		this.state = state;
		this.action = action;
		this.keyHandler = keyHandler;
		this.key = key;
		this.index = index;
		this.defaultState = defaultState;
		this.activeState = activeState;
	}

	public String getLabel() {
		// Only after enablePrefix is a label changed here. If its upper-case form starts with the
		// decoded text, '\n' is prepended, which BitmapFont.drawString treats as a switch to
		// orange.
		if (prefixed && label != null
				&& label.toUpperCase().startsWith(StringDecoder.decode(""))) {
			return '\n' + label;
		}
		return label;
	}

	public void setActiveState(ItemState activeState) {
		this.activeState = activeState;
	}

	public ItemState getActiveState() {
		return activeState;
	}

	/**
	 * Switches to defaultState, whereas resetState switches to activeState.
	 */
	public void useTextState() {
		state = defaultState;
	}

	public void resetState() {
		state = activeState;
	}

	public void enablePrefix() {
		prefixed = true;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setAction(IntSource action) {
		this.action = action;
	}

	public void setKeyHandler(CharMatcher keyHandler) {
		this.keyHandler = keyHandler;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean hasHandler() {
		if ((action != null) || (keyHandler != null))
			return true;
		return false;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getTooltip() {
		return tooltip;
	}

	public boolean handleKey(int keyCode, char keyChar) {
		// With no key handler set, no key is ever handled.
		if (keyHandler != null)
			return keyHandler.matches(keyCode, keyChar);
		return false;
	}

	public CharMatcher getKeyHandler() {
		return keyHandler;
	}

	/**
	 * Requires a non-null action. An item with only a key handler still passes hasHandler but has
	 * no action here.
	 */
	public int runAction() throws ProtocolException {
		return action.nextInt();
	}

	public IntSource getAction() {
		return action;
	}
}
