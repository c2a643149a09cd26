/*
 * Sets up the square piece: kind 5, a full 2 by 2 grid of value 2, starting at offset (4, -1).
 */
package unnamed;

public class OPiece extends Tetromino {

  public OPiece() {
    super();
    this.kind = 5;
    cells = new byte[2][2]; // ^^
                            // ^^
    offsetX = 4f;
    offsetY = -1f;
    cells[0][0] = 2;
    cells[0][1] = 2;
    cells[1][0] = 2;
    cells[1][1] = 2;
  }
}
