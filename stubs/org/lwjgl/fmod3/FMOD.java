// Stand-in for LWJGL 2's FMOD 3 binding (org.lwjgl.fmod3), which no registry serves; sound output is a
// device, so this stand-in is silent. Only the members that unnamed.MusicManager calls.
package org.lwjgl.fmod3;

public class FMOD {
  private static boolean created;

  /**
   * LWJGL loads the native library here; this stub loads none.
   */
  public static void create() throws FMODException {
    if (created) throw new FMODException("FMOD is already created");
    created = true;
  }

  public static void destroy() {
    created = false;
  }
}
