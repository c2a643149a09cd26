/*
 * Holds a piece's cell grid, rotation count and offsets. copy makes a new piece of the same kind
 * through the kind switch and deep-copies that state. rotate turns the grid and keeps rotation in
 * 0 to 3.
 */
package unnamed;

/**
 * Base class for Tetromino pieces with copy and rotation helpers.
 */
public abstract class Tetromino {
    public byte[][] cells;
    public int rotation = 0;
    public float offsetX;
    public float offsetY;
    public int kind; // piece kind id, selects the subclass in copy()

    public Tetromino copy() {
        Tetromino copy = null;
        switch (kind) {
            case 0 -> copy = new IPiece();
            case 1 -> copy = new JPiece();
            case 2 -> copy = new LPiece();
            case 3 -> copy = new SPiece();
            case 4 -> copy = new ZPiece();
            case 5 -> copy = new OPiece();
            case 6 -> copy = new TPiece();
            default -> {
            }
        }
        // Cells are copied one by one, so editing the copy's grid leaves the original's untouched.
        copy.cells = new byte[cells.length][cells[0].length];
        int row;
        for (row = 0; row < copy.cells.length; row++) {
            int col;
            for (col = 0; col < copy.cells[0].length; col++)
                copy.cells[row][col] = cells[row][col];
        }
        copy.rotation = rotation;
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;
        return copy;
    }

    // rotates the cell grid a quarter turn clockwise
    public void rotate() {
        rotation++;
        rotation %= 4;
        // onRotate runs after rotation advances but before cells change, so an override sees the
        // new count with the old grid.
        onRotate();

        // A 3-row, 2-column grid becomes 2 by 3, and newCells[0][0] takes cells[2][0].
        byte[][] newCells = new byte[cells[0].length][cells.length];
        int row;
        for (row = 0; row < newCells.length; row++) {
            int col;
            for (col = 0; col < newCells[0].length; col++)
                newCells[row][col] = cells[cells.length - 1 - col][row];
        }
        cells = newCells;
    }

    public void onRotate() {
    }
}
