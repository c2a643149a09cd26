/*
 * Keeps TimedEffect objects in an EventQueue and drives them against the clock. updateAll samples
 * the time, drops effects whose window has passed and calls onStart on the rest. rewindAll ends
 * due effects in reverse order.
 */
package unnamed;

public class TimedEventScheduler {
    private EventQueue events = new EventQueue();
    private long time;

    public void rewindAll() {
        // Uses the time stored by the last updateAll, not the current clock, so updateAll should
        // have run first.
        TimedEffect[] acts = this.events.getEventsBefore(this.time);

        for(int i = acts.length - 1; i >= 0; --i) {
            acts[i].onEnd(this.time - acts[i].getElapsed());
        }

    }

    public void updateAll() {
        this.time = Utils.currentTimeMillis();
        TimedEffect[] rawActions = this.events.getEventsBefore(this.time);

        for(int i = 0; i < rawActions.length; ++i) {
            // An effect has expired when elapsed plus duration lies before now. For example, 1000
            // + 500 < 1600 removes it, while at time 1400 it stays and onStart receives 400.
            if(rawActions[i].getElapsed() + rawActions[i].getDuration() < this.time) {
                this.events.remove(rawActions[i]);
            } else {
                rawActions[i].onStart(this.time - rawActions[i].getElapsed());
            }
        }

    }

    public void addEvent(TimedEffect action) {
        this.events.add(action);
    }
}
