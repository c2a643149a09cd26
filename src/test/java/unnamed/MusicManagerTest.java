/*
 * Each test opens the display and a local host, calls MusicManager.playTrack with round start and
 * end times taken from host.getGameTime(), runs one update and checks which songs play.
 * MusicManager is static, so stopEverything in the teardown keeps playback from carrying into the
 * next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// a round's music on the silent FMOD stand-in, driven by the host's game time
public class MusicManagerTest {
  /**
   * Song numbers as MusicManager.isPlaying takes them; ENDING is not in PLAYLIST, so playing()
   * never counts it.
   */
  private static final int ENDING = 1;
  private static final int[] PLAYLIST = {2, 3, 4, 5, 6, 8, 9, 11, 12, 13};
  private GameSession host;

  @Before
  public void startHost() throws Exception {
    Screen.open();
    host = new GameSession();
    LocalHost.start(host);
  }

  @After
  public void stop() {
    MusicManager.stopEverything();
    host.close();
  }

  private static int playing() {
    int count = 0;
    // During a fade the outgoing and incoming tracks both play, so a count of 2 marks a track
    // change.
    for (int song : PLAYLIST) if (MusicManager.isPlaying(song)) count++;
    return count;
  }

  @Test
  public void nextTrackStartsWhenTheGameTimeReachesTheEndOfTheCurrentOne() {
    long now = host.getGameTime();
    // the round began 68 s ago: 2 s are left of the first track (70 s long)
    MusicManager.playTrack(host, now - 68_000, now + 600_000);
    assertEquals(1, playing());
    MusicManager.getInstance().update();
    assertEquals("the next track fades in", 2, playing());
    assertFalse(MusicManager.isPlaying(ENDING));
  }

  @Test
  public void endingTrackPlaysBeforeTheRoundEnds() {
    long now = host.getGameTime();
    // With 60 s left the ending track stays off; with 17 s left it starts, so its threshold lies
    // between the two.
    MusicManager.playTrack(host, now, now + 60_000);
    MusicManager.getInstance().update();
    assertFalse(MusicManager.isPlaying(ENDING));
    MusicManager.playTrack(host, now, now + 17_000);
    MusicManager.getInstance().update();
    assertTrue(MusicManager.isPlaying(ENDING));
  }
}
