package unnamed;

// keeps a room served while a prompt is open; the prompt ends when the connection does
public class ConfirmCallback implements GameTicker {
  private final GameContext context;

  public ConfirmCallback(GameContext context) {
    this.context = context;
  }

  @Override
  public void start() {
  }

  @Override
  public boolean tick() {
    // Keeps frames and listeners running while the prompt waits.
    Textures.tick();
    // False once the link is gone or was never made, which ends the prompt.
    return context.network != null && context.network.isConnected();
  }

  @Override
  public void stop() {
  }
}
