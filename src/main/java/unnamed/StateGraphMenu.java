/*
 * A Board whose grid is rebuilt into four rows when selection leaves column 8: a header, a numeric
 * entry field, an empty spacer row and a text item carrying a PendingAction.
 */
package unnamed;

public class StateGraphMenu extends Board {
    private GameContext owner;

    public StateGraphMenu(GameContext owner) {
        this.owner = owner;
    }

    @Override
    public void onSelectionLost(int col) {
        // Only column 8 triggers the rebuild; losing selection on any other column changes
        // nothing.
        if (col == 8) {
            this.adjustOffset();
        }

    }

    @Override
    public int computeValue() {
        return 1;
    }

    private void adjustOffset() {
        // Discards the old grid, leaving zero rows of four columns. The insertRow calls then add
        // rows 0 to 3 in order.
        this.cells = new MenuItem[0][4];
        MenuItem startField = new MenuItem(StringDecoder.decode(""), ItemState.STATE_HEADER);
        this.insertRow(startField, null, null, null, 0, false);
        MenuItem sizeField = new MenuItem(StringDecoder.decode(""), ItemState.STATE_WRITE, ItemState.STATE_TEXT, ItemState.STATE_WRITE);
        // The field reads its integer through FilteredIntSource with the owner context and
        // argument 3, and takes DecimalInputFilter as its key handler.
        sizeField.setAction(new FilteredIntSource(this.owner, 3, sizeField));
        sizeField.setKeyHandler(new DecimalInputFilter(sizeField));
        this.insertRow(sizeField, null, null, null, 1, false);
        this.insertRow(null, null, null, null, 2, false);
        MenuItem saveField = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new PendingAction(1), null);
        this.insertRow(saveField, null, null, null, 3, false);
        // Places the cursor on row 1, the numeric field, rather than on the header.
        this.column = 0;
        this.row = 1;
    }
}
