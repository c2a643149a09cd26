/*
 * Keeps the client's settings in public static fields and stores them in a properties file. load
 * and save find the fields by reflection over this class and KeyConfig, naming each key as the
 * class's simple name, a dot and the field name. Values set before load act as defaults that a
 * missing key leaves as they are.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

// the client's settings; load and save keep them, with the key bindings, in a file in the home directory
public class Settings {
  private static final String FILE_NAME = "settings.properties";

  // volumes, 0..10
  public static int masterVolume;
  public static int songVolume;
  public static int sfxVolume;
  // start rotations of the pieces I, J, L, O, S, T, 0..3
  public static int firstOption;
  public static int secondOption;
  public static int thirdOption;
  public static int fourthOption;
  public static int fifthOption;
  public static int sixthOption;
  public static String playerName;
  public static String teamName;
  public static int timeLimit;
  public static int labelMode;
  public static boolean allowUpper;
  // start level
  public static int width = 1;
  public static int columns;
  public static int columnMode;
  public static String buildInfo = "";
  public static int threshold;
  // hosting: room name prefix, capacity and players at once
  public static String roomPrefix = "";
  public static int lobbyPort = 8;
  public static int gamePort;
  // the internet lobby, host:port
  public static String lobbyAddress = "127.0.0.1:12557";
  public static transient long serverTime;
  public static transient long syncToken;

  static {
    // The volumes get their defaults when the class loads, before load can replace them.
    resetVolumes();
  }

  public static void resetVolumes() {
    masterVolume = 4;
    songVolume = 10;
    sfxVolume = 3;
  }

  // the server's time has been set
  public static void update() {
    // Copies serverTime into syncToken; both are transient, so neither ever reaches the file.
    syncToken = serverTime;
  }

  public static void load() {
    Properties values = new Properties();
    try (InputStream in = new FileInputStream(file())) {
      values.load(in);
      for (Field field : fields()) {
        // Keys look like "Settings.masterVolume" or "KeyConfig.leftKey".
        String value = values.getProperty(field.getDeclaringClass().getSimpleName() + "." + field.getName());
        if (value == null) continue;
        Class<?> type = field.getType();
        // int fields go through Integer.valueOf, and boolean fields through Boolean.valueOf, where
        // anything but "true" (case ignored) gives false; other fields get the raw string.
        field.set(null, type == int.class ? Integer.valueOf(value) : type == boolean.class ? Boolean.valueOf(value) : value);
      }
    } catch (IOException | ReflectiveOperationException | NumberFormatException e) {
      // A failure stops the loop: fields before a bad value are already set, later ones keep their
      // values, and a missing file is only logged.
      Utils.log(e.toString());
    }
  }

  public static void save() {
    Properties values = new Properties();
    try (OutputStream out = new FileOutputStream(file())) {
      for (Field field : fields()) {
        Object value = field.get(null);
        // Null strings are left out, so on the next load such a field keeps its default.
        if (value != null) values.setProperty(field.getDeclaringClass().getSimpleName() + "." + field.getName(), value.toString());
      }
      values.store(out, null);
    } catch (IOException | ReflectiveOperationException e) {
      Utils.logException(e);
    }
  }

  private static File file() {
    return new File(Utils.getHomeDirectory(), FILE_NAME);
  }

  private static java.util.List<Field> fields() {
    java.util.List<Field> list = new java.util.ArrayList<Field>();
    for (Class<?> type : new Class<?>[] {Settings.class, KeyConfig.class}) {
      for (Field field : type.getDeclaredFields()) {
        int mod = field.getModifiers();
        // Only public static fields that are neither final nor transient are kept; this keeps
        // serverTime and syncToken out of the file.
        if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Modifier.isTransient(mod)) list.add(field);
      }
    }
    return list;
  }
}
