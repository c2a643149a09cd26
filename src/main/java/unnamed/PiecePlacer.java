/*
 * Chooses where to drop a falling piece on a byte grid where 0 is empty and row 0 is the top. It
 * tries each legal column for the current piece and, on each resulting board, every rotation and
 * column of the next piece. evaluate scores each pair from line clears, mean filled-row index,
 * holes and bumpiness. A copy of the current piece from the best pair is returned. Boards are
 * copied before placing, but clearFullRows edits its argument in place, and placement writes
 * offsetX and offsetY into the Tetromino objects passed in.
 */
package unnamed;

public class PiecePlacer {

    // Tries each column for the current piece and each rotation and column of the
    // next piece, and keeps the current placement that leads to the best score.
    public static Tetromino findBestPlacement(byte[][] gameBoard, Tetromino current, Tetromino next) {
        // If no column fits, the caller gets an unmoved copy of the piece it passed.
        Tetromino bestCurrentPiece = current.copy();
        double bestScore = Double.NEGATIVE_INFINITY;

        // The body runs once, so the current piece keeps its incoming rotation; the rotate at the
        // end still turns the caller's object once.
        for (int rot = 0; rot < 1; rot++) {
            // Keeps the piece's right edge on the board: width 10 and piece width 3 give x from 0
            // to 7.
            for (int x = 0; x < gameBoard[0].length - (current.cells[0].length - 1); x++) {

                if (!canPlace(current.cells, x, current.offsetY, gameBoard)) continue;

                // Set before placePiece, which reads offsetX; copy() below captures it.
                current.offsetX = x;

                // placePiece returns a fresh board and resets offsetY; clearFullRows then edits
                // that copy, so afterCurrent is the board after clears.
                byte[][] afterCurrent = placePiece(gameBoard, current);

                int clearedCurrent = clearFullRows(afterCurrent);

                for (int nextRot = 0; nextRot < 4; nextRot++) {
                    for (int nx = 0; nx < afterCurrent[0].length - (next.cells[0].length - 1); nx++) {
                        if (!canPlace(next.cells, nx, next.offsetY, afterCurrent)) continue;

                        next.offsetX = nx;

                        byte[][] afterNext = placePiece(afterCurrent, next);

                        // evaluate clears rows of afterNext in place before measuring it.
                        double score = evaluate(afterCurrent, clearedCurrent, afterNext);

                        // A strict comparison keeps the first of equal scores, so the leftmost
                        // such column wins.
                        if (score > bestScore) {
                            bestScore = score;
                            bestCurrentPiece = current.copy();
                        }
                    }
                    next.rotate();
                }
            }
            current.rotate();
        }

        return bestCurrentPiece;
    }

    /**
     * Adds 0.5 and truncates, with one less for negatives: 2.5 gives 3, -0.5 gives 0 and -1.2
     * gives -1.
     */
    private static int roundToInt(float x) {
        x += 0.5;
        if (x >= 0) {
            return (int) x;
        }
        return (int) x - 1;
    }

    /**
     * Bounds are fixed at 10 columns by 26 rows whatever the board's size. A negative row is
     * allowed, so a piece may stick out above the top.
     */
    private static boolean canPlace(byte[][] cells, float x, float y, byte[][] gameBoard) {
        int xi = roundToInt(x);
        int yi = roundToInt(y);

        // the board is 10 columns wide and 26 rows high
        if (xi < 0) return false;
        if (xi + cells[0].length > 10) return false;
        if (yi + cells.length > 26) return false;

        for (int col = 0; col < cells[0].length; col++) {
            for (int row = 0; row < cells.length; row++) {

                if (row + yi >= 0 && cells[row][col] != 0) {
                    if (gameBoard[row + yi][col + xi] != 0) return false;
                }
            }
        }
        return true;
    }

    public static double evaluate(byte[][] beforeNext, int clearedAfterCurrent, byte[][] afterNext) {
        int clearedNext = clearFullRows(afterNext);

        // One row cleared by the current piece and two by the next gives 6 * (1 + 1.6) = 15.6.
        double weightedLineClears = 6 * (clearedAfterCurrent * 1.0 + clearedNext * 0.8);
        // A larger mean row index means blocks sit lower, so this term rewards low stacks.
        double avgHeight = 4 * averageHeight(afterNext);
        double holes = - (0.5 * countHoles(afterNext));
        double bumpiness = - (1.0 * bumpiness(afterNext));

        return weightedLineClears + avgHeight + holes + bumpiness;
    }

