/*
 * A piece whose 2x3 grid has a full top row and the lower left cell, all value 6, starting at
 * offset (4, -1); onRotate shifts the offset for rotations 0, 1 and 3.
 */
package unnamed;

public class LPiece extends Tetromino {

  public LPiece() {
    super();

    kind = 2;
    cells = new byte[2][3];
    offsetX = 4f;
    offsetY = -1f;

    cells[0][0] = 6;
    cells[0][1] = 6;
    cells[0][2] = 6;

    cells[1][0] = 6;
  }

  @Override
  public void onRotate() {

    switch (rotation) {

      case 0:

        offsetX--;
        offsetY++;
        break;
      case 1:

        offsetY--;
        break;
      case 3:

        offsetX++;
        break;
    }
  }
}
