/*
 * Builds and drives the match score board: one row per listed player with a stored value and two
 * statistics picked from eight labelled columns, plus header, action and last rows. loadStats
 * turns per-player store values into RecordEntry strings. refresh rebuilds the grid from buildMenu
 * and those entries while keeping focus on the same player, and movePrevious or moveNext rotate
 * which statistics are shown. For a host, adjustOffset locks the action row for 5000 ms, which
 * canUndo counts down and lifts. computeValue leaves the match through GameContext.
 */
package unnamed;


import java.util.HashMap;
import java.util.Map;

public class LabelElement extends Board
{
  /**
   * Header texts for the eight RecordEntry.values columns; the board shows labels[selectedIndex]
   * and the next one, wrapping.
   */
  public String[] labels = {
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode("")
      };

  /**
   * First shown statistic; the initial 6 shows values[6] and values[7].
   */
  public int selectedIndex = 6;
  /**
   * Consumed and reset to 0 by the refresh that follows movePrevious or moveNext.
   */
  public int pendingAction = 0;
  /**
   * Action row label saved by adjustOffset while the row is locked; null when no lock is pending.
   */
  private String pendingMessage;
  /**
   * Start of the lock; canUndo measures the 5000 ms window from it.
   */
  private long lastTickMs;

  /**
   * Action, state and active state of the action row, carried into each rebuilt grid so a running
   * lock survives refresh.
   */
  private IntSource leftPanel = null;
  private ItemState leftState;
  private ItemState rightState;

  /**
   * Scratch values for loadStats; afterwards they hold the last listed player's numbers.
   */
  public int playTime = 0;
  public int score = 0;
  public int misses = 0;
  public int lines = 0;
  public int wins = 0;

  /**
   * RecordEntry per player id, built by loadStats and pruned or extended by updateStats.
   */
  private Map<Integer, RecordEntry> statsById;
  private GameContext controller;
  private MenuListener transition;
  /**
   * Pairs each listed id with its stored value, orders the pairs with Utils.sortRowsByColumn on
   * that value and returns the ids in that order; an empty list gives an empty array.
   */
  private int[] sortedPlayerIds()
  {
    int[] ids = controller.network.store.getIntArray(StringDecoder.decode(""));
    int[][] pairs = new int[ids.length][2];

    for (int i = 0; i < pairs.length; i++)
    {
      pairs[i][0] = ids[i];
      pairs[i][1] = controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode(""));
    }

    Utils.sortRowsByColumn(pairs, 1);

    int[] out = new int[ids.length];

    for (int i = 0; i < out.length; i++)
    {
      out[i] = pairs[i][0];
    }

