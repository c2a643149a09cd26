/*
 * Shows the room as a grid of menu rows. The constructor sets a placeholder header and one action
 * row. adjustOffset rebuilds the grid from the player id list in the network store, and
 * computeValue handles leaving, asking first when others are present. For the host an ItemAction
 * row sits above the last row, which wraps this screen in an ElementWrapper.
 */
package unnamed;

// the game room before a round: the players, the host's start row and the leave row
public class MenuScreen extends Board {
  private GameContext controller;
  private LabelElement scores;
  private MenuListener transition;

  public MenuScreen(GameContext base, LabelElement scores, MenuListener cb) {
    super();
    controller = base;
    this.scores = scores;
    transition = cb;
    pageSize = 14;
    column = 0;
    cells = new MenuItem[2][4];
    cells[0][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_HEADER);
    cells[1][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT_ACT, new ElementWrapper(this), null);
    row = 1;
  }

  // rebuilds the rows from the store
  public void adjustOffset() {
    int[] ids = controller.network == null ? null : controller.network.store.getIntArray(StringDecoder.decode(""));
    // With no network or no stored list, only the fixed rows are built.
    if (ids == null) ids = new int[0];
    // One header, the last row and, for the host, the start row: three players while hosting gives
    // 3 + 3 = 6 rows.
    int extra = controller.hosting ? 3 : 2;
    cells = new MenuItem[ids.length + extra][4];
    cells[0][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_HEADER);
    for (int i = 0; i < ids.length; i++) {
      String name = controller.network.store.getString(StringDecoder.decode("") + ids[i] + StringDecoder.decode(""));
      cells[i + 1][0] = new MenuItem(name == null ? StringDecoder.decode("") : name, ItemState.STATE_TEXT, null, null, null, ids[i]);
    }
    if (controller.hosting) {
      cells[cells.length - 2][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new ItemAction(controller, scores, transition), null);
    }
    cells[cells.length - 1][0] = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new ElementWrapper(this), null);
    // The host lands on the start row (second to last), others on the last row; with 6 rows the
    // host starts on row 4.
    row = cells.length - (controller.hosting ? 2 : 1);
    cells[row][column].resetState();
  }

  // leaves the room, after a yes while others are in it
  @Override
  public int computeValue() {
    try {
      int[] ids = controller.network.store.getIntArray(StringDecoder.decode(""));
      // The prompt appears only with more than one id listed and a live connection; a no returns 3
      // and stays, and a timeout is logged and falls through to leaving.
      if (ids != null && ids.length > 1 && controller.network.isConnected()
          && !KeyWait.runWithCallback(StringDecoder.decode(""), false, new ConfirmCallback(controller))) {
        return 3;
      }
    } catch (TimeoutException e) {
      Utils.logException(e);
    }
    // The host ends the whole game, a client only drops its connections; both then return 1.
    if (controller.hosting) {
      controller.leaveGame();
    } else {
      controller.closeConnections();
    }
    return 1;
  }
}
