/*
 * Measures time from Utils.currentTimeMillis multiplied by scale. It keeps a running flag, a
 * scaled start moment and the time banked by earlier runs. stop banks the current run, start
 * resumes timing, and adjust changes the total even while the timer runs.
 */
package unnamed;

public class Stopwatch {
    public boolean running;
    public double scale = 1.0;
    public long startTime;
    public long accumulated;

    public long getElapsed() {
        // While running, the result is now*scale minus startTime plus the banked time; for
        // example, 10000 - 9000 + 500 gives 1500.
        return this.running ? (long)((double)Utils.currentTimeMillis() * this.scale - this.startTime + this.accumulated)
               : this.accumulated;
    }

    public void start() {
        if (!this.running) {
            // Subtracting startTime makes a value set by the constructor or reset count as time
            // already elapsed. After stop it is 0, so this reduces to now*scale.
            this.startTime = (long)((double)Utils.currentTimeMillis() * this.scale - this.startTime);
            this.running = true;
        }

    }

    public void reset(long newStartTime) {
        this.startTime = newStartTime;
        this.running = false;
        this.accumulated = 0L;
    }

    public Stopwatch(long startTime) {
        this.startTime = startTime;
        this.running = false;
        this.accumulated = 0L;
    }

    public void stop() {
        if (this.running) {
            this.running = false;
            // Banks this run and clears startTime, so the next start measures from a fresh moment.
            this.accumulated += (long)((double)Utils.currentTimeMillis() * this.scale - this.startTime);
            this.startTime = 0L;
        }

    }

    public void adjust(long amount) {
        boolean wasRunning = this.running;
        // Stopping first banks the running time, so amount adds to a settled total before timing
        // resumes.
        this.stop();
        this.accumulated += amount;
        if (wasRunning) {
            this.start();
        }

    }
}
