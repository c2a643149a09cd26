/*
 * Background thread that writes queued byte arrays to a buffered stream in the order they were
 * sent, flushing after each one. As a result, send only enqueues, and the thread must be started
 * for anything to be written.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

public class PacketWriter extends Thread {
	private BufferedOutputStream out;
	private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

	/**
	 * Stops on interruption or on the first write failure, logging either case. Packets still
	 * queued at that point are never written.
	 */
	public void run() {
		try {
			while (true) {
				write(queue.take());
			}
		} catch (InterruptedException exc) {
			Utils.log(StringDecoder.decode(""));
		} catch (IOException exc) {
			Utils.log(StringDecoder.decode(""));
			Utils.logException(exc);
		}

	}

	public PacketWriter(BufferedOutputStream arg0) {
		out = arg0;
	}

	private void write(byte[] arg0) throws SocketException, IOException {
		out.write(arg0);
		out.flush();
	}

	public void send(byte[] arg0) {
		try {
			queue.put(arg0);
		} catch (InterruptedException exc) {
			Utils.logException(exc);
		}
	}
}
