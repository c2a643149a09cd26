package unnamed;

public class SettingsSnapshot {
   public int gridSize;
   public int startRotation;
   public int viewMode;
   public int theme;
   public boolean windowed;
   public int zoom;
   public boolean maximized;
   public int columns;
   public int width;
   public int lineSpacing;
   /**
    * Set from Settings.columnMode when the field is initialised, before the constructor body runs.
    */
   public boolean singleColumn = Settings.columnMode == 1;

   /**
    * Copies the global Settings at construction; later changes to Settings do not reach this
    * snapshot. The session argument is not read.
    */
   public SettingsSnapshot(final GameSession session, final boolean windowed, final boolean maximized) {
      this.width = Settings.width;
      this.startRotation = Settings.firstOption;
      this.windowed = windowed;
      this.maximized = maximized;
      this.theme = Settings.fourthOption;
      this.zoom = Settings.fifthOption;
      this.viewMode = Settings.sixthOption;
      this.gridSize = Settings.thirdOption;
      this.columns = Settings.columns;
      this.lineSpacing = Settings.secondOption;
   }
}
