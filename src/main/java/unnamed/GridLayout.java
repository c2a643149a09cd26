/*
 * Holds a drawing snapshot of a board page. The first four columns of the label and state grids
 * are copied into grids widened to five columns, with the fifth left null. Alongside them sit
 * fixed column boundaries and weights and the placement values given to the constructor.
 */
package unnamed;

public class GridLayout {
   public float startX;
   public float[] columnWeights;
   public String[][] labels;
   public float endX;
   public float ratio;
   public float[] columnBoundaries;
   public float offsetX;
   public int rows;
   public int columns;
   public ItemState[][] stateGrid;

   public GridLayout(final String[][] texts, final ItemState[][] states, final float offsetX, final int rows, final int columns, final float startX, final float endX, final float ratio) {
      // Only four boundaries are set, so the fifth stays 0, and the fifth column's weight is also
      // 0.
      this.columnBoundaries = new float[5];
      this.columnBoundaries[0] = 60.0F;
      this.columnBoundaries[1] = 320.0F;
      this.columnBoundaries[2] = 430.0F;
      this.columnBoundaries[3] = 540.0F;
      this.columnWeights = new float[5];
      this.columnWeights[0] = 1.0F;
      this.columnWeights[1] = 1.0F;
      this.columnWeights[2] = 1.0F;
      this.columnWeights[3] = 1.0F;
      this.columnWeights[4] = 0.0F;
      this.labels = new String[5][texts[0].length];
      int index;
      // Expects texts to have at least four columns, each as long as texts[0]; since the labels go
      // into new arrays, later writes to the caller's grid do not change this layout.
      for(int current = index = 0; current < texts[0].length; current = index) {
         this.labels[0][index] = texts[0][index];
         this.labels[1][index] = texts[1][index];
         this.labels[2][index] = texts[2][index];
         this.labels[3][index] = texts[3][index];
         ++index;
      }

      this.stateGrid = new ItemState[5][states[0].length];
      int stateIndex;
      for(int currentState = stateIndex = 0; currentState < states[0].length; currentState = stateIndex) {
         this.stateGrid[0][stateIndex] = states[0][stateIndex];
         this.stateGrid[1][stateIndex] = states[1][stateIndex];
         this.stateGrid[2][stateIndex] = states[2][stateIndex];
         this.stateGrid[3][stateIndex] = states[3][stateIndex];
         ++stateIndex;
      }

      this.offsetX = offsetX;
      this.rows = rows;
      this.columns = columns;
      this.startX = startX;
      this.endX = endX;
      this.ratio = ratio;
   }

   public GridLayout(final String[][] texts, final ItemState[][] states, int rows, int columns, float ratio) {
      // startX and endX are derived as rows/columns and (rows+1)/columns: rows 2 and columns 4
      // give 0.5 and 0.75, with offsetX 0.
      this(texts, states, 0.0F, rows, columns, (float)rows / (float)columns, (float)(rows + 1) / (float)columns, ratio);
   }

   public GridLayout(final String[][] texts, final ItemState[][] states, int rows, int columns) {
      // Same derivation as above, with ratio fixed at 0.5.
      this(texts, states, 0.0F, rows, columns, (float)rows / (float)columns, (float)(rows + 1) / (float)columns, 0.5F);
   }
}
