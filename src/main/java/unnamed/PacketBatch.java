/*
 * Packs queued messages into per-channel batch payloads and splits a payload back into messages.
 * batchPackets drains the buffer one channel at a time through repeated nextBatch calls, each of
 * which removes the messages it packs, and wraps each batch as one MSG_BATCH message. toPackets
 * reverses the packing and gives every message the batch's channel and sender.
 */
package unnamed;


import java.util.LinkedList;
import java.util.List;

/**
 * Packs multiple messages of one channel into a single packet payload and unpacks them again.
 */
public class PacketBatch {
    private byte[] data = new byte[0];
    private int sender;
    private int channel;

    /**
     * Takes the messages whose id equals the channel, in buffer order, and removes each one it
     * packs; returns null once none are left.
     */
    public static PacketBatch nextBatch(int id, int sender, List<Message> buffer) {
        byte[] data = new byte[0];
        int next = 0;

        while (next < buffer.size()) {
            Message message;
            if ((message = buffer.get(next)).id != id) {
                next++;
                continue;
            }
            // A message that would push a non-empty payload past BUFFER_SIZE stays queued for the
            // next call.
            if (data.length > 0 && data.length + message.data.length > GameSession.BUFFER_SIZE) { // packet size ceiling; a larger message goes alone
                Utils.log(StringDecoder.decode(""));
                return new PacketBatch(id, sender, data);
            }
            // each entry: 2-byte length, 1-byte message type, message data
            data = Utils.concatBytes(Utils.concatBytes(Utils.concatBytes(data, BinaryCodec.writeShort((short) (message.data.length + 1))), new byte[] {
                    message.type
            }), message.data);

            // Removing the taken message shifts later ones down, so next stays put. A 5-byte
            // message has just added 8 bytes: a length field of 6 (type plus data), the type, then
            // the data.
            buffer.remove(next);
        }
        if (data.length == 0)
            return null;
        return new PacketBatch(id, sender, data);
    }

    public byte[] getData() {
        return data.clone();
    }

    public int getSender() {
        return sender;
    }

    public int getChannel() {
        return channel;
    }

    public static List<Message> batchPackets(int sender, List<Message> buffer) {
        // Message ids index this array, so each must lie in 0 to SLOT_COUNT - 1. By the end of the
        // loop, every counted message has been removed from buffer.
        int[] channelCounts = new int[StringRegistry.SLOT_COUNT];
        LinkedList<Message> batchedPackets = new LinkedList<Message>();
        for (Message message : buffer)
            channelCounts[message.id]++;
        for (int channel = 0; channel < channelCounts.length; channel++) {
            if (channelCounts[channel] != 0) {
                PacketBatch batch;
                while ((batch = nextBatch(channel, sender, buffer)) != null)
                    batchedPackets.add(new Message(GameSession.MSG_BATCH, batch.getChannel(),
                            batch.getSender(), batch.getData()));
            }
        }
        return batchedPackets;
    }

    public int packetCount() {
        return toPackets().size();
    }

    public PacketBatch(int channel, int sender, byte[] data) {
        this.channel = channel;
        this.sender = sender;
        this.data = data;
    }

    public List<Message> toPackets() {
        byte[] data = this.data.clone();
        LinkedList<Message> buffer = new LinkedList<Message>();

        while (data.length > 0) {
            if (data.length < 3)
                break;
            short actualMessageSize = BinaryCodec.readShort(data);
            // The length must be at least 1, to cover the type byte, and fit in the bytes after
            // its 2-byte field; a short or inconsistent tail ends parsing but keeps the messages
            // already read.
            if (actualMessageSize < 1 || actualMessageSize > data.length - 2)
                break;
            byte type = (data = Utils.skipBytes(data, 2))[0];
            byte[] messageData = new byte[actualMessageSize - 1];
            System.arraycopy(data, 1, messageData, 0, actualMessageSize - 1);
            data = Utils.skipBytes(data, actualMessageSize);
            buffer.add(new Message(type, channel, sender, messageData));
        }
        return buffer;
    }
}
