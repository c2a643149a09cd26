/*
 * Draws one textured quad from (17, 5) to (267, 455), using the texture id stored in
 * Textures.textures at the chosen slot. Subclasses pick another slot through the protected
 * constructor.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

// draws the well's background while the round runs (texture slot 13), under the blocks
public class NormalBackdrop implements Runnable {
   private final int slot;

   public NormalBackdrop() {
      this(13);
   }

   protected NormalBackdrop(int slot) {
      this.slot = slot;
   }

   @Override
   public void run() {
      // Opaque white keeps an earlier colour or alpha from tinting the texture under the default
      // modulate mode.
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, Textures.textures[slot]);
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(17.0F, 5.0F);
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex2f(267.0F, 5.0F);
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex2f(267.0F, 455.0F);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2f(17.0F, 455.0F);
      GL11.glEnd();
   }
}
