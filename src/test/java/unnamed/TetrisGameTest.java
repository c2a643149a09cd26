package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// one player's round on a local host. The round's own start (runGame) waits on store values whose
// keys are hidden strings that all fall on one key, so the test puts the round where runGame would
// have it when the pieces start to fall, and locks pieces as the fall loop does.
public class TetrisGameTest {
  private GameSession host;
  private TetrisGame game;

  @Before
  public void startRound() throws Exception {
    Screen.open();
    host = new GameSession();
    LocalHost.start(host);
    // the player list, as the host keeps it once the player is in
    host.store.putIntArrayDefault(StringDecoder.decode(""), new int[] {host.getLocalId()});
    game = new TetrisGame(null, host, new SettingsSnapshot(host, false, false));
    set("random", new Random(1));
    set("garbageQueue", new Vector<Integer>());
    set("pieceWeights", new double[7]);
    for (String timer : new String[] {"dropTimer", "gameClock", "pauseTimer"}) set(timer, new Stopwatch(0L));
    set("frameTimer", new OffsetStopwatch(0L));
    set("nextPiece", new IPiece());
  }

  @After
  public void closeHost() {
    host.close();
  }

  private void set(String name, Object value) throws Exception {
    Field field = TetrisGame.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(game, value);
  }

  // drops the piece to the given place and locks it; true when the round is over
  private boolean lock(Tetromino piece, int x, int y) throws Exception {
    piece.offsetX = x;
    piece.offsetY = y;
    set("currentPiece", piece);
    // lock is private; it returns true when the round is over.
    Method lock = TetrisGame.class.getDeclaredMethod("lock");
    lock.setAccessible(true);
    return (Boolean) lock.invoke(game);
  }

  @Test
  public void filledRowClears() throws Exception {
    for (int x = 4; x < 10; x++) game.board[25][x] = 1;
    // This single cell sits above the row to be cleared.
    game.board[24][9] = 2;
    assertFalse(lock(new IPiece(), 0, 25));
    for (int x = 0; x < 9; x++) assertEquals(0, game.board[25][x]);
    assertEquals("the row above moves down", 2, game.board[25][9]);
    // One cleared row leaves comboCount at 1.
    assertEquals(1, game.comboCount);
  }

  @Test
  public void queuedGarbageRisesIntoTheBoard() throws Exception {
    game.garbageQueue.add(3);
    game.garbageQueue.add(7);
    assertFalse(lock(new IPiece(), 0, 25));
    assertEquals(0, game.garbageQueue.size());
    // The piece locked in row 25 is now in row 23, two rows up, with the garbage rows beneath it.
    assertArrayEquals("the piece is lifted", new byte[] {3, 3, 3, 3, 0, 0, 0, 0, 0, 0}, game.board[23]);
    for (int row = 24; row < 26; row++) {
      int holes = 0;
      for (int x = 0; x < 10; x++) if (game.board[row][x] == 0) holes++;
      assertEquals("a garbage row has one hole", 1, holes);
    }
  }

  @Test
  public void toppedOutBoardEndsTheRound() throws Exception {
    // Rows 8 to 25 are filled in columns 1 to 9 before the piece locks at row 0.
    for (int row = 8; row < 26; row++) for (int x = 1; x < 10; x++) game.board[row][x] = 1;
    assertTrue(lock(new IPiece(), 0, 0));
  }
}
