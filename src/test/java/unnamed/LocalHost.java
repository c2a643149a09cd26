package unnamed;

import java.net.BindException;

// a host on this machine for the tests
final class LocalHost {
  private LocalHost() {
  }

  // starts hosting; the previous test's host may still be giving up the port
  static void start(GameSession host) throws Exception {
    for (int tries = 0; ; tries++) {
      try {
        host.startServer(true, false, StringDecoder.decode(""), 8, 0);
        return;
      } catch (BindException e) {
        if (tries == 50) throw e;
        Utils.waitMillis(20);
      }
    }
  }
}
