/*
 * Mutable holder for a numeric code and text, plus the peer address and port used for both
 * receiving and sending.
 */
package unnamed;

import java.net.InetAddress;

public class RemoteMessage {

	
	public int code;
	public String text;
	public InetAddress address;
	public int port;
	
	public RemoteMessage(int aCode,InetAddress anAddress,int aPort,String aText) {
		this.code=aCode;
		this.address=anAddress;
		this.port=aPort;
		this.text=aText;
	}
}
