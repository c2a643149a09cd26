/*
 * Simulates and draws a ribbon trail. Ring buffers of points and unit directions advance in fixed
 * 0.07 steps. Each step either turns the direction slightly or steers it back toward a target, and
 * may randomly spawn looping child trails that share the target. render advances the simulation by
 * the frame delta and draws the children first. It then draws this ribbon as OpenGL quads from the
 * head back to the oldest point, fading alpha along the way. A looping trail stops advancing once
 * its head reaches the last slot, and fades out instead.
 */
package unnamed;

import java.util.Random;

import org.lwjgl.opengl.GL11;

public class TrailEmitter {
   /**
    * Per-point buffers of positions and directions. head is the newest slot, and the slot after
    * it, wrapping around, is the oldest.
    */
   private float[] xs;
   private float[] ys;
   private float[] dxs;
   private float[] dys;
   /**
    * Half the ribbon width, set to speed/30; a speed of 50 gives about 1.67.
    */
   private float halfWidth;
   /**
    * Base opacity. A looping trail whose head has reached the last slot loses 0.04 of it per step.
    */
   private float alpha;
   private int length;
   private int head;
   /**
    * Frame time left unconsumed, carried into the next update so every step stays exactly 0.07.
    */
   private float timeAccumulator;
   /**
    * Grows each step in proportion to the child count. A spawn fires when a random draw falls
    * below it, and each spawn subtracts 1.
    */
   private float spawnAccumulator;
   private float speed;
   private static final float TIME_STEP = 0.07F;
   private boolean looping;
   private float targetX;
   private float targetY;
   /**
    * Per-axis distance from the target, 250 horizontally and 40 vertically, beyond which a step
    * steers back instead of wandering.
    */
   private static final float MAX_DX = 250.0F;
   private static final float MAX_DY = 40.0F;
   /**
    * Fixed-size pool of children, reused round robin through spawnIndex. A slot stays null until
    * its first spawn.
    */
   private TrailEmitter[] children;
   private int spawnIndex;
   private Random rng;
   /**
    * Scales the pull toward the target, together with the step length and the distance.
    */
   private static final float FORCE_SCALE = 1.0E-4F;

   public TrailEmitter(float startX, float startY, float startDx, float startDy, float initialSpeed, int trailLength,
                       int childCount, long seed, boolean isLooping) {
      this.speed = initialSpeed;
      this.length = trailLength;
      this.looping = isLooping;
      this.head = 0;
      this.timeAccumulator = 0.0F;
      this.spawnAccumulator = 0.0F;
      this.halfWidth = initialSpeed / 30.0F;
      this.alpha = 0.6F;
      this.xs = new float[this.length];
      this.ys = new float[this.length];
      this.dxs = new float[this.length];
      this.dys = new float[this.length];
      int i = 0;

      // Every slot starts at the start point with the start direction, so the trail begins
      // collapsed and unrolls as steps advance.
      while(i < this.length) {
         this.xs[i] = startX;
         this.ys[i] = startY;
         this.dxs[i] = startDx;
         this.dys[i] = startDy;
         ++i;
      }

      this.children = new TrailEmitter[childCount];
      this.spawnIndex = 0;
      // The seed fixes the sequence of spawn draws and branch choices, so equal seeds branch
      // identically.
      this.rng = new Random(seed);
   }

   /**
    * Branches from the head along a perpendicular of its direction: (dy, -dx) for a draw below
    * 0.33, (-dy, dx) below 0.66, and both otherwise.
    */
   public void emitRandom() {
      float branchChance = this.rng.nextFloat();
      if(branchChance < 0.33) {
         this.spawn(this.xs[this.head], this.ys[this.head], this.dys[this.head], -this.dxs[this.head]);
      } else if(branchChance < 0.66) {
         this.spawn(this.xs[this.head], this.ys[this.head], -this.dys[this.head], this.dxs[this.head]);
      } else {
         this.spawn(this.xs[this.head], this.ys[this.head], this.dys[this.head], -this.dxs[this.head]);
         this.spawn(this.xs[this.head], this.ys[this.head], -this.dys[this.head], this.dxs[this.head]);
      }
   }

