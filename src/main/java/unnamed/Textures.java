/*
 * Static drawing and screen-transition layer over LWJGL: it owns the GL texture table, a board
 * view and a menu view, an overlay panel of text rows, a slide-up log console and a full-screen
 * black fade. tick() draws one frame through render() and then calls update() on every registered
 * listener. The transition methods loop against the clock for fixed periods, changing the layer
 * scales and alphas and calling tick() on each pass so every step is drawn, while ramping
 * MusicManager volumes. initGL() must run first: it sets GL state, allocates the name buffer,
 * loads textures and builds both views, which most of the setters forward to.
 */
package unnamed;


import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedList;

import org.lwjgl.devil.IL;
import org.lwjgl.devil.ILUT;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/**
 * Only instantiated as an input filter inside runGameLoop; every filter method returns a fixed
 * answer, so the poller hands it all events.
 */
public class Textures implements InputFilter {

    /**
     * Indexed like resourcePaths (56 entries); a true entry makes loadTexture upload one level
     * with linear filtering instead of building mipmaps. initGL sets only index 55.
     */
    private static boolean[] noMipmap = new boolean[56];
    public static boolean highlightFirst;
    public static boolean blinking;

    private static final float fadeMillis = 250;
    /**
     * Divisor that turns the milliseconds between ticks into the value passed to render, which is
     * then capped at maxFade; a 16 ms gap gives 0.016, a 3 s stall gives 1.
     */
    private static final float frameMillis = 1000;
    /**
     * Upper bound on how many entries setPalette copies.
     */
    private static final int maxSlots = 30;

    private static final float maxFade = 1;

    /**
     * Zero means no tick has happened since initGL, so the next tick seeds the frame-rate window.
     */
    private static long lastTickTime;

    /**
     * Stays -1 until the first two-second measurement, which is the only one allowed to switch
     * vsync.
     */
    private static int fps = -1;
    private static long frameCount;
    private static long startTime;

    /**
     * Texture indices loaded eagerly by loadTextures; any other slot keeps GL name 0 until
     * loadTexture is called for it.
     */
    private static final int[] texturesToLoad = {0,1,3,4,5,6,7,8,9,12,13,14,16,53,54};

    private static LinkedList<KeyListener> updateables = new LinkedList<>();
    public static int[] textures;
    /**
     * Opacity from 0 to 1 of the overlay panel and its menuItems rows; only drawn while above 0.
     */
    private static float overlayAlpha;
    public static IntBuffer textureNameBuffer;
    /**
     * Scale applied to the board layer around the screen centre; 0 skips drawing the board, 1
     * draws it untransformed.
     */
    private static float fadeIn;
    /**
     * Same role as fadeIn but for the menu layer.
     */
    private static float zoomScale;
    /**
     * Opacity of the black full-screen quad drawn after every other layer; initGL starts it at 1.
     */
    private static float fadeAlpha;
    /**
     * Rows of the overlay panel, each split into up to three cells drawn left, centred and right.
     */
    private static String[][] menuItems;
    /**
     * Console openness, clamped to 0..1 by setFadeLevel.
     */
    private static double fadeLevel;
    /**
     * Slot 0 is the console input line; slots 1 to 10 are history, newest at 1.
     */
    private static String[] logLines;

    private static final int logLineCount = 11;

    private static TetrisBoard boardView;
    private static TitleScreen menuView;

    private Textures() {}

