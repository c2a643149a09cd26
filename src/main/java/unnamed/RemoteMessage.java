package unnamed;

import java.net.InetAddress;

public class RemoteMessage {

	
	public int playerId;
	public String text;
	public InetAddress address;
	public int port;
	
	public RemoteMessage(int aId,InetAddress anAddress,int aPort,String aText) {
		this.playerId=aId;
		this.address=anAddress;
		this.port=aPort;
		this.text=aText;
	}
}
