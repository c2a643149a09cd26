package unnamed;

// the host's action on another player's row: kicks the player after a yes
public class ItemBadge implements IntSource {
  private final GameContext context;
  private final int playerId;
  private final int returnState;

  public ItemBadge(GameContext context, int playerId, int returnState) {
    this.context = context;
    this.playerId = playerId;
    this.returnState = returnState;
  }

  @Override
  public int nextInt() {
    try {
      // The kick runs only when the prompt returns true.
      if (KeyWait.runWithCallback(StringDecoder.decode(""), false, new ConfirmCallback(context))) {
        context.gameConn.kickSlot(playerId, false);
      }
    } catch (TimeoutException e) {
      Utils.logException(e);
    }
    // The same state comes back whether the player was kicked, kept, or the prompt timed out.
    return returnState;
  }
}
