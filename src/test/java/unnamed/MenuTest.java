package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.lwjgl.input.Keyboard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// the option screens as GameController builds them, worked as the menu loop works them
public class MenuTest {

  @Before
  public void open() throws Exception {
    Screen.open();
  }

  @After
  public void defaults() {
    // These settings are static and outlive a test in the same JVM, so every one the tests change
    // is put back here.
    KeyConfig.reset();
    Settings.resetVolumes();
    MusicManager.setMusicVolume(0.75f);
    new SettingEditor(SettingEditor.SettingTypes.ROTATION, 7, new SettingsMenu()).nextInt();
    new KeyBindingsMenu();
    new OptionsMenu();
  }

  @Test
  public void keyChosenOnTheControlsScreenReachesInputPoller() throws Exception {
    KeyBindingsMenu controls = new KeyBindingsMenu();
    // Two moves down reach the left key's row, which reads 6.
    controls.moveDown();
    controls.moveDown();
    // Enter on the left key's row: the row waits for a key, and the chat key is free to be bound
    assertEquals(6, controls.readCurrent());
    // The chat key reads -1 until the binding finishes, and then it is cooKey.
    assertEquals(-1, InputPoller.getChatKey());
    assertTrue(controls.handleKey(Keyboard.KEY_A, 'a'));
    assertTrue(InputPoller.isLeftKey(Keyboard.KEY_A));
    assertFalse(InputPoller.isLeftKey(Keyboard.KEY_LEFT));
    assertEquals(KeyConfig.cooKey, InputPoller.getChatKey());
    // Once bound, the row refuses further keys.
    assertFalse("the row takes no more keys", controls.handleKey(Keyboard.KEY_B, 'b'));
  }

  @Test
  public void volumeChangedOnTheSoundScreenReachesMusicManager() throws Exception {
    // the menu music faded to half, as Textures fades it
    MusicManager.setMusicVolume(0.5f);
    OptionsMenu sound = new OptionsMenu();
    sound.moveNext();
    assertEquals(5, Settings.masterVolume);
    Field master = MusicManager.class.getDeclaredField("masterVolume");
    master.setAccessible(true);
    // Changing the master setting leaves the music's fade of 0.5 in place.
    assertEquals(0.5f, master.getFloat(null), 1e-6);
    sound.moveDown();
    sound.movePrevious();
    assertEquals(9, Settings.songVolume);
    Field song = MusicManager.class.getDeclaredField("songVolumeScale");
    song.setAccessible(true);
    // A song setting of 9 gives a scale of 0.9.
    assertEquals(0.9f, song.getFloat(null), 1e-6);
    Field songs = MusicManager.class.getDeclaredField("songs");
    songs.setAccessible(true);
    Field volume = org.lwjgl.fmod3.FMusicModule.class.getDeclaredField("volume");
    volume.setAccessible(true);
    // The fade times the song scale is 0.5 × 0.9 = 0.45, and 256 × 0.45 = 115.2, which the cast
    // truncates to 115.
    assertEquals("the menu song keeps the music's fade", (int) (256 * 0.45f), volume.getInt(((Object[]) songs.get(null))[10]));
  }

  // blank rows are passed over; a jump past the page's last row scrolls the page to the selection
  @Test
  public void selectionMovedPastBlankRowsStaysOnThePage() {
    Board menu = new MenuStateMachine(new GameContext(), null);
    for (int i = 0; i < 7; i++) menu.insertRow(null, null, null, null, 1, false);
    menu.insertRow(null, null, null, null, 9, false);
    menu.moveDown();
    menu.moveDown();
    assertEquals(10, menu.row);
    assertEquals(2, menu.getOffset());
  }

  @Test
  public void rotationChosenOnThePiecesScreenReachesTheNextRound() {
    SettingsMenu pieces = new SettingsMenu();
    pieces.moveNext();
    pieces.moveDown();
    pieces.movePrevious();
    assertEquals(1, Settings.firstOption);
    assertEquals("Left from 0 wraps", 3, Settings.secondOption);
    // The snapshot reads the current Settings: the two changed rotations come through, and the
    // untouched one stays 0.
    SettingsSnapshot round = new SettingsSnapshot(null, false, false);
    assertEquals(1, round.iRotation);
    assertEquals(3, round.jRotation);
    assertEquals(0, round.lRotation);
  }
}
