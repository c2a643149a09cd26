/*
 * Keeps a grid of menu items, four per row, with a selected cell at row and column and a visible
 * page of pageSize rows starting at offset. The move methods step the selection with wrap-around,
 * skipping empty cells and cells without a handler. The cell left behind goes back to its text
 * state and the cell landed on is reset, and vertical moves then scroll the page. getCellTexts and
 * getStateGrid export the visible page column-first, while handleKey, readCurrent and getValue
 * pass work to the selected cell or to the subclass's computeValue.
 */
package unnamed;

public abstract class Board {
   public void movePrevious() {
      if(this.cells[this.row][this.column] != null) {
         this.cells[this.row][this.column].useTextState();
      }

      do {
         // Java's % keeps the sign of the left side, so stepping left from column 0 in a four-wide
         // row gives -1, which the next line lifts to 3; the width comes from row 0.
         this.column = (this.column - 1) % this.cells[0].length;
         if(this.column < 0) {
            this.column += this.cells[0].length;
         }
      } while(this.cells[this.row][this.column] == null || !this.cells[this.row][this.column].hasHandler());

      this.cells[this.row][this.column].resetState();
   }

   public boolean handleKey(final int code, final char ch) {
      return this.cells[this.row][this.column].handleKey(code, ch);
   }

   public void moveNext() {
      if(this.cells[this.row][this.column] != null) {
         this.cells[this.row][this.column].useTextState();
      }

      do {
         // Wraps right: from column 3 in a four-wide row, (3 + 1) % 4 lands on 0.
         this.column = (this.column + 1) % this.cells[0].length;
      } while(this.cells[this.row][this.column] == null || !this.cells[this.row][this.column].hasHandler());

      this.cells[this.row][this.column].resetState();
   }

   public int getOffset() {
      return this.offset;
   }

   public String[][] getCellTexts() {
      // The result is column-first: texts[col][r] is the label in column col of the r-th visible
      // row, and slots for empty cells or rows past the end stay null.
      String[][] texts = new String[4][this.pageSize];
      if(this.cells == null) {
         return texts;
      } else {
         int rowIndex;
         // Copies at most pageSize rows from offset: with 12 rows, offset 3 and pageSize 9, rows 3
         // to 11 fill slots 0 to 8.
         for(int currentRow = rowIndex = this.offset; currentRow < this.cells.length && rowIndex - this.offset < this.pageSize; currentRow = rowIndex) {
            int col;
            for(int currentCol = col = 0; currentCol < this.cells[rowIndex].length; currentCol = col) {
               if(this.cells[rowIndex][col] != null) {
                  texts[col][rowIndex - this.offset] = this.cells[rowIndex][col].getLabel();
               }

               ++col;
            }

            ++rowIndex;
         }

         return texts;
      }
   }

   public boolean fitsPage() {
      return this.pageSize <= 9;
   }

   public boolean canUndo() {
      return false;
   }

   public String getCurrentText() {
      return this.cells[this.row][this.column].getKey();
   }

   public void onSelectionLost(final int x) {
   }

   public int readCurrent() throws ProtocolException {
      // The sound plays before the action runs, even if the action then throws.
      MusicManager.playSound(8);
      return this.cells[this.row][this.column].runAction();
   }

   public int getRowCount() {
      return this.cells.length;
   }

   public int getValue() throws ProtocolException {
      MusicManager.playSound(11);
      return this.computeValue();
   }

   public void removeRow(final int x) {
      // Rows before x are copied as they are and rows after x shift up by one, so x must lie in 0
      // to length-1.
      MenuItem[][] shrunk = new MenuItem[this.cells.length - 1][4];
      System.arraycopy(this.cells, 0, shrunk, 0, x);
      System.arraycopy(this.cells, x + 1, shrunk, x, shrunk.length - x);
      this.cells = shrunk;
      // Removing row 2 with the selection on row 5 leaves row 5 pointing at the item that
      // followed, so moveUp steps back to row 4, where the previously selected item now sits.
      if(this.row >= this.cells.length) {
         this.row = this.cells.length - 1;
      } else if(this.row >= x) {
         this.moveUp();
      }
   }

