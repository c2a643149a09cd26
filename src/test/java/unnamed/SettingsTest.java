/*
 * Points user.dir at a new temporary directory and runs Utils.init again, then sets options and a
 * key binding, saves, clears them and loads, checking that the saved values come back. The finally
 * block resets those statics and restores user.dir with another Utils.init, so later tests start
 * from defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class SettingsTest {

  @Test
  public void optionsSurviveSaveAndLoad() throws Exception {
    String workDir = System.getProperty("user.dir");
    File home = Files.createTempDirectory("settings").toFile();
    try {
      System.setProperty("user.dir", home.getPath());
      Utils.init(new String[0]);
      Settings.masterVolume = 7;
      Settings.thirdOption = 2;
      Settings.playerName = "ann";
      KeyConfig.leftKey = 30;
      KeyConfig.optionEnabled = true;
      Settings.save();

      // Cleared to values unlike the saved ones, so the asserts pass only if load reads them back.
      Settings.resetVolumes();
      Settings.thirdOption = 0;
      Settings.playerName = null;
      KeyConfig.reset();
      Settings.load();

      assertEquals(7, Settings.masterVolume);
      assertEquals(2, Settings.thirdOption);
      assertEquals("ann", Settings.playerName);
      assertEquals(30, KeyConfig.leftKey);
      assertTrue(KeyConfig.optionEnabled);
    } finally {
      // Runs even when an assert fails.
      Settings.resetVolumes();
      Settings.thirdOption = 0;
      Settings.playerName = null;
      KeyConfig.reset();
      System.setProperty("user.dir", workDir);
      Utils.init(new String[0]);
    }
  }
}
