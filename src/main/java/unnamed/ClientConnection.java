/*
 * Wraps one TCP socket, accepted or dialed, as a framed message channel. broadcast encodes a type
 * byte plus payload with the codec, prefixes a 4-byte length and queues the frame on a
 * PacketWriter thread. flush, called repeatedly by the owner, decodes whatever whole frames are
 * buffered and queues them for pollReceived. close logs the gathered counters and nulls the
 * socket, after which the socket-checking methods do nothing.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

public class ClientConnection extends Thread implements Acceptor {
	/**
	 * LinkedList is not thread-safe, so flush and pollReceived must not run concurrently.
	 */
	private LinkedList<Message> incomingQueue = new LinkedList<>();
	private int playerId = 0;
	private Socket socket;
	private boolean outgoing = false;
	private long packetsSent;
	private long packetsReceived;
	private long startTime;
	private long bytesSent;
	private long bytesReceived;
	private long typedPacketCount;
	private long typedPayloadTotal;
	private long typedBundleTotal;
	private TimedXorCodec codec;
	private long lastPingTime;
	private PacketWriter writerThread;
	private BufferedInputStream inputStream;
	/**
	 * Body length of a frame whose header is read but whose body has not fully arrived, or -1
	 * while awaiting a header; it carries over between flush calls.
	 */
	private int pendingLength = -1;
	private boolean ready = false;
	private int peakBuffered;
	private long lastSize;

	@Override
	public boolean isClosed() {
		if(socket == null) return true;
		return socket.isClosed();
	}

	@Override
	public void close() {
		// A null socket means close already ran or construction failed, so repeated calls do
		// nothing.
		if(socket == null) return;
		// Print stats
		if(outgoing)
			Utils.log(StringDecoder.decode(""));
		else
			Utils.log(StringDecoder.decode("") + playerId + StringDecoder.decode(""));
		Utils.log(StringDecoder.decode("") + lastSize + StringDecoder.decode(""));
		Utils.log(StringDecoder.decode("") + peakBuffered + StringDecoder.decode(""));
		Utils.log(StringDecoder.decode("") + packetsSent);
		Utils.log(StringDecoder.decode("") + packetsReceived);
		Utils.log(StringDecoder.decode("") + bytesSent / 1024 + StringDecoder.decode(""));
		Utils.log(StringDecoder.decode("") + bytesReceived / 1024 + StringDecoder.decode(""));
		Utils.log(StringDecoder.decode("") + typedPacketCount);
		if(typedPacketCount > 0) {
			Utils.log(StringDecoder.decode("") + typedPayloadTotal / typedPacketCount);
			Utils.log(StringDecoder.decode("") + (double) typedBundleTotal / typedPacketCount);
		}
		// startTime is reused as elapsed whole seconds: opened at 10000 ms and closed at 73500 ms
		// gives 63; under a second gives 0 and skips the rate lines.
		startTime = (Utils.currentTimeMillis() - startTime) / 1000;
		Utils.log(StringDecoder.decode("") + startTime + StringDecoder.decode(""));
		if(startTime > 0) {
			Utils.log(StringDecoder.decode("") + (double) (bytesSent / 1024) / startTime + StringDecoder.decode(""));
			Utils.log(StringDecoder.decode("") + (double) (bytesReceived / 1024) / startTime + StringDecoder.decode(""));
		}
		Utils.log(StringDecoder.decode(""));

		try {
			// A failed half-close is only logged, so the writer is still interrupted and the
			// socket still closed.
			if(!socket.isClosed()) try {
				socket.shutdownInput();
				socket.shutdownOutput();
			} catch(IOException e) { Utils.logException(e); }
			writerThread.interrupt();
			inputStream.close();
			socket.close();
			socket = null;
		} catch(IOException e) {
			Utils.logException(e);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public InetAddress getRemoteAddress() {
		if(socket == null) return null;
		return socket.getInetAddress();
	}

	/**
	 * If any setup step throws, the socket is closed and the field nulled, leaving an object that
	 * reports itself closed instead of throwing.
	 */
	public ClientConnection(TimedXorCodec codec, Socket socket, int playerId) {
		try {
			this.codec = codec;
			this.socket = socket;
			this.playerId = playerId;
			socket.setSoTimeout(1000);
			socket.setKeepAlive(true);
			Utils.log(StringDecoder.decode("") + this.playerId);

			Utils.log(StringDecoder.decode("") + socket.getReceiveBufferSize() + StringDecoder.decode(""));
			Utils.log(StringDecoder.decode("") + socket.getSendBufferSize() + StringDecoder.decode(""));

			inputStream = new BufferedInputStream(socket.getInputStream());
			writerThread = new PacketWriter(new BufferedOutputStream(socket.getOutputStream()));
			writerThread.setDaemon(true);
			writerThread.setPriority(MAX_PRIORITY);
			writerThread.start();

			startTime = Utils.currentTimeMillis();
			lastPingTime = Utils.currentTimeMillis();
		} catch(IOException e) {
			Utils.logException(e);
			this.socket = null;
			try { socket.close(); } catch(IOException ignored) { }
		}
	}

	public long getLatency() {
		return Utils.currentTimeMillis() - lastPingTime;
	}

	@Override
	public void setLocalId(int id) {
		if(socket == null) return;
		this.playerId = id;
	}

	/**
	 * A connect timeout is rethrown as is, while any other I/O failure becomes a bare
	 * ConnectException, so callers can tell a slow peer from an unreachable one.
	 */
	public ClientConnection(TimedXorCodec codec, String hostname, int port) throws ConnectException, SocketTimeoutException {
		try {
			this.codec = codec;

			socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, port), 1000);
			socket.setSoTimeout(1000);
			socket.setKeepAlive(true);
			outgoing = true;

			Utils.log(StringDecoder.decode(""));
			Utils.log(StringDecoder.decode("") + socket.getReceiveBufferSize() + StringDecoder.decode(""));
			Utils.log(StringDecoder.decode("") + socket.getSendBufferSize() + StringDecoder.decode(""));

			writerThread = new PacketWriter(new BufferedOutputStream(socket.getOutputStream()));
			writerThread.setDaemon(true);
			writerThread.setPriority(MAX_PRIORITY);
			writerThread.start();
			inputStream = new BufferedInputStream(socket.getInputStream());

			startTime = Utils.currentTimeMillis();
			lastPingTime = Utils.currentTimeMillis();
		} catch(SocketTimeoutException e) {
			throw e;
		} catch(IOException e) {
			throw new ConnectException();
		}
	}

	@Override
	public void broadcast(Message msg) {
		if(socket == null) return;
		if(socket.isClosed() || !socket.isConnected() || !writerThread.isAlive()) {
			close();
			Utils.log(StringDecoder.decode(""));
		} else {
			// A null payload becomes an empty array, so the frame is just the type byte and the
			// counters below can read its length.
			if(msg.data == null || msg.data.length == 0) msg.data = new byte[0];

			byte[] header = BinaryCodec.writeByte(msg.type);
			byte[] inner = Utils.concatBytes(header, msg.data);

			// Only type and payload are encoded; the prefix stays plain so the reader can size the
			// frame first. A 10-byte payload gives 11 inner bytes, sent as 4 plus the codec's
			// output length.
			byte[] encrypted = codec.wrapBytes(inner);

			// Frame: 4-byte length prefix followed by the encoded payload
			byte[] length = BinaryCodec.writeInt(encrypted.length);
			byte[] full = Utils.concatBytes(length, encrypted);

			writerThread.send(full);
			packetsSent++;

			if(msg.type == GameSession.MSG_BATCH) {
				typedPacketCount++;
				typedPayloadTotal += msg.data.length;

				PacketBatch bundle = new PacketBatch(msg.id, msg.sender, msg.data);
				typedBundleTotal += bundle.packetCount();
			}
			bytesSent += encrypted.length + 4;
		}
	}

	@Override
	public Message pollReceived() {
		if(incomingQueue.isEmpty()) return null;
		else return incomingQueue.removeFirst();
	}

	@Override
	public void flush() {
		if(socket == null) return;
		if(!socket.isClosed() || socket.isConnected()) {
			try {
				boolean hasData = true;
				while(hasData) {
					if(inputStream.available() > peakBuffered) peakBuffered = inputStream.available();
					if(pendingLength == -1 && inputStream.available() >= 4) {
						byte[] length = new byte[4];
						inputStream.read(length);
						pendingLength = BinaryCodec.readLeadingInt(length);

						// A negative length is discarded, and the next call reads the following 4
						// bytes as a new header.
						if(pendingLength < 0) {
							Utils.log(StringDecoder.decode("") + pendingLength);
							pendingLength = -1;
						}
					}

					if(pendingLength > 0 && inputStream.available() >= pendingLength) {
						if(pendingLength >= GameSession.BUFFER_SIZE) Utils.log(StringDecoder.decode(""));
						byte[] encrypted = new byte[pendingLength];
						inputStream.read(encrypted);
						byte[] bytes = codec.unwrapBytes(encrypted);
						// A null from the codec drops the frame uncounted.
						if(bytes == null) {
							pendingLength = -1;
						} else {
							if(bytes.length > 0) {
								byte type = bytes[0];
								byte[] data = Utils.skipBytes(bytes, 1);
								// Received messages get id 0 and this connection's player id as
								// sender, so the peer is identified by connection.
								Message input = new Message(type, 0, playerId, data);
								// A batch is replaced in the queue by its individual packets.
								if(input.type == GameSession.MSG_BATCH) {
									PacketBatch bun = new PacketBatch(input.id, input.sender, input.data);
									for(Message m : bun.toPackets()) incomingQueue.addLast(m);
								} else incomingQueue.addLast(input);
								if(input.getType() == GameSession.MSG_CLOCK) {
									lastPingTime = Utils.currentTimeMillis();
								}
							}
							// Empty decoded frames queue nothing but still count toward traffic.
							packetsReceived++;
							bytesReceived += pendingLength + 4;
							pendingLength = -1;
						}
					} else hasData = false;
				}
			} catch(SocketException e) {
				// Socket errors close the connection; other I/O errors are only logged and the
				// next flush tries again.
				Utils.logException(e);
				close();
			} catch(IOException e) {
				Utils.logException(e);
			}
		} else {
			close();
			Utils.log(StringDecoder.decode(""));
		}
	}

	@Override
	public int getLocalId() {
		return playerId;
	}

	public void markReady() {
		ready = true;
	}
}
