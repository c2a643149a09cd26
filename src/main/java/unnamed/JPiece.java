/*
 * A piece whose 2x3 grid has a full top row and the lower right cell, all value 5, starting at
 * offset (4, -1); onRotate shifts the offset for rotations 0, 1 and 3.
 */
package unnamed;

public class JPiece extends Tetromino {

  public JPiece() {
    super();

    kind = 1;
    cells = new byte[2][3];
    offsetX = 4f;
    offsetY = -1f;

    cells[0][0] = 5;
    cells[0][1] = 5;
    cells[0][2] = 5;

    cells[1][2] = 5;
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
