// Stand-in for LWJGL 2's FMOD 3 binding (org.lwjgl.fmod3), which no registry serves; sound output is a
// device, so this stand-in is silent. Only the members that unnamed.MusicManager calls.
package org.lwjgl.fmod3;

import java.nio.ByteBuffer;

public class FSound {
  private static boolean initialized;
  private static int sfxVolume = 255;

  public static boolean FSOUND_Init(int mixRate, int maxChannels, int flags) {
    initialized = true;
    return true;
  }

  public static void FSOUND_Close() {
    initialized = false;
  }

  public static void FSOUND_Update() {
  }

  public static void FSOUND_SetSFXMasterVolume(int volume) {
    sfxVolume = Math.max(0, Math.min(255, volume));
  }

  public static FSoundSample FSOUND_Sample_Load(int index, ByteBuffer data, int mode) {
    return initialized ? new FSoundSample(data.remaining()) : null;
  }

  // plays the sample on a channel: the channel's number, or -1
  public static int FSOUND_PlaySound(int channel, FSoundSample sample) {
    // Asking for FSOUND_FREE gives channel 0 here, not a free one.
    return initialized && sample != null ? Math.max(channel, 0) : -1;
  }

  public static void FSOUND_Sample_Free(FSoundSample sample) {
  }
}
