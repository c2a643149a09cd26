package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the client as a player starts it: the main menu, a screen and back, and Quit with its prompt
public class GameClientTest {

  @Test
  public void mainMenuWorksAndQuitEndsIt() throws Exception {
    Screen.open();
    // the options screen and back, then the last row (Quit), and yes on its prompt
    Thread typist = Screen.type("Down", "Down", "Return", "Escape", "Down", "Return", "Left", "Return");
    boolean quit = false;
    try {
      // Quit surfaces here as a ProtocolException, which the test counts as the quit.
      new GameController().start();
    } catch (ProtocolException e) {
      quit = true;
    }
    // The join makes sure every key was typed before the assert.
    typist.join();
    assertTrue(quit);
  }
}
