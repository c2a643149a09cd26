package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.lwjgl.input.Keyboard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// keys typed into the window reach the filters the program registers
public class InputPollerTest {

  @Before
  public void registerMenu() throws Exception {
    Screen.open();
    InputPoller.setChatKey(KeyConfig.cooKey);
    InputPoller.register(GameController.input);
  }

  @After
  public void unregisterMenu() {
    InputPoller.unregister(GameController.input);
    InputPoller.setEventSource((MessageBuffer) null, -1);
  }

  @Test
  public void keyGoesToTheFirstFilterThatTakesIt() throws Exception {
    // another filter of the menu's priority comes and goes; the menu keeps its place
    PermissiveValidator other = new PermissiveValidator();
    InputPoller.register(other);
    InputPoller.unregister(other);
    Screen.pumpWhile(Screen.type("Down"));
    // the closed chat (priority 10000) leaves the menu's keys to the menu (0)
    assertEquals(Keyboard.KEY_DOWN, InputPoller.nextEvent(GameController.input));
    assertEquals(-1, InputPoller.nextEvent(GameController.input));
    KeyWait prompt = new KeyWait();
    InputPoller.register(prompt);
    try {
      Screen.pumpWhile(Screen.type("Down"));
      assertEquals("the prompt (2000) comes first", Keyboard.KEY_DOWN, InputPoller.nextEvent(prompt));
      assertEquals(-1, InputPoller.nextEvent(GameController.input));
    } finally {
      InputPoller.unregister(prompt);
    }
  }

  @Test
  public void promptAnswersYesNoAndEscape() throws Exception {
    Thread typist = Screen.type("Left", "Return");
    assertTrue(KeyWait.runOnce(StringDecoder.decode(""), false));
    typist.join();
    typist = Screen.type("Return");
    assertFalse(KeyWait.runOnce(StringDecoder.decode(""), false));
    typist.join();
    typist = Screen.type("Left", "Escape");
    assertFalse("Escape keeps the default", KeyWait.runOnce(StringDecoder.decode(""), false));
    typist.join();
  }

  @Test
  public void typedChatLineLandsInTheStore() throws Exception {
    GameSession host = new GameSession();
    LocalHost.start(host);
    try {
      Settings.playerName = "ann";
      InputPoller.setEventSource(host.store, host.getLocalId());
      Screen.pumpWhile(Screen.type("Tab", "h", "i", "Return", "Escape"));
      // (every name starts with the hidden prefix that marks a name line)
      assertEquals("\u0007\nann" + StringDecoder.decode("") + "\u0007hi",
          host.store.getString(StringDecoder.decode("") + host.getLocalId()));
    } finally {
      Settings.playerName = null;
      host.close();
    }
  }
}
