/*
 * Builds a results table on a Board grid. The header row names three columns taken from labels,
 * and each item id read from the game store adds one row of figures. moveNext and movePrevious
 * shift the first shown column through the seven labels and rebuild the whole grid through
 * adjustOffset. adjustOffset carries over the states of the two action cells. computeValue first
 * moves the cursor to the last row and, once there, waits on KeyWait before leaving the game.
 */
package unnamed;

public class ResultsScreen extends Board {

    private int[] itemIds;
    private static final int RATE_COLUMN = 6;
    private static final int DIRECTION_PREVIOUS = 1;
    private static final int DIRECTION_NEXT = 2;
    private static final int TIME_COLUMN = 5;
    private GameContext context;
    private int direction;
    private ItemState prevState;
    private ItemState lastState;
    /**
     * Index into labels of the first shown column; the other two are the next indices modulo
     * labels.length.
     */
    private int selectedColumn;
    private String[] columnKeys = new String[] {StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")};
    private String[] labels = new String[] {StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")};

    /**
     * Starting at 5 shows the time figure, the rate figure and the value under columnKeys[0],
     * since 7 % 7 wraps to 0.
     */
    public ResultsScreen(GameContext gContext) {
        selectedColumn = 5;
        direction = 0;
        context = gContext;
        pageSize = 14;
        column = 0;
        row = 3;
    }

    @Override
    public int computeValue() {

        // Off the last row, the current cell takes the text state, the cursor jumps to the last
        // row, that cell is reset, and 5 is returned without leaving.
        if (row != cells.length - 1) {
            cells[row][column].useTextState();
            row = cells.length - 1;
            cells[row][column].resetState();
            return 5;
        }
        try {
            // A false result keeps the screen open; a TimeoutException is logged and then reaches
            // leaveGame the same way a true result does.
            if (!KeyWait.runOnce(StringDecoder.decode(""), false)) {
                return 5;
            }
        } catch (TimeoutException te) {
            Textures.pushLogLine(
                    StringDecoder.decode(""));
            Utils.logException(te);
        }
        context.leaveGame();
        return 0;
    }

    public void adjustOffset() {
        itemIds = context.gameConn.store.getIntArray(
                StringDecoder.decode(""));
        // On the first build cells is null and default states are used; afterwards the column 0
        // states of the last two rows are kept for buildGrid.
        if (cells != null) {
            lastState = cells[cells.length - 1][0].getState();
            prevState = cells[cells.length - 2][0].getState();
        } else {
            lastState = ItemState.STATE_TEXT;
            prevState = ItemState.STATE_TEXT_ACT;
        }
        cells = buildGrid();
        for (int i = 0; i < itemIds.length; i++) {
            String label = context.gameConn.store.getString(
                    StringDecoder.decode("") + itemIds[i] + StringDecoder.decode(""));
            int chips =
                    context.gameConn.store.getInt(StringDecoder.decode("") + itemIds[i] + columnKeys[2]);
            // The stored integer divided by 60; the checks below multiply back by 60 to test that
            // raw value.
            double seconds = context.gameConn.store.getInt(
                    StringDecoder.decode("") + itemIds[i] + columnKeys[1]) / 60.0;
            // score comes from context.network.store, while every other figure comes from
            // context.gameConn.store.
            int score =
                    context.network.store.getInt(StringDecoder.decode("") + itemIds[i] + StringDecoder.decode(""));

            String value1;
            if (selectedColumn == TIME_COLUMN) {
                // A raw value below 1 shows a placeholder instead of dividing; otherwise chips per
                // second is rounded, so 25 chips over a raw 600 (10 seconds) gives (int)(2.5 +
                // 0.5) = 3.
                if (seconds * 60 < 1) {
                    value1 = StringDecoder.decode("");
                } else {
                    value1 = Integer.toString((int) (chips / seconds + 0.5));
                }
            } else if (selectedColumn == RATE_COLUMN) {
                // Score per chip, rounded to one decimal; the 0.1 keeps zero chips from dividing
                // by zero. Score 7 and chips 2 give 70 / 2.1 = 33.33, then (int)(33.83) = 33,
                // shown as 3.3.
                value1 = Double.toString((int) (score * 10 / (chips + 0.1) + 0.5) / 10.0);
            } else {
                // Only values 0 to 4 of selectedColumn reach here, all valid indices of the five
                // columnKeys.
                value1 = Integer.toString(context.gameConn.store.getInt(
                        StringDecoder.decode("") + itemIds[i] + columnKeys[selectedColumn]));
            }
            String value2;
            // Same three cases for the next column. Indices 5 and 6 are caught by the time and
            // rate branches first, so the wrapped index stays within 0 to 4; for example, 6 + 1
            // wraps to 0.
            if (selectedColumn + 1 == TIME_COLUMN) {
                if (seconds * 60 < 1) {
                    value2 = StringDecoder.decode("");
                } else {
                    value2 = Integer.toString((int) (chips / seconds + 0.5));
                }
            } else if (selectedColumn + 1 == RATE_COLUMN) {
                value2 = Double.toString((int) (score * 10 / (chips + 0.1) + 0.5) / 10.0);
            } else {
                value2 = Integer.toString(context.gameConn.store.getInt(
                        StringDecoder.decode("") + itemIds[i] + columnKeys[(selectedColumn + 1) % labels.length]));
            }
            String value3;
            if (selectedColumn + 2 == TIME_COLUMN) {
                if (seconds * 60 < 1) {
                    value3 = StringDecoder.decode("");
                } else {
                    value3 = Integer.toString((int) (chips / seconds + 0.5));
                }
            } else if (selectedColumn + 2 == RATE_COLUMN) {
                value3 = Double.toString((int) (score * 10 / (chips + 0.1) + 0.5) / 10.0);
            } else {
                value3 = Integer.toString(context.gameConn.store.getInt(
                        StringDecoder.decode("") + itemIds[i] + columnKeys[(selectedColumn + 2) % labels.length]));
            }

            // Only the title cell carries the item id; the value cells use -1.
            MenuItem title = new MenuItem(label, ItemState.STATE_TEXT, null, null, null, itemIds[i]);
            title.enablePrefix();
            MenuItem value11 =
                    new MenuItem(value1, ItemState.STATE_TEXT_RIGHT, null, null, null, -1);
            MenuItem value21 =
                    new MenuItem(value2, ItemState.STATE_TEXT_RIGHT, null, null, null, -1);
            MenuItem value31 =
                    new MenuItem(value3, ItemState.STATE_TEXT_RIGHT, null, null, null, -1);
            insertRow(title, value11, value21, value31, 1, false);
        }
        // After a column change, the layout is refreshed from row 1 or row 3 of the cell texts and
        // state grid. Pending input is then drained until nextEvent returns -1 or less.
        if (direction == DIRECTION_PREVIOUS) {
            Textures.setMenuLayout(1, 1, 3,
                    getCellTexts()[1], getStateGrid()[1]);
            while (InputPoller.nextEvent(GameController.input) > -1) {
            }
        } else if (direction == DIRECTION_NEXT) {
            Textures.setMenuLayout(3, 1, 3,
                    getCellTexts()[3], getStateGrid()[3]);
            while (InputPoller.nextEvent(GameController.input) > -1) {
            }
        }
        // Reset so that a rebuild not started by moveNext or movePrevious skips the refresh.
        direction = 0;
    }

    /**
     * Reads prevState and lastState, so adjustOffset sets them before calling it. Row 1, and
     * everything past column 0 in rows 2 and 3, is left null.
     */
    public MenuItem[][] buildGrid() {
        MenuItem[][] buf = new MenuItem[4][4];
        MenuItem header1 = new MenuItem(StringDecoder.decode(""), ItemState.STATE_HEADER);
        MenuItem header2 =
                new MenuItem(labels[selectedColumn], ItemState.STATE_HEADER_RIGHT);
        MenuItem header3 =
                new MenuItem(labels[(selectedColumn + 1) % labels.length],
                        ItemState.STATE_HEADER_RIGHT);
        MenuItem header4 =
                new MenuItem(labels[(selectedColumn + 2) % labels.length],
                        ItemState.STATE_HEADER_RIGHT);
        buf[0][0] = header1;
        buf[0][1] = header2;
        buf[0][2] = header3;
        buf[0][3] = header4;
        MenuItem items1 = new MenuItem(StringDecoder.decode(""), prevState, new HostTask(this, context),
                       null);
        buf[2][0] = items1;
        MenuItem items2 =
                new MenuItem(StringDecoder.decode(""), lastState, new ElementWrapper(this),
                        null, null, -2);
        buf[3][0] = items2;
        return buf;
    }

    @Override
    public void moveNext() {
        selectedColumn = (selectedColumn + 1) % labels.length;
        if (selectedColumn < 0) {
            selectedColumn += labels.length;
        }
        direction = DIRECTION_NEXT;
        adjustOffset();
    }

    @Override
    public void movePrevious() {
        // Java's % keeps the sign, so from 0 this gives -1, which the next step turns into 6.
        selectedColumn = (selectedColumn - 1) % labels.length;
        if (selectedColumn < 0) {
            selectedColumn += labels.length;
        }
        direction = DIRECTION_PREVIOUS;
        adjustOffset();
    }
}
