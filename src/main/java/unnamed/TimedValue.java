package unnamed;

// a ban: the player's name and address, until expiry or for good
public class TimedValue {
  public String name;
  public String value;
  public long expiry;
  public boolean hasExpiry;

  public TimedValue(String name, String address, long expiry) {
    this(name, address);
    this.expiry = expiry;
    // Only this constructor sets an expiry; the other makes the ban permanent.
    this.hasExpiry = true;
  }

  public TimedValue(String name, String address) {
    this.name = name;
    this.value = address;
  }
}
