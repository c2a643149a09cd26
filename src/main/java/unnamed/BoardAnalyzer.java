/*
 * Chooses where to drop a falling piece on a byte grid, with row 0 at the top and nonzero cells
 * filled. findBestPlacement tries every rotation and column of the current piece, then every
 * placement of the next piece. Each placement is dropped by placePiece, which uses hardDropRow and
 * canPlace; full rows are cleared and the pair is rated by scoreBoard. The best current-piece
 * placement is returned as a copy. Both passed pieces have their offsets and rotation changed
 * during the search, and scoreBoard and canPlace assume 10 columns and 26 rows.
 */
package unnamed;

public class BoardAnalyzer {

	
	/**
	 * Rounds half up by adding 0.5 and truncating, subtracting 1 for negatives because the int
	 * cast truncates toward zero: 2.5 gives 3, and -1.3 becomes -0.8, which casts to 0 and then
	 * gives -1.
	 */
	private static int round(float f){
		f+=.5f;
		if(f>=0){ return (int) f; }
		return (int) f -1;
	}
	
	
	/**
	 * Each column's top is the index of its topmost filled cell, or board.length if the column is
	 * empty; steps of 0 or 1 between neighbours add nothing, and a step of d adds (d-1)^2, so tops
	 * at rows 10 and 13 add 4.
	 */
	public static int computeRoughness(byte[][] board){
		int prevY=board.length;
		int ret=0;
		// Scanning upward keeps the last hit, which is the topmost filled cell.
		for(int y=board.length-1;y>=0;y--){
			if(board[y][0]!=0){ prevY = y; }
		}
		for(int x=1;x<board[0].length;x++){
			int h = board.length;
			for(int y=board.length-1;y>=0;y--){
				if(board[y][x]!=0){
					h=y;
				}
			}	
			int delta = Math.abs(prevY-h);
			delta = Math.max(1, delta)-1;
			ret+=delta*delta;
			prevY=h;
		}
		return ret;
	}
	
	  
	private static int columnHeight(byte[][] board,int x){
		// scans the 26 rows from the top; heights are measured from row 18
		for(int y=0;y<26;y++){
			// A cell at row 18 gives 0 and row 0 gives 18; cells below row 18 give negative
			// heights.
			if(board[y][x]!=0){ return 18-y; }
		}
		return 0;
	}
	
	
	public static Tetromino findBestPlacement(byte[][] board,Tetromino block,Tetromino nextBlock){
		Tetromino bestBlock = block.copy();
		double bestSoFar = Double.NEGATIVE_INFINITY;
		for(int firstRot=0;firstRot<4;firstRot++){
			for(int firstX=0;firstX<board[0].length - (block.cells[0].length-1);firstX++){
				// Fit is checked at the piece's current offsetY, which placePiece resets to the
				// spawn row after each drop.
				if(canPlace(block.cells,firstX,block.offsetY,board)){
					block.offsetX = firstX;
					{
						byte[][] nextBoard = placePiece(board,block);
						
						// clearLines changes nextBoard in place, so the next piece is tried on the
						// board after rows are cleared.
						int cleared = clearLines(nextBoard);
						for(int secondRot=0;secondRot<4;secondRot++){
							for(int secondX=0;secondX<nextBoard[0].length - (nextBlock.cells[0].length-1);secondX++){
								if(canPlace(nextBlock.cells,secondX,nextBlock.offsetY,nextBoard)){
									nextBlock.offsetX = secondX;
									{
										// Scores the cleared first board together with a fresh
										// copy that also holds the next piece.
										double score = scoreBoard(nextBoard,cleared,placePiece(nextBoard,nextBlock));
										if(score>bestSoFar){
											bestSoFar=score;
											// The copy keeps this column and rotation; offsetY is
											// back at the spawn row because placePiece restored
											// it.
											bestBlock = block.copy();
										}
									}
								}
							}
							nextBlock.rotate();
						}
					}
				}
			}
			block.rotate();
		}
		return bestBlock;
	}
	
	
	/**
	 * 0 == top
	 * @return number of rows cleared
	 */
	public static int clearLines(byte[][] board){
		int res = 0;
		// After a full row y is cleared, row y holds the old row y-1, which was already checked,
		// so moving on to y+1 misses no full row.
		for(int y=0;y<board.length;y++){
			boolean clear = true;
			for(int x=0;x<board[y].length;x++){
				if(board[y][x]==0){
					clear=false;
				}
			}
			if(clear){
				//shift all rows down
				for(int x=0;x<board[0].length;x++){
					for(int i=y;i>0;i--){
						board[i][x]=board[i-1][x];
					}
					board[0][x]=0;
				}
				res++;
			}
		}
		return res;
	}
	
	
	/**
	 * @return the average filled row number
	 */
	public static double averageHeight(byte[][] board){
		int totalY=0;
		int count=0;
		for(int y=0;y<board.length;y++){
			for(int x=0;x<board[y].length;x++){
				if(board[y][x]!=0){
					totalY+=y;
					count++;
				}
			}
		}
		if(count==0){ return 0; }
		// Because row 0 is the top, a larger average means the filled cells sit lower; an empty
		// board returns 0.
		return totalY/(double)count;
	}
	
	
	private static byte[][] placePiece(byte[][] board2,Tetromino block){
		// Works on a copy, so the caller's grid is unchanged.
		byte[][] board = new byte[board2.length][board2[0].length];
		//copy board
		for(int y=0;y<board.length;y++){
			for(int x=0;x<board[0].length;x++){
				board[y][x] = board2[y][x];
			}
		}
		//drop the block
		block.offsetY=hardDropRow(block,board);
		//insert the block
		for(int y=0;y<block.cells.length;y++){
			if(y+ round(block.offsetY)>=0){ //skip rows above the board
				for(int x=0;x<block.cells[0].length;x++){
					if(block.cells[y][x]!=0){
						board[y+(byte)(int)block.offsetY][x+(byte)(int)block.offsetX]=block.cells[y][x];
					}
				}
			}
		}
		//restore offset
		block.offsetY=2-block.cells.length;
		return board;
	}

	
	public static double scoreBoard(byte[][] board, int cleared, byte[][] filled){
		double cc = cleared; //adding client lines cleared
		// Rows cleared by the second piece count half as much; clearLines also changes filled in
		// place.
		cc += 1/2. * clearLines(filled);
		int holeCount = 0;
		int maxHeight = 0;
		int totalHeight = 0;
		int dropPos = 0;
		int[] heights = new int[10];
		for(int i=0;i<10;i++){
			int hFill = columnHeight(filled,i);
			// maxHeight uses the board before the second piece, while the other measures use
			// filled.
			int h = columnHeight(board,i);
			heights[i] = hFill;
			maxHeight = h>maxHeight? h:maxHeight;
			totalHeight+= hFill;
			// Any column taller than 16 sets dropPos to 8000, which subtracts 16000 from the
			// result.
			if (maxHeight>16){
				dropPos=8000;
			}
			
			int hh = (18-hFill);
			int consecHoles = 0;
			boolean prevFilled = true;
			// Empty cells are weighted by their depth below the column top: depths 1 to 5 add 1 to
			// 5. Cells deeper than 5 rows add nothing, because consecHoles stops at 5 and
			// prevFilled then stays false.
			for(int j=hh;j<26;j++){
				
				
				if(filled[j][i]==0){ //hole
					if(prevFilled){
						holeCount+= consecHoles;
					}
				
				}
				
				prevFilled = consecHoles<=4;
				if(prevFilled){ consecHoles++; }
			}
		}

			
		
		
		double bumpiness = 0;
		for(int i=1;i<heights.length-1;i++){
			// Adds the left step, the right step and their product, so heights 3, 5, 3 around
			// column i add 2 + 2 + 4 = 8.
			bumpiness+= Math.abs(heights[i-1]-heights[i])+Math.abs(heights[i+1]-heights[i])*Math.abs(heights[i-1]-heights[i])+Math.abs(heights[i+1]-heights[i]);
		}
		// An edge column lower than its neighbour adds 5 per row of depth, so heights 2 and 5 add
		// 15.
		if (heights[0] - heights[1] < 0){
			bumpiness += (heights[0] - heights[1])*-5;
		}
		if (heights[heights.length-1] - heights[heights.length-2] < 0){
			bumpiness += (heights[heights.length-1] - heights[heights.length-2])*-5;
		}

		double result = 3*cc - 8*totalHeight - 0.9*holeCount - 2*dropPos - .8*bumpiness;
		
		
		return result;
	}
	
	
	/**
	 * @return sum of the row indices of the empty cells below each column's topmost block
	 */
	public static int countHoles(byte[][] grid){
		int res = 0;
		for(int x=0;x<grid[0].length;x++){
			//find column height
			int h = grid.length;
			for(int y=grid.length-1;y>=0;y--){
				if(grid[y][x]!=0){ h=y; }
			}
			// An empty column has h equal to grid.length and adds nothing; each hole adds its row
			// index, so deeper holes weigh more.
			for(int y=h+1;y<grid.length;y++){
				if(grid[y][x]==0){ res+=(y); }
			}
		}
		return res;
	}
	
	private static boolean canPlace(byte[][] piece, float offsetX, float offsetY,byte[][] grid){
		int offX = round(offsetX);
		int offY = round(offsetY);
		// Rows above the board (negative y) are skipped below, so a piece may fit while partly
		// above the top, but never past column 10 or row 26.
		if(offX<0){ return false; }
        if(offX+piece[0].length>10){ return false; }
        if(offY+piece.length>26){ return false; }
        for(int x=0;x<piece[0].length;x++){
            for(int y =0;y<piece.length;y++){
            	if(y+offY>=0){
	            	if(piece[y][x]!=0){
	                    if(grid[y+offY][x+offX]!=0){ return false; }
	                }
            	}
            }
        }
        return true;
	}	
	
	
	private static int hardDropRow(Tetromino block,byte[][] grid){
        // Moves down one row while the piece still fits: starting at 0, a piece that fits at rows
        // 1 to 5 but not 6 lands at 5.
        float floor = block.offsetY;
        Tetromino current = block;
        while(canPlace(current.cells,block.offsetX,floor+1,grid)){
            floor+=1f;
        }
        return (int) floor;
	}
}
