package unnamed;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

// a host on this machine for the tests
final class LocalHost {
  private LocalHost() {
  }

  static void start(GameSession host) throws Exception {
    start(host, false, StringDecoder.decode(""));
  }

  // starts hosting (through the lobby if relayed); the previous test's host may still be giving up the port
  static void start(GameSession host, boolean relayed, String name) throws Exception {
    // The test tries 51 times with 20 ms between tries, about 1 s in all, before the BindException
    // is rethrown.
    for (int tries = 0; ; tries++) {
      try {
        host.startServer(!relayed, relayed, name, 8, 0);
        return;
      } catch (BindException e) {
        if (tries == 50) throw e;
        Utils.waitMillis(20);
      }
    }
  }

  static int freePort() throws IOException {
    // Port 0 asks the system for a free port. The socket closes on return, so another process
    // could take the port before it is used.
    try (ServerSocket free = new ServerSocket(0)) {
      return free.getLocalPort();
    }
  }
}