   private void update(float dt) {
      this.timeAccumulator += dt;

      // Fixed-step loop. For example, dt 0.16 runs two steps and carries 0.02 into the next call.
      for(; this.timeAccumulator > TIME_STEP; this.timeAccumulator -= 0.07F) {
         // A looping trail with a full buffer stops moving and only fades. A non-looping trail
         // wraps around and overwrites its oldest point.
         if(this.looping && this.head == this.length - 1) {
            this.alpha -= 0.04F;
         } else {
            int lastHead = this.head;
            ++this.head;
            if(this.head == this.length) {
               this.head = 0;
            }

            // The new point is the previous point plus direction * speed * 0.07.
            this.xs[this.head] = this.xs[lastHead] + this.dxs[lastHead] * this.speed * 0.07F;
            this.ys[this.head] = this.ys[lastHead] + this.dys[lastHead] * this.speed * 0.07F;
            if(Math.abs(this.targetX - this.xs[this.head]) > MAX_DX || Math.abs(this.targetY - this.ys[this.head]) > MAX_DY) {
               // Too far from the target: steer back towards it and renormalise the direction
               float dist = (float)Math.sqrt((double)((this.targetX - this.xs[this.head]) * (this.targetX - this.xs[this.head]) + (this.targetY - this.ys[this.head]) * (this.targetY - this.ys[this.head])));
               // The pull grows with both the offset and the distance. At 300 units off
               // horizontally and nothing vertically, dx gains 300*0.07*300*0.0001 = 0.63.
               this.dxs[this.head] = this.dxs[lastHead] + (this.targetX - this.xs[this.head]) * 0.07F * dist * FORCE_SCALE;
               this.dys[this.head] = this.dys[lastHead] + (this.targetY - this.ys[this.head]) * 0.07F * dist * FORCE_SCALE;
               // Dividing by the length returns the direction to unit length, which the position
               // step and the ribbon width both rely on.
               float scale = (float)Math.sqrt((double)(this.dxs[this.head] * this.dxs[this.head] + this.dys[this.head] * this.dys[this.head]));
               this.dxs[this.head] /= scale;
               this.dys[this.head] /= scale;
            } else {
               // Turns the previous direction by 0.14 radians. Bit 5 of head flips the turn's sign
               // every 32 slots, giving a slow zigzag.
               float alpha = 0.14F;
               float oldDX = this.dxs[lastHead];
               float oldDY = this.dys[lastHead];
               if((this.head & 32) == 0) {
                  alpha = -alpha;
               }

               this.dxs[this.head] = (float)Math.cos((double)alpha) * oldDX + (float)Math.sin((double)alpha) * oldDY;
               this.dys[this.head] = -(float)Math.sin((double)alpha) * oldDX + (float)Math.cos((double)alpha) * oldDY;
            }

            // Adds on average children.length/2.5*0.07/2 per step; 8 children add about 0.112.
            this.spawnAccumulator += (float)this.children.length / 2.5F * 0.07F * this.rng.nextFloat();
            // The length check keeps emitRandom from writing into an empty pool.
            if(this.rng.nextFloat() < this.spawnAccumulator && this.children.length > 0) {
               --this.spawnAccumulator;
               this.emitRandom();
            }
         }
      }

   }

   public void spawn(float xPos, float yPos, float normDX, float normDY) {
      // Children move at speed 50, with half the parent's trail length and an eighth of its pool,
      // and they loop so they fade out. All use seed 0. A pool of 16 gives each child 2 slots, and
      // their children get 0 slots, so they never spawn.
      this.children[this.spawnIndex] = new TrailEmitter(xPos, yPos, normDX, normDY, 50.0F, this.length / 2,
                                                        this.children.length / 8, 0L, true);
      // A new child inherits the current target, since setTarget only reaches children that
      // already exist.
      this.children[this.spawnIndex].setTarget(this.targetX, this.targetY);
      ++this.spawnIndex;
      // Wraps around, so a new spawn replaces the oldest child once the pool is full.
      if(this.spawnIndex == this.children.length) {
         this.spawnIndex = 0;
      }

   }

