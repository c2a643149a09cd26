/*
 * Simulates up to 30 particles in a box and draws them. setCount adds particles with staggered
 * start delays or drops the oldest ones. render first advances the physics by delta through step,
 * which moves, bounces and pairwise collides the started particles, then draws those with a delay
 * above zero as textured quads. Positions are in box units: x from 0 to 1, and y down to a floor
 * at 2.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;

/**
 * Small 2D particle field: particles fall in a box, bounce off its walls and off each other,
 * and are rendered as textured quads via immediate-mode GL.
 */

public class ParticleField {
    public static final float SIZE_X = 16.0f;
    public static final float SIZE_Y = 16.0f;
    public static final float CENTER_X = 295.0f;
    public static final float CENTER_Y = 316.0f;
    public static final float SCALE_X = 3.375f;
    public static final float SCALE_Y = 3.375f;

    // particle state arrays
    private float[] xs = new float[MAX_PARTICLES];
    /**
     * Parallel arrays indexed by particle, valid below count; a negative delay means the particle
     * is still waiting and is not moved.
     */
    private float[] ys = new float[MAX_PARTICLES];
    private float[] xVelocity = new float[MAX_PARTICLES];
    private float[] yVelocity = new float[MAX_PARTICLES];
    private float[] delays = new float[MAX_PARTICLES];
    private static final int MAX_PARTICLES = 30;
    private int count = 0;

    private void step(float delta) {
        int i;
        for (i = 0; i < count; i++) {
            delays[i] += delta;
            // Delays grow by delta, so a particle added at -0.35 starts moving after 0.35 time
            // units.
            if (delays[i] < 0)
                continue;
            xs[i] += xVelocity[i] * delta;
            ys[i] += yVelocity[i] * delta;
            yVelocity[i] += delta * 16.0f;

            // Floor and wall hits clamp the position and send the particle back at two thirds of
            // its speed, so 3 becomes 2.
            if (ys[i] >= 2.0f) {
                ys[i] = 2.0f;
                yVelocity[i] = - Math.abs(yVelocity[i]) / 1.5f;
            }

            if (xs[i] <= 0.0f) {
                xs[i] = 0.0f;
                xVelocity[i] =  Math.abs(xVelocity[i]) / 1.5f;
            }
            if (xs[i] >= 1.0f) {
                xs[i] = 1.0f;
                xVelocity[i] = - Math.abs(xVelocity[i]) / 1.5f;
            }

            int j;
            // Each pair is handled once per step, against lower indices only.
            for (j = 0; j < i; j++)
                collide(i, j, delta);
        }
    }

    /**
     * Two particles overlap when both gaps are under 40/135. The overlap is resolved along the
     * axis with the larger gap: each velocity component on that axis is pointed away at two thirds
     * strength, and each particle is pushed half the overlap. A gap of 0.2 moves each particle by
     * about 0.048.
     */
    private void collide(int a, int b, float delta) {
        float COLLISION_RADIUS = 40.0f / 135.0f;
        float MIN_DISTANCE = 30.0f / 135.0f;

        float diffX = Math.abs(xs[a] - xs[b]); // diff x
        float diffY = Math.abs(ys[a] - ys[b]); // diff y

        if (diffX < COLLISION_RADIUS && diffY < COLLISION_RADIUS) {
            if (diffX < diffY) {
                if (ys[a] < ys[b]) {
                    yVelocity[a] = - Math.abs(yVelocity[a]) / 1.5f;
                    yVelocity[b] =  Math.abs(yVelocity[b]) / 1.5f;
                    ys[a] -= (COLLISION_RADIUS - diffY) / 2.0f;
                    ys[b] += (COLLISION_RADIUS - diffY) / 2.0f;
                } else {
                    yVelocity[a] =  Math.abs(yVelocity[a]) / 1.5f;
                    yVelocity[b] = - Math.abs(yVelocity[b]) / 1.5f;
                    ys[a] += (COLLISION_RADIUS - diffY) / 2.0f;
                    ys[b] -= (COLLISION_RADIUS - diffY) / 2.0f;
                }
            } else {
                if (xs[a] < xs[b]) {
                    xVelocity[a] = - Math.abs(xVelocity[a]) / 1.5f;
                    xVelocity[b] =  Math.abs(xVelocity[b]) / 1.5f;
                    xs[a] -= (COLLISION_RADIUS - diffX) / 2.0f;
                    xs[b] += (COLLISION_RADIUS - diffX) / 2.0f;
                } else {
                    xVelocity[a] =  Math.abs(xVelocity[a]) / 1.5f;
                    xVelocity[b] = - Math.abs(xVelocity[b]) / 1.5f;
                    xs[a] += (COLLISION_RADIUS - diffX) / 2.0f;
                    xs[b] -= (COLLISION_RADIUS - diffX) / 2.0f;
                }
            }

            // Overlapping pairs also lose speed: at delta 0.1 each velocity is divided by 1.1.
            xVelocity[a] /= 1.0f + delta;
            yVelocity[a] /= 1.0f + delta;
            xVelocity[b] /= 1.0f + delta;
            yVelocity[b] /= 1.0f + delta;

            if (diffX > MIN_DISTANCE) {
                if (xs[a] < xs[b]) {
                    xs[a] -= delta * 0.25f;
                    xs[b] += delta * 0.25f;
                } else {
                    xs[a] += delta * 0.25f;
                    xs[b] -= delta * 0.25f;
                }
            }
        }
    }

