package unnamed;

// called once a frame by Textures.tick
public interface KeyListener {
  /**
   * Runs every frame, so its work adds to each frame's time.
   */
  void update();
}
