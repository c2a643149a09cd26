/*
 * Three wire checks: PacketBatch groups outgoing messages into batches and splits them back,
 * TimedXorCodec's time check lets through messages wrapped earlier even after the receiver sends,
 * and BinaryCodec round-trips strings and string arrays with non-ASCII letters.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.junit.Test;

// the wire forms the store's messages travel in
public class PacketBatchTest {

  @Test
  public void batchesKeepTheMessagesOfEveryChannel() {
    // Ids 50, 50, 51 from senders 1, 0, 1; the expected order 2, 1, 3 puts the sender-0 message of
    // id 50 first and the id-51 one last.
    LinkedList<Message> outgoing = new LinkedList<Message>();
    outgoing.add(new Message((byte) 50, 1, 0, new byte[] {1}));
    outgoing.add(new Message((byte) 50, 0, 0, new byte[] {2}));
    outgoing.add(new Message((byte) 51, 1, 0, new byte[] {3}));
    List<Byte> received = new ArrayList<Byte>();
    for (Message batch : PacketBatch.batchPackets(0, outgoing)) {
      // Every message split out of a batch must keep that batch's id.
      for (Message message : new PacketBatch(batch.id, batch.sender, batch.data).toPackets()) {
        assertEquals(batch.id, message.id);
        received.add(message.data[0]);
      }
    }
    assertEquals(3, received.size());
    assertEquals(List.of((byte) 2, (byte) 1, (byte) 3), received);
  }

  // with the time check on, a peer that sends between two messages it receives still takes the second
  @Test
  public void freshMessagesPassTheTimeCheck() {
    TimedXorCodec sender = new TimedXorCodec();
    TimedXorCodec receiver = new TimedXorCodec();
    // Only the receiver has the check on.
    receiver.setEnabled(true);
    byte[] first = sender.wrapBytes(new byte[] {1});
    byte[] second = sender.wrapBytes(new byte[] {2});
    assertArrayEquals(new byte[] {1}, receiver.unwrapBytes(first));
    // The receiver wraps a message of its own between the two unwraps, and the second message must
    // still pass.
    receiver.wrapBytes(new byte[] {3});
    assertArrayEquals(new byte[] {2}, receiver.unwrapBytes(second));
  }

  @Test
  public void textsOutsideAsciiKeepTheirLength() {
    String[] names = {"J\u00f6rg", "\u00c5sa"};
    // The letters with diacritics lie outside ASCII.
    assertEquals(names[0], BinaryCodec.readString(BinaryCodec.writeString(names[0])));
    assertArrayEquals(names, BinaryCodec.readStringArray(BinaryCodec.writeStringArray(names)));
  }
}
