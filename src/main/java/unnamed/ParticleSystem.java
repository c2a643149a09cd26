/*
 * Runs a fixed pool of 2D particles held in parallel arrays indexed by slot, where the code in
 * types[] marks each slot as live or empty. Emit methods work out start positions, velocities and
 * delays, then hand each particle to spawn, which claims slots round-robin. update moves, ages,
 * expires and applies per-type physics to every live slot. render draws every live slot as a quad
 * with OpenGL immediate mode. Start delays are stored as negative ages, so a particle counts up
 * from -delay, and several types stay hidden until their age reaches 0.
 */
package unnamed;

import java.util.Arrays;

import org.lwjgl.opengl.GL11;

public class ParticleSystem {
    /**
     * Length of every per-slot array; spawn reuses slots 0 to 8191 cyclically.
     */
    private static final int MAX_PARTICLES = 8192;

    /**
     * How many occupied slots spawn passes over before giving up, applied only when logging is on.
     */
    public static final int SCAN_OFFSET = 200;
    /**
     * Start-delay spread across one emitWave: its last particle waits just under 0.35 s.
     */
    public static final float WAVE_STEP = 0.35f;
    /**
     * Used as particles per pixel of length in emitLine, and as the delay spread in emitLine and
     * emitArc.
     */
    public static final float SPACING_SCALE = 0.2f;

    /**
     * Position, velocity and age of slot i sit at index i in each array; velocities are per
     * second, because update multiplies them by the time step.
     */
    private float[] xs = new float[MAX_PARTICLES];
    private float[] ys;
    private float[] vxs;
    private float[] vys;
    private float[] ages;

    /**
     * Type code per slot, also used as the index into SIZES, LIFETIMES, TEXTURE_INDEX and
     * BLEND_MODES, so each of those needs an entry for every code from 0 to 9.
     */
    private int[] types;
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_SPARK = 1;
    private static final int TYPE_SMOKE = 2;
    private static final int TYPE_BUBBLE = 3;
    private static final int TYPE_EMBER = 4;
    private static final int TYPE_FIREWORK = 5;
    private static final int TYPE_EXPLOSION = 6;
    private static final int TYPE_GLOW = 7;
    private static final int TYPE_FLASH = 8;
    private static final int TYPE_TRAIL = 9;

    /**
     * Per-slot value taken from spawn's delta: a color offset for glow and bubble, a grey level
     * for smoke and explosion, and a time accumulator for fireworks.
     */
    private float[] shades;

    private static final int BLEND_ADDITIVE = 0;
    private static final int BLEND_ALPHA = 1;
    private static final int BLEND_SOFT = 2;

    /**
     * Half-width of each type's quad in pixels, indexed by type code; render overrides it for
     * explosions.
     */
    private static final float[] SIZES = { 0, 15, 20, 50, 5, 0, 0, 20, 25, 25 };

    /**
     * Seconds a particle lives once its delay is over; update empties the slot when age exceeds
     * this.
     */
    private static final float[] LIFETIMES = { 0, 0.5f, 3.0f, 0.2f, 1.2f, 4.0f, 1.0f, 0.1f, 0.3f, 0.12f };

    private static final int[] TEXTURE_INDEX = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Blend mode per type; render calls glBlendFunc only when the mode changes between consecutive
     * live slots.
     */
    private static final int[] BLEND_MODES = { BLEND_ADDITIVE,
                                               BLEND_ALPHA,
                                               BLEND_ALPHA,
                                               BLEND_ADDITIVE,
                                               BLEND_ADDITIVE,
                                               BLEND_ALPHA,
                                               BLEND_ALPHA,
                                               BLEND_ADDITIVE,
                                               BLEND_ALPHA,
                                               BLEND_ALPHA,
    };

    private int nextSlot;
    /**
     * Precomputed random values that render reads three at a time as ember colors.
     */
    private float[] randoms;
    private int randomIndex;

    public ParticleSystem() {
        ys = new float[MAX_PARTICLES];
        vxs = new float[MAX_PARTICLES];
        vys = new float[MAX_PARTICLES];
        ages = new float[MAX_PARTICLES];
        types = new int[MAX_PARTICLES];
        shades = new float[MAX_PARTICLES];
        Arrays.fill(types, TYPE_EMPTY);
        nextSlot = 0;
        randoms = new float[3000];
        for (int i = 0; i < randoms.length; ++i) randoms[i] = (float)Math.random();
        randomIndex = 0;
    }

