package unnamed;

// one player's row of stats in the room list
public class RecordEntry {
  /**
   * Eight columns, each starting as the text "0".
   */
  public String[] values = {"0", "0", "0", "0", "0", "0", "0", "0"};
  public boolean current;
}
