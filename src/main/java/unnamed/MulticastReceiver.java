/*
 * Sends and receives text messages over a UDP multicast group. The constructor joins the group and
 * starts a thread that runs run(). run decodes each datagram through TimedXorCodec and
 * BinaryCodec, splits it into a numeric code and text, and queues a RemoteMessage. poll drains
 * that queue, and send encodes messages the same way. close stops the loop by clearing the thread
 * field.
 */
package unnamed;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentLinkedDeque;

public class MulticastReceiver implements Runnable {

	
	private MulticastSocket socket;
	private volatile Thread thread;
	private ConcurrentLinkedDeque<RemoteMessage> inbox = new ConcurrentLinkedDeque<RemoteMessage>(); // filled by the receiver thread, polled by the game thread
	private TimedXorCodec codec;
	private InetAddress group;
	private int bufferSize;
	
	
	/**
	 * @throws BindException if the port is used by another process
	 */
	public MulticastReceiver(TimedXorCodec aCodec, String groupname, int aPort, int buffersize) throws BindException {
		//joining group, starting thread, catching errors
		try{
			codec=aCodec;
			bufferSize=buffersize;
			group = InetAddress.getByName(groupname);
			socket = new MulticastSocket(aPort);
			// The one-second timeout wakes receive regularly, so the loop re-checks the thread
			// field after close.
			socket.setSoTimeout(1000);
			socket.joinGroup(group);
			thread = new Thread(this);
			thread.start();
			Utils.log(StringDecoder.decode("")+thread);
		}catch(BindException be){
			// Only a bind failure reaches the caller; other errors are logged and leave the
			// receiver closed.
			throw be;
		}catch(SocketException se){
			Utils.logException(se);
			Utils.log(StringDecoder.decode(""));
			close();
		}catch(IOException e){
			Utils.logException(e);
			close();
		}
	}
	
	
	@Override
	public void run() {
		if(socket==null){ return; }
		
		Thread current = Thread.currentThread();
		// The loop ends once close clears thread or the socket closes.
		while(thread==current && !socket.isClosed()){
		//catching errors and parsing string
		try{
			byte[] data = new byte[bufferSize];
            DatagramPacket packet = new DatagramPacket(data, data.length);  
            socket.receive(packet);
            byte[] info = packet.getData();
            // Copies only the received bytes, because the buffer is bufferSize long.
            byte[] reduced = new byte[packet.getLength()];
            System.arraycopy(info, 0, reduced, 0, packet.getLength());
            byte[] plain = codec.unwrapBytes(reduced);
            // Datagrams the codec rejects with null are dropped.
            if(plain==null){ continue; }
            String res = BinaryCodec.readString(plain);
            if(res.equals(StringDecoder.decode("")) ){ continue; }
            // The limit of 2 lets the text part contain the separator itself.
            String[] parts = res.split(StringDecoder.decode(""),2);
            if(parts.length!=2){
            	continue;
            }
            inbox.addLast(new RemoteMessage(Integer.parseInt(parts[0]),packet.getAddress(),packet.getPort(),parts[1]));
		}catch(NumberFormatException nfe){
			// Messages whose code isn't an integer are dropped.
			continue;
		}catch(SocketTimeoutException soe){
			continue;
		}catch(SocketException se){
			close();
		    return;
		}catch(IOException e){
			Utils.logException(e);
			close();
		    return;
		}	
		}
	}

	public void close(){
		Utils.log(StringDecoder.decode("")+thread);
		thread = null;
		if (socket==null){ return; }
		//leave group and close anyway
		try{ socket.leaveGroup(group); }catch(IOException e){}
		socket.close();
	}
	
	public void send(RemoteMessage msg){
		if(socket==null){ return; }
		try{
			if(!socket.isClosed()){
				// Null or matching text is replaced on the caller's message object before
				// encoding.
				if(msg.text==null || msg.text.equals(StringDecoder.decode("")) ){ msg.text=StringDecoder.decode(""); }
				byte[] packet = codec.wrapBytes(BinaryCodec.writeString(msg.code+StringDecoder.decode("")+msg.text));
				DatagramPacket p = new DatagramPacket(packet,packet.length,msg.address,msg.port);
				socket.send(p);
			}
		}catch(SocketException se){
			Utils.logException(se);
			close();
		    return;
		}catch(IOException e){
			Utils.logException(e);
			close();
		    return;
		}
	}
	
	/**
	 * Returns the oldest queued message, or null if none has arrived.
	 */
	public RemoteMessage poll(){
		if(inbox.isEmpty()){ return null; }
		return inbox.removeFirst();
	}
	
	public boolean isClosed(){
		// A socket that was never created counts as closed.
		if(socket==null){ return true; }
		return socket.isClosed();
	}
}