    public float getY(int i) {
        return ys[i];
    }

    public void setCount(int newCount) {
        // New particles start at x in (0.75, 1] and y = -0.5, moving left at 1.5 to 2.5 and down
        // at 3.5. Their delays run -0.35, -0.40, -0.45 and so on, so they enter one after another.
        newCount = Math.max(Math.min(newCount, MAX_PARTICLES), 0);
        float delay = - 0.35f;
        int i;
        for (i = newCount; i > count; i = newCount) {
            xVelocity[count] = -1.5f - (float)Math.random();
            yVelocity[count] = 3.5f;
            xs[count] = 1.0f - (float)Math.random() * 0.25f;
            ys[count] = - 0.5f;
            delays[count] = delay;
            delay -= 0.05f;

            count++;
        }

        // Each removal shifts all arrays left by one, so the particle at index 0 goes first.
        for (i = newCount; i < count; i = newCount) {
            System.arraycopy(xs, 1, xs, 0, count - 1);
            System.arraycopy(ys, 1, ys, 0, count - 1);
            System.arraycopy(xVelocity, 1, xVelocity, 0, count - 1);
            System.arraycopy(yVelocity, 1, yVelocity, 0, count - 1);
            System.arraycopy(delays, 1, delays, 0, count - 1);

            count--;
        }
        count = newCount;
    }

    public void render(float delta) {
        step(delta);
        glPushMatrix();

        // SIZE_X scales both axes, so quads stay square. Positions are multiplied by 3.375 first,
        // making the box 3.375 quads, or 54 units, wide.
        glTranslatef(CENTER_X, CENTER_Y, 0);
        glScalef(SIZE_X, SIZE_X, 0);
        glColor4f(1, 1, 1, 0.4f);
        glBindTexture(GL_TEXTURE_2D, Textures.textures[Textures.remapIndex(8)]);

        glBegin(GL_QUADS);

        int i;
        for (i = 0; i < count; i++) {
            if (delays[i] > 0)
                drawQuad(xs[i] * SCALE_X,ys[i] * SCALE_Y);
        }

        glEnd();
        glPopMatrix();
    }

    /**
     * The arrays keep their old values; setCount overwrites all five for each particle it adds.
     */
    public void reset() {
        count = 0;
    }

    private void drawQuad(float x, float y) {
        glTexCoord2f(0.0f, 0.0f);
        glVertex2f(x, y);

        glTexCoord2f(1.0f, 0.0f);
        glVertex2f(x + 1.0f, y);

        glTexCoord2f(1.0f, 1.0f);
        glVertex2f(x + 1.0f, y + 1.0f);

        glTexCoord2f(0.0f, 1.0f);
        glVertex2f(x, y + 1.0f);
    }

    public float getX(int i) {
        return xs[i];
    }

    public int getCount() {
        return count;
    }
}
