// Stand-in for LWJGL 2's FMOD 3 binding (org.lwjgl.fmod3), which no registry serves; sound output is a
// device, so this stand-in is silent. Only the members that unnamed.MusicManager calls.
package org.lwjgl.fmod3;

// a loaded song: its time runs with the clock while it plays, at its speed
public class FMusicModule {
  boolean playing;
  boolean looping;
  float speed = 1;
  int volume = 255;
  // song time at the last change, and the clock then
  double time;
  long since;

  void advance() {
    long now = System.nanoTime();
    if (playing) time += (now - since) / 1e6 * speed;
    since = now;
  }
}
