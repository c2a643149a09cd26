/*
 * Holds an amount with a duration of YEAR_MILLIS until started; starting takes one from the pool's
 * count and drops the duration to 0, while getElapsed reports the amount.
 */
package unnamed;

public class TimedCredit extends TimedEffect
{
	private long ttlMs;
	private long amount;
	private ParticleField pool;
	
	// Public TimedCredit-Constructor
	public TimedCredit(ParticleField pool,long amount)
	{
		this.amount = amount;
		this.ttlMs = YEAR_MILLIS;
		this.pool = pool;
	}
	
	@Override
	public void onStart(long time)
	{
		pool.setCount(pool.getCount() - 1);		
		this.ttlMs = 0;
	}
	
	// Getter for Duration and Elapsed
	@Override
	public long getDuration()
	{
		return ttlMs;
	}
	
	@Override
	public long getElapsed()
	{
		return amount;
	}
	
}
