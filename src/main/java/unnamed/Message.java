/*
 * Holds a typed message: a type byte, an id, a sender number and a raw payload, readable as text
 * or through BinaryCodec.
 */
package unnamed;

public class Message {

  public byte type = 0;
  public int id;
  public int sender;
  public byte[] data;

  public Message() {
  }

  public Message(byte type, int id, int sender, String text) {
    this.type = type;
    this.id = id;
    this.sender = sender;
    this.data = text.getBytes();
  }

  public Message(byte type, int id, int sender, byte[] data) {
    this.type = type;
    this.id = id;
    this.sender = sender;
    this.data = data;
  }

  /**
   * Shares the same data array rather than copying it, so byte changes through one message show in
   * the other.
   */
  public Message(Message m) {
    this.type = m.type;
    this.id = m.id;
    this.sender = m.sender;
    this.data = m.data;
  }

  public int getType() {
    return this.type;
  }

  public int getId() {
    return this.id;
  }

  public int getSender() {
    return this.sender;
  }

  /**
   * Decodes with the platform default charset, as the text constructor encodes.
   */
  public String getDataString() {
    return new String(this.data);
  }

  public int readDataInt() {
    return BinaryCodec.readLeadingInt(this.data);
  }
}
