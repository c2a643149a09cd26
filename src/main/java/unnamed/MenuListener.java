/*
 * Server-list screen built on a five-row grid of fixed items; GameController inserts room rows
 * into it and removes them by key or name. acceptEntry filters out duplicates. insertRow adds a
 * header pair at index 0 when an insertion leaves six rows, and both removal methods drop row 0
 * when a removal leaves six rows, so the header is present while entries are.
 */
package unnamed;

public class MenuListener extends Board {

  private GameContext session;

  /**
   * Removes every row whose first-cell key equals entry.
   */
  public void selectItem(String entry) {
    for (int index = 0; index < cells.length; index++) {

      if (cells[index][0] != null &&
          entry.equals(cells[index][0].getKey())) {
        removeRow(index);
      }
    }

    if (cells.length == 6) {

      removeRow(0);
    }
  }

  /**
   * Closes the session's connections and returns 0.
   */
  @Override
  public int computeValue() {
    session.closeConnections();
    return 0;
  }

  public MenuListener(GameContext session) {
    super();
    this.session = session;
    pageSize = 14;
    adjustOffset();
  }

  /**
   * Matches the first-cell key; null cells and a null name never match.
   */
  private boolean containsName(String name) {

    for (int i = 0; i < cells.length; i++) {

      if (cells[i][0] != null &&
          name != null &&
          name.equals(cells[i][0].getKey())) {

        return true;
      }
    }

    return false;
  }

  /**
   * Removes only the rows where both the tooltip and the key equal player; a row without a tooltip
   * is compared against a fixed default string.
   */
  public void removeByName(String player) {
    for (int index = 0; index < cells.length; index++) {

      String id;
      id = StringDecoder.decode("");

      if (cells[index][0] != null && cells[index][0].getTooltip() != null) {

        id = cells[index][0].getTooltip();
      }

      if (cells[index][0] != null &&
          id.equals(player) &&
          player.equals(cells[index][0].getKey())) {

        removeRow(index);
        Utils.log(StringDecoder.decode("") + player);
      }
    }

    if (cells.length == 6) {

      removeRow(0);
    }
  }

  /**
   * Rebuilds the grid, which discards inserted rows, and keeps the cursor's distance from the
   * bottom, except that a distance above 3 becomes 2. Example: on the first call cells is null, so
   * offset 4 becomes 2 and row = 5 - 1 - 2 = 2. The cap keeps the cursor in rows 1 to 4, the rows
   * with a column-0 item.
   */
  public void adjustOffset() {

    int offset = 4;

    if (cells != null) {

      offset = cells.length - 1 - row;
    }

    if (offset > 3) {

      offset = 2;
    }

    cells = buildGrid();
    column = 0;
    row = cells.length - 1 - offset;
    cells[row][column].setState(ItemState.STATE_TEXT_ACT);
  }

  /**
   * A lobby entry is rejected when its address is a row's tooltip, and any entry is rejected when
   * its address is a row key; a non-lobby entry first evicts rows whose key and tooltip both equal
   * its name.
   */
  public boolean acceptEntry(boolean isLobby, ServerInfo info) {
    Utils.log(StringDecoder.decode("") + isLobby +
              StringDecoder.decode("") + info.address +
              StringDecoder.decode("") + info.name);

    if (isLobby && containsLabel(info.address)) {

      return false;
    }

    if (containsName(info.address)) {

      return false;
    }

    if (!isLobby) {

      removeByName(info.name);
    }

    return true;
  }

  @Override
  public void insertRow(MenuItem cell, MenuItem cell2, MenuItem cell3,
                        MenuItem cell4, int index, boolean repeat) {
    super.insertRow(cell, cell2, cell3, cell4, index, repeat);

    if (cells.length == 6) {

      super.insertRow(new MenuItem(StringDecoder.
                                   decode(""), ItemState.STATE_HEADER), null,
                      new MenuItem(StringDecoder.
                                   decode(""), ItemState.STATE_HEADER_RIGHT),
                      null, 0, true);
    }
  }

  private boolean containsLabel(String id) {

    for (int i = 0; i < cells.length; i++) {

      if (cells[i][0] != null &&
          id != null && id.equals(
              cells[i][0].getTooltip())) {

        return true;
      }
    }

    return false;
  }

  /**
   * Row 0 stays empty; rows 1 to 4 hold one item each, in column 0.
   */
  private MenuItem[][] buildGrid() {

    MenuItem[][] array;
    array = new MenuItem[5][4];

    MenuItem p2f2 = new MenuItem(StringDecoder.decode(""),
                                 ItemState.STATE_TEXT,
                                 new PendingAction(
                                 8), null);
    array[1][0] = p2f2;

    p2f2 = new MenuItem(StringDecoder.decode(""),
                        ItemState.STATE_TEXT,
                        new PendingAction(3, session,
                                    false, true), null);
    array[2][0] = p2f2;

    p2f2 = new MenuItem(StringDecoder.decode(""),
                        ItemState.STATE_TEXT,
                        new PendingAction(1, session,
                                    true, true), null);
    array[3][0] = p2f2;

    p2f2 = new MenuItem(StringDecoder.decode(""),
                        ItemState.STATE_TEXT,
                        new PendingAction(1), null,
                        null, -1);
    array[4][0] = p2f2;

    return array;
  }

}
