package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the two placement searches, called as a caller would: a board, the piece that falls and the next one
public class PlacementTest {

  // four rows filled but for a gap in column 2, a bump on them, and column 9 filled to the top
  private static byte[][] board() {
    // The board is 26 rows of 10 columns, with row 0 at the top. Rows 22 to 25 are full except
    // column 2.
    byte[][] board = new byte[26][10];
    for (int row = 22; row < 26; row++) for (int x = 0; x < 10; x++) if (x != 2) board[row][x] = 1;
    for (int row = 0; row < 22; row++) board[row][9] = 1;
    // The bump is a single cell of value 4 at row 21, column 7.
    board[21][7] = 4;
    return board;
  }

  private static void assertFits(byte[][] board, Tetromino piece) {
    // Offsets are floats and are rounded to the grid.
    int x = Math.round(piece.offsetX);
    int y = Math.round(piece.offsetY);
    assertTrue("inside the 10 columns", x >= 0 && x + piece.cells[0].length <= 10);
    for (int row = 0; row < piece.cells.length; row++) {
      for (int col = 0; col < piece.cells[0].length; col++) {
        // Cells above the board (row + y < 0) are not checked.
        if (piece.cells[row][col] != 0 && row + y >= 0) assertEquals(0, board[row + y][col + x]);
      }
    }
  }

  @Test
  public void searchesReturnAPieceThatFitsAndLeaveTheBoardAsGiven() {
    byte[][] board = board();
    assertFits(board, PiecePlacer.findBestPlacement(board, new JPiece(), new TPiece()));
    // A fresh board() is compared so any change the search made to the array shows.
    assertArrayEquals(board(), board);
    assertFits(board, BoardAnalyzer.findBestPlacement(board, new IPiece(), new SPiece()));
    assertArrayEquals(board(), board);
  }

  @Test
  public void fullRowsClearAndTheRowsAboveMoveDown() {
    byte[][] board = board();
    // Filling column 2 in rows 25 and 23 completes those two rows, and the bump falls from row 21
    // to row 23.
    board[25][2] = 1;
    board[23][2] = 1;
    assertEquals(2, PiecePlacer.clearFullRows(board));
    assertEquals("the bump moves down two rows", 4, board[23][7]);
    assertEquals(0, board[25][2]);
    // After the shift, the old row 24 is row 25. Closing its gap clears one row, and the bump
    // falls from row 23 to row 24.
    board[25][2] = 1;
    assertEquals(1, BoardAnalyzer.clearLines(board));
    assertEquals(4, board[24][7]);
    assertEquals(0, board[25][2]);
  }
}
