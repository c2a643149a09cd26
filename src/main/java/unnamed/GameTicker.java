package unnamed;

// what keeps running while a prompt is open
public interface GameTicker {
  void start();

  /**
   * False ends the prompt; a TimeoutException ends it too.
   */
  boolean tick() throws TimeoutException;

  void stop();
}