    /**
     * Only the type codes are reset; the other arrays keep stale values until spawn overwrites
     * them, and nextSlot keeps its place.
     */
    public void clear() {
        for (int i = 0; i < MAX_PARTICLES; ++i) {
            types[i] = TYPE_EMPTY;
        }
    }

    /**
     * Ignores points left of 0, right of 640 or above y 0. Each spark gets a velocity between -20
     * and 20 on each axis and a start delay under 0.0625 s (64/1024).
     */
    public void emitSparks(float x, float y, int count) {
        if (x < 0.0f) return;
        if (x > 640.0f) return;
        if (y < 0.0f) return;
        while (count-- > 0) {
            spawn(TYPE_SPARK, x, y, (float)Math.random() * 40.0f - 20.0f, (float)Math.random() * 40.0f - 20.0f, 0.0f, (float)Math.random() * 64.0f / 1024.0f);
        }
    }

    /**
     * The last two arguments become the firework's initial velocity; update then pulls it down and
     * drops explosion particles along its path.
     */
    public void emitRise(float x, float y, float width, float depth) {
        spawn(TYPE_FIREWORK, x, y, width, depth, 0.0f, 0.0f);
    }

    public void emitFlash(float x, float y, float age) {
        spawn(TYPE_FLASH, x + 12.5f, y + 12.5f, 0.0f, 0.0f, 0.0f, age);
    }

    /**
     * Places embers uniformly in the rectangle spanned by (x,y) and (width,depth), at a speed of
     * 256 to 352 in a random direction plus 200 upward, with delays under 1 s.
     */
    public void emitSpread(float x, float y, float width, float depth, int count) {
        for (int i = 0; i < count; ++i) {
            double angle = Math.random() * 2.0 * Math.PI;
            float speed = 256.0f + (float)Math.random() * 96.0f;
            spawn(TYPE_EMBER, (float)Math.random() * (width - x) + x, (float)Math.random() * (depth - y) + y, (float)Math.sin(angle) * speed, (float)Math.cos(angle) * speed - 200.0f, 0.0f, (float)Math.random());
        }
    }

    public void emitBurst(float x, float y, int count) {
        for (int i = 0; i < count; ++i) {
            double angle = Math.random() * 2.0 * Math.PI;
            // The square root of a uniform value spreads points evenly over a disc of radius 6
            // instead of clumping them at the center; the same vector serves as position offset
            // and velocity.
            float speed = (float)Math.sqrt((double)Math.random()) * 6.0f;
            spawn(TYPE_SMOKE, x + (float)Math.sin(angle) * speed, y + (float)Math.cos(angle) * speed, (float)Math.sin(angle) * speed, (float)Math.cos(angle) * speed, (float)Math.random() * 0.1f, (float)Math.random());
        }
    }

    public void emitLine(float xFrom, float yFrom, float xTo, float yTo, float age) {
        // One glow per 5 pixels: a 100-pixel line gives 20 particles, stepped by 100/19, so the
        // first lands on the start point and the last on the end point.
        int count = (int)(Math.sqrt((xFrom - xTo) * (xFrom - xTo) + (yFrom - yTo) * (yFrom - yTo)) * SPACING_SCALE);
        float dX = (xTo - xFrom) / (count - 1);
        float dY = (yTo - yFrom) / (count - 1);
        for (int i = 0; i < count; ++i) {
            // For 20 particles the delays run from age to age + 0.19, so the line lights up from
            // start to end.
            spawn(TYPE_GLOW, xFrom, yFrom, 0.0f, 0.0f, 0.0f, (float)i / count * SPACING_SCALE + age);
            xFrom += dX;
            yFrom += dY;
        }
    }

    /**
     * Raised cosine over 0 to 1: it is 0 at both ends, 0.5 at 0.25 and 1 at 0.5, and returns 0
     * outside that range; render uses it to fade glow and bubble in and out.
     */
    public float bump(float a) {
        if (a < 0.0f) return 0.0f;
        if (a > 1.0f) return 0.0f;
        return 0.5f - 0.5f * (float)Math.cos(a * Math.PI * 2.0);
    }

    public void emitArc(float xFrom, float yFrom, float xTo, float yTo, float age, float delta) {
        // 40 particles plus one per 20 pixels, so a 200-pixel span gives 50.
        int count = 40 + (int)(Math.sqrt((xFrom - xTo) * (xFrom - xTo) + (yFrom - yTo) * (yFrom - yTo)) * 0.05f);
        float dX = (xTo - xFrom) / (count - 1);
        float dY = (yTo - yFrom) / (count - 1);
        for (int i = 0; i < count; ++i) {
            // The sine term is 0 at both ends and peaks midway, bending the path up to 50 px right
            // and 70 px up; y grows downward, as update's floor at 480 shows.
            spawn(TYPE_GLOW, xFrom + 50.0f * (float)Math.sin((double)i / count * Math.PI), yFrom - 70.0f * (float)Math.sin((double)i / count * Math.PI), 0.0f, 0.0f, delta, (float)i / count * SPACING_SCALE + age);
            xFrom += dX;
            yFrom += dY;
        }
    }

