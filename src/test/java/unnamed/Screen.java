package unnamed;

import java.io.IOException;
import org.lwjgl.opengl.Display;

// the client's window, started once for the tests that draw (they run under xvfb-run)
final class Screen {
  private Screen() {
  }

  static synchronized void open() throws Exception {
    // The window is created once per JVM. The method is synchronized so two callers cannot both
    // start the client.
    if (!Display.isCreated()) GameClient.init(new String[0]);
  }

  // a user's key presses (xdotool key names), typed into the window from another thread while the
  // caller draws frames; each once the screen before it has come in
  static Thread type(String... keys) {
    // The offsets put the pointer at the centre of a 640 × 480 window.
    int x = Display.getX() + 320;
    int y = Display.getY() + 240;
    Thread typist = new Thread(() -> {
      try {
        // the window under the pointer takes the keyboard, whatever window had it before
        run("xdotool", "mousemove", "" + x, "" + y);
        Process where = new ProcessBuilder("xdotool", "getmouselocation", "--shell").start();
        for (String line : new String(where.getInputStream().readAllBytes()).split("\n")) {
          if (line.startsWith("WINDOW=")) run("xdotool", "windowfocus", line.substring(7));
        }
        // There is 1 s for focus to settle before the first key, then 900 ms before each key so
        // the screen it targets has come in.
        Thread.sleep(1000);
        for (String key : keys) {
          Thread.sleep(900);
          run("xdotool", "key", key);
        }
      } catch (IOException | InterruptedException e) {
        // This is thrown on the typist's thread, so the caller sees only the keys that never
        // arrived.
        throw new IllegalStateException(e);
      }
    });
    typist.start();
    return typist;
  }

  private static void run(String... command) throws IOException, InterruptedException {
    new ProcessBuilder(command).inheritIO().start().waitFor();
  }

  // draws frames, as the menus do, until the typist is done
  static void pumpWhile(Thread typist) throws InterruptedException {
    while (typist.isAlive()) Textures.tick();
    // Ten more frames are drawn so the last key is handled.
    for (int i = 0; i < 10; i++) Textures.tick();
  }
}
