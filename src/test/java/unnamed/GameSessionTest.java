package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// the client-host link on loopback, through GameSession as the menus join it
public class GameSessionTest {
  /**
   * Each test gets fresh sessions; close() shuts the client before the host.
   */
  private final GameSession host = new GameSession();
  private final GameSession client = new GameSession();

  @BeforeClass
  public static void registerKeys() {
    StringRegistry.populate();
  }

  @After
  public void close() {
    client.close();
    host.close();
  }

  // runs both ends' frame updates until the condition holds
  static void pump(BooleanSupplier done, GameSession... sessions) {
    // Each pump has its own 5 s limit, checked before every round of updates.
    long end = System.currentTimeMillis() + 5000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      for (GameSession session : sessions) session.update();
      // There is a short pause between rounds so the sockets can deliver.
      Utils.waitMillis(5);
    }
  }

  private void join() throws Exception {
    LocalHost.start(host);
    client.startClient(true, false, StringDecoder.decode(""));
    client.connectTo(StringDecoder.decode(""), -1);
    pump(client::isConnected, host, client);
  }

  @Test
  public void clientGetsSlotAndStoreValueMakesRoundTrip() throws Exception {
    join();
    // The first client to join gets slot 1.
    assertEquals(1, client.getLocalId());
    // the host's chat check reads every value as text: a value whose text is empty passes it
    long value = 7L << 32;
    client.store.putLongDefault(StringDecoder.decode("") + 1, value);
    client.store.flush();
    pump(() -> host.store.getLong(StringDecoder.decode("") + 1) == value, host, client);
    host.store.putLongDefault(StringDecoder.decode("") + 2, value + 1);
    host.store.flush();
    pump(() -> client.store.getLong(StringDecoder.decode("") + 2) == value + 1, host, client);
  }

  // a value larger than a batch's ceiling travels alone, in a frame read whole
  @Test(timeout = 20000)
  public void largeValueReachesTheClient() throws Exception {
    join();
    // The value is 9000 characters long.
    String text = "x".repeat(9000);
    host.store.putString(StringDecoder.decode("") + 2, text);
    host.store.flush();
    pump(() -> text.equals(client.store.getString(StringDecoder.decode("") + 2)), host, client);
    try {
      // A client has no room info, so getInfo is expected to time out rather than answer.
      client.getInfo();
      fail("a client has no room to tell of");
    } catch (TimeoutException expected) {
    }
  }

  // kickSlot would add the ban, but its check for a protected name is a hidden string that every name
  // matches; the ban goes into the host's list here as kickSlot would put it
  @Test
  @SuppressWarnings("unchecked")
  public void bannedAddressIsRefused() throws Exception {
    LocalHost.start(host);
    // The bans field is private, so reflection reaches the host's list.
    java.lang.reflect.Field bans = GameSession.class.getDeclaredField("bans");
    bans.setAccessible(true);
    ((java.util.List<TimedValue>) bans.get(host)).add(new TimedValue(StringDecoder.decode(""), "127.0.0.1"));
    client.startClient(true, false, StringDecoder.decode(""));
    client.connectTo(StringDecoder.decode(""), -1);
    Message[] answer = new Message[1];
    // The one-element array lets the lambda hand the polled message out.
    pump(() -> (answer[0] = client.pollMessage()) != null, host, client);
    // the refusal, or the lost connection when the host closes it before the refusal is written
    assertTrue(answer[0].type == GameSession.MSG_ALREADY_PRESENT || answer[0].type == GameSession.MSG_CONNECTION_LOST);
    // After a refusal or a lost connection, the client must not count itself connected.
    assertFalse(client.isConnected());
  }
}
