/*
 * Defines a T-shaped piece as a 2 by 3 grid filled with value 1, whose offsets shift on each
 * rotation.
 */
package unnamed;

public class TPiece extends Tetromino {

  public TPiece() {
    super();
    this.kind = 6;
    cells = new byte[2][3]; // ^^^
                            //  ^
    offsetX = 4f;
    offsetY = -(cells.length - 1);
    cells[0][0] = 1;
    cells[0][1] = 1;
    cells[0][2] = 1;
    cells[1][1] = 1;
  }
  @Override
  public void onRotate() {
    // Rotation 2 shifts nothing and the other three shifts cancel, so four rotations restore both
    // offsets.
    switch (rotation) {//rotation is defined in the abstract tetromino class
      case 0:
        offsetX = offsetX - 1;
        offsetY = offsetY + 1;
        break;
      case 1:
        offsetY = offsetY - 1;
        break;
      case 3:
        offsetX = offsetX + 1;
        break;
    }
  }
}
