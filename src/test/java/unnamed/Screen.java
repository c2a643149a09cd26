package unnamed;

import org.lwjgl.opengl.Display;

// the client's window, started once for the tests that draw (they run under xvfb-run)
final class Screen {
  private Screen() {
  }

  static synchronized void open() throws Exception {
    if (!Display.isCreated()) GameClient.init(new String[0]);
  }
}
