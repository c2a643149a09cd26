/*
 * Builds a four-row menu and handles its confirm step. The constructor fills rows 0 to 3, with
 * only row 0 starting in the active text state, then selects row 0, column 0. computeValue runs a
 * one-shot key wait when row 3 is selected, and otherwise moves the selection to row 3.
 */
package unnamed;

/**
 * Menu board with four text entries.
 */
public class MenuStateMachine extends Board {
    public MenuStateMachine(GameContext ctx, ResultsScreen menu) {
        this.cells = new MenuItem[0][4];
        row = -1;

        insertRow(new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT_ACT, new HostTask(menu, ctx), null), null, null, null, 0, false);
        insertRow(new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new PendingAction(1), null), null, null, null, 1, false);
        insertRow(new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new PendingAction(2), null), null, null, null, 2, false);
        insertRow(new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new ElementWrapper(this), null), null, null, null, 3, false);

        row = 0;
        column = 0;
    }

    @Override
    public int computeValue() throws ProtocolException {
        try {
            // If KeyWait.runOnce returns true while row 3 is selected, the call ends with a
            // ProtocolException; a timeout is logged and falls through to the reselect below.
            if (row == 3) {
                if (KeyWait.runOnce(StringDecoder.decode(""), false)) {
                    throw new ProtocolException(StringDecoder.decode(""));
                }
                return 0;
            }
        } catch (TimeoutException e) {
            Utils.logException(e);
        }
        // from any other row, move the selection to the last row
        cells[row][column].useTextState();
        row = 3;
        cells[row][column].resetState();
        return 0;
    }

}
