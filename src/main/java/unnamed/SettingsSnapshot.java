/*
 * Copies the current static Settings values into plain fields when constructed, together with the
 * host and practice flags passed in.
 */
package unnamed;

public class SettingsSnapshot {
   public int lRotation;
   public int iRotation;
   public int tRotation;
   public int oRotation;
   public boolean host;
   public int sRotation;
   public boolean practice;
   public int columns;
   public int startLevel;
   public int jRotation;
   /**
    * Evaluated before the constructor body, so it records columnMode as it stood at construction.
    */
   public boolean singleColumn = Settings.columnMode == 1;

   public SettingsSnapshot(final GameSession session, final boolean host, final boolean practice) {
      this.startLevel = Settings.width;
      this.iRotation = Settings.firstOption;
      this.host = host;
      this.practice = practice;
      this.oRotation = Settings.fourthOption;
      this.sRotation = Settings.fifthOption;
      this.tRotation = Settings.sixthOption;
      this.lRotation = Settings.thirdOption;
      this.columns = Settings.columns;
      this.jRotation = Settings.secondOption;
   }
}