    return out;
  }

  /**
   * Row to focus after a rebuild. A client always lands on the last row; a host gets the first row
   * from 1, skipping the header, whose first cell has itemIndex, else the row at cells.length-2
   * that canUndo and adjustOffset treat as the action row.
   */
  private int indexOfItem(int itemIndex)
  {
    if (!controller.hosting)
    {
      return cells.length-1;
    }

    for (int i=1; i < cells.length; i++)
    {
      if ((cells[i][0] != null) && (cells[i][0].getIndex() == itemIndex))
      {
        return i;
      }
    }

    return cells.length-2;
  }

  /**
   * Replaces statsById with one RecordEntry per listed id, marking as current the entry whose id
   * equals the stored connection id.
   */
  public void loadStats() throws TimeoutException
  {
    statsById = new HashMap<Integer, RecordEntry>();

    int[] ids = controller.network.store.getIntArray(StringDecoder.decode(""));
    int connectionId = controller.network.store.getInt(StringDecoder.decode(""));

    for (int i=0; i < ids.length; i++)
    {
      RecordEntry next = new RecordEntry();

      Integer key = ids[i];
      playTime = controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode(""));
      score = controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode(""));
      misses = controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode(""));
      lines = controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode(""));
      wins = controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode(""));

      next.values[0] = Integer.toString(wins);
      next.values[1] = Integer.toString(lines);
      next.values[2] = Integer.toString(playTime);
      next.values[3] = Integer.toString(score);
      next.values[4] = Integer.toString(controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode("")));
      next.values[5] = Integer.toString(controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode("")));
      // Score per 60 units of playTime, rounded: score 300 with playTime 120 gives 300/2.0 + 0.5,
      // stored as 150.
      next.values[6] = Integer.toString((int) (score/(playTime/60.0) + 0.5));
      // Misses per score to one decimal; the 0.1 avoids dividing by a zero score. misses 3, score
      // 20: 3/20.1*10 + 0.5 is about 1.99, truncated to 1, giving 0.1.
      next.values[7] = Double.toString((int) ((misses/(score + 0.1))*10 + 0.5)/10.0);

      // With playTime 0 the rate above divides by zero, so it is replaced by fixed text.
      if (playTime < 1)
      {
        next.values[6] = StringDecoder.decode("");
      }

      if (ids[i] == connectionId)
      {
        next.current = true;
      }

      ((Map) statsById).put(key, next);

      // For a host, the current player's stored counter is read, incremented and written back on
      // each loadStats call.
      if (controller.hosting && next.current)
      {
        int value = controller.network.store.getInt(StringDecoder.decode("")+connectionId+StringDecoder.decode(""));
        controller.network.store.putLongDefault(StringDecoder.decode("")+connectionId+StringDecoder.decode(""), ++value);
      }
    }
  }

  /**
   * Runs only when value equals one specific string, so refresh(null) skips it. Rebuilds the map
   * to the current id list, keeping known entries and giving new ids an empty RecordEntry, which
   * drops departed players.
   */
  private void updateStats(String value)
  {
    if (StringDecoder.decode("").equals(value))
    {
      int[] ids = controller.network.store.getIntArray(StringDecoder.decode(""));
      Map newMap = new HashMap();

      for (int i=0; i < ids.length; i++)
      {
        RecordEntry next = (RecordEntry) statsById.get(ids[i]);

        if (next != null)
        {
          newMap.put(ids[i], next);
        }
        else
        {
          next = new RecordEntry();
          newMap.put(ids[i], next);
        }
      }

      statsById = newMap;
    }
  }

  /**
   * Rebuilds the whole grid: records the focused cell's index, takes a fresh skeleton from
   * buildMenu, inserts a row at position 1 for each sorted id whose stored flag is nonzero, then
   * refocuses through indexOfItem. Rows hold the name, a third stored value and the two selected
   * statistics.
   */
  public void refresh(String newValue)
  {
    updateStats(newValue);

    int[] ids = sortedPlayerIds();

    int oldIndex = -1;

    // On the first build, or after onSelectionLost cleared cells, oldIndex stays -1.
    if (cells != null)
    {
      oldIndex = cells[row][column].getIndex();
    }

    cells = buildMenu();

    RecordEntry stats;
    String first;
    String second;
    String third;

    for (int i=0; i < ids.length; i++)
    {
      if (controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode("")) == 0)
      {
        continue;
      }

      String name = controller.network.store.getString(StringDecoder.decode("")+ids[i]+StringDecoder.decode(""));
      ItemBadge badge = null;

      // A host badges every other player's row; a timeout while creating the badge is logged and
      // the row gets none.
      try{
        if (controller.hosting && (controller.network.getLocalId() != ids[i]))
        {
          badge = new ItemBadge(controller, ids[i], 4);
        }
      }
      catch (TimeoutException e)
      {
        Utils.logException(e);
      }

      stats = (RecordEntry) statsById.get(ids[i]);

      // An id missing from statsById still gets a row, from an empty RecordEntry.
      if (stats == null)
      {
        Utils.log(StringDecoder.decode(""));
        stats = new RecordEntry();
      }

      first = stats.values[selectedIndex];
      // Wraps past the last label: with selectedIndex 7 the second column is values[0].
      second = stats.values[(selectedIndex + 1) % labels.length];
      third = Integer.toString(controller.network.store.getInt(StringDecoder.decode("")+ids[i]+StringDecoder.decode("")));

      if (stats.current)
      {
        MenuItem item = new MenuItem(name, ItemState.STATE_WINNER, badge,
          null, null, ids[i], ItemState.STATE_WINNER, ItemState.STATE_TEXT_ACT);

        item.enablePrefix();
        insertRow(item, new MenuItem(third, ItemState.STATE_WINNER_RIGHT),
          new MenuItem(first, ItemState.STATE_WINNER_RIGHT),
          new MenuItem(second, ItemState.STATE_WINNER_RIGHT), 1, false);
      }
      else
      {
        MenuItem item = new MenuItem(name, ItemState.STATE_TEXT, badge, null, null, ids[i]);

        item.enablePrefix();
        insertRow(item, new MenuItem(third, ItemState.STATE_TEXT_RIGHT),
          new MenuItem(first, ItemState.STATE_TEXT_RIGHT),
          new MenuItem(second, ItemState.STATE_TEXT_RIGHT), 1, false);
      }
    }

    // Focus follows the same player even though the rows may have moved.
    this.row = indexOfItem(oldIndex);
    this.cells[this.row][this.column].resetState();

    // 1: moved to the previous column, 2: moved to the next column
    if (pendingAction == 1)
    {
      Textures.setMenuLayout(2, 2, 3, this.getCellTexts()[2], this.getStateGrid()[2]);
      while (InputPoller.nextEvent(GameController.input) > -1){}
    }
    else if (pendingAction == 2)
    {
      Textures.setMenuLayout(3, 2, 3, this.getCellTexts()[3], this.getStateGrid()[3]);
      while (InputPoller.nextEvent(GameController.input) > -1){}
    }

    pendingAction = 0;
  }

  /**
   * Grid skeleton with headers in row 0 and row 1 empty. When hosting and gameConn is null or
   * connected it has 4 rows: the action row at 2, carrying the previous grid's action row state,
   * and a last row at 3 with index -2. Otherwise it has 3 rows, with the last row at 2.
   */
  private MenuItem[][] buildMenu()
  {
    MenuItem prevHeader;
    MenuItem actionGrid;
    MenuItem gap;
    MenuItem newScoresHeader;

    if ((controller.hosting) && (!controller.hosting || (controller.gameConn == null) || (controller.gameConn.isConnected())))
    {
      MenuItem[][] retval;

      // Copies the old action row before cells is replaced; a first build gets a new ItemAction
      // and plain text states.
      if (cells != null)
      {
        leftPanel = cells[cells.length-2][0].getAction();
        leftState = cells[cells.length-2][0].getState();
        rightState = cells[cells.length-2][0].getActiveState();
        
        retval = new MenuItem[4][4];
      }
      else
      {
        leftPanel = new ItemAction(controller, this, transition);
        leftState = ItemState.STATE_TEXT;
        rightState = ItemState.STATE_TEXT;

        retval = new MenuItem[4][4];
      }

      prevHeader = new MenuItem(StringDecoder.decode(""), ItemState.STATE_HEADER);
      actionGrid = new MenuItem(StringDecoder.decode(""), ItemState.STATE_HEADER_RIGHT);
      gap = new MenuItem(labels[selectedIndex], ItemState.STATE_HEADER_RIGHT);
      newScoresHeader = new MenuItem(labels[(selectedIndex + 1) % labels.length], ItemState.STATE_HEADER_RIGHT);

      retval[0][0] = prevHeader;
      retval[0][1] = actionGrid;
      retval[0][2] = gap;
      retval[0][3] = newScoresHeader;

      MenuItem road = new MenuItem(StringDecoder.decode(""), leftState, leftPanel, null);
      road.setState(leftState);
      road.setActiveState(rightState);
      retval[2][0] = road;

      prevHeader = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new ElementWrapper(this), null, null, -2);
      retval[3][0] = prevHeader;
      return retval;
    }

    MenuItem[][] retval;

    retval = new MenuItem[3][4];

    prevHeader = new MenuItem(StringDecoder.decode(""), ItemState.STATE_HEADER);
    actionGrid = new MenuItem(StringDecoder.decode(""), ItemState.STATE_HEADER_RIGHT);
    gap = new MenuItem(labels[selectedIndex], ItemState.STATE_HEADER_RIGHT);
    newScoresHeader = new MenuItem(labels[(selectedIndex + 1) % labels.length], ItemState.STATE_HEADER_RIGHT);

    retval[0][0] = prevHeader;
    retval[0][1] = actionGrid;
    retval[0][2] = gap;
    retval[0][3] = newScoresHeader;

    MenuItem cell = new MenuItem(StringDecoder.decode(""), ItemState.STATE_TEXT, new ElementWrapper(this), null);
    retval[2][0] = cell;
    return retval;
  }

  /**
   * Stores the context and menu callback, with a page size of 14.
   */
  public LabelElement(GameContext base, MenuListener cb)
  {
    super();

    controller = base;
    pageSize = 14;
    column = 0;
    transition = cb;
  }

  @Override public void movePrevious()
  {
    // Java's % keeps the dividend's sign, so from 0 this gives -1 and the fix-up below makes it 7.
    this.selectedIndex = (selectedIndex - 1) % labels.length;
    if (selectedIndex < 0)
    {
      selectedIndex += labels.length;
    }
    pendingAction = 1;
    refresh(null);
  }

  @Override public void moveNext()
  {
    this.selectedIndex = (selectedIndex + 1) % labels.length;
    if (selectedIndex < 0)
    {
      selectedIndex += labels.length;
    }
    pendingAction = 2;
    refresh(null);
  }

  /**
   * When focus is elsewhere, the first call moves it to the last row and returns 4, the value for
   * which onSelectionLost keeps the grid. On the last row it leaves the match: a host through
   * leaveGame, which also closes the server session, a client through closeConnections, then
   * returns 1.
   */
  @Override public int computeValue()
  {
    if (row != cells.length-1)
    {
      cells[row][column].useTextState();
      row = cells.length-1;
      cells[row][column].resetState();
      return 4;
    }

    int[] ids = controller.network.store.getIntArray(StringDecoder.decode(""));

    try{

    if (controller.hosting)
    {
      // Asks only while connected and when the id list does not hold exactly one entry; declining
      // returns 4 and stays.
      if ((ids.length != 1) && (controller.network.isConnected()) && !KeyWait.runWithCallback(StringDecoder.decode(""), false,
        new ConfirmCallback(controller)))
      {
        return 4;
      }

      controller.leaveGame();
    }
    else
    { 
      if ((ids.length != 1) && (controller.network.isConnected()) && !KeyWait.runWithCallback(StringDecoder.decode(""), false,
        new ConfirmCallback(controller)))
      {
        return 4;
      }

      controller.closeConnections();
    }

    return 1;
	
    }
    catch (TimeoutException e)
    {
      // After a timeout in the prompt a message is shown and the match is left anyway.
      Textures.runGameLoop(StringDecoder.decode(""));
      Utils.logException(e);
    }

    if (controller.hosting)
    {
      controller.leaveGame();
    }
    else
    {
      controller.closeConnections();
    }

    return 1;
  }
  
  /**
   * Host only: inside the 5000 ms window it redraws the countdown label, and on the first call
   * after it restores the saved label, a new ItemAction and the active state. Returns false for
   * clients and when no lock is pending.
   */
  @Override public boolean canUndo()
  {
    if (!controller.hosting)
    {
      return false;
    }

    long current = Utils.currentTimeMillis();

    // shows the remaining seconds until the action becomes available again
    if ((current - lastTickMs) < 5000)
    {
      // Remaining whole seconds: 0 ms elapsed shows 4, 1200 shows 3, and anything from 4000 shows
      // 0.
      cells[cells.length-2][0].setLabel(pendingMessage + StringDecoder.decode("") + (4999-(current - lastTickMs))/1000 + StringDecoder.decode(""));
      return true;
    }
    else if (pendingMessage != null)
    {
      cells[cells.length-2][0].setLabel(pendingMessage);
      pendingMessage = null;
      cells[cells.length-2][0].setAction(new ItemAction(controller, this, transition));
      cells[cells.length-2][0].setActiveState(ItemState.STATE_TEXT_ACT);

      // The active style is reapplied only if focus is on the action row.
      if (row == cells.length-2)
      {
        cells[cells.length-2][0].setState(ItemState.STATE_TEXT_ACT);
      }

      return true;
    }

    return false;
  }

  /**
   * Starts the host-only lock: saves the action row label, swaps in PendingAction(4) and plain
   * text states until canUndo lifts it. Needs a built grid.
   */
  public void adjustOffset()
  {
    if (!controller.hosting)
    {
      return;
    }

    lastTickMs = Utils.currentTimeMillis();
    pendingMessage = cells[cells.length-2][0].getLabel();
    cells[cells.length-2][0].setAction(new PendingAction(4));

    cells[cells.length-2][0].setState(ItemState.STATE_TEXT);
    cells[cells.length-2][0].setActiveState(ItemState.STATE_TEXT);
  }

  /**
   * Any other offset than 4 discards the grid, so the next refresh has no focus index and builds a
   * new action row.
   */
  @Override public void onSelectionLost(int newOffset)
  {
    if (newOffset != 4)
    {
      cells = null;
    }
  }
}
