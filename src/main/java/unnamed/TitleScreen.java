/*
 * Draws a menu screen in one immediate-mode OpenGL pass. The pass lays down a fixed header and a
 * dark lower band, then seven four-cell block tiles that drift diagonally while spinning and
 * shedding sparks into a ParticleSystem. On top come one or two GridLayout panels of text and
 * piece previews, and a tip line at the bottom that changes every seven seconds. initEffects must
 * create the particle system and start must stamp the tip clock before render is called each frame
 * with the elapsed seconds. setStates, setTexts, setProgress and setDimmed write into panels[0],
 * while rotateOptions and slideInPanel each block for 400 ms, calling Textures.tick on every pass
 * of that wait. Column 4 of the panel grids is a spare that rotateOptions fills with incoming
 * content.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

public class TitleScreen {
    private static final int SHAPE_HEIGHT = 2;
    private static final int PANEL_TEXTURE = 11;
    private static final int SINGLE_PAGE_TEXTURE = 15;
    private static final int TEXTURE_BASE = 18;
    private static final int WRITE_TEXTURE = 17;
    private static final int BACKDROP_COUNT = 4;
    /**
     * slideInPanel uses this as a GridLayout ratio, and setDimmed uses it when passed true;
     * drawPanel treats the ratio as text scale and row-spacing factor, with DIM_ALPHA as the 0.35
     * alternative.
     */
    private static final float BRIGHT_ALPHA = 0.50F;

    /**
     * Per-tile state for the seven flying tiles, indexed by tile: angle in degrees plus the screen
     * position of the rotation origin, which is the tile's top-left corner before rotation.
     */
    private float[] tileAngle;
    private float[] tileX;
    private float[] tileY;
    private long startTime;
    /**
     * Indexed [tile][x 0..3][y 0..1]; render reads it both to draw the tiles and to place their
     * sparks.
     */
    private boolean[][][] tileShapes;
    /**
     * Seconds of frame time not yet spent on 0.01 s spark steps, carried over to the next frame.
     */
    private float accumulator;
    private ParticleSystem effects;

    private static final int FLYING_TILE_COUNT = 7;
    /**
     * Each step emits one spark per filled tile cell, so a smaller value means more sparks per
     * second at any frame rate.
     */
    private static final float STEP_SECONDS = 0.01F;
    /**
     * Length of both blocking animations; SLIDE_DURATION holds the same value as a float divisor.
     */
    private static final int TRANSITION_MS = 400;
    private static final int TEXT_BLINK_MS = 500;
    /**
     * Unscaled vertical gap between label rows, multiplied by the panel ratio in drawPanel.
     */
    private static final int SLOT_SPACING = 50;
    private static final int TIP_CYCLE_MS = 7000;
    private static final float DIM_ALPHA = 0.35F;
    private static final int TIP_FADE_IN_MS = 2000;
    /**
     * 170 serves as the y of the first label row in drawPanel, and 620 as the right x of the
     * progress bar.
     */
    private static final int SLOT_LEFT = 170;
    private static final int SLOT_RIGHT = 620;
    private static final float SLIDE_DURATION = TRANSITION_MS;

    private GridLayout[] panels;
    /**
     * Tip lines shown at the bottom, one per 7000 ms cycle; the constructor reorders every entry
     * except index 0.
     */
    private String[] tips = {
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode(""),
    	StringDecoder.decode("")
    };

    /**
     * Must run before the first render, which updates, draws and emits into this system.
     */
    public void initEffects()
    { effects = new ParticleSystem(); }

    /**
     * Sets the highlight bar to slot rows out of columns. The test reads columns before it is
     * overwritten, so the bar jumps straight to the new slot only while the panel still has one
     * column; for example rows 2 of 4 gives 0.5 to 0.75. Otherwise drawPanel eases startX and endX
     * toward the new slot over later frames.
     */
    public void setProgress(int rows, int columns) {
        if (panels[0].columns == 1)
        {
            panels[0].startX = (float)rows / (float)columns;
            panels[0].endX = (float)(rows + 1) / (float)columns;
        }
        panels[0].rows = rows;
        panels[0].columns = columns;
    }

    /**
     * Per-frame draw and update. delta is in seconds and drives tile motion, spark timing and the
     * easing of the panel bar.
     */
    public void render(float delta)
    {
        // Alpha blending is configured up front (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA), but
        // GL_BLEND stays off for the two opaque backdrop quads and is enabled after them. Binding
        // texture 0 leaves the black quad untextured.
        GL11.glBlendFunc(770, 771);
        GL11.glDisable(3042);
        GL11.glBindTexture(3553, 0);
        GL11.glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
        // The GL_QUADS band covers y 192 to 480 and overlaps the header quad (y 0 to 200) by 8 px;
        // the header is drawn second, so it covers the overlap.
        GL11.glBegin(7);
        GL11.glVertex2f(0.0F, 192F);
        GL11.glVertex2f(640F, 192F);
        GL11.glVertex2f(640F, 480F);
        GL11.glVertex2f(0.0F, 480F);
        GL11.glEnd();
        GL11.glBindTexture(3553, Textures.textures[PANEL_TEXTURE]);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glBegin(7);
        GL11.glTexCoord2f(0.0F, 0.0F);
        GL11.glVertex2f(0.0F, 0.0F);
        GL11.glTexCoord2f(1.0F, 0.0F);
        GL11.glVertex2f(640F, 0.0F);
        GL11.glTexCoord2f(1.0F, 1.0F);
        GL11.glVertex2f(640F, 200F);
        GL11.glTexCoord2f(0.0F, 1.0F);
        GL11.glVertex2f(0.0F, 200F);
        GL11.glEnd();
        GL11.glEnable(3042);
        GL11.glColor3f(0.4F, 0.4F, 0.4F);
        // Gray text right-aligned to end at x 487, at 0.2 scale; the second string, drawn only
        // when Utils.loggingEnabled is set, starts at x 153 on the same line.
        BitmapFont.drawStringRightScaled(Utils.getFolderName(), 487.0F, 125F, 0.2F);
        if (Utils.loggingEnabled)
            BitmapFont.drawStringScaled(StringDecoder.decode(""), 153.0F, 125F, 0.2F);
        // Particles are stepped and drawn before the tiles, so the tiles drawn next sit on top of
        // them.
        effects.update(delta);
        effects.render();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        int j = 0;
        while (j < 7)
        {
            // Each tile's texture comes from tileTexture by tile index through
            // Textures.remapIndex, the same remapping drawPanel uses for piece cells.
            GL11.glBindTexture(3553, Textures.textures[Textures.remapIndex(tileTexture(j))]);
            GL11.glPushMatrix();
            GL11.glTranslatef(tileX[j], tileY[j], 0.0F);
            GL11.glRotatef(tileAngle[j], 0.0F, 0.0F, 1.0F);
            // The order matters: the unit grid is scaled to 40 px cells, rotated about the tile
            // origin, then moved to (tileX, tileY). The spark code below repeats this transform by
            // hand, so it must change with it.
            GL11.glScalef(40F, 40F, 0.0F);
            GL11.glBegin(7);
            int y = 0;
            // Walks the 4x2 shape row y 0 then 1, columns x 0 to 3, adding one quad per filled
            // cell to a single GL_QUADS batch.
            do
            {
                if (y >= 2)
                    break;
                for (int x = 0; x < 4; x++)
                {
                    if (tileShapes[j][x][y])
                    {
                        GL11.glTexCoord2f(0.0F, 0.0F);
                        GL11.glVertex2f(x, y);
                        GL11.glTexCoord2f(1.0F, 0.0F);
                        GL11.glVertex2f(x + 1, y);
                        GL11.glTexCoord2f(1.0F, 1.0F);
                        GL11.glVertex2f(x + 1, y + 1);
                        GL11.glTexCoord2f(0.0F, 1.0F);
                        GL11.glVertex2f(x, y + 1);
                    }
                }

                y++;
            } while (true);
            GL11.glEnd();
            GL11.glPopMatrix();
            // Even tiles turn one way and odd tiles the other, at 30 + 8·(j&3) degrees per second.
            // Tiles 0 to 3 get 30, 38, 46 and 54, and tiles 4 to 6 repeat 30, 38 and 46.
            if ((j & 1) == 0)
                tileAngle[j] -= delta * (float)(30 + 8 * (j & 3));
            else
                tileAngle[j] += delta * (float)(30 + 8 * (j & 3));
            // Even tiles move at (256, 192) px/s and odd tiles at (384, 288). Both keep a 4:3
            // ratio, so every tile travels the same down-right diagonal, only at different speeds.
            tileX[j] += delta * (float)(256 + (j & 1) * 128);
            tileY[j] += delta * (float)(192 + (j & 1) * 96);
            // Tiles that left the screen re-enter from above or from the left
            if (tileX[j] > 840F || tileY[j] > 680F)
                if (Math.random() < 0.5714285969734192)
                {
                    // Taken with probability about 0.57. y lands in [-400, -200) and x is set
                    // along the 4:3 diagonal from y plus up to 640. For example, y = -300 gives x
                    // in [-400, 240), which crosses y = 0 at x in [0, 640), inside the screen.
                    tileY[j] = -400F + (float)Math.random() * 200F;
                    tileX[j] = tileY[j] * 1.3333334F + ((float)Math.random() * 640F);
                } else
                {
                    // x lands in [-400, -200) and y is set to 0.75·x plus up to 480. For example,
                    // x = -400 gives y in [-300, 180), which reaches x = 0 at y in [0, 480), so
                    // the tile still crosses the visible area.
                    tileX[j] = -400F + (float)Math.random() * 200F;
                    tileY[j] = tileX[j] * 0.75F + (float)Math.random() * 480F;
                }
            j++;
        }
        // Emit sparks from every tile cell at a fixed rate
        for (accumulator += delta; accumulator > STEP_SECONDS; accumulator -= STEP_SECONDS)
        {
            // Each step emits one spark per filled cell, and every shape has four, so each step
            // emits 28. A 0.05 s frame gives four or five steps, since the loop stops once 0.01 s
            // or less remains, and the leftover stays in accumulator.
            for (int i = 0; i < 7; i++)
            {
                for (int k = 0; k < 2; k++)
                {
                    for (int l = 0; l < 4; l++)
                        if (tileShapes[i][l][k])
                        {
                            // A random point inside cell (l, k), in the tile's local pixels at 40
                            // per cell.
                            float localX = (float)(l * 40) + (float)Math.random() * 40F;
                            float localY = (float)(k * 40) + (float)Math.random() * 40F;
                            // Rotates the local point by tileAngle, converted from degrees to
                            // radians, and adds the tile position. This matches the
                            // translate-then-rotate done with glRotatef, so sparks leave from the
                            // cells as drawn.
                            effects.emitSparks
                            (
                                tileX[i] + localX * (float)Math.cos((tileAngle[i] / 180F) * 3.141592653589793) - localY * (float)Math.sin((tileAngle[i] / 180F) * 3.141592653589793),
                                tileY[i] + localY * (float)Math.cos((tileAngle[i] / 180F) * 3.141592653589793) + localX * (float)Math.sin((tileAngle[i] / 180F) * 3.141592653589793),
                                1
                            );
                        }
                }
            }
        }
        // While slideInPanel runs there are two panels and both are drawn; at other times only
        // one.
        for (int panelIndex = 0; panelIndex < panels.length; panelIndex++)
            drawPanel(delta, panels[panelIndex]);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.75F);
        // Time since start(). The tip index advances every 7000 ms and wraps over the array; for
        // example, 15000 ms gives index 2 (for arrays longer than 2) and cycleTime 1000.
        long elapsed = Utils.currentTimeMillis() - startTime;
        int tipIndex = (int)((elapsed / TIP_CYCLE_MS) % ((long)tips.length));
        int cycleTime = (int)(elapsed % TIP_CYCLE_MS);
        // During the first 2000 ms of a cycle the tip's center x is 960 - 640·easeInSine(fadeIn).
        // That is 960, off the 640-wide screen, when the eased value is 0, and 320, the screen
        // center, when it is 1.
        if (cycleTime < TIP_FADE_IN_MS)
        {
            float fadeIn = Utils.inverseLerp(cycleTime, 0.0F, TIP_FADE_IN_MS);
            BitmapFont.drawStringCenteredScaled
            (
                tips[tipIndex],
                960F - 640F * Utils.easeInSine(fadeIn),
                445F,
                0.25F
            );
        } else
        if (cycleTime > 6500)
        {
            // During the last 500 ms of the cycle the tip stays centered and drops by up to 15 px
            // as Utils.easeOut(fadeOut) grows; then the next tip slides in.
            float fadeOut = Utils.inverseLerp(cycleTime, 6500F, 7000F);
            BitmapFont.drawStringCenteredScaled(tips[tipIndex], 320F, 445F + Utils.easeOut(fadeOut) * 15F, 0.25F);
        } else
        {
            // Between 2000 and 6500 ms the tip rests centered at y 445.
            BitmapFont.drawStringCenteredScaled(tips[tipIndex], 320F, 445F, 0.25F);
        }
    }

    /**
     * Rebuilds the state grid with five columns. Columns 0 to 3 are copied from the first four
     * input rows, and column 4 stays null as the spare for rotateOptions. The row count is taken
     * from itemstates[0].length, so at least four rows must be passed, each at least that long.
     * Only references are copied, so the ItemState objects are shared with the caller.
     */
    public void setStates(ItemState[][] itemstates)
    {
        panels[0].stateGrid = new ItemState[5][itemstates[0].length];
        for (int i = 0; i < itemstates[0].length; i++)
        {
            panels[0].stateGrid[0][i] = itemstates[0][i];
            panels[0].stateGrid[1][i] = itemstates[1][i];
            panels[0].stateGrid[2][i] = itemstates[2][i];
            panels[0].stateGrid[3][i] = itemstates[3][i];
        }
    }

    /**
     * Builds the label grid with the same five-column layout as setStates. drawPanel takes the row
     * count from labels[0] and indexes stateGrid with it, so both grids need the same row count.
     */
    public void setTexts(String[][] texts)
    {
        panels[0].labels = new String[5][texts[0].length];
        for (int i = 0; i < texts[0].length; i++)
        {
            panels[0].labels[0][i] = texts[0][i];
            panels[0].labels[1][i] = texts[1][i];
            panels[0].labels[2][i] = texts[2][i];
            panels[0].labels[3][i] = texts[3][i];
        }
    }

    /**
     * The chosen value becomes the panel's ratio, used as text scale and row-spacing factor: true
     * gives 0.5 and false gives 0.35.
     */
    public void setDimmed(boolean flag)
    { panels[0].ratio = flag ? BRIGHT_ALPHA : DIM_ALPHA; }

    public void onClose() {}

    /**
     * Replaces one end of the column span low..high; index must equal low or high, or an
     * IllegalArgumentException is thrown. With index high, columns low+1..high slide one place
     * left over 400 ms while column low fades out. With index low, columns low..high-1 slide right
     * while column high fades out. The new content fades in at index through spare column 4, and
     * the grids are shifted once the wait ends.
     */
    public void rotateOptions(int index, int low, int high, String[] newLabels, ItemState[] newStates)
    {
        if (index != low && index != high)
            throw new IllegalArgumentException();
        boolean rotateDown = index == high;

        // Two working copies of the first five boundaries, one fixed start and one target, so
        // columnBoundaries can be overwritten on every pass and restored afterwards.
        float[] boundaries = new float[5];
        float[] targetBoundaries = new float[5];
        System.arraycopy(panels[0].columnBoundaries, 0, boundaries, 0, 5);
        System.arraycopy(panels[0].columnBoundaries, 0, targetBoundaries, 0, 5);

        // Loads the incoming content into spare column 4. newStates must be at least as long as
        // newLabels, and newLabels no longer than the grid's row count.
        for (int i = 0; i < newLabels.length; i++)
        {
            panels[0].labels[4][i] = newLabels[i];
            panels[0].stateGrid[4][i] = newStates[i];
        }

        // For example, with low 0, high 3 and index 3, the targets become x0, x0, x1, x2: column 1
        // lands on column 0's x, column 2 on column 1's and column 3 on column 2's.
        if (rotateDown)
            for (int j = high; j > low; j--)
                targetBoundaries[j] = targetBoundaries[j - 1];
        else
            for (int k = low; k < high; k++)
                targetBoundaries[k] = targetBoundaries[k + 1];

        // The spare column starts and ends at the x of index, so it fades in exactly where the new
        // content sits after the shift.
        boundaries[4] = boundaries[index];
        targetBoundaries[4] = boundaries[index];
        // Runs the animation frames directly until the transition has finished
        long start = Utils.currentTimeMillis();
        long current = start;
        while (current - start < TRANSITION_MS)
        {
            // t = elapsed / 400 is eased by Utils.cosineInterp. Column 4 gets weight progress and
            // the leaving column gets 1 - progress, so their alphas cross-fade while the
            // boundaries blend from start to target.
            float progress = Utils.cosineInterp((current - start) / SLIDE_DURATION);
            panels[0].columnWeights[4] = progress;
            panels[0].columnWeights[rotateDown ? low : high] = 1.0F - progress;
            for (int l = 0; l < 5; l++)
                panels[0].columnBoundaries[l] = boundaries[l] * (1.0F - progress) + targetBoundaries[l] * progress;

            // Textures.tick runs once per pass, and the method does not return until 400 ms have
            // passed on Utils.currentTimeMillis.
            Textures.tick();
            current = Utils.currentTimeMillis();
        }
        // Boundaries return to their start x and every column to full weight, with the spare
        // hidden again at 0. This works because the data shift below puts each label into the
        // column that already stands at its final x.
        for (int i1 = 0; i1 < 5; i1++)
        {
            panels[0].columnBoundaries[i1] = boundaries[i1];
            panels[0].columnWeights[i1] = 1.0F;
        }
        panels[0].columnWeights[4] = 0.0F;

        // Commits the rotation row by row. With index high, columns low..high-1 take their right
        // neighbour's content (for example, 0..2 take 1..3); with index low, columns high..low+1
        // take their left neighbour's. The incoming entry then overwrites index, and column 4
        // keeps its copy hidden at weight 0.
        for (int j1 = 0; j1 < newLabels.length; j1++)
        {
            if (rotateDown)
            {
                for (int k1 = low; k1 < high; k1++)
                {
                    panels[0].stateGrid[k1][j1] = panels[0].stateGrid[k1 + 1][j1];
                    panels[0].labels[k1][j1] = panels[0].labels[k1 + 1][j1];
                }
            } else
            {
                for (int l1 = high; l1 > low; l1--)
                {
                    panels[0].stateGrid[l1][j1] = panels[0].stateGrid[l1 - 1][j1];
                    panels[0].labels[l1][j1] = panels[0].labels[l1 - 1][j1];
                }
            }
            panels[0].stateGrid[index][j1] = newStates[j1];
            panels[0].labels[index][j1] = newLabels[j1];
        }
    }

    /**
     * Eases the bar's startX and endX toward rows/columns and (rows+1)/columns. It then draws the
     * panel backdrop and every visible label or piece preview, shifted by the panel's offsetX.
     */
    private void drawPanel(float delta, GridLayout gridlayout)
    {
        // Frames longer than 0.125 s snap the bar into place. Otherwise each frame keeps 1 -
        // 8·delta of the old value and adds 8·delta of the target; for example, delta 0.025 moves
        // a fifth of the way. The two weights sum to 1 only because 8 × 0.125 = 1.
        if (delta > 0.125F)
        {
            gridlayout.startX = (float)gridlayout.rows / (float)gridlayout.columns;
            gridlayout.endX = (float)(gridlayout.rows + 1) / (float)gridlayout.columns;
        } else
        {
            gridlayout.startX = gridlayout.startX * 8F * (0.125F - delta) + ((float)gridlayout.rows / (float)gridlayout.columns) * delta * 8F;
            gridlayout.endX = gridlayout.endX * 8F * (0.125F - delta) + ((float)(gridlayout.rows + 1) / (float)gridlayout.columns) * delta * 8F;
        }
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        // A multi-column panel draws texture 17 over the frame area (x 20 to 620, y 128 to 464,
        // plus offsetX) and texture 18 as the bar. A single-column panel draws texture 15 over the
        // same area and no bar.
        if (gridlayout.columns > 1)
        {
            // Both textures are passed to Textures.loadTexture every time a multi-column panel is
            // drawn, before their ids are read from Textures.textures.
            Textures.loadTexture(WRITE_TEXTURE);
            Textures.loadTexture(TEXTURE_BASE);
            GL11.glBindTexture(3553, Textures.textures[WRITE_TEXTURE]);
            GL11.glBegin(7);
            GL11.glTexCoord2f(0.0F, 0.0F);
            GL11.glVertex2f((gridlayout.offsetX + 0.0F) + 20.0F, 128F);
            GL11.glTexCoord2f(1.0F, 0.0F);
            GL11.glVertex2f(gridlayout.offsetX + 640F - 20.0F, 128F);
            GL11.glTexCoord2f(1.0F, 1.0F);
            GL11.glVertex2f(gridlayout.offsetX + 640F - 20.0F, 464F);
            GL11.glTexCoord2f(0.0F, 1.0F);
            GL11.glVertex2f((gridlayout.offsetX + 0.0F) + 20.0F, 464F);
            GL11.glEnd();
            GL11.glBindTexture(3553, Textures.textures[TEXTURE_BASE]);
            GL11.glBegin(7);
            // The bar spans x 470 to 620 and maps startX and endX onto y 189 to 382; for example,
            // 0.5 and 0.75 give y 285.5 to 333.75.
            float barTop = 189F + gridlayout.startX * 193F;
            float barBottom = 189F + gridlayout.endX * 193F;
            GL11.glTexCoord2f(0.0F, 0.0F);
            GL11.glVertex2f(gridlayout.offsetX + 470F, barTop);
            GL11.glTexCoord2f(1.0F, 0.0F);
            GL11.glVertex2f(gridlayout.offsetX + SLOT_RIGHT, barTop);
            GL11.glTexCoord2f(1.0F, 1.0F);
            GL11.glVertex2f(gridlayout.offsetX + SLOT_RIGHT, barBottom);
            GL11.glTexCoord2f(0.0F, 1.0F);
            GL11.glVertex2f(gridlayout.offsetX + 470F, barBottom);
            GL11.glEnd();
        } else
        {
            GL11.glBindTexture(3553, Textures.textures[SINGLE_PAGE_TEXTURE]);
            GL11.glBegin(7);
            GL11.glTexCoord2f(0.0F, 0.0F);
            GL11.glVertex2f((gridlayout.offsetX + 0.0F) + 20.0F, 128F);
            GL11.glTexCoord2f(1.0F, 0.0F);
            GL11.glVertex2f(gridlayout.offsetX + 640F - 20.0F, 128F);
            GL11.glTexCoord2f(1.0F, 1.0F);
            GL11.glVertex2f(gridlayout.offsetX + 640F - 20.0F, 464F);
            GL11.glTexCoord2f(0.0F, 1.0F);
            GL11.glVertex2f((gridlayout.offsetX + 0.0F) + 20.0F, 464F);
            GL11.glEnd();
        }
        // Rows come from labels[0].length, and row i sits at y 170 + i·50·ratio, so ratio 0.5 puts
        // row 2 at 220. A column is drawn only while its weight is positive. This keeps the spare
        // column, null after setStates, out of the switch, where a null state would throw
        // NullPointerException. The weight also serves as the alpha for everything drawn in that
        // column.
        for (int i = 0; i < gridlayout.labels[0].length; i++)
        {
            for (int j = 0; j < 5; j++)
                if (gridlayout.columnWeights[j] > 0.0F)
                    switch (gridlayout.stateGrid[j][i])
                    {
                        // White text starting at the column boundary.
                        case STATE_TEXT:
                        case STATE_OPTION:
                            GL11.glColor4f(1.0F, 1.0F, 1.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // Blue is 0.3 - 0.3·sin(t/100), ranging 0 to 0.6 and repeating about every
                        // 628 ms. The entry also gets an extra marker string, right-aligned just
                        // left of the column, that bobs up to 10·ratio px leftwards with
                        // |sin(t/200)|.
                        case STATE_TEXT_ACT:
                            GL11.glColor4f(1.0F, 1.0F, 0.3F - (float)Math.sin((double)Utils.currentTimeMillis() / 100D) * 0.3F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringRightScaled
                            (
                                StringDecoder.decode(""),
                                (gridlayout.offsetX + gridlayout.columnBoundaries[j]) - 10F * gridlayout.ratio * (float)Math.abs(Math.sin((double)Utils.currentTimeMillis() / 200D)),
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            BitmapFont.drawStringScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // The right-aligned variants end at the column boundary instead of
                        // starting there.
                        case STATE_TEXT_RIGHT:
                        case STATE_OPTION_RIGHT:
                            GL11.glColor4f(1.0F, 1.0F, 1.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringRightScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // Blue swings over the full range, 0.5 + 0.5·sin(t/100), so the text
                        // pulses between yellow and white.
                        case STATE_TEXT_RIGHT_ACT:
                            GL11.glColor4f(1.0F, 1.0F, (float)Math.sin((double)((float)Utils.currentTimeMillis() / 100F)) * 0.5F + 0.5F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringRightScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // Solid yellow, left-aligned.
                        case STATE_HEADER:
                            GL11.glColor4f(1.0F, 1.0F, 0.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        case STATE_HEADER_RIGHT:
                            GL11.glColor4f(1.0F, 1.0F, 0.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringRightScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // Cyan, left-aligned; the next case is cyan, right-aligned.
                        case STATE_WINNER:
                            GL11.glColor4f(0.0F, 1.0F, 1.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        case STATE_WINNER_RIGHT:
                            GL11.glColor4f(0.0F, 1.0F, 1.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringRightScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // The same pulse as STATE_TEXT_ACT but without the marker string.
                        case STATE_OPTION_ACT:
                            GL11.glColor4f(1.0F, 1.0F, 0.3F - (float)Math.sin((double)Utils.currentTimeMillis() / 100D) * 0.3F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        case STATE_OPTION_RIGHT_ACT:
                            GL11.glColor4f(1.0F, 1.0F, 0.3F - (float)Math.sin((double)Utils.currentTimeMillis() / 100D) * 0.3F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringRightScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // Centered on the column boundary rather than aligned to it.
                        case STATE_OPTION_CENTER:
                            GL11.glColor4f(1.0F, 1.0F, 1.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringCenteredScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        case STATE_OPTION_CENTER_ACT:
                            GL11.glColor4f(1.0F, 1.0F, 0.3F - (float)Math.sin((double)Utils.currentTimeMillis() / 100D) * 0.3F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringCenteredScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // Yellow text followed by one of two suffixes, which swap every 250 ms
                        // within a 500 ms cycle.
                        case STATE_WRITE:
                            GL11.glColor4f(1.0F, 1.0F, 0.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringScaled
                            (
                                gridlayout.labels[j][i] + (Utils.currentTimeMillis() % TEXT_BLINK_MS > 250 ? StringDecoder.decode("") : StringDecoder.decode("")),
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        // Red stays at 1 while green swings from 0 to 1 as 0.5 - 0.5·sin(t/200),
                        // shifting between red and yellow about every 1257 ms.
                        case STATE_CHOOSING:
                            GL11.glColor4f(1.0F, 0.5F - (float)Math.sin((double)Utils.currentTimeMillis() / 200D) * 0.5F, 0.0F, gridlayout.columnWeights[j]);
                            BitmapFont.drawStringScaled
                            (
                                gridlayout.labels[j][i],
                                gridlayout.offsetX + gridlayout.columnBoundaries[j],
                                (float)SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio,
                                gridlayout.ratio
                            );
                            break;

                        case STATE_PIECE:
                            // The label holds pairs of a piece letter and a rotation digit
                            float pieceX = gridlayout.offsetX + gridlayout.columnBoundaries[j];
                            // Pairs are read at k and k+1, so the label length must be even.
                            // Letters 'a' to 'g' pick the piece class, and the IPiece also gets
                            // offsetX + 1. A digit '1', '2' or '3' applies that many rotate calls;
                            // any other character applies none.
                            for (int k = 0; k < gridlayout.labels[j][i].length(); k += 2)
                            {
                                Tetromino piece = null;
                                switch (gridlayout.labels[j][i].charAt(k  + 0))
                                {
                                    case 97: // 'a'
                                        piece = new IPiece();
                                        piece.offsetX += 1.0F;
                                        break;

                                    case 98: // 'b'
                                        piece = new JPiece();
                                        break;

                                    case 99: // 'c'
                                        piece = new LPiece();
                                        break;

                                    case 100: // 'd'
                                        piece = new ZPiece();
                                        break;

                                    case 101: // 'e'
                                        piece = new SPiece();
                                        break;

                                    case 102: // 'f'
                                        piece = new TPiece();
                                        break;

                                    case 103: // 'g'
                                        piece = new OPiece();
                                        break;

                                    default:
                                        break;
                                }
                                switch (gridlayout.labels[j][i].charAt(k  + 1))
                                {
                                    case 50: // '2'
                                        piece.rotate();
                                        piece.rotate();
                                        break;

                                    case 51: // '3'
                                        piece.rotate();
                                        piece.rotate();
                                        piece.rotate();
                                        break;

                                    case 49: // '1'
                                        piece.rotate();
                                        break;

                                    default:
                                        break;
                                }
                                GL11.glColor4f(1.0F, 1.0F, 1.0F, gridlayout.columnWeights[j]);
                                // Cells are 64·ratio/5 px square, so 6.4 px at ratio 0.5. The
                                // piece's own offsetX and offsetY, shifted by -4 and +2 cells,
                                // move the filled quads but not the outline grid.
                                float cellWidth = (64F * gridlayout.ratio) / 5F;
                                float cellHeight = (64F * gridlayout.ratio) / 5F;
                                float shiftX = ((float)piece.offsetX - (float)(5 - 1)) * cellWidth;
                                float shiftY = ((float)piece.offsetY + (float)2) * cellHeight;
                                // The outline grid is square, with size equal to the larger of the
                                // row count and the first row's length, so every slot is outlined
                                // even when empty.
                                int size = Math.max(piece.cells.length, piece.cells[0].length);
                                for (int row = 0; row < size; row++)
                                {
                                    for (int col = 0; col < size; col++)
                                    {
                                        // Centers the grid in a 64·ratio band below the row's y:
                                        // top = y + 32·ratio - size·cellHeight/2. For example,
                                        // ratio 0.5 and size 4 give y + 16 - 12.8 = y + 3.2.
                                        float cellY = SLOT_LEFT + (float)(i * SLOT_SPACING) * gridlayout.ratio + 32F * gridlayout.ratio - (float)size * cellHeight * 0.5F + cellHeight * (float)row;
                                        if (row < piece.cells.length && col < piece.cells[row].length)
                                        {
                                            int cell = piece.cells[row][col];
                                            if (cell != 0)
                                            {
                                                GL11.glBindTexture(3553, Textures.textures[Textures.remapIndex(cell)]);
                                                GL11.glBegin(7);
                                                GL11.glTexCoord2f(0.0F, 0.0F);
                                                GL11.glVertex2f(pieceX + cellWidth * (float)col + shiftX, cellY + shiftY);
                                                GL11.glTexCoord2f(1.0F, 0.0F);
                                                GL11.glVertex2f((pieceX + cellWidth * (float)col + cellWidth) + shiftX, cellY + shiftY);
                                                GL11.glTexCoord2f(1.0F, 1.0F);
                                                GL11.glVertex2f((pieceX + cellWidth * (float)col + cellWidth) + shiftX, (cellY + cellHeight) + shiftY);
                                                GL11.glTexCoord2f(0.0F, 1.0F);
                                                GL11.glVertex2f(pieceX + cellWidth * (float)col + shiftX, (cellY + cellHeight) + shiftY);
                                                GL11.glEnd();
                                            }
                                        }
                                        // Texture 0 is bound so the GL_LINES pass is untextured.
                                        // Its eight vertices make four segments outlining the cell
                                        // in the current color, whose alpha is the column weight.
                                        GL11.glBindTexture(3553, 0);
                                        GL11.glLineWidth(1.0F);
                                        GL11.glBegin(1);
                                        GL11.glVertex2f(pieceX + cellWidth * (float)col, cellY);
                                        GL11.glVertex2f(pieceX + cellWidth * (float)col + cellWidth, cellY);
                                        GL11.glVertex2f(pieceX + cellWidth * (float)col + cellWidth, cellY);
                                        GL11.glVertex2f(pieceX + cellWidth * (float)col + cellWidth, cellY + cellHeight);
                                        GL11.glVertex2f(pieceX + cellWidth * (float)col + cellWidth, cellY + cellHeight);
                                        GL11.glVertex2f(pieceX + cellWidth * (float)col, cellY + cellHeight);
                                        GL11.glVertex2f(pieceX + cellWidth * (float)col, cellY + cellHeight);
                                        GL11.glVertex2f(pieceX + cellWidth * (float)col, cellY);
                                        GL11.glEnd();
                                    }
                                }
                                // The next piece starts after this piece's width plus one empty
                                // cell.
                                pieceX += ((float)piece.cells[0].length + 1.0F) * cellWidth;
                            }
                            break;
                    }
        }
    }

    /**
     * Maps a tile index modulo 7 to a texture number that render passes through
     * Textures.remapIndex; tiles 2 and 4 share 6. A negative index gives a negative remainder and
     * falls through to 0.
     */
    private int tileTexture(int i)
    {
        switch (i % 7)
        {
            case 0:
                return 3;

            case 1:
                return 5;

            case 2:
                return 6;

            case 3:
                return 2;

            case 4:
                return 6;

            case 5:
                return 7;

            case 6:
                return 4;
        }
        return 0;
    }

    /**
     * Builds a new GridLayout from the arguments and slides it in from the left, pushing the
     * current panel right over 400 ms. On each pass the old offsetX is 620·e and the new one is
     * -620 + 620·e for the same eased value e, so the two stay exactly 620 px apart. The method
     * blocks until the slide ends.
     */
    public void slideInPanel
    (
        String[][] headers,
        ItemState[][] slotRow,
        int rows,
        int columns,
        boolean flag
    )
    {
        GridLayout[] sliding = new GridLayout[2];
        sliding[0] = panels[0];
        sliding[1] = new GridLayout
        (
            headers,
            slotRow,
            rows,
            columns,
            flag ? BRIGHT_ALPHA : DIM_ALPHA
        );
        // render draws every entry of panels, so both panels appear while the array holds two.
        panels = sliding;
        // Runs the animation frames directly until the slide has finished
        long start = Utils.currentTimeMillis();
        for (long now = start; now - start < SLIDE_DURATION; now = Utils.currentTimeMillis())
        {
            panels[0].offsetX = 620F * Utils.cosineInterp((now - start) / SLIDE_DURATION);
            panels[1].offsetX = -620F + 620F * Utils.cosineInterp((now - start) / SLIDE_DURATION);
            Textures.tick();
        }

        // Snaps the new panel to 0, since the last pass ran with t just under 1. The old panel is
        // then dropped, so later setters act on the new one.
        panels[1].offsetX = 0.0F;
        GridLayout[] remaining = new GridLayout[1];
        remaining[0] = panels[1];
        panels = remaining;
    }

    /**
     * Loads the two backdrop textures and starts the tip clock that render measures from.
     */
    public void start()
    {
        Textures.loadTexture(PANEL_TEXTURE);
        Textures.loadTexture(SINGLE_PAGE_TEXTURE);
        startTime = Utils.currentTimeMillis();
    }

    /**
     * Starts with one single-column panel whose four label and state columns are allocated but
     * hold nulls, then reorders the tips.
     */
    public TitleScreen()
    {
        initTiles();
        panels = new GridLayout[1];
        panels[0] = new GridLayout(new String[BACKDROP_COUNT][1], new ItemState[BACKDROP_COUNT][1], 0, 1);
        // Shuffle every tip except the first one
        for (int j = 1; j < tips.length; j++)
        {
            // Swaps each tip from index 1 on with a random index in 1..length-1. Index 0 never
            // moves, so it is the tip shown during the first 7000 ms after start.
            int k = (int)(Math.random() * (tips.length - 1)) + 1;
            String s = tips[j];
            tips[j] = tips[k];
            tips[k] = s;
        }
    }

    /**
     * Places all seven tiles at (1000, 1000), past the 840/680 respawn limits, so the first render
     * sends each one to a random entry point; each also gets a random starting angle.
     */
    private void initTiles()
    {
        tileX = new float[7];
        tileY = new float[7];
        tileAngle = new float[7];
        tileShapes = new boolean[7][4][2];
        for (int i = 0; i < 7; i++)
        {
            tileX[i] = 1000F;
            tileY[i] = 1000F;
            tileAngle[i] = (float)Math.random() * 360F;
            // Each case fills exactly four cells of the 4x2 grid, giving seven four-cell shapes: a
            // straight bar, two hooks, a square, a T and two zigzags.
            switch (i % 7)
            {
                case 0:
                    tileShapes[i][0][0] = true;
                    tileShapes[i][1][0] = true;
                    tileShapes[i][2][0] = true;
                    tileShapes[i][3][0] = true;
                    tileShapes[i][0][1] = false;
                    tileShapes[i][1][1] = false;
                    tileShapes[i][2][1] = false;
                    tileShapes[i][3][1] = false;
                    break;

                case 1:
                    tileShapes[i][0][0] = false;
                    tileShapes[i][1][0] = true;
                    tileShapes[i][2][0] = false;
                    tileShapes[i][3][0] = false;
                    tileShapes[i][0][1] = false;
                    tileShapes[i][1][1] = true;
                    tileShapes[i][2][1] = true;
                    tileShapes[i][3][1] = true;
                    break;

                case 2:
                    tileShapes[i][0][0] = false;
                    tileShapes[i][1][0] = true;
                    tileShapes[i][2][0] = true;
                    tileShapes[i][3][0] = true;
                    tileShapes[i][0][1] = false;
                    tileShapes[i][1][1] = true;
                    tileShapes[i][2][1] = false;
                    tileShapes[i][3][1] = false;
                    break;

                case 3:
                    tileShapes[i][0][0] = false;
                    tileShapes[i][1][0] = true;
                    tileShapes[i][2][0] = true;
                    tileShapes[i][3][0] = false;
                    tileShapes[i][0][1] = false;
                    tileShapes[i][1][1] = true;
                    tileShapes[i][2][1] = true;
                    tileShapes[i][3][1] = false;
                    break;

                case 4:
                    tileShapes[i][0][0] = false;
                    tileShapes[i][1][0] = false;
                    tileShapes[i][2][0] = true;
                    tileShapes[i][3][0] = false;
                    tileShapes[i][0][1] = false;
                    tileShapes[i][1][1] = true;
                    tileShapes[i][2][1] = true;
                    tileShapes[i][3][1] = true;
                    break;

                case 5:
                    tileShapes[i][0][0] = false;
                    tileShapes[i][1][0] = true;
                    tileShapes[i][2][0] = true;
                    tileShapes[i][3][0] = false;
                    tileShapes[i][0][1] = false;
                    tileShapes[i][1][1] = false;
                    tileShapes[i][2][1] = true;
                    tileShapes[i][3][1] = true;
                    break;

                case 6:
                    tileShapes[i][0][0] = false;
                    tileShapes[i][1][0] = false;
                    tileShapes[i][2][0] = true;
                    tileShapes[i][3][0] = true;
                    tileShapes[i][0][1] = false;
                    tileShapes[i][1][1] = true;
                    tileShapes[i][2][1] = true;
                    tileShapes[i][3][1] = false;
                    break;
            }
        }
    }
}
