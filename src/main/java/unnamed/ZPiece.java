/*
 * Defines a Z-shaped piece as a 2 by 3 grid filled with value 7, whose offsets shift on each
 * rotation.
 */
package unnamed;

public class ZPiece extends Tetromino {

  public ZPiece() {
    super();
    this.kind = 4;
    cells = new byte[2][3]; // ^^
                            //  ^^
    offsetX = 4f;
    offsetY = -2f;
    cells[0][0] = 7;
    cells[0][1] = 7;
    cells[1][1] = 7;
    cells[1][2] = 7;
  }

  @Override
  public void onRotate() {
    // Rotation 0 shifts nothing and the other three shifts cancel, so four rotations restore both
    // offsets.
    switch (rotation) {
      case 1:
        offsetX = offsetX + 1;
        break;
      case 2:
        offsetX = offsetX - 1;
        offsetY = offsetY + 1;
        break;
      case 3:
        offsetY = offsetY - 1;
        break;
    }
  }
}