    public static void setSeed(long seed) {
        Textures.boardView.setMessageTime(seed);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isAccepted(int evt) {
        return true;
    }

    @Override
    public int getPriority() {
        return 2500;
    }

    @Override
    public boolean isIgnored(String name) {
        return false;
    }

    /**
     * Maps 1..6 to 3..8 and 8 to 12; 0, 7 and every other value reach the default and give 9.
     */
    public static int remapIndex(int i) {
        switch (i) {
            case 0:
            default:
                return 9;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 8;
            case 8:
                return 12;
        }
    }

    /**
     * Each call draws one frame, so callers that animate must call it inside their loops.
     */
    public static void tick() {
        long time = Utils.currentTimeMillis();
        if (lastTickTime == 0) {
            startTime = time;
            lastTickTime = time;
            frameCount = 0;
        }

        // With ticks 20 ms apart render gets 0.02; after a long pause the value is capped at 1.
        render(Math.min((time - lastTickTime) / frameMillis, maxFade));

        lastTickTime = time;

        // iterate over a copy so listeners may add or remove themselves
        for (KeyListener listener : new LinkedList<KeyListener>(updateables)) {
            listener.update();
        }
    }

    /**
     * Returns at once when the menu is already at full scale and the board hidden. Otherwise it
     * runs two 500 ms phases: the board scale changes while the menu is hidden, then the menu
     * scale changes while the board is hidden.
     */
    public static void reverseTransition() {
        if (zoomScale == 1 && fadeIn == 0)
            return;

        menuView.start();

        long time = Utils.currentTimeMillis();
        long lastTime = time;

        zoomScale = 0;

        while (time - lastTime < 500) {
            fadeIn = 1f / Utils.easeInSine(1 - ((time - lastTime) / 500.0f));

            // Ambient volume runs from 1 down to 0.5 across the first phase, since 500/1000 is 0.5
            // at its end.
            MusicManager.setAmbientVolume(1 - ((time - lastTime) / 1000.0f));

            tick();

            time = Utils.currentTimeMillis();
        }

        MusicManager.setMusicVolume(1);
        MusicManager.reset();

        long second = Utils.currentTimeMillis();

        fadeIn = 0;

        while (time - second < 500) {

            zoomScale = 1 / Utils.easeInSine(((time - second) / 500.0f));

            // Continues the ramp from 0.5 toward 0 across the second phase.
            MusicManager.setAmbientVolume(0.5f - ((time - second) / 1000.0f));

            tick();
            time = Utils.currentTimeMillis();
        }

        MusicManager.setAmbientVolume(0);
        MusicManager.stopEverything();

        // Final state: menu untransformed, board not drawn, no black cover.
        zoomScale = 1;
        fadeIn = 0;
        fadeAlpha = 0;

        tick();
    }

    /**
     * Fills the overlay rows from str, raises the panel over 250 ms, holds it for wait
     * milliseconds, then lowers it; a TimeoutException is logged and the rest is skipped.
     */
    public static void playRecord(String str, long wait) {
        try {
            parseMenu(str);

            fadeToBlack(null);

            Utils.waitMillis(wait);

            fadeFromBlack(null);
        } catch (TimeoutException ex) {
            Utils.log(StringDecoder.decode(""));
            Utils.logException(ex);
        }
    }

    /**
     * Slot 0 is drawn as the console input line with a blinking suffix.
     */
    public static void setCurrentLog(String logLine) {
        logLines[0] = logLine;
    }

    /**
     * Cells 0..8 form a 3x3 grid: column i % 3, row i / 3, so 5 maps to (2, 1). The -2 pair is
     * passed as the other end of the link.
     */
    public static void setGridCellFirst(int i, int j) {
        if (i < 9) {
            boardView.drawPanelLink(i % 3, i / 3, -2, -2, j);
        } else {
            Utils.log(StringDecoder.decode(""));
        }
    }

    /**
     * Hides both layers and draws one frame, then over 500 ms zooms the menu in while the black
     * cover goes from 1 toward 0.
     */
    public static void enterScreen() {
        fadeIn = zoomScale = 0;

        tick();

        menuView.start();

        long time = Utils.currentTimeMillis();

        MusicManager.setMusicVolume(1);

        MusicManager.reset();

        long second = Utils.currentTimeMillis();

        while (time - second < 500) {
            zoomScale = 1 / Utils.easeInSine((time - second) / 500.0f);
            fadeAlpha = 1 - Utils.easeInSine((time - second) / 500.0f);

            tick();

            time = Utils.currentTimeMillis();
        }

        zoomScale = 1;
        fadeIn = 0;
        fadeAlpha = 0;

        tick();
    }

    /**
     * Lowers the overlay panel using tick() for frames and logs any TimeoutException.
     */
    public static void runTransition() {
        try {
            runFadeCycle(null);
        } catch (TimeoutException ex) {
            Utils.log(StringDecoder.decode(""));
            Utils.logException(ex);
        }
    }

    /**
     * The panel fades first so its old rows stay visible during the fade; the rows are replaced
     * only after it reaches 0.
     */
    public static void runFadeCycle(GameTicker ticker) throws TimeoutException {
        fadeFromBlack(ticker);

        parseMenu(StringDecoder.decode(""));
    }

    /**
     * Returns at once when the board is already shown and the menu hidden. Otherwise the menu
     * scale changes for 500 ms while music goes from 1 to 0.5, then the board scale changes for
     * 500 ms while music goes from 0.5 to 0, ending with the board untransformed.
     */
    public static void transitionTo(GameSession session) {
        if (zoomScale == 0 && fadeIn == 1)
            return;

        boardView.initTextures();

        long time = Utils.currentTimeMillis();
        long lastTime = time;

        fadeIn = 0;

        while (time - lastTime < 500) {
            zoomScale = 1 / Utils.easeInSine(1 - (time - lastTime) / 500.0f);

            tick();

            time = Utils.currentTimeMillis();

            MusicManager.setMusicVolume(1 - (time - lastTime) / 1000.0f);
        }

        MusicManager.setAmbientVolume(1);

        long second = Utils.currentTimeMillis();

        zoomScale = 0;

        while (time - second < 500) {
            fadeIn = 1 / Utils.easeInSine((time - second) / 500.0f);

            tick();
            time = Utils.currentTimeMillis();

            MusicManager.setMusicVolume(0.5f - (time - second) / 1000.0f);
        }

        MusicManager.setMusicVolume(0);
        MusicManager.stopAll();

        zoomScale = 0;
        fadeIn = 1;
        fadeAlpha = 0;

        tick();
    }

    /**
     * Two-level split: the outer separator gives rows, the inner one gives cells; both are regular
     * expressions per String.split, and the outer array length sets the row count.
     */
    public static void parseMenu(String str) {
        String[] lines = str.split(StringDecoder.decode(""));
        menuItems = new String[lines.length][0];
        for (int j = 0; j < lines.length; j++) {
            menuItems[j] = lines[j].split(StringDecoder.decode(""));
        }
    }

    /**
     * No-op when the panel is already hidden. Each pass sets the alpha and draws a frame, through
     * ticker when one is given and tick() otherwise; the loop ends after 250 ms and the alpha is
     * then forced to exactly 0.
     */
    private static void fadeFromBlack(GameTicker ticker) throws TimeoutException {
        if (overlayAlpha == 0)
            return;

        long time = Utils.currentTimeMillis();
        long second = time;

        while (time - second < 250) {
            overlayAlpha = 1 - Utils.easeInSine((time - second) / 250.0f);

            if (ticker != null)
                ticker.tick();
            else
                tick();

            time = Utils.currentTimeMillis();
        }

        overlayAlpha = 0;
    }

    /**
     * Mirror of fadeFromBlack, raising the panel alpha over 250 ms and forcing it to exactly 1.
     */
    private static void fadeToBlack(GameTicker ticker) throws TimeoutException {
        if (overlayAlpha == 1)
            return;

        long time = Utils.currentTimeMillis();
        long second = time;

        while (time - second < 250) {
            overlayAlpha = Utils.easeInSine((time - second) / 250.0f);

            if (ticker != null)
                ticker.tick();
            else
                tick();

            time = Utils.currentTimeMillis();
        }

        overlayAlpha = 1;
    }

    /**
     * Fills the overlay rows from menu and raises the panel, logging any TimeoutException.
     */
    public static void runScreen(String menu) {
        try {
            showMenuAndRun(menu, null);
        } catch (TimeoutException ex) {
            Utils.log(StringDecoder.decode(""));
            Utils.logException(ex);
        }
    }

    /**
     * Shifts slots 1..9 down to 2..10, dropping the old slot 10, then stores line at 1; slot 0,
     * the input line, is left alone.
     */
    public static void pushLogLine(String line) {
        int i = 10;
        while (i > 1) {
            logLines[i] = logLines[i - 1];
            i--;
        }
        logLines[1] = line;
    }

    /**
     * Cell index decomposed as in setGridCellFirst; the byte grid is transposed before the board
     * receives it.
     */
    public static void setBoardCellBytes(int i, byte[][] dat) {
        if (i < 9) {
            boardView.setPanelCells(i % 3, i / 3, Utils.transposeBytes(dat));
        } else {
            Utils.log(StringDecoder.decode(""));
        }
    }

    /**
     * Both cell indices must be below 9 and are decomposed into column and row as in
     * setGridCellFirst.
     */
    public static void setCellPair(int i, int j, int k) {
        if (i < 9 && j < 9) {
            boardView.drawPanelLink(i % 3, i / 3, j % 3, j / 3, k);
        } else {
            Utils.log(StringDecoder.decode(""));
        }
    }

    /**
     * The -1 pair is passed as the first end of the link, with cell i as the second.
     */
    public static void setGridCellSecond(int i, int j) {
        if (i < 9) {
            boardView.drawPanelLink(-1, -1, i % 3, i / 3, j);
        } else {
            Utils.log(StringDecoder.decode(""));
        }
    }

    public static void setGridCellFlag(int i, boolean flag) {
        if (i < 9) {
            boardView.setPanelHighlight(i % 3, i / 3, flag);
        } else {
            Utils.log(StringDecoder.decode(""));
        }
    }

    public static void setMenuEnabled(boolean b) {
        menuView.setDimmed(b);
    }

    public static void showMenuAndRun(String menu, GameTicker ticker) throws TimeoutException {
        parseMenu(menu);

        fadeToBlack(ticker);
    }

    public static void clearBoard() {
        boardView.triggerFlash();
    }

    /**
     * Copies at most 30 entries: a 40-entry array yields 30, a 12-entry array yields all 12.
     */
    public static void setPalette(int[] ai) {
        int[] copy = new int[Math.min(ai.length, maxSlots)];

        for (int i = 0; i < copy.length; i++) {
            copy[i] = ai[i];
        }
        boardView.animateClear(copy);
    }

    public static void setMenuItems(String[][] aStrings) {
        menuView.setTexts(Utils.copyStringGrid(aStrings));
    }

    public static void setBoardLevel(int n) {
        boardView.setScore(n);
    }

    /**
     * The board and menu receive copies made by Utils rather than the caller's arrays.
     */
    public static void setMenuStates(ItemState[][] aItemState) {
        menuView.setStates(Utils.copyStateGrid(aItemState));
    }

    public static void setTime(long time) {
        boardView.setBonusTime(time);
    }

    public static void drawBoardAt(float x, float y, int j, int k) {
        boardView.setPiecePosition(x, y, j, k);
    }

    public static void setBoardValues(int aTexts[]) {
        boardView.clearRows(aTexts);
    }

    public static void transitionToAfter(GameSession session, long time) {
        boardView.setTimer(session, time);
    }

    public static void setBoardFlag(boolean flag) {
        boardView.setShowGhost(flag);
    }

    public static void setBoardPaused(boolean flag) {
        boardView.setPaused(flag);
    }

    /**
     * Calls drawQueueHint n times; zero or negative n does nothing.
     */
    public static void advanceTimes(int n) {
        for (int i = 0; i < n; i++) {
            boardView.drawQueueHint();
        }

    }

    public static void setMenuSelection(int i, int j) {
        menuView.setProgress(i, j);
    }

    public static void setMenuState(String[][] aStrings, ItemState[][] aItemState, int i, int j, boolean flag) {
        menuView.slideInPanel(aStrings, aItemState, i, j, flag);
    }

    public static void setBoardLabels(String[] aStrings) {
        boardView.setPanelLabels(aStrings);
    }

    /**
     * LinkedList allows duplicates, so a listener added twice is updated twice per tick.
     */
    public static void addListener(KeyListener keyListener) {
        Utils.log(StringDecoder.decode("") + keyListener);
        updateables.add(keyListener);
    }

    /**
     * Raises the panel with the given rows, then polls input and draws a frame on each pass until
     * Enter, Return or Escape arrives. It then plays sound 8, lowers the panel and unregisters the
     * filter.
     */
    public static void runGameLoop(String menu) {
        runScreen(menu);

        Textures filter = new Textures();
        InputPoller.register(filter);

        int evt;
        while (true) {
            evt = InputPoller.nextEvent(filter);
            if (InputPoller.isEnterOrReturn(evt) || InputPoller.isEscapeKey(evt))
                break;
            tick();
        }

        MusicManager.playSound(8);

        runTransition();

        InputPoller.unregister(filter);
    }

    public static void setFadeLevel(double d) {
        // Clamps to the 0..1 range: 1.5 becomes 1 and -0.2 becomes 0.
        fadeLevel = (float) Math.max(Math.min(d, 1), 0);
    }

    public static double getFadeLevel() {
        return fadeLevel;
    }

    public static void setBoardPiece(byte[][] dat) {
        boardView.setPiece(Utils.transposeBytes(dat));
    }

    public static void setBoardBytesAnimated(byte[][] dat) {
        boardView.setGrid(Utils.transposeBytes(dat), true);
    }

    public static void setBoardBytesFlagged(byte[][] dat, boolean flag) {
        boardView.setGrid(Utils.transposeBytes(dat), flag);
    }

    public static void setAlpha(float f) {
        boardView.moveDown(f);
    }

    public static void setBoardHint(byte[][] dat) {
        boardView.setNextPiece(Utils.transposeBytes(dat));
    }

    public static void stepBoard(int n) {
        boardView.setQueueSize(n);
    }

    public static void tickBoard() {
        boardView.advanceQueue();
    }

    /**
     * Layers are drawn back to front: board, menu, overlay panel with rows, console dim and
     * console, black cover, then the frame-rate text; the buffer swap comes last.
     */
    private static void render(float alpha) {
        float f;
        float f3;
        if (fadeIn != 0) {
            GL11.glColor4f(1, 1, 1, 1);
            GL11.glLoadIdentity();

            // Translate, scale, translate back makes the scale pivot on (320, 240), the centre of
            // the 640x480 projection.
            if (fadeIn != 1) {
                GL11.glTranslatef(320, 240, 0);
                GL11.glScalef(fadeIn, fadeIn, 0);
                GL11.glTranslatef(-320, -240, 0);
            }

            boardView.render(alpha);

        }

        if (zoomScale != 0) {
            GL11.glColor4f(1, 1, 1, 1);
            GL11.glLoadIdentity();

            if (zoomScale != 1) {
                GL11.glTranslatef(320, 240, 0);
                GL11.glScalef(zoomScale, zoomScale, 0);
                GL11.glTranslatef(-320, -240, 0);
            }

            menuView.render(alpha);
        }

        GL11.glLoadIdentity();

        if (overlayAlpha > 0) {
            // Panel quad spans x 110..530 and y 180..390, textured with slot 16.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[16]);

            GL11.glEnable(GL11.GL_BLEND);

            GL11.glColor4f(1, 1, 1, overlayAlpha);

            GL11.glBegin(GL11.GL_QUADS);
            {
                GL11.glTexCoord2f(0, 0);
                GL11.glVertex2f(110, 180);
                GL11.glTexCoord2f(1, 0);
                GL11.glVertex2f(530, 180);
                GL11.glTexCoord2f(1, 1);
                GL11.glVertex2f(530, 390);
                GL11.glTexCoord2f(0, 1);
                GL11.glVertex2f(110, 390);
            }
            GL11.glEnd();

            // Rows sit 24 px apart from y 195, so row 3 is at 267; cell 0 starts at x 138, cell 1
            // is centred at 320, cell 2 ends at 502.
            for (int i = 0; i < menuItems.length; i++) {
                if (menuItems[i].length > 0) {
                    BitmapFont.drawStringScaled(menuItems[i][0], 138, 195 + i * 24, 0.5f);
                }
                if (menuItems[i].length > 1) {
                    BitmapFont.drawStringCenteredScaled(menuItems[i][1], 320, 195 + i * 24, 0.5f);
                }
                if (menuItems[i].length > 2) {
                    BitmapFont.drawStringRightScaled(menuItems[i][2], 502, 195 + i * 24, 0.5f);
                }
            }

            // Two fixed centred lines sit at y 301 and 325; highlightFirst picks which one gets
            // the markers. |sin(t/200)| moves the markers outward by up to 5 px.
            if (blinking) {
                f3 = (float) Math.abs(Math.sin(Utils.currentTimeMillis() / 200.0));
                int j;

                if (highlightFirst) {
                    j = 301;
                    BitmapFont.drawStringCenteredScaled(StringDecoder.decode(""), 320, 301, 0.5f);
                    BitmapFont.drawStringCenteredScaled(StringDecoder.decode(""), 320, 325, 0.5f);
                } else {
                    j = 325;
                    BitmapFont.drawStringCenteredScaled(StringDecoder.decode(""), 320, 301, 0.5f);
                    BitmapFont.drawStringCenteredScaled(StringDecoder.decode(""), 320, 325, 0.5f);
                }
                BitmapFont.drawStringScaled(StringDecoder.decode(""), 284 - f3 * 5, j, 0.5f);
                BitmapFont.drawStringRightScaled(StringDecoder.decode(""), 362 + f3 * 5, j, 0.5f);
            }
        }

        // Eases fadeLevel twice; the console top f1 goes from 460 when closed to 310 when fully
        // open.
        f = Utils.cosineInterp(Utils.cosineInterp((float) fadeLevel));
        float f1 = 460 - f * 150;

        if (f > 0) {
            // Screen dim reaches at most half opacity when the console is fully open.
            GL11.glColor4f(0, 0, 0, f * 0.5f);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            GL11.glBegin(GL11.GL_QUADS);
            {
                GL11.glVertex2f(0, 0);
                GL11.glVertex2f(640, 0);
                GL11.glVertex2f(640, 480);
                GL11.glVertex2f(0, 480);
            }
            GL11.glEnd();
        }

        // Console texture 54 is drawn as two quads: a 5 px strip using the top quarter of the
        // texture, then the body from f1 + 5 down to 480 using v 0.25 to 31/32.
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[54]);
        GL11.glBegin(GL11.GL_QUADS);
        {
            GL11.glTexCoord2f(0, 0);
            GL11.glVertex2f(0, f1);
            GL11.glTexCoord2f(1, 0);
            GL11.glVertex2f(640, f1);
            GL11.glTexCoord2f(1, 0.25f);
            GL11.glVertex2f(640, f1 + 5);
            GL11.glTexCoord2f(0, 0.25f);
            GL11.glVertex2f(0, f1 + 5);
            GL11.glTexCoord2f(0, 0.25f);
            GL11.glVertex2f(0, f1 + 5);
            GL11.glTexCoord2f(1, 0.25f);
            GL11.glVertex2f(640, f1 + 5);
            GL11.glTexCoord2f(1, 31f / 32f);
            GL11.glVertex2f(640, 480);
            GL11.glTexCoord2f(0, 31f / 32f);
            GL11.glVertex2f(0, 480);
        }
        GL11.glEnd();

        // The input line's alpha equals f, so it is invisible while the console is closed; its
        // suffix switches every 250 ms because the clock is taken mod 500.
        GL11.glColor4f(1, 1, 1, f);

        BitmapFont.drawStringScaled(StringDecoder.decode("") + logLines[0] + (Utils.currentTimeMillis() % 500 < 250 ? StringDecoder.decode("") : StringDecoder.decode("")), 5, f1 + 3, 0.25f);

        f3 = f1;
        f3 += f * 14;

        GL11.glColor4f(1, 1, 1, 1);

        for (int k = 1; k < logLineCount; k++) {
            BitmapFont.drawStringScaled(logLines[k], 5, f3 + 4, 0.25f);
            f3 += 15;
            if (f3 > 474) {
                break;
            }
        }

        if (fadeAlpha > 0) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            GL11.glColor4f(0, 0, 0, fadeAlpha);
            GL11.glBegin(GL11.GL_QUADS);
            {
                GL11.glVertex2f(0, 0);
                GL11.glVertex2f(640, 0);
                GL11.glVertex2f(640, 480);
                GL11.glVertex2f(0, 480);
            }
            GL11.glEnd();
        }

