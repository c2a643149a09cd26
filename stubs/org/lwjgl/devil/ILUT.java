// Stand-in for LWJGL 2's DevIL binding (org.lwjgl.devil), which no registry serves: the bound image is
// uploaded with GL11. Only the members that unnamed.Textures calls.
package org.lwjgl.devil;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class ILUT {
  public static final int ILUT_OPENGL = 0;

  public static boolean ilutRenderer(int renderer) {
    return renderer == ILUT_OPENGL;
  }

  // a new texture holding the bound image; 0 if there is none
  public static int ilutGLBindTexImage() {
    return upload(false);
  }

  // the same, with a full mipmap chain
  public static int ilutGLBindMipmaps() {
    return upload(true);
  }

  private static int upload(boolean mipmaps) {
    BufferedImage image = IL.boundImage();
    if (image == null) return 0;
    int texture = GL11.glGenTextures();
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
    int level = 0;
    while (true) {
      GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA, image.getWidth(), image.getHeight(), 0,
          GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels(image));
      if (!mipmaps || (image.getWidth() == 1 && image.getHeight() == 1)) break;
      image = half(image);
      level++;
    }
    return texture;
  }

  private static ByteBuffer pixels(BufferedImage image) {
    ByteBuffer buffer = BufferUtils.createByteBuffer(image.getWidth() * image.getHeight() * 4);
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        int argb = image.getRGB(x, y);
        buffer.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
      }
    }
    buffer.flip();
    return buffer;
  }

  // the next mipmap level: each pixel the mean of up to four
  private static BufferedImage half(BufferedImage image) {
    int width = Math.max(1, image.getWidth() / 2);
    int height = Math.max(1, image.getHeight() / 2);
    BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int[] sum = new int[4];
        int count = 0;
        for (int dy = 0; dy < 2; dy++) {
          for (int dx = 0; dx < 2; dx++) {
            int sx = Math.min(2 * x + dx, image.getWidth() - 1);
            int sy = Math.min(2 * y + dy, image.getHeight() - 1);
            int argb = image.getRGB(sx, sy);
            for (int c = 0; c < 4; c++) sum[c] += (argb >>> (8 * c)) & 0xff;
            count++;
          }
        }
        int argb = 0;
        for (int c = 0; c < 4; c++) argb |= (sum[c] / count) << (8 * c);
        out.setRGB(x, y, argb);
      }
    }
    return out;
  }
}
