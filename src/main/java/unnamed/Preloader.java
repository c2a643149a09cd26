package unnamed;

// the loader the server runs on its own thread before it hosts: it loads the game's classes in three steps,
// one stage each, and touches neither graphics nor sound
public class Preloader {
  private static final Class<?>[][] STEPS = {
    {StringRegistry.class, StringHashTable.class, StringDecoder.class},
    {MessageBuffer.class, BinaryCodec.class, PacketBatch.class, TimedXorCodec.class},
    {GameSession.class, ClientListener.class, ClientConnection.class, TurnManager.class},
  };

  public static void load() {
    // Each class is initialized, not just loaded, so its static setup runs on this thread.
    for (Class<?>[] step : STEPS) {
      for (Class<?> type : step) {
        try {
          Class.forName(type.getName(), true, Preloader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
          // A missing class is logged and skipped; the stage still counts up.
          Utils.logException(e);
        }
      }
      // Each finished step raises the stage by one, three in all.
      GameClient.stage++;
    }
  }
}
