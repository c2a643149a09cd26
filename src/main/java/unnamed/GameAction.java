package unnamed;

// the auto-repeat of a held move key: after a delay, one repeat each period
public class GameAction
{
	private int actionId;
	private long nextTime;
	private static final long PERIOD_MS = 75l;
	private static final long DELAY_MS = 150l;

	public GameAction(int actionId)
	{
		this.actionId = actionId;
		// The first repeat comes just after 150 ms, then one every 75 ms.
		this.nextTime = Utils.currentTimeMillis() + DELAY_MS;
	}

	public boolean shouldRepeat(int actionId)
	{
		if(this.actionId == actionId && Utils.currentTimeMillis() > nextTime)
		{
			// Adding to nextTime rather than to now keeps the rhythm even when a frame is late.
			nextTime += PERIOD_MS;
			return true;
		}
		return false;
	}
}
