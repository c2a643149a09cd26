// Stand-in for LWJGL 2's FMOD 3 binding (org.lwjgl.fmod3), which no registry serves; sound output is a
// device, so this stand-in is silent. Only the members that unnamed.MusicManager calls.
package org.lwjgl.fmod3;

// a loaded sound effect: its bytes
public class FSoundSample {
  final int length;

  FSoundSample(int length) {
    this.length = length;
  }
}
