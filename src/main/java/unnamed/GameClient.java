package unnamed;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

// starts the game client
public class GameClient {
  // start-up progress, 0 to 4 (the server's loader thread counts it up)
  public static volatile int stage;

  // the window, graphics, keyboard, sound and chat
  public static void init(String[] args) throws Exception {
    Utils.init(args);
    StringRegistry.populate();
    Display.setDisplayMode(new DisplayMode(640, 480));
    // Display.create makes the GL context that Textures.initGL needs.
    Display.create();
    Textures.initGL();
    InputPoller.init();
    MusicManager.initialize();
    MusicManager.init();
    new ChatInput().open();
  }

  public static void main(String[] args) throws Exception {
    init(args);
    try {
      try {
        SplashScreen.run();
      } catch (IOException | DataFormatException | UnsatisfiedLinkError e) {
        // the intro's decoder or its data cannot be had: on to the menu
        Utils.logException(e);
      }
      // Returns only when the controller's loop ends.
      new GameController().start();
    } catch (ProtocolException quit) {
      // Quit was confirmed
    } finally {
      // Runs on every exit, errors included. The display goes last, since releasing textures needs
      // the GL context it owns.
      Textures.releaseTextures();
      MusicManager.release();
      InputPoller.shutdown();
      Display.destroy();
    }
  }
}
