// Stand-in for LWJGL 2's DevIL binding (org.lwjgl.devil), which no registry serves: images are decoded
// with javax.imageio. Only the members that unnamed.Textures calls.
package org.lwjgl.devil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class IL {
  private static final Map<Integer, BufferedImage> images = new HashMap<Integer, BufferedImage>();
  private static int nextName = 1;
  static int bound;

  // fills the buffer with new image names
  public static void ilGenImages(IntBuffer names) {
    for (int i = names.position(); i < names.limit(); i++) {
      names.put(i, nextName++);
    }
  }

  public static void ilBindImage(int name) {
    bound = name;
  }

  // decodes an image into the bound name; type 0 lets the data tell its format
  public static boolean ilLoadFromStream(InputStream stream, int type) throws IOException {
    try (InputStream in = stream) {
      // DevIL loads by a nonzero type, but this stub always detects the format from the data.
      BufferedImage image = ImageIO.read(in);
      if (image == null) return false;
      images.put(bound, image);
      return true;
    }
  }

  public static void ilDeleteImages(IntBuffer names) {
    for (int i = names.position(); i < names.limit(); i++) {
      images.remove(names.get(i));
    }
  }

  static BufferedImage boundImage() {
    return images.get(bound);
  }
}
