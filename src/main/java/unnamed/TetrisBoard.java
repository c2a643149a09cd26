/*
 * Draws a falling-block playfield with OpenGL: a 10-column grid of 26 rows, 8 of them hidden above
 * the 18 shown, plus the moving piece and its ghost, a next-piece preview, a score, a 3x3 set of
 * miniature boards, countdown texts and particle effects. Callers push state in through the
 * setters and event methods, and render draws everything from that state each frame. Each row has
 * its own vertical offset and velocity, which tick moves with a spring toward the row below, so
 * rows left above a cleared line fall and settle. reset must run before initTextures, and both
 * before render, because reset creates the grids and particle objects the other methods use.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

public class TetrisBoard {
   public static final int boardLeft = 17;
   public static final int cellSize = 25;
   public static final int visibleRows = 25;
   private float tickAccumulator;
   private static final float frameStep = 0.02F;
   /**
    * Indexed [col][row] like panelCells; a true entry darkens that miniature board.
    */
   private boolean[][] panelHighlighted;
   /**
    * Indexed [col][row] and filled in reading order by setPanelLabels; a null entry draws no
    * label.
    */
   private String[][] panelLabels;
   /**
    * Indexed [col][row] with 10 columns and 26 rows, rows 0 to 7 lying above the view; zero is
    * empty and any other value picks a texture through Textures.remapIndex.
    */
   private int[][] grid;
   /**
    * Indexed [x][y] like grid; render reads piece[0].length, so it needs at least one column.
    */
   private int[][] piece;
   /**
    * Fractional position of the piece's top-left in grid columns and rows, so a y of 8 puts its
    * first row at the top of the view.
    */
   private float pieceX;
   private float pieceY;
   /**
    * Whole-cell grid position where the ghost copy is drawn.
    */
   private int pieceCol;
   private int pieceRow;
   private int[][] previewCells;
   public static final int lightTextureBase = 19;
   public static final int frameCount = 32;
   public static final int cursorTexture = 53;
   /**
    * Milliseconds shown by the large centred countdown; zero hides it.
    */
   private long messageTime;
   private long bonusTime;
   private static final float tileWidth = 6.4F;
   private static final float tileHeight = 7.0F;
   private static final float panelSize = 64.0F;
   private static final float boardBottom = 126.0F;
   private static final float[] panelX = new float[]{395.0F, 478.0F, 561.0F};
   private static final float[] panelY = new float[]{6.0F, 147.0F, 288.0F};
   private static final int[] flashTable = {16, 16, 32, 64};
   private Runnable background;
   private Runnable litBackground;
   private boolean showGhost = true;
   private TimedEventScheduler effects;
   /**
    * Drawn y of each grid row, in cells below the top of the view; a settled row r sits at r - 8.
    */
   private float[] rowOffset;
   /**
    * Per-row downward speed in cells per second, integrated by tick.
    */
   private float[] rowVelocity;
   private GameSession timer;
   /**
    * Game time at which the red warning ends and the game is over; Long.MAX_VALUE keeps both off.
    */
   private long nextTickTime;
   private boolean paused;
   private ParticleSystem renderer;
   private ParticleField pieceQueue;
   private boolean gameOver;
   /**
    * [col][row] grids of the 3x3 miniature boards, each indexed [x][y] like grid.
    */
   private int[][][][] panelCells;
   private int score;
   public static final int queueSize = 5;
   private static final double waveSpeed = 0.0125D;
   private static final double unitScale = 1.0D;
   public static final int dropDelay = 2;

   public void setNextPiece(int[][] cells) {
      this.previewCells = cells;
   }

   public void setShowGhost(boolean show) {
      this.showGhost = show;
   }

   /**
    * Sends a particle effect between two points chosen by (col,row) pairs: -1 in either index
    * means the bottom centre of the main board (142,455), -2 means the fixed point (349,316), and
    * any other pair means a miniature board's centre x, 100 below its top. Panel-to-panel links
    * use an arc, any other link a wave. Strength is (combo - 2) / 4 clamped to 0..1, so combo 4
    * gives 0.5 and 6 or more gives 1.
    */
   public void drawPanelLink(int fromCol, int fromRow, int toCol, int toRow, int combo) {
      float fromX;
      float fromY;
      // -1 is tested before -2, so a pair mixing the two resolves to the board point.
      if(fromCol != -1 && fromRow != -1) {
         if(fromCol != -2 && fromRow != -2) {
            fromX = panelX[fromCol] + 32.0F;
            fromY = panelY[fromRow] + 100.0F;
         } else {
            fromX = 349.0F;
            fromY = 316.0F;
         }
      } else {
         fromX = 142.0F;
         fromY = 455.0F;
      }

      float toX;
      float toY;
      if(toCol != -1 && toRow != -1) {
         if(toCol != -2 && toRow != -2) {
            toX = panelX[toCol] + 32.0F;
            toY = panelY[toRow] + 100.0F;
         } else {
            toX = 349.0F;
            toY = 316.0F;
         }
      } else {
         toX = 142.0F;
         toY = 455.0F;
      }

      if(fromCol >= 0 && fromRow >= 0 && toCol >= 0 && toRow >= 0) {
         this.renderer.emitArc(fromX, fromY, toX, toY, 0.0F, Math.max(Math.min(((float)combo - 2.0F) / 4.0F, 1.0F), 0.0F));
      } else {
         this.renderer.emitWave(fromX, fromY, toX, toY, Math.max(Math.min(((float)combo - 2.0F) / 4.0F, 1.0F), 0.0F));
      }

   }

   /**
    * x and y may be fractional for smooth falling; the ghost position is in whole cells.
    */
   public void setPiecePosition(float x, float y, int ghostCol, int ghostRow) {
      this.pieceX = x;
      this.pieceY = y;
      this.pieceCol = ghostCol;
      this.pieceRow = ghostRow;
   }

   /**
    * Positive when the row sits above its resting place on the row below, negative when it has
    * sunk past it.
    */
   private float rowGap(int row) {
      return this.rowBase(row) - this.rowOffset[row];
   }

   /**
    * Fills the 3x3 labels in reading order, so index 3 is column 0 of the second row, then clears
    * the rest; more than nine labels would index past row 2.
    */
   public void setPanelLabels(String[] labels) {
      int index = 0;

      while(index < labels.length) {
         this.panelLabels[index % 3][index / 3] = labels[index];
         ++index;
      }

      while(index < 9) {
         this.panelLabels[index % 3][index / 3] = null;
         ++index;
      }

   }

   /**
    * Removes the given grid rows and drops everything above each by one. Rows must be in ascending
    * order: each shift moves only rows above the cleared one, so a higher row handled first would
    * shift a lower listed row's contents before that row is removed.
    */
   public void clearRows(int[] rows) {
      for(int i = 0; i < rows.length; ++i) {
         // Only visible rows are zeroed and flashed; a hidden row's cells are still dropped by the
         // shift below, which overwrites row r with row r - 1.
         if(rows[i] >= 8) {
            for(int col = 0; col < 10; ++col) {
               this.grid[col][rows[i]] = 0;
               this.addFlash(col, rows[i] - 8, 0L);
            }
         }
      }

      for(int i = 0; i < rows.length; ++i) {
         for(int col = 0; col < 10; ++col) {
            // Copies rows 0..r-1 into 1..r, which System.arraycopy handles as if through a
            // temporary copy, then empties row 0; clearing row 20 moves rows 0..19 to 1..20.
            System.arraycopy(this.grid[col], 0, this.grid[col], 1, rows[i]);
            this.grid[col][0] = 0;
         }

         // Shifting offsets and velocities with the cells keeps each moved row at its old drawn
         // height, so tick animates it falling one row instead of jumping.
         System.arraycopy(this.rowOffset, 0, this.rowOffset, 1, rows[i]);
         System.arraycopy(this.rowVelocity, 0, this.rowVelocity, 1, rows[i]);
      }

   }

   /**
    * Draws a size-by-size textured square with its top-left at (x, y) in the current transform.
    */
   private void drawTile(float x, float y, int texture, float size) {
      GL11.glBindTexture(3553, Textures.textures[texture]);
      GL11.glBegin(7);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x, y);
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex2f(x + size, y);
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex2f(x + size, y + size);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2f(x, y + size);
      GL11.glEnd();
   }

   /**
    * Builds fresh state; gameOver and nextTickTime are set by initTextures instead.
    */
   public void reset() {
      this.panelLabels = new String[3][3];
      this.renderer = new ParticleSystem();
      this.effects = new TimedEventScheduler();
      this.grid = new int[10][26];
      this.piece = new int[1][1];
      this.previewCells = new int[1][1];
      this.panelCells = new int[3][3][1][1];
      this.panelHighlighted = new boolean[3][3];
      this.score = 0;
      this.paused = false;
      this.pieceQueue = new ParticleField();
      this.rowOffset = new float[26];
      this.rowVelocity = new float[26];
      this.background = new NormalBackdrop();
      this.litBackground = new LitBackdrop();
      int row = 0;

      // Rows start settled: row 8 at 0, row 25 at 17, and hidden rows at negative offsets above
      // the view.
      while(row < 26) {
         this.rowOffset[row] = (float)(-8 + row);
         this.rowVelocity[row] = 0.0F;
         ++row;
      }

      this.tickAccumulator = 0.0F;
   }

   /**
    * delay is in milliseconds and reaches the particle system in seconds; row is a visible row, so
    * grid row r passes r - 8.
    */
   public void addFlash(int column, int row, long delay) {
      this.renderer.emitFlash(this.columnToX(column), this.rowToY(row), (float)delay / 1000.0F);
   }

   public void setPaused(boolean paused) {
      this.paused = paused;
   }

   /**
    * At 0 or below the current colour is kept; otherwise red stays 1, blue drops to 1 - strength
    * and green swings on a 500 ms sine between 1 and 1 - strength. Strength 0.5 gives blue 0.5 and
    * green between 0.5 and 1.
    */
   private void applyPulseColor(float strength) {
      if(strength <= 0.0F) {
         return;
      }

      strength = Math.min(strength, 1.0F);
      GL11.glColor3f(1.0F, 1.0F - ((float)Math.sin((double)((float)(Utils.currentTimeMillis() % 500L) / 500.0F) * 3.141592653589793D * 2.0D) * 0.5F + 0.5F) * strength, 1.0F - strength);
   }

   /**
    * Pushes new rows in from the bottom, one per openColumns entry, each filled with 8 except a
    * zero at its open column. The caller is held until the last row lands: the first comes about
    * 200 ms after the call and each later one 35 ms after the previous, while the scheduled
    * effects start 35 ms apart from the call time.
    */
   public void animateClear(int[] openColumns) {
      long stepDelay = 35L;
      long start = Utils.currentTimeMillis();

      for(int i = 0; i < openColumns.length; ++i) {
         this.effects.addEvent(new RowArcEffect(i, this.pieceQueue, this.renderer, start + 35L * (long)i));
      }

      for(int step = 0; step < openColumns.length; ++step) {
         // busy-wait until this step's slot has come
         while(start + 200L + (long)step * stepDelay > Utils.currentTimeMillis()) {
            // Keeps Textures.tick running while this method holds the caller.
            Textures.tick();
         }

         // Step n moves rows 1..25-n up one and writes row 25 - n, so rows added earlier stay at
         // the bottom and the old contents end n rows higher; past 26 steps nothing more is
         // written.
         for(int col = 0; col < 10; ++col) {
            if(step <= 25) {
               System.arraycopy(this.grid[col], 1, this.grid[col], 0, 25 - step);
               this.grid[col][25 - step] = col == openColumns[step]?0:8;
               if(step < 18) {
                  // Flashes at the new row's visible position 17 - step; rows written above the
                  // view get no flash.
                  this.renderer.emitFlash(this.columnToX(col), this.rowToY(18 - step - 1), 0.0F);
               }
            }
         }
      }

   }

   public void setQueueSize(int count) {
      this.pieceQueue.setCount(count);
   }

   public void setMessageTime(long time) {
      // Negative times become zero, which hides the countdown.
      this.messageTime = Math.max(time, 0L);
   }

   /**
    * Logs a decoded message, bursts particles at the queue's first slot if the count is above
    * zero, then lowers the count by one; slot coordinates are scaled by 54 from (303,324).
    */
   public void drawQueueHint() {
      Utils.log(StringDecoder.decode(""));
      float x = 295.0F + 54.0F * this.pieceQueue.getX(0) + 8.0F;
      float y = 316.0F + 54.0F * this.pieceQueue.getY(0) + 8.0F;
      if(this.pieceQueue.getCount() > 0) {
         this.renderer.emitBurst(x, y, 1);
      }

      this.pieceQueue.setCount(this.pieceQueue.getCount() - 1);
   }

   public void setPanelCells(int col, int row, int[][] cells) {
      this.panelCells[col][row] = cells;
   }

   public void setPiece(int[][] cells) {
      this.piece = cells;
   }

   /**
    * Screen y of the top of a visible row, for the board's 5-pixel top margin and 25-pixel cells.
    */
   private float rowToY(int row) {
      return 5 + 25 * row;
   }

   /**
    * Draws one frame in layers: backdrop, board, full-screen frame texture, pause veil, queue,
    * bonus timer, side panel, miniature boards, particles, countdown and warning. delta feeds
    * tick, the queue and the particles.
    */
   public void render(float delta) {
      this.effects.updateAll();
      if(this.gameOver) {
         this.litBackground.run();
      } else {
         this.background.run();
      }

      this.tick(delta);
      GL11.glBlendFunc(770, 771);
      GL11.glPushMatrix();
      // From here one unit is one cell and (0,0) is the top-left of the visible board.
      GL11.glTranslatef(17.0F, 5.0F, 0.0F);
      GL11.glScalef(25.0F, 25.0F, 0.0F);
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

      // Texture 53 goes under every occupied cell first, two cells wide and offset by a quarter
      // cell, so the cells drawn next cover its middle. A row above -1.75 would lie entirely off
      // the top edge.
      for(int row = 0; row < 26; ++row) {
         if(this.rowOffset[row] >= -1.75F) {
            for(int col = 0; col < 10; ++col) {
               if(this.grid[col][row] != 0) {
                  this.drawCursor((float)col, this.rowOffset[row]);
               }
            }
         }
      }

      // Each piece cell is tested against columns 0..9 and grid rows 8..25 so nothing lands
      // outside the board.
      for(int y = 0; y < this.piece[0].length; ++y) {
         for(int x = 0; x < this.piece.length; ++x) {
            if((float)x + this.pieceX >= 0.0F && (float)x + this.pieceX < 10.0F && (float)y + this.pieceY >= 8.0F && (float)y + this.pieceY < 26.0F && this.piece[x][y] != 0) {
               this.drawCursor(this.pieceX + (float)x, this.pieceY + (float)y - 8.0F);
            }
         }
      }

      // A row above -1 is wholly above the view and is skipped.
      for(int row = 0; row < 26; ++row) {
         if(this.rowOffset[row] >= -1.0F) {
            if(this.gameOver) {
               // After game over, brightness waves over time and down the board between 0.4 and
               // 1.4, with a phase step of 1 per row.
               float shade = (float)(Math.sin((double)Utils.currentTimeMillis() * 0.0125D + (double)this.rowOffset[row] * 1.0D) * 0.5D + 0.9D);
               GL11.glColor4f(shade, shade, shade, 1.0F);
            }

            for(int col = 0; col < 10; ++col) {
               if(this.grid[col][row] != 0) {
                  this.drawCell((float)col, this.rowOffset[row], Textures.remapIndex(this.grid[col][row]));
               }
            }
         }
      }

      // The ghost uses the piece's cells at 35% alpha at its whole-cell landing spot.
      if(this.showGhost) {
         GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.35F);

         for(int y = 0; y < this.piece[0].length; ++y) {
            if(y + this.pieceRow >= 8 && y + this.pieceRow < 26) {
               if(this.gameOver) {
                  float shade = (float)(Math.sin((double)Utils.currentTimeMillis() * 0.0125D + (double)(y + this.pieceRow - 8) * 1.0D) * 0.5D + 0.9D);
                  GL11.glColor4f(shade, shade, shade, 0.5F);
               }

               for(int x = 0; x < this.piece.length; ++x) {
                  if(x + this.pieceCol >= 0 && x + this.pieceCol < 10 && this.piece[x][y] != 0) {
                     this.drawCell((float)(x + this.pieceCol), (float)(y + this.pieceRow - 8), Textures.remapIndex(this.piece[x][y]));
                  }
               }
            }
         }
      }

      // The falling piece goes over the ghost at full opacity.
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

      for(int y = 0; y < this.piece[0].length; ++y) {
         if((float)y + this.pieceY >= 8.0F && (float)y + this.pieceY < 26.0F) {
            if(this.gameOver) {
               float shade = (float)(Math.sin((double)Utils.currentTimeMillis() * 0.0125D + (double)(this.pieceY + (float)y - 8.0F) * 1.0D) * 0.5D + 0.9D);
               GL11.glColor4f(shade, shade, shade, 1.0F);
            }

            for(int x = 0; x < this.piece.length; ++x) {
               if((float)x + this.pieceX >= 0.0F && (float)x + this.pieceX < 10.0F && this.piece[x][y] != 0) {
                  this.drawCell(this.pieceX + (float)x, this.pieceY + (float)y - 8.0F, Textures.remapIndex(this.piece[x][y]));
               }
            }
         }
      }

      GL11.glPopMatrix();
      GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      // A 640x480 texture laid over the whole screen, board included.
      GL11.glBindTexture(3553, Textures.textures[2]);
      GL11.glBegin(7);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(0.0F, 0.0F);
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex2f(640.0F, 0.0F);
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex2f(640.0F, 480.0F);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2f(0.0F, 480.0F);
      GL11.glEnd();
      // Pause covers the board area, 10 by 18 cells from (17,5), with a 60% black veil and a
      // rocking caption centred on it.
      if(this.paused) {
         GL11.glBindTexture(3553, 0);
         GL11.glColor4f(0.0F, 0.0F, 0.0F, 0.6F);
         GL11.glBegin(7);
         GL11.glVertex2f(17.0F, 5.0F);
         GL11.glVertex2f(267.0F, 5.0F);
         GL11.glVertex2f(267.0F, 455.0F);
         GL11.glVertex2f(17.0F, 455.0F);
         GL11.glEnd();
         GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
         GL11.glPushMatrix();
         GL11.glTranslatef(142.0F, 230.0F, 0.0F);
         GL11.glRotatef((float)Math.sin((double)Utils.currentTimeMillis() / 1000.0D) * 20.0F, 0.0F, 0.0F, 1.0F);
         BitmapFont.drawStringCenteredScaled(StringDecoder.decode(""), 0.0F, 0.0F, 0.8F);
         GL11.glPopMatrix();
      }

      this.pieceQueue.render(delta);
      // bonusTime picks one of 32 frames from its millisecond part and shows whole seconds: 2500
      // ms gives frame 16 and the number 2.
      if(this.bonusTime > 0L) {
         int frame = (int)((double)(this.bonusTime % 1000L) / 1000.0D * 32.0D);
         GL11.glBindTexture(3553, Textures.textures[19 + frame]);
         GL11.glColor3f(1.0F, 1.0F, 1.0F);
         GL11.glBegin(7);
         GL11.glTexCoord2f(0.0F, 0.0F);
         GL11.glVertex2f(290.0F, 150.9375F);
         GL11.glTexCoord2f(1.0F, 0.0F);
         GL11.glVertex2f(370.0F, 150.9375F);
         GL11.glTexCoord2f(1.0F, 1.0F);
         GL11.glVertex2f(370.0F, 210.9375F);
         GL11.glTexCoord2f(0.0F, 1.0F);
         GL11.glVertex2f(290.0F, 210.9375F);
         GL11.glEnd();
         BitmapFont.drawStringCenteredScaled(String.valueOf(this.bonusTime / 1000L), 330.0F, 160.0F, 0.65F);
      }

      GL11.glPushMatrix();
      GL11.glTranslatef(285.0F, 10.0F, 0.0F);
      GL11.glColor3f(1.0F, 1.0F, 1.0F);
      BitmapFont.drawStringScaled(StringDecoder.decode(""), 0.0F, 0.0F, 0.25F);
      GL11.glPushMatrix();
      GL11.glTranslatef(0.0F, 22.0F, 0.0F);
      GL11.glScalef(25.0F, 25.0F, 0.0F);
      // Wide shapes shrink to fit 3 cells and are centred on x = 2: a 4-wide shape gets scale 0.75
      // and starts at 0.5.
      float previewScale = Math.min(1.0F, 3.0F / (float)this.previewCells.length);
      float previewLeft = 2.0F - (float)this.previewCells.length * previewScale * 0.5F;

      for(int y = 0; y < this.previewCells[0].length; ++y) {
         for(int x = 0; x < this.previewCells.length; ++x) {
            if(this.previewCells[x][y] != 0) {
               this.drawTile(previewLeft + (float)x * previewScale, (float)y * previewScale, Textures.remapIndex(this.previewCells[x][y]), previewScale);
            }
         }
      }

      GL11.glPopMatrix();
      BitmapFont.drawStringScaled(StringDecoder.decode(""), 0.0F, 130.0F, 0.25F);
      GL11.glColor3f(1.0F, 1.0F, 1.0F);
      BitmapFont.drawStringScaled(StringDecoder.decode(""), 0.0F, 198.0F, 0.25F);
      // The tint starts at score 3 and is full from 6.
      this.applyPulseColor((float)(this.score - 2) / 4.0F);
      BitmapFont.drawStringRightScaled(Integer.toString(this.score), 101.0F, 208.0F, 1.2F);
      GL11.glPopMatrix();

      // Each miniature board is 10 by 18 cells scaled to 6.4 by 7 pixels, 64 by 126 in all,
      // showing only grid rows 8 and up.
      for(int row = 0; row < this.panelCells[0].length; ++row) {
         for(int col = 0; col < this.panelCells.length; ++col) {
            GL11.glPushMatrix();
            GL11.glTranslatef(panelX[col], panelY[row], 0.0F);
            GL11.glScalef(6.4F, 7.0F, 0.0F);
            GL11.glColor3f(1.0F, 1.0F, 1.0F);

            for(int y = 8; y < this.panelCells[col][row][0].length; ++y) {
               for(int x = 0; x < this.panelCells[col][row].length; ++x) {
                  if(this.panelCells[col][row][x][y] != 0) {
                     this.drawCell((float)x, (float)(y - 8), Textures.remapIndex(this.panelCells[col][row][x][y]));
                  }
               }
            }

            // A highlighted board gets a 60% black veil over its 10 by 18 area.
            if(this.panelHighlighted[col][row]) {
               GL11.glBindTexture(3553, 0);
               GL11.glColor4f(0.0F, 0.0F, 0.0F, 0.6F);
               GL11.glBegin(7);
               GL11.glVertex2f(0.0F, 0.0F);
               GL11.glVertex2f(10.0F, 0.0F);
               GL11.glVertex2f(10.0F, 18.0F);
               GL11.glVertex2f(0.0F, 18.0F);
               GL11.glEnd();
            }

            GL11.glPopMatrix();
            if(this.panelLabels[col][row] != null) {
               GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.7F);
               // A label whose uppercase form starts with the decoded prefix is drawn with a
               // leading line break.
               BitmapFont.drawStringCenteredScaled(this.panelLabels[col][row].toUpperCase().startsWith(StringDecoder.decode("")) ? '\n' + this.panelLabels[col][row] : this.panelLabels[col][row], panelX[col] + 32.0F, panelY[row], 0.2F);
            }
         }
      }

      // Particles are updated and drawn after the board so they appear over it; rewindAll pairs
      // with the updateAll at the top of this method.
      this.renderer.update(delta);
      this.renderer.render();
      this.effects.rewindAll();
      if(this.messageTime > 0L) {
         // Shows whole seconds rounded up; scale is 6000 / (1500 - millis), about 12 just after
         // the number changes and 4 as it ends, fading in over the first 100 ms and out over the
         // last. At 2300 ms it shows 3 at scale 5 and alpha 0.8.
         int seconds = (int)(this.messageTime / 1000L + 1L);
         int millis = (int)(this.messageTime % 1000L);
         float textScale = 6000.0F / (float)(1500 - millis);
         if(millis < 100) {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.8F * ((float)millis / 100.0F));
         } else if(millis > 900) {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.8F * ((float)(1000 - millis) / 100.0F));
         } else {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.8F);
         }

         BitmapFont.drawStringCenteredScaled(String.valueOf(seconds), 320.0F, 240.0F - textScale * 32.0F, textScale);
      }

      if(this.timer != null) {
         // The warning shows only while the remaining game time is inside the fixed window below;
         // progress runs from 0 to 1 across it.
         long remaining = this.nextTickTime - this.timer.getGameTime();
         if(!this.paused && remaining > 0L && (double)remaining < 8869.565217391306D) {
            double progress = 1.0D - (double)remaining / 8869.565217391306D;
            int beat;
            double intensity;
            // Each quarter of progress picks a beat from flashTable: 16, 16, 32, 64. Beat 64
            // blinks as a square wave, on for the first half of each 1/64 of the window; 16 and 32
            // pulse along a clamped cosine.
            if((beat = flashTable[Math.max(Math.min((int)(progress * 4.0D), flashTable.length - 1), 0)]) > 32) {
               intensity = progress * (double)beat - (double)((int)(progress * (double)beat)) < 0.5D?1.0D:0.0D;
            } else {
               intensity = Math.min(Math.max(-Math.cos(0.09817477042468103D * (double)beat + progress * (double)beat * 2.0D * 3.141592653589793D) * 1.8D + 0.5D, 0.0D), 1.0D);
            }

            // Size grows with the quarter reached 1/64 early: at progress 0.6 the factor is 3, so
            // full intensity gives 0.75 + 0.96 = 1.71.
            float textScale = 0.75F + (float)intensity * (float)Math.min((int)((progress + 0.015625D) * 4.0D + 1.0D), 4) * 0.32F;
            GL11.glColor4f((float)Math.sin((double)Utils.currentTimeMillis() / 50.0D) * 0.2F + 0.8F, 0.0F, 0.0F, (float)intensity * 0.8F);
            switch(beat) {
            case 16:
            case 32:
               BitmapFont.drawStringCenteredScaled(StringDecoder.decode(""), 320.0F, 240.0F - textScale * 32.0F, textScale);
               break;
            case 64:
               while(true) {
                  if(0 == 0) {
                     BitmapFont.drawStringCenteredScaled(StringDecoder.decode(""), 320.0F, 240.0F - textScale * 32.0F, textScale);
                     break;
                  }
               }
               break;
            default:
               break;
            }
         }

         // Once the window has passed during play, a 750 ms shake of strength 20 starts and
         // gameOver is set, which also keeps this from repeating.
         if(!this.paused && !this.gameOver && remaining < 0L) {
            this.effects.addEvent(new ShakeEffect(Utils.currentTimeMillis(), 750L, 20.0F));
            this.gameOver = true;
         }
      }

   }

   /**
    * Loads the overlay texture and the 32 bonus frames at 19..50 with the same filter and wrap
    * settings, then clears particles and turns the warning off until setTimer gives a real time.
    * It needs reset first, since it uses the particle system reset creates.
    */
   public void initTextures() {
      Textures.loadTexture(2);
      GL11.glBindTexture(3553, Textures.textures[2]);
      GL11.glTexParameteri(3553, 10241, 9729);
      GL11.glTexParameteri(3553, 10240, 9729);
      GL11.glTexParameteri(3553, 10242, 10496);
      GL11.glTexParameteri(3553, 10243, 10496);
      int frame = 0;

      while(frame < 32) {
         Textures.loadTexture(19 + frame);
         GL11.glBindTexture(3553, Textures.textures[19 + frame]);
         GL11.glTexParameteri(3553, 10241, 9729);
         GL11.glTexParameteri(3553, 10240, 9729);
         GL11.glTexParameteri(3553, 10242, 10496);
         GL11.glTexParameteri(3553, 10243, 10496);
         ++frame;
      }

      this.renderer.clear();
      this.nextTickTime = Long.MAX_VALUE;
      this.gameOver = false;
   }

   // advances the row spring animation in fixed 0.02 steps
   private void tick(float delta) {
      // Time below one step carries into the next frame, so the motion is the same at any frame
      // rate.
      for(this.tickAccumulator += delta; this.tickAccumulator > 0.02F; ) {
         this.tickAccumulator -= 0.02F;
         int row = 25;

         // Rows go bottom to top so each row springs toward the already updated position of the
         // row below it.
         while(row >= 0) {
            this.rowOffset[row] += this.rowVelocity[row] * 0.02F;
            float gap = this.rowGap(row);
            float[] velocities = this.rowVelocity;
            // The pull grows with the gap but is capped at 0.125 cells, adding at most 1.6 per
            // step.
            velocities[row] = (float)((double)velocities[row] + Math.min(0.125D, (double)gap) * 640.0D * 0.019999999552965164D);
            // A row more than 4 cells above its rest is held at 4 and cannot move upward; a row
            // that sinks past its rest snaps back and keeps a quarter of its speed.
            if(gap > 4.0F) {
               this.rowOffset[row] = this.rowBase(row) - 4.0F;
               this.rowVelocity[row] = Math.max(this.rowVelocity[row], 0.0F);
            } else if(gap < 0.0F) {
               this.rowOffset[row] = this.rowBase(row);
               this.rowVelocity[row] = this.rowVelocity[row] / 4.0F;
            }

            --row;
         }
      }

   }

   public void advanceQueue() {
      this.pieceQueue.reset();
   }

   public void setPanelHighlight(int col, int row, boolean highlighted) {
      this.panelHighlighted[col][row] = highlighted;
   }

   /**
    * A tick time arms the warning and the game-over check in render.
    */
   public void setTimer(GameSession session, long tickTime) {
      this.nextTickTime = tickTime;
      this.timer = session;
   }

   /**
    * While game over, with showChanges, each visible cell that differs from newGrid emits
    * particles over its 25-pixel square before the grid is replaced; newGrid must have at least 10
    * columns of 26 rows.
    */
   public void setGrid(int[][] newGrid, boolean showChanges) {
      if(this.gameOver && showChanges) {
         for(int row = 0; row < 26; ++row) {
            if(this.rowOffset[row] >= -1.0F) {
               for(int col = 0; col < 10; ++col) {
                  if(this.grid[col][row] != newGrid[col][row]) {
                     float x = (float)(17 + 25 * col);
                     float y = 5.0F + 25.0F * this.rowOffset[row];
                     this.renderer.emitSpread(x, y, x + 25.0F, y + 25.0F, 15);
                  }
               }
            }
         }
      }

      this.grid = newGrid;
   }

   /**
    * Draws texture 53 as a 2-cell square starting a quarter cell up and left of (x, y).
    */
   private void drawCursor(float x, float y) {
      GL11.glBindTexture(3553, Textures.textures[53]);
      GL11.glBegin(7);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x - 0.25F, y - 0.25F);
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex2f(x + 1.75F, y - 0.25F);
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex2f(x + 1.75F, y + 1.75F);
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex2f(x - 0.25F, y + 1.75F);
      GL11.glEnd();
   }

   public void onUpdate() {
   }

   private void drawCell(float x, float y, int texture) {
      this.drawTile(x, y, texture, 1.0F);
   }

   private float columnToX(int column) {
      return 17 + 25 * column;
   }

   public void setScore(int score) {
      this.score = score;
   }

   /**
    * The bottom row rests at 17 and every other row one cell above the current offset of the row
    * below, so rows stack on whatever is beneath them as it moves.
    */
   private float rowBase(int row) {
      return row == 25?17.0F:this.rowOffset[row + 1] - 1.0F;
   }

   /**
    * Starts a 75 ms shake of strength 4.
    */
   public void triggerFlash() {
      this.effects.addEvent(new ShakeEffect(Utils.currentTimeMillis(), 75L, 4.0F));
   }

   public void setBonusTime(long time) {
      this.bonusTime = time;
   }

   /**
    * Emits a trail for each filled piece cell from its rounded current visible row to its row
    * under newY, then stores newY. With pieceY 10.2, newY 20 and cell row 0, the trail runs from
    * row 2 to 13 with a count of 11.
    */
   public void moveDown(float newY) {
      for(int y = 0; y < this.piece[0].length; ++y) {
         for(int x = 0; x < this.piece.length; ++x) {
            if(this.piece[x][y] != 0) {
               // Clamped to 0 so cells still above the view start at its top edge.
               int fromRow = Math.max((int)(this.pieceY + 0.5F + (float)y) - 8, 0);
               int toRow = (int)(newY + 1.5F + (float)y) - 8;
               this.renderer.emitTrail(17.0F + 25.0F * (this.pieceX + 0.5F + (float)x), 5.0F + 25.0F * ((float)fromRow + 0.5F), 17.0F + 25.0F * (this.pieceX + 0.5F + (float)x), 5.0F + 25.0F * ((float)toRow + 0.5F), toRow - fromRow);
            }
         }
      }

      this.pieceY = newY;
      this.triggerFlash();
   }
}
