/*
 * Holds a server's listing fields. It turns them into six newline-separated lines and back:
 * address, name, description, capacity, player count and version.
 */
package unnamed;

// a server's description, sent as text: one field a line
public class ServerInfo {
  public String address = "";
  public String name = "";
  public String description = "";
  public int capacity;
  public int playerCount;
  public int version;

  public ServerInfo() {
  }

  public ServerInfo(String text) {
    // Limit -1 keeps empty fields, so a blank name still parses; fewer than six lines throws
    // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
    String[] fields = text.split("\n", -1);
    address = fields[0];
    name = fields[1];
    description = fields[2];
    capacity = Integer.parseInt(fields[3]);
    playerCount = Integer.parseInt(fields[4]);
    version = Integer.parseInt(fields[5]);
  }

  @Override
  public String toString() {
    return address + "\n" + name + "\n" + description + "\n" + capacity + "\n" + playerCount + "\n" + version;
  }
}
