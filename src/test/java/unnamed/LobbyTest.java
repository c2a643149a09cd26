package unnamed;

import static org.junit.Assert.assertEquals;

import lobby.LobbyServer;
import org.junit.Test;

// the internet lobby, on the stand-in lobby server
public class LobbyTest {

  // the client's next message of the given type from the lobby
  private static Message next(GameSession client, int type, GameSession host) {
    Message[] found = new Message[1];
    GameSessionTest.pump(() -> {
      for (Message m = client.pollMessage(); m != null; m = client.pollMessage()) {
        if (m.type == type) found[0] = m;
      }
      return found[0] != null;
    }, client, host);
    return found[0];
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
      GameSessionTest.pump(() -> (registered[0] = host.pollMessage()) != null && registered[0].type == 20, host);

      client.startClient(false, true, StringDecoder.decode(""));
      client.unadvertise();
      ServerInfo room = new ServerInfo(next(client, 9, host).getDataString());
      assertEquals("room one", room.description);
      assertEquals("127.0.0.1", room.address);

      host.close();
      client.unadvertise();
      assertEquals("127.0.0.1", new ServerInfo(next(client, 10, host).getDataString()).address);
    } finally {
      client.close();
      host.close();
      Settings.lobbyAddress = lobbyAddress;
      lobby.stop();
    }
  }
}