    /**
     * A column's height is the smallest row index holding a filled cell, or the board length if it
     * is empty. Squared differences of neighbours are summed, so tops at rows 20 and 23 add 9.
     */
    public static int bumpiness(byte[][] gameBoard) {
        int sum = 0;
        int prev = gameBoard.length;

        // Scanning bottom up leaves the last assignment at the topmost filled cell.
        for (int row = gameBoard.length - 1; row >= 0; row--) {
            if (gameBoard[row][0] != 0) prev = row;
        }

        for (int col = 1; col < gameBoard[0].length; col++) {
            int height = gameBoard.length;

            for (int row = gameBoard.length - 1; row >= 0; row--) {
                if (gameBoard[row][col] != 0) {
                    height = row;
                }
            }

            sum += Math.pow(Math.abs(prev - height), 2);
            prev = height;
        }

        return sum;
    }

    private static byte[][] placePiece(byte[][] board, Tetromino piece) {
        byte[][] newBoard = new byte[board.length][board[0].length];
        for (int row = 0; row < newBoard.length; row++) {
            for (int col = 0; col < newBoard[0].length; col++) {
                newBoard[row][col] = board[row][col];
            }
        }

        // dropRow starts from the piece's current offsetY and returns the lowest row where it
        // still fits.
        piece.offsetY = dropRow(piece, newBoard);

        for (int row = 0; row < piece.cells.length; row++) {

            if (row + roundToInt(piece.offsetY) < 0) continue;

            for (int col = 0; col < piece.cells[0].length; col++) {
                if (piece.cells[row][col] != 0) {
                    newBoard[row + ((byte) piece.offsetY)][col + ((byte) piece.offsetX)] = piece.cells[row][col];
                }
            }
        }

        // Resets the drop start to 2 minus the piece height: height 2 gives 0 and height 4 gives
        // -2.
        piece.offsetY = 2 - piece.cells.length;

        return newBoard;
    }

    /**
     * Scanning top down, each full row is overwritten by shifting every row above it down one, and
     * row 0 is blanked. The row landing at that index was already checked, so moving on misses
     * nothing.
     */
    public static int clearFullRows(byte[][] gameBoard) {
        int cleared = 0;

        for (int row = 0; row < gameBoard.length; row++) {
            boolean full = true;

            for (int col = 0; col < gameBoard[row].length; col++) {
                if (gameBoard[row][col] == 0) {
                    full = false;
                }
            }

            if (full) {
                for (int col = 0; col < gameBoard[0].length ; col++) {
                    for (int r = row; r > 0; r--) {
                        gameBoard[r][col] = gameBoard[r - 1][col];
                    }
                    gameBoard[0][col] = 0;
                }
                cleared++;
            }
        }

        return cleared;
    }

    /**
     * Each empty cell below a column's top filled cell adds its row index, not 1. Empty cells at
     * rows 24 and 25 add 49, so deeper holes weigh more.
     */
    public static int countHoles(byte[][] gameBoard) {
        int holes = 0;

        for (int col = 0; col < gameBoard[0].length; col++) {
            int firstRow = gameBoard.length;

            for (int row = gameBoard.length - 1; row >= 0; row--) {
                if (gameBoard[row][col] != 0) {
                    firstRow = row;
                }
            }

            for (int row = firstRow + 1; row < gameBoard.length; row++) {
                if (gameBoard[row][col] == 0) {
                    holes += row;
                }
            }
        }

        return holes;
    }

    public static double averageHeight(byte[][] gameBoard) {
        int rowSum = 0;
        int blocks = 0;

        for (int row = 0; row < gameBoard.length; row++) {
            for (int col = 0; col < gameBoard[row].length; col++) {
                if (gameBoard[row][col] != 0) {
                    rowSum += row;
                    blocks++;
                }
            }
        }

        // An empty board gives 0 instead of dividing by zero.
        return blocks == 0 ? 0 : (double) rowSum / (double) blocks;
    }

    /**
     * Moves down one row while the piece still fits and returns the last fitting row; the starting
     * row itself is not checked.
     */
    private static int dropRow(Tetromino piece, byte[][] gameBoard) {
        float yPos = piece.offsetY;
        while (canPlace(piece.cells, piece.offsetX, yPos + 1, gameBoard)) {
            yPos++;
        }
        return (int) yPos;
    }

}
