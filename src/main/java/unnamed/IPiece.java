/*
 * A tetromino: one row of four cells, each set to 3, starting at x offset 3.
 */
package unnamed;

public class IPiece extends Tetromino {

	public IPiece() {
		kind = 0;

		cells = new byte[1][4];

		offsetX = 3.0f;
		offsetY = 0.0f;

		cells[0][0] = 3;
		cells[0][1] = 3;
		cells[0][2] = 3;
		cells[0][3] = 3;
	}

	@Override
	public void onRotate() {
		// The shifts sum to zero (x −2+1−1+2, y +2−2+1−1), so four rotations restore the start
		// offsets.
		switch (rotation) {
		case 0:
			offsetX -= 2.0f;
			offsetY += 2.0f;
			break;
		case 1:
			offsetX += 1.0f;
			offsetY -= 2.0f;
			break;
		case 2:
			offsetX -= 1.0f;
			offsetY += 1.0f;
			break;
		case 3:
			offsetX += 2.0f;
			offsetY -= 1.0f;
			break;
		}
	}
}