    public void emitWave(float xFrom, float yFrom, float xTo, float yTo, float delta) {
        int count = 40 + (int)(Math.sqrt((xFrom - xTo) * (xFrom - xTo) + (yFrom - yTo) * (yFrom - yTo)) * 0.05f);
        float dX = (xTo - xFrom) / (count - 1);
        float dY = (yTo - yFrom) / (count - 1);
        for (int i = 0; i < count; ++i) {
            // Bubbles bow up to 150 px above the straight path at its middle and start one after
            // another over WAVE_STEP seconds.
            spawn(TYPE_BUBBLE, xFrom, yFrom - 150.0f * (float)Math.sin((double)i / count * Math.PI), 0.0f, 0.0f, delta, (float)i / count * WAVE_STEP);
            xFrom += dX;
            yFrom += dY;
        }
    }

    public void emitTrail(float xFrom, float yFrom, float xTo, float yTo, int count) {
        // Dividing by count rather than count-1 puts the last point one step short of the end
        // point; delays grow by 1/280 s per point.
        float dX = (xTo - xFrom) / count;
        float dY = (yTo - yFrom) / count;
        float x = xFrom;
        float y = yFrom;
        for (int i = 0; i < count; ++i) {
            spawn(TYPE_TRAIL, x, y, 0.0f, 0.0f, 0.0f, i / 280.0f);
            x += dX;
            y += dY;
        }
    }

    public void update(float timeStep) {
        // A zero step would change nothing, so the pass is skipped.
        if (timeStep == 0.0f) {
            return;
        } for (int i = 0; i < MAX_PARTICLES; ++i) {
            if (types[i] != TYPE_EMPTY) {
                xs[i] += vxs[i] * timeStep;
                ys[i] += vys[i] * timeStep;
                ages[i] += timeStep;
                // Expiry runs before the type switch, so a particle that dies this step gets no
                // more physics; particles still in their delay keep counting up toward 0.
                if (ages[i] > LIFETIMES[types[i]]) types[i] = TYPE_EMPTY;
                switch (types[i]) {
                case TYPE_SPARK:
                    // Sparks rise an extra 64 px/s on top of an upward acceleration of 240, and
                    // vanish once they pass the top edge.
                    ys[i] -= timeStep * 64.0f;
                    vys[i] -= timeStep * 240.0f;
                    if (ys[i] < 0.0f) { types[i] = TYPE_EMPTY; }
                    break;
                case TYPE_SMOKE:
                    vys[i] -= timeStep * 2.0f;
                    break;
                case TYPE_EMBER:
                    // Embers fall at 800 px/s². At the side walls (0 and 640) they bounce and keep
                    // 75% of their speed; at the floor (480) they lose 20% of horizontal speed and
                    // rebound with 50 to 75% of vertical speed.
                    vys[i] += timeStep * 800.0f;
                    if (xs[i] < 0.0f) { xs[i] = 0.0f; vxs[i] = 0.75f * Math.abs(vxs[i]); }
                    if (xs[i] > 640.0f) { xs[i] = 640.0f; vxs[i] = -0.75f * Math.abs(vxs[i]); }
                    if (ys[i] > 480.0f) { ys[i] = 480.0f; vxs[i] *= 0.8f; vys[i] = -(0.5f + (float)Math.random() * 0.25f) * Math.abs(vys[i]); }
                    break;
                case TYPE_FIREWORK:
                    // Fireworks fall at 560 px/s² and are dropped once below 520 or more than 40
                    // px past either side.
                    vys[i] += timeStep * 560.0f;
                    shades[i] += timeStep;
                    if (ys[i] > 520.0f) types[i] = TYPE_EMPTY;
                    if (xs[i] < -40.0f) types[i] = TYPE_EMPTY;
                    if (xs[i] > 680.0f) types[i] = TYPE_EMPTY;
                    // shades[] accumulates time here; one explosion particle per 0.03 seconds
                    while (shades[i] > 0.03f) {
                        // Subtracting instead of resetting keeps the leftover time: a 0.1 s step
                        // emits 3 explosions and carries about 0.01 s forward.
                        shades[i] -= 0.03f;
                        spawn(TYPE_EXPLOSION, xs[i] + 4.0f * (float)Math.random() - 2.0f, ys[i] + 4.0f * (float)Math.random() - 2.0f, 64.0f * (float)Math.random() - 32.0f, 64.0f * (float)Math.random() - 32.0f, 0.2f * (float)Math.random(), 0.125f * (float)Math.random());
                    }
                    break;
                }
            }
        }
    }

