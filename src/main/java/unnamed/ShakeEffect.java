/*
 * Jitters whatever is drawn between onStart and onEnd by pushing the current GL matrix and
 * translating it by a random offset. The offset shrinks linearly to zero as time reaches duration.
 * Each onStart needs a matching onEnd to keep the matrix stack balanced.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

public class ShakeEffect extends TimedEffect {
  private long elapsed;
  private long duration;
  private float amplitude;

  public ShakeEffect(long elapsed, long duration, float amplitude) {
    this.elapsed = elapsed;
    this.duration = duration;
    this.amplitude = amplitude;
  }

  @Override
  public void onStart(long time) {
    GL11.glPushMatrix();
    // With amplitude 10, duration 1000 and time 250 the factor is 0.75, so x lies in [-7.5, 7.5)
    // and y in [-5.625, 5.625).
    GL11.glTranslatef((float) (2 * Math.random() - 1) * this.amplitude * (1.0f - (float) time / this.duration),
                      (float) (2 * Math.random() - 1) * 0.75f * this.amplitude * (1.0f - (float) time / this.duration),
                      0.0f);
  }

  @Override
  public void onEnd(long time) {
    GL11.glPopMatrix();
  }

  @Override
  public long getElapsed() {
    return this.elapsed;
  }

  @Override
  public long getDuration() {
    return this.duration;
  }
}
