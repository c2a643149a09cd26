/*
 * A Stopwatch that counts down from offset. getElapsed returns offset minus the time the base
 * fields measure, and reset restarts timing from zero with a new offset.
 */
package unnamed;

public class OffsetStopwatch extends Stopwatch {
    public long offset;

    @Override
    public long getElapsed() {
        // For example, offset 5000 with 1200 ms measured gives 3800, and the result goes negative
        // once the measured time passes offset.
        return this.running ? this.offset - (long)((double)Utils.currentTimeMillis() * this.scale - this.startTime +
                               this.accumulated) : this.offset - this.accumulated;
    }

    public OffsetStopwatch(long offset) {
        super(0L);
        this.offset = offset;
    }

    @Override
    public void reset(long offset) {
        super.reset(0L);
        this.offset = offset;
    }
}