    public void render() {
        int currentType = -1;
        int currentBlend = -1;
        int currentTexture = 0;
        // Saves the bound texture and blend state so that glPopAttrib at the end restores them for
        // the caller.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        // Each run of same-type slots is drawn as one GL_QUADS batch, and the batch is closed
        // before any state change, because glBlendFunc and glBindTexture may not be called between
        // glBegin and glEnd.
        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < MAX_PARTICLES; ++i) {
            if (types[i] != TYPE_EMPTY) {
                float scale = SIZES[types[i]];
                // The -1 starting values force state setup for the first live slot.
                if (currentType != types[i]) {
                    GL11.glEnd();
                    if (currentBlend != BLEND_MODES[types[i]]) {
                        currentBlend = BLEND_MODES[types[i]];
                        switch (currentBlend) {
                        case BLEND_ADDITIVE:
                            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
                            break;
                        case BLEND_ALPHA:
                            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                            break;
                        case BLEND_SOFT:
                            GL11.glBlendFunc(GL11.GL_DST_COLOR, GL11.GL_ONE_MINUS_SRC_ALPHA);
                            break;
                        }
                    }
                    if (currentTexture != TEXTURE_INDEX[types[i]]) {
                        currentTexture = TEXTURE_INDEX[types[i]];
                        GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textures[currentTexture]);
                    }
                }
                boolean visible = true;
                switch (types[i]) {
                case TYPE_BUBBLE:
                case TYPE_GLOW: {
                    if (ages[i] < 0.0f) {
                        visible = false;
                        break;
                    }
                    // Past a quarter of the lifetime the quad shrinks linearly to 0 at the end; at
                    // a = 0.625 it is half size.
                    float a = ages[i] / LIFETIMES[types[i]];
                    GL11.glColor4f(0.2f + shades[i], 0.45f - shades[i], 0.5f - shades[i], 0.55f * bump(a));
                    if (a > 0.25) scale *= 1.0f - (a - 0.25f) / 0.75f;
                    break;
                }
                case TYPE_SPARK: {
                    // Sparks fade in over the first 10% of their life, shift from white toward
                    // (0.25, 0.5, 0.75) at half alpha by midlife, then fade out.
                    float a; if ((a = ages[i] / LIFETIMES[TYPE_SPARK]) < 0.1f) {
                        GL11.glColor4f(1.0f, 1.0f, 1.0f, Utils.inverseLerp(a, 0.0f, 0.1f));
                    } else if (a < 0.5f) {
                        GL11.glColor4f(1.0f - 0.75f * Utils.inverseLerp(a, 0.1f, 0.5f), 1.0f - 0.5f * Utils.inverseLerp(a, 0.1f, 0.5f), 1.0f - 0.25f * Utils.inverseLerp(a, 0.1f, 0.5f), 1.0f - 0.5f * Utils.inverseLerp(a, 0.1f, 0.5f));
                    } else {
                        GL11.glColor4f(0.25f, 0.5f, 0.75f, 0.5f - 0.5f * Utils.inverseLerp(a, 0.5f, 1.0f));
                    }
                    break;
                }
                case TYPE_EMBER: {
                    // Colors come from the shared table, so embers change color every frame; alpha
                    // starts at 8 and falls to 1 only at 7/8 of the lifetime.
                    GL11.glColor4f(randoms[randomIndex++], randoms[randomIndex++], randoms[randomIndex++], 8.0f - 8.0f * ages[i] / LIFETIMES[TYPE_EMBER]);
                    // This check runs after three reads, so randoms.length must stay a multiple of
                    // 3 to keep every read in range.
                    if (randomIndex >= randoms.length) randomIndex = 0;
                    break;
                }
                case TYPE_EXPLOSION: {
                    // Stages by fraction of life: white fade-in at size 16; growth from 24 to 28
                    // toward yellow; 28 to 32 toward red; 32 to 48 toward the grey level in
                    // shades; then a fade-out at 48. At a = 0.275, t = 0.5 gives size 30 and color
                    // (1, 0.5, 0).
                    float a; if ((a = ages[i] / LIFETIMES[TYPE_EXPLOSION]) < 0.0f) { visible = false; } else if (a < 0.05f) {
                        float t;
                        GL11.glColor4f(1.0f, 1.0f, 1.0f, t = a / 0.05f);
                        scale = 16.0f;
                    } else if (a < 0.2f) {
                        float t;
                        scale = 24.0f + 4.0f * (t = (a - 0.05f) / 0.15f);
                        GL11.glColor4f(1.0f, 1.0f, 1.0f - t, 1.0f);
                    } else if (a < 0.35f) {
                        float t;
                        scale = 28.0f + 4.0f * (t = (a - 0.2f) / 0.15f);
                        GL11.glColor4f(1.0f, 1.0f - t, 0.0f, 1.0f);
                    } else if (a < 0.5f) {
                        float t;
                        scale = 32.0f + 16.0f * (t = (a - 0.35f) / 0.15f);
                        GL11.glColor4f(1.0f - t * (1.0f - shades[i]), t * shades[i], t * shades[i], 1.0f);
                    } else {
                        float t;
                        scale = 48.0f;
                        GL11.glColor4f(shades[i], shades[i], shades[i], 1.0f - (t = (a - 0.5f) / 0.5f));
                    }
                    break;
                }
                case TYPE_FLASH: {
                    // Flashes stay hidden during their delay, then fade linearly over 0.3 s.
                    if (ages[i] < 0.0f) { visible = false; } else {
                        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - ages[i] / LIFETIMES[types[i]]);
                    }
                    break;
                }
                case TYPE_TRAIL: {
                    if (ages[i] < 0.0f) { visible = false; } else {
                        GL11.glColor4f(1.0f, 1.0f, 1.0f, 0.5f - 0.5f * ages[i] / LIFETIMES[types[i]]);
                    }
                    break;
                }
                case TYPE_SMOKE: {
                    GL11.glColor4f(shades[i], shades[i], shades[i], 0.8f - 0.8f * ages[i] / LIFETIMES[types[i]]);
                    break;
                }
                default: {
                    break;
                }
                }
                // Reopens the batch after the state changes above; the color set in the switch is
                // still current, so it applies to this slot's vertices.
                if (currentType != types[i]) {
                    currentType = types[i];
                    GL11.glBegin(GL11.GL_QUADS);
                }
                // Hidden particles still open a batch; only their vertices are skipped.
                if (visible) {
                    // A quad centered on the particle, reaching scale pixels each way, with
                    // texture coordinates 0 to 1 across it.
                    GL11.glTexCoord2f(0.0f, 0.0f); GL11.glVertex2f(xs[i] - scale, ys[i] - scale);
                    GL11.glTexCoord2f(1.0f, 0.0f); GL11.glVertex2f(xs[i] + scale, ys[i] - scale);
                    GL11.glTexCoord2f(1.0f, 1.0f); GL11.glVertex2f(xs[i] + scale, ys[i] + scale);
                    GL11.glTexCoord2f(0.0f, 1.0f); GL11.glVertex2f(xs[i] - scale, ys[i] + scale);
                }
            }
        }
        GL11.glEnd();
        GL11.glPopAttrib();
    }

    /**
     * age is a start delay and is stored negated; delta goes into shades.
     */
    private void spawn(int particleType, float x, float y, float vx, float vy, float delta, float age) {
        // with logging on, give up looking for a free slot after SCAN_OFFSET occupied ones, else after all of them
        int originalSlot = (nextSlot + SCAN_OFFSET) % MAX_PARTICLES;
        int firstSlot = nextSlot;
        // Scans forward from the slot after the last spawn, wrapping at the end of the arrays.
        while (types[nextSlot] != TYPE_EMPTY) {
            ++nextSlot;
            if (nextSlot == MAX_PARTICLES) {
                nextSlot = 0;
            }
            if (Utils.loggingEnabled && nextSlot == originalSlot) {
                Utils.log(StringDecoder.decode(""));
                break;
            }
            if (nextSlot == firstSlot) break;
        }
        // If a full lap finds no free slot, or the logging limit stops the scan, the slot where
        // the scan stopped is overwritten.
        xs[nextSlot] = x;
        ys[nextSlot] = y;
        vxs[nextSlot] = vx;
        vys[nextSlot] = vy;
        types[nextSlot] = particleType;
        ages[nextSlot] = -age;
        shades[nextSlot] = delta;
        // Moving past the new slot makes the next scan start at the slot that follows it.
        nextSlot += 1;
        if (nextSlot == MAX_PARTICLES) nextSlot = 0;
    }
}