   private void adjustOffset() {
      if(this.cells.length > this.pageSize) {
         // Scrolls just far enough to show the selection when it has moved outside the visible page;
         // the wrap cases reset the page to the top or bottom.
         if(this.row < this.offset) {
            this.offset = this.row;
         } else if(this.row >= this.offset + this.pageSize) {
            // With pageSize 9, row 10 and offset 0, the offset becomes 2, showing rows 2 to 10
            // with the selection on the last visible line.
            this.offset = this.row - this.pageSize + 1;
         } else if(this.row == 0) {
            this.offset = 0;
         } else if(this.row == this.cells.length - 1) {
            this.offset = this.cells.length - this.pageSize;
         }

         return;
      }
   }

   public void insertRow(final MenuItem first, final MenuItem second, final MenuItem third, final MenuItem fourth, final int index, final boolean moveSelection) {
      MenuItem[][] grown = new MenuItem[this.cells.length + 1][4];
      System.arraycopy(this.cells, 0, grown, 0, index);
      grown[index][0] = first;
      grown[index][1] = second;
      grown[index][2] = third;
      grown[index][3] = fourth;
      // Rows from index on move down by one; an index equal to the old length appends the new row.
      System.arraycopy(this.cells, index, grown, index + 1, this.cells.length - index);
      this.cells = grown;
      // The selected item moved down a row, so moveDown follows it: selection on row 3 with an
      // insert at 1 ends on row 4 when that cell has a handler.
      if(moveSelection && this.row >= index) {
         this.moveDown();
      }

   }

   public void moveDown() {
      if(this.cells[this.row][this.column] != null) {
         this.cells[this.row][this.column].useTextState();
      }

      do {
         // Wraps from the last row to row 0 and keeps stepping past rows whose cell in this column
         // is empty or has no handler.
         this.row = (this.row + 1) % this.cells.length;
      } while(this.cells[this.row][this.column] == null || !this.cells[this.row][this.column].hasHandler());

      this.cells[this.row][this.column].resetState();
      this.adjustOffset();
   }

   public int getPageCount() {
      if(this.cells != null && this.cells.length >= this.pageSize) {
         // Counts the possible scroll offsets: 12 rows with pageSize 9 give offsets 0 to 3, so 4,
         // while no cells or fewer rows than a page count as 1.
         return this.cells.length - this.pageSize + 1;
      } else {
         return 1;
      }
   }

   public ItemState[][] getStateGrid() {
      // Every slot starts as STATE_EMPTY, so rows past the end and empty cells read as empty
      // rather than null.
      ItemState[][] states = new ItemState[4][this.pageSize];
      int outer;
      for(int currentOuter = outer = 0; currentOuter < states.length; currentOuter = outer) {
         int inner;
         for(int currentInner = inner = 0; currentInner < states[outer].length; currentInner = inner) {
            states[outer][inner] = ItemState.STATE_EMPTY;
            ++inner;
         }

         ++outer;
      }

      if(this.cells == null) {
         return states;
      } else {
         int rowIndex;
         for(int currentRow = rowIndex = this.offset; currentRow < this.cells.length && rowIndex - this.offset < this.pageSize; currentRow = rowIndex) {
            int col;
            for(int currentCol = col = 0; currentCol < this.cells[rowIndex].length; currentCol = col) {
               if(this.cells[rowIndex][col] != null) {
                  states[col][rowIndex - this.offset] = this.cells[rowIndex][col].getState();
               }

               ++col;
            }

            ++rowIndex;
         }

         return states;
      }
   }

   public abstract int computeValue() throws ProtocolException;

   public void moveUp() {
      if(this.cells[this.row][this.column] != null) {
         this.cells[this.row][this.column].useTextState();
      }

      do {
         // Same negative-remainder correction as movePrevious, so from row 0 the selection wraps
         // to the last row.
         this.row = (this.row - 1) % this.cells.length;
         if(this.row < 0) {
            this.row += this.cells.length;
         }
      } while(this.cells[this.row][this.column] == null || !this.cells[this.row][this.column].hasHandler());

      this.cells[this.row][this.column].resetState();
      this.adjustOffset();
   }

   /**
    * Leaves cells null; of the methods that read cells, only getCellTexts, getStateGrid and
    * getPageCount check for that.
    */
   public Board() {
      this.offset = 0;
      this.pageSize = 9;
   }

   public MenuItem[][] cells;
   public int row;
   public int pageSize;
   public int column;
   private int offset;
}
