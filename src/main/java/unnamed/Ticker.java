/*
 * Auto-repeats a held input: tryFire returns true first when the binding is down 150 ms after
 * construction, then at most once per 75 ms.
 */
package unnamed;

public class Ticker
{
	private int slot;
	private long nextTime;
	private char key;
	private InputFilter target;
	private static final long PERIOD_MS = 75l;
	private static final long DELAY_MS = 150l;
	
	// Public Ticker-Constructor
	public Ticker(int slot, char key,InputFilter target)
	{
		this.target = target;
		this.slot = slot;
		this.key = key;
		this.nextTime = Utils.currentTimeMillis() + DELAY_MS;
	}
	
	public boolean tryFire()
	{
		if(InputPoller.isBindingDown(target, slot))
		{
			if( Utils.currentTimeMillis() > nextTime)
			{
				// Advancing from the old deadline rather than from now means that after a late
				// call, later calls return true back to back until the schedule catches up.
				nextTime += PERIOD_MS;
				
				return true;
			}
		}
		return false;
	}	
	public char getKey()
	{
		return key;
	}
	public int getSlot()
	{
		return slot;
	}	
}
