// Stand-in for LWJGL 2's FMOD 3 binding (org.lwjgl.fmod3), which no registry serves; sound output is a
// device, so this stand-in is silent. Only the members that unnamed.MusicManager calls.
package org.lwjgl.fmod3;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class FMusic {
  public static FMusicModule FMUSIC_LoadSongEx(ByteBuffer data, int mode, IntBuffer sampleList) {
    // Any bytes give a song here, while FMOD returns null for data it cannot read.
    return data == null ? null : new FMusicModule();
  }

  public static boolean FMUSIC_FreeSong(FMusicModule song) {
    return FMUSIC_StopSong(song);
  }

  // starts the song from its beginning
  public static boolean FMUSIC_PlaySong(FMusicModule song) {
    if (song == null) return false;
    song.time = 0;
    song.since = System.nanoTime();
    song.playing = true;
    return true;
  }

  public static boolean FMUSIC_StopSong(FMusicModule song) {
    if (song == null) return false;
    song.advance();
    song.playing = false;
    return true;
  }

  public static boolean FMUSIC_IsPlaying(FMusicModule song) {
    return song != null && song.playing;
  }

  // the song's time in milliseconds
  public static int FMUSIC_GetTime(FMusicModule song) {
    if (song == null) return 0;
    song.advance();
    return (int) song.time;
  }

  public static boolean FMUSIC_SetLooping(FMusicModule song, boolean looping) {
    if (song == null) return false;
    song.looping = looping;
    return true;
  }

  public static boolean FMUSIC_SetMasterVolume(FMusicModule song, int volume) {
    if (song == null) return false;
    song.volume = Math.max(0, Math.min(256, volume));
    return true;
  }

  public static boolean FMUSIC_SetMasterSpeed(FMusicModule song, float speed) {
    if (song == null) return false;
    song.advance();
    song.speed = speed;
    return true;
  }
}
