/*
 * Frames byte arrays for sending. wrapBytes prepends an elapsed time and a checksum, then
 * scrambles everything with the 8-byte key. unwrapBytes undoes these steps in reverse order and
 * returns null on a rejected frame.
 */
package unnamed;

public class TimedXorCodec {

  public byte[] key;
  public long timestamp;
  public boolean enabled;
  public long lastTime;

  /**
   * Undoes scramble in reverse order. The chaining is undone from the end down, so each data[i -
   * 7] still holds its chained value when used, and then the key XOR is reapplied. Arrays of 7
   * bytes or fewer skip the chaining.
   */
  public byte[] unscramble(byte[] data) {
    int len = data.length;
    for (int i = len - 1; i >= 7; i--) {
      data[i] = (byte) (data[i] ^ data[i - 7]);
    }
    for (int i = 0; i < len; i++) {
      // + binds tighter than ^, so each byte is XORed with the key byte plus the index wrapped to
      // a byte.
      data[i] = (byte) (data[i] ^ key[i & 7] + (byte) i);
    }
    return data;
  }

  public long elapsedSinceLast() {
    return Utils.currentTimeMillis() - this.lastTime;
  }

  public byte[] scramble(byte[] data) {
    int len = data.length;
    for (int i = 0; i < len; i++) {
      data[i] = (byte) (data[i] ^ key[i & 7] + (byte) i);
    }
    for (int i = 7; i < len; i++) {
      // Runs upward, so each byte takes in the already chained byte 7 places before it.
      data[i] = (byte) (data[i] ^ data[i - 7]);
    }
    return data;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setLastTime(long lastTime) {
    this.lastTime = lastTime;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public TimedXorCodec() {
    enabled = false;
    setKey(-420560253928654077L);
    this.lastTime = Utils.currentTimeMillis();
  }

  public void setKey(long key) {
    this.key = BinaryCodec.writeLong(this.timestamp); //the key bytes come from the value set before this call
    this.timestamp = key;
  }

  private long checksum(byte[] d) {
    long sum = 0;
    int l = d.length;
    for (int i = 0; i < l; i++) {
      // Order-insensitive sum over signed bytes: {1, -2} gives 37 - 74 = -37.
      sum += 37 * (long) d[i];
    }
    return sum;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public byte[] wrapBytes(byte[] wb) {
    // The final layout is 8 checksum bytes, then 8 time bytes, then the payload, and the checksum
    // covers both the time and the payload.
    wb = Utils.concatBytes(BinaryCodec.writeLong(this.elapsedSinceLast()), wb); //end-start
    wb = Utils.concatBytes(BinaryCodec.writeLong(this.checksum(wb)), wb);
    wb = this.scramble(wb);
    return wb;
  }

  //rejects data with a wrong checksum or, when enabled, an embedded time more than 100 above the measured one
  public byte[] unwrapBytes(byte[] data) {
    // Works in place, overwriting the caller's array.
    data = this.unscramble(data);

    long sc = BinaryCodec.readLong(data, 0);
    data = Utils.skipBytes(data, 8);
    if (sc != this.checksum(data)) {
      Utils.log(StringDecoder.decode(""));
      return null;
    }

    long lastSend = BinaryCodec.readLong(data, 0);
    data = Utils.skipBytes(data, 8);
    // With enabled set, an embedded 1200 against a measured 1050 differs by 150 and is rejected.
    if (!enabled || (lastSend - this.elapsedSinceLast()) <= 100) {
      return data;
    }
    Utils.log(StringDecoder.decode(""));
    return null;
  }
}
