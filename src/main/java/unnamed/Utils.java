/*
 * Holds shared helpers: opening resources from the home directory or the class path, and logging
 * to standard output and an optional Store. It also covers timing, id search, byte and grid
 * copying, easing curves and reading the current GL colour.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Comparator;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class Utils {

  // the game's resource opener: a name with no resource opens the blank placeholder
  public static class ResourceLoader {
    private static final String BLANK_IMAGE = "blank.png";

    public InputStream openStream(String name) throws IOException {
      InputStream in = find(name);
      // When nothing is found, the blank image is opened from the class path next to Utils; if
      // that resource is absent too, the result is null.
      return in != null ? in : Utils.class.getResourceAsStream(BLANK_IMAGE);
    }

    // a file under the home directory first, then the class path
    private InputStream find(String name) throws IOException {
      // An empty name finds nothing, so openStream gives the blank image and loadResource an empty
      // buffer.
      if (name.isEmpty()) return null;
      File file = new File(getHomeDirectory(), name);
      // A regular file under the home directory wins over a class-path resource of the same name;
      // relative class-path names resolve against this class's package.
      return file.isFile() ? new FileInputStream(file) : Utils.class.getResourceAsStream(name);
    }

    public ByteBuffer loadResource(String name) throws IOException {
      InputStream in = find(name);
      byte[] bytes = new byte[0];
      if (in != null) {
        try (InputStream stream = in) {
          bytes = stream.readAllBytes();
        }
      }
      // The direct buffer uses native order and is flipped, leaving position 0 and the limit at
      // the byte count, ready for native calls.
      ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
      buffer.put(bytes).flip();
      return buffer;
    }
  }

  public static final ResourceLoader resources = new ResourceLoader();
  public static boolean loggingEnabled = Constants.debugFlag;
  private static Store listener;
  private static String homeDirectory = System.getProperty("user.dir");

  public static void init(String[] args) {
    homeDirectory = System.getProperty("user.dir");
  }

  public static String getHomeDirectory() {
    return homeDirectory;
  }

  public static void setLogListener(Store store) {
    listener = store;
  }

  /**
   * Synchronized so each line from any thread reaches the console and the listener whole and in
   * the same order.
   */
  public static synchronized void log(String line) {
    System.out.println(line);
    if (listener != null) listener.addLogLine(line);
  }

  public static void logException(Throwable t) {
    StringWriter text = new StringWriter();
    t.printStackTrace(new PrintWriter(text));
    // The whole stack trace goes through log as a single multi-line entry.
    log(text.toString());
  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  public static void waitMillis(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag, which the catch cleared, so callers can still see it; the
      // wait ends early.
      Thread.currentThread().interrupt();
    }
  }

  public static int indexOf(int[] values, int value) {
    for (int i = 0; i < values.length; i++) {
      if (values[i] == value) return i;
    }
    return -1;
  }

  // first id from start on (wrapping within 1..slot count - 1) that is not in use, or -1
  public static int findFreeValue(int[] used, int start) {
    int count = StringRegistry.SLOT_COUNT - 1;
    for (int i = 0; i < count; i++) {
      // With SLOT_COUNT 8, count is 7 and start 3 tries 3, 4, 5, 6, 7, 1, 2. Ids stay in 1..7 for
      // start of at least 1; start 0 makes the first try 0, since Java's % keeps the sign.
      int id = (start - 1 + i) % count + 1;
      if (indexOf(used, id) == -1) return id;
    }
    return -1;
  }

  public static byte[] concatBytes(byte[] a, byte[] b) {
    // copyOf pads the copy of a with zeros to the full length, and b then fills the tail.
    byte[] out = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, out, a.length, b.length);
    return out;
  }

  public static byte[] skipBytes(byte[] a, int n) {
    // n equal to the length gives an empty array; n greater throws IllegalArgumentException.
    return Arrays.copyOfRange(a, n, a.length);
  }

  public static int[][] transposeBytes(byte[][] a) {
    // The output's size comes from the first row's length: a 2x3 input becomes 3x2, and bytes are
    // sign-extended, so (byte) 0xff becomes -1.
    int[][] out = new int[a.length == 0 ? 0 : a[0].length][a.length];
    for (int i = 0; i < a.length; i++) {
      for (int j = 0; j < a[i].length; j++) {
        out[j][i] = a[i][j];
      }
    }
    return out;
  }

  public static String[][] copyStringGrid(String[][] grid) {
    String[][] out = new String[grid.length][];
    // Only the row arrays are new; the elements inside are shared with the source grid.
    for (int i = 0; i < grid.length; i++) out[i] = grid[i].clone();
    return out;
  }

  public static ItemState[][] copyStateGrid(ItemState[][] grid) {
    ItemState[][] out = new ItemState[grid.length][];
    for (int i = 0; i < grid.length; i++) out[i] = grid[i].clone();
    return out;
  }

  public static void sortRowsByColumn(int[][] rows, int column) {
    // Sorting objects is stable, so rows with equal keys keep their order.
    Arrays.sort(rows, Comparator.comparingInt(row -> row[column]));
  }

  public static float easeInSine(float t) {
    // For t from 0 to 1: a slow start, t = 0.5 gives about 0.293.
    return (float) (1 - Math.cos(t * Math.PI / 2));
  }

  public static float easeOut(float t) {
    // A fast start, t = 0.5 gives about 0.707.
    return (float) Math.sin(t * Math.PI / 2);
  }

  public static float cosineInterp(float t) {
    // Slow at both ends, t = 0.5 gives exactly 0.5.
    return (float) (1 - Math.cos(Math.PI * t)) / 2;
  }

  public static float inverseLerp(float v, float lo, float hi) {
    // Clamps to 0..1: v = 15 with lo = 10 and hi = 20 gives 0.5, and v = 25 gives 1.
    return Math.max(0, Math.min(1, (v - lo) / (hi - lo)));
  }

  // alpha of the current GL colour
  public static float getGlFloatParam() {
    java.nio.FloatBuffer color = BufferUtils.createFloatBuffer(16);
    GL11.glGetFloat(GL11.GL_CURRENT_COLOR, color);
    // Index 3 of the RGBA values that the query writes is alpha.
    return color.get(3);
  }

  public static String getFolderName() {
    // Returns Settings.buildInfo, which Settings.load can replace from the file.
    return Settings.buildInfo;
  }
}