        long l = Utils.currentTimeMillis() - startTime;
        frameCount++;

        GL11.glColor4f(1, 1, 1, 0.75f);
        GL11.glEnable(GL11.GL_BLEND);

        if (Utils.loggingEnabled) {
            BitmapFont.drawStringRightScaled(Integer.toString(fps), 640 - 4, 0, 0.5f);
        }
        // every two seconds measure the frame rate; the first measurement decides on vsync
        if (l > 2000L) {
            int j = Display.getDisplayMode().getFrequency();
            // Frames per second over the window, e.g. 150 frames in 2500 ms gives 60. With a 60 Hz
            // display the first measurement turns vsync on above 120 and off below 45.
            int k = (int) (1000L * frameCount / l);
            if (fps == -1) {
                if (k > j * 2) {
                    Utils.log(StringDecoder.decode(""));
                    Display.setVSyncEnabled(true);
                }
                if (k < j * 0.75) {
                    Utils.log(StringDecoder.decode(""));
                    Display.setVSyncEnabled(false);
                }
            }
            fps = k;
            // The window start advances by exactly 2000 ms instead of resetting to now, so time
            // beyond 2000 ms counts toward the next window.
            startTime += 2000L;
            frameCount = 0;
        }

        Display.update();
    }

    /**
     * Does nothing if the slot already has a GL name. Otherwise it loads the resource into the
     * DevIL image reserved for slot i, and an IOException prints and exits the process. DevIL then
     * creates the GL texture, whose name is stored in textures[i], and the DevIL image is deleted.
     */
    public static void loadTexture(int i) {
        if (textures[i] != 0)
            return;

        IL.ilBindImage(textureNameBuffer.get(i));
        try (InputStream in = Utils.resources.openStream(Textures.resourcePaths[i])) {
            IL.ilLoadFromStream(in, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
            System.exit(0);
        }

        // textures[i] is still 0 here because of the early return, so this binds the default
        // texture before ILUT creates the new one.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[i]);

        if (noMipmap[i]) {
            textures[i] = ILUT.ilutGLBindTexImage();
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        }
        else {
            textures[i] = ILUT.ilutGLBindMipmaps();
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        }

        // Clamping on both axes keeps edge texels from wrapping onto the opposite side when quads
        // use coordinates 0 and 1.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);

        // ilDeleteImages takes a buffer, so the single image name is put into a one-element direct
        // buffer and flipped so only it is read.
        IntBuffer intBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
        intBuffer.put(textureNameBuffer.get(i));
        intBuffer.flip();

        IL.ilDeleteImages(intBuffer);
    }

    /**
     * A cell whose state is not STATE_EMPTY but whose text is null throws when logging is enabled
     * and is otherwise demoted to STATE_EMPTY. aItemState must be at least as large as aStrings in
     * both dimensions, and both grids are then forwarded as copies.
     */
    public static void validateMenu(String[][] aStrings, ItemState[][] aItemState) {
        for (int i = 0; i < aStrings.length; i++) {
            for (int j = 0; j < aStrings[i].length; j++) {
                boolean flag = aItemState[i][j] != ItemState.STATE_EMPTY;
                boolean flag1 = aStrings[i][j] == null;

                if (flag && flag1) {
                    if (Utils.loggingEnabled) {
                        throw new RuntimeException(StringDecoder.decode(""));
                    }
                    aItemState[i][j] = ItemState.STATE_EMPTY;
                }
            }

        }

        setMenuItems(aStrings);
        setMenuStates(aItemState);
    }

    public static void setMenuLayout(int i, int j, int k, String aString[], ItemState aItemState[]) {
        menuView.rotateOptions(i, j, k, aString, aItemState);
    }

    /**
     * Order matters: the name buffer must exist before loadTextures has DevIL fill it, and the
     * views are built only after textures exist.
     */
    public static void initGL() {
        noMipmap[55] = true;

        lastTickTime = 0;
        zoomScale = 0;
        fadeIn = 0;

        textureNameBuffer = ByteBuffer.allocateDirect(4 * resourcePaths.length).order(ByteOrder.nativeOrder()).asIntBuffer();

        BitmapFont.flush();

        ILUT.ilutRenderer(ILUT.ILUT_OPENGL);

        GL11.glEnable(GL11.GL_POINT_SMOOTH);
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_ALWAYS);

        GL11.glDisable(GL11.GL_POLYGON_SMOOTH);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);

        GL11.glDisable(GL11.GL_LINE_SMOOTH);
        GL11.glShadeModel(GL11.GL_FLAT);

        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();

        // Top 0 and bottom 480 place the origin at the top-left with y growing downward, the
        // coordinate system every quad in render uses.
        GL11.glOrtho(0.0, 640, 480, 0, -100.0, 100.0);

        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();

        // Screen starts fully covered by black and with the panel hidden until a transition such
        // as enterScreen clears it.
        fadeAlpha = 1;
        overlayAlpha = 0;

        menuItems = new String[0][0];
        blinking = false;
        logLines = new String[logLineCount];

        for (int i = 0; i < logLineCount; i++) {
            logLines[i] = StringDecoder.decode("");
        }

        fadeLevel = 0;

        loadTextures();

        boardView = new TetrisBoard();
        menuView = new TitleScreen();

        boardView.reset();
        menuView.initEffects();
    }

    /**
     * Throws if textures were already allocated, so it runs once per program. DevIL fills one
     * image name for each buffer slot, one per resource path, and the font takes the texture in
     * slot 0.
     */
    public static void loadTextures() throws IllegalStateException {
        if (textures != null)
            throw new IllegalStateException();

        textures = new int[resourcePaths.length];

        IL.ilGenImages(textureNameBuffer);

        for (int i = 0; i < texturesToLoad.length; i++) {
            loadTexture(texturesToLoad[i]);
        }

        BitmapFont.setTexture(textures[0]);
    }

    /**
     * Both views must exist. After they release their resources, the name buffer is refilled with
     * every non-zero GL texture name and flipped so glDeleteTextures deletes just those; it is
     * large enough because textures has one entry per resource path.
     */
    public static void releaseTextures() throws IllegalStateException {
        if (boardView == null)
            throw new IllegalStateException();

        else if (menuView == null)
            throw new IllegalStateException();

        BitmapFont.reset();
        boardView.onUpdate();
        menuView.onClose();

        textureNameBuffer.clear();

        for (int i : textures) {
            if (i != 0)
                textureNameBuffer.put(i);

        }

        textureNameBuffer.flip();
        GL11.glDeleteTextures(textureNameBuffer);
    }

    /**
     * LinkedList.remove drops only the first matching entry.
     */
    public static void removeListener(KeyListener keyListener) {
        Utils.log(StringDecoder.decode("") + keyListener);

        updateables.remove(keyListener);
    }

    /**
     * 56 resource paths; each index lines up with textures, textureNameBuffer and noMipmap.
     */
    public static final String[] resourcePaths;

    static {
        resourcePaths = (new String[]{
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")});
    }

}
