/*
 * Base for effects with a duration and an elapsed time, whose start and end hooks do nothing by
 * default.
 */
package unnamed;

public abstract class TimedEffect {

  public static final long YEAR_MILLIS = 365L * 24 * 60 * 60 * 1000;

  public abstract long getDuration();

  public void onStart(long time) {
  }

  public void onEnd(long time) {
  }

  public abstract long getElapsed();
}
