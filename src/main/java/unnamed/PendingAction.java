/*
 * Holds an int returned by nextInt. When a target is set, nextInt first copies flushAfter into
 * target.hosting, selects lobbyConn (after running a screen) if flagged, otherwise menuConn, and
 * marks the target busy.
 */
package unnamed;

public class PendingAction implements IntSource
{
	public int value;
	public GameContext target;
	public boolean flushAfter;
	public boolean flagged;

	public PendingAction(int value)
	{
		// No target, so nextInt only returns the value.
		this(value, null, false, false);
	}

	public PendingAction(int value, GameContext target, boolean cursorReturn, boolean flushAfter)
	{
		this.value = value;
		this.target = target;
		this.flushAfter = flushAfter;
		this.flagged = cursorReturn;
	}

	@Override
	public int nextInt()
	{
		if(target != null)
		{
			target.hosting = flushAfter;

			if(flagged)
			{
				Textures.runScreen(StringDecoder.decode(""));
				target.network = target.lobbyConn;
			}
			else
				target.network = target.menuConn;

			target.busy = true;
		}

		return value;
	}
}
