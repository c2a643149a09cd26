/*
 * Starts a LobbyServer on a free loopback port and points Settings.lobbyAddress at it, has a host
 * advertise "room one" through it, then checks that a client's room-list requests bring back the
 * room's description and address. After the host closes, the test expects a type-10 message
 * carrying the same address. Settings.lobbyAddress is shared static state, so the finally block
 * puts it back and stops the lobby.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lobby.LobbyServer;
import org.junit.Test;

// the internet lobby, on the stand-in lobby server
public class LobbyTest {

  // asks the lobby for its rooms, as the server list's refresh does, until a message of the type comes
  private static Message ask(GameSession client, int type) {
    // Gives up after 5 s in all; each outer round sends a new list request, then spends up to 300
    // ms updating and draining messages, and messages of other types are dropped.
    long end = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < end) {
      client.requestRoomList();
      long next = System.currentTimeMillis() + 300;
      while (System.currentTimeMillis() < next) {
        client.update();
        for (Message m = client.pollMessage(); m != null; m = client.pollMessage()) {
          if (m.type == type) return m;
        }
        Utils.waitMillis(5);
      }
    }
    // Reached only when 5 s pass without the wanted type, which fails the test.
    throw new AssertionError("no message " + type);
  }

  @Test
  public void advertisedRoomIsListedUntilTheHostCloses() throws Exception {
    StringRegistry.populate();
    int port = LocalHost.freePort();
    LobbyServer lobby = new LobbyServer(port);
    String lobbyAddress = Settings.lobbyAddress;
    Settings.lobbyAddress = "127.0.0.1:" + port;
    GameSession host = new GameSession();
    GameSession client = new GameSession();
    try {
      LocalHost.start(host, true, "room one");
      Message[] registered = new Message[1];
      // Any message polled here before the type-20 one is discarded.
      GameSessionTest.pump(() -> (registered[0] = host.pollMessage()) != null && registered[0].type == 20, host);
      assertTrue(host.isConnected());

      client.startClient(false, true, StringDecoder.decode(""));
      ServerInfo room = new ServerInfo(ask(client, 9).getDataString());
      assertEquals("room one", room.description);
      assertEquals("127.0.0.1", room.address);

      // From here the list replies are expected to bring a type-10 message naming the closed
      // host's address.
      host.close();
      assertEquals("127.0.0.1", new ServerInfo(ask(client, 10).getDataString()).address);
    } finally {
      client.close();
      Settings.lobbyAddress = lobbyAddress;
      lobby.stop();
    }
  }
}
