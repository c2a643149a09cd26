package unnamed;

public class Message {

  public byte type = 0;
  public int id;
  public int length;
  public byte[] data;

  public Message() {
  }

  public Message(byte mt, int nid, int l, String read) {
    this.type = mt;
    this.id = nid;
    this.length = l;
    this.data = read.getBytes();
  }

  public Message(byte mt, int nid, int l, byte[] d) {
    this.type = mt;
    this.id = nid;
    this.length = l;
    this.data = d;
  }

  public Message(Message m) {
    this.type = m.type;
    this.id = m.id;
    this.length = m.length;
    this.data = m.data;
  }

  public int getType() {
    return this.type;
  }

  public int getId() {
    return this.id;
  }

  public int getLength() {
    return this.length;
  }

  public String getDataString() {
    return new String(this.data);
  }

  public int readDataInt() {
    return BinaryCodec.readLeadingInt(this.data);
  }
}
