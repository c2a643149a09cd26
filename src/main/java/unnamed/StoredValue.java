package unnamed;

// one store entry: key, value bytes and the slot that owns it (-1: anyone);
// on the wire: the key's registry index (2 bytes), the owner (1 byte), the value
public class StoredValue {
  public String key;
  public byte[] value;
  public byte owner;

  public StoredValue(String key, byte[] value, byte owner) {
    this.key = key;
    this.value = value;
    this.owner = owner;
  }

  public StoredValue(byte[] wire) {
    // Bytes 0 and 1 are the big-endian index, so 0x01 0x02 gives 258; byte 2 is the owner and the
    // rest is the value.
    this(StringRegistry.keyFor((short) (((wire[0] & 0xff) << 8) | (wire[1] & 0xff))), Utils.skipBytes(wire, 3), wire[2]);
  }

  public byte[] encode() {
    short index = StringRegistry.indexOf(key);
    // The index is written as its high byte, then its low byte, then the owner.
    return Utils.concatBytes(new byte[] {(byte) (index >> 8), (byte) index, owner}, value);
  }
}