   /**
    * Passes the target to every existing child before storing it, so later spawns pick it up too.
    */
   public void setTarget(float x, float y) {
      int i = 0;

      while(i < this.children.length) {
         if(this.children[i] != null) {
            this.children[i].setTarget(x, y);
         }

         ++i;
      }

      this.targetX = x;
      this.targetY = y;
   }

   public void render(float dt) {
      // The simulation advances once per render by dt, so motion follows elapsed time rather than
      // frame count.
      this.update(dt);

      // Children are drawn before the parent, so the parent's ribbon paints over them.
      for(int i = 0; i < this.children.length; ++i) {
         if(this.children[i] != null) {
            this.children[i].render(dt);
         }
      }

      // The head end uses double alpha, capped at 1.
      GL11.glColor4f(1.0F, 1.0F, 1.0F, Math.min(this.alpha * 2.0F, 1.0F));
      // Mode 7 is GL_QUADS. The two head vertices pair with the first two vertices the loop emits
      // to close one quad, and each later pair closes the next segment.
      GL11.glBegin(7);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(this.xs[this.head] + this.dys[this.head] * this.halfWidth,
                      this.ys[this.head] - this.dxs[this.head] * this.halfWidth);
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex2f(this.xs[this.head] - this.dys[this.head] * this.halfWidth,
                      this.ys[this.head] + this.dxs[this.head] * this.halfWidth);
      int i = 0;

      // Walk backwards from the head, emitting one quad per trail segment
      int tailIndex = (this.head + this.length - 1) % this.length;
      do {
         GL11.glTexCoord2f(1.0F, 1.0F);
         GL11.glVertex2f(this.xs[tailIndex] - this.dys[tailIndex] * this.halfWidth,
                         this.ys[tailIndex] + this.dxs[tailIndex] * this.halfWidth);
         GL11.glTexCoord2f(0.0F, 1.0F);
         GL11.glVertex2f(this.xs[tailIndex] + this.dys[tailIndex] * this.halfWidth,
                         this.ys[tailIndex] - this.dxs[tailIndex] * this.halfWidth);
         // Sets the colour for the vertices that follow, fading linearly toward 0 as i nears
         // length-1. With length 11 and alpha 0.6, i=5 gives 0.3.
         GL11.glColor4f(0.25F, 0.75F, 1.0F, this.alpha - this.alpha * (float)i / (float)(this.length - 1));
         ++i;
         GL11.glTexCoord2f(0.0F, 0.0F);
         GL11.glVertex2f(this.xs[tailIndex] + this.dys[tailIndex] * this.halfWidth,
                         this.ys[tailIndex] - this.dxs[tailIndex] * this.halfWidth);
         GL11.glTexCoord2f(1.0F, 0.0F);
         GL11.glVertex2f(this.xs[tailIndex] - this.dys[tailIndex] * this.halfWidth,
                         this.ys[tailIndex] + this.dxs[tailIndex] * this.halfWidth);
      } while(((tailIndex = (tailIndex + this.length - 1) % this.length) + this.length - 1) % this.length != this.head);

      // The loop stops when the slot before tailIndex is the head, so tailIndex is now the oldest
      // point. These two vertices close the last quad there.
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex2f(this.xs[tailIndex] - this.dys[tailIndex] * this.halfWidth,
                      this.ys[tailIndex] + this.dxs[tailIndex] * this.halfWidth);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2f(this.xs[tailIndex] + this.dys[tailIndex] * this.halfWidth,
                      this.ys[tailIndex] - this.dxs[tailIndex] * this.halfWidth);
      GL11.glEnd();
   }
}
