package unnamed;


import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Packs multiple messages of one channel into a single packet payload and unpacks them again.
 */
public class PacketBatch {
    private byte[] data = new byte[0];
    private int type;
    private int channel;

    public static PacketBatch nextBatch(int id, int messageType, List buffer) {
        byte[] data = new byte[0];
        int next = 0;

        while (next < buffer.size()) {
            Message message;
            if ((message = (Message) buffer.get(next)).id != id) {
                next++;
                continue;
            }
            if (data.length > 0 && data.length + message.data.length > 8192) { // packet size ceiling; a larger message goes alone
                Utils.log(StringDecoder.decode(""));
                return new PacketBatch(id, messageType, data);
            }
            // each entry: 2-byte length, 1-byte message type, message data
            data = Utils.concatBytes(Utils.concatBytes(Utils.concatBytes(data, BinaryCodec.writeShort((short) (message.data.length + 1))), new byte[] {
                    message.type
            }), message.data);

            buffer.remove(next);
        }
        if (data.length == 0)
            return null;
        return new PacketBatch(id, messageType, data);
    }

    public byte[] getData() {
        return (byte[]) data.clone();
    }

    public int getType() {
        return type;
    }

    public int getChannel() {
        return channel;
    }

    public static List<Message> batchPackets(int type, List<Message> buffer) {
        int[] channelCounts = new int[16];
        LinkedList batchedPackets = new LinkedList();
        Iterator iterator;
        for (iterator = buffer.iterator(); iterator.hasNext(); iterator = iterator)
            channelCounts[((Message) iterator.next()).id]++;
        int channel;
        for (int i = channel = 0; i < channelCounts.length; i = channel) {
            if (channelCounts[channel] != 0) {
                PacketBatch batch;
                while ((batch = nextBatch(channel, type, buffer)) != null)
                    batchedPackets.add(new Message((byte) 22, batch.getChannel(),
                            batch.getType(), batch.getData()));
            }
            channel++;
        }
        return batchedPackets;
    }

    public int packetCount() {
        return toPackets().size();
    }

    public PacketBatch(int channel, int type, byte[] data) {
        this.channel = channel;
        this.type = type;
        this.data = data;
    }

    public List<Message> toPackets() {
        byte[] data = (byte[]) this.data.clone();
        LinkedList<Message> buffer = new LinkedList<Message>();

        while (data.length > 0) {
            if (data.length < 3)
                break;
            short actualMessageSize = BinaryCodec.readShort(data);
            if (actualMessageSize < 1 || actualMessageSize > data.length - 2)
                break;
            byte type = (data = Utils.skipBytes(data, 2))[0];
            byte[] messageData = new byte[actualMessageSize - 1];
            System.arraycopy(data, 1, messageData, 0, actualMessageSize - 1);
            data = Utils.skipBytes(data, actualMessageSize);
            buffer.add(new Message(type, channel, this.type, messageData));
        }
        return buffer;
    }
}
