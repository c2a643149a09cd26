/*
 * Runs one player's side of a networked falling-block game on a 26-row by 10-column byte board,
 * with a falling piece, a preview piece, gravity and soft-drop timing, combo tracking and garbage
 * rows. Everything other players see goes through the session context's key-value store: board
 * matrices, a per-player status integer and stat counters are written under keys built from
 * decoded prefixes and the local id. After construction, runGame drives the whole session: it
 * waits until the local id is listed, seeds piece selection from the store, waits while the status
 * is 1, counts down and plays while it is 2, then idles until it becomes 5. Locking a piece copies
 * it into the board, clears full rows and turns lines and combo into attack, which first cancels
 * queued garbage; a lock that clears nothing inserts every queued garbage row instead. Text
 * packets polled from InputPoller carry opponent board updates and garbage events, and a hosting
 * player also pumps a TurnManager throughout.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import org.lwjgl.input.Keyboard;

/**
 * Main game loop for one multiplayer Tetris session.
 */
public class TetrisGame implements InputFilter, GameTicker {
    /**
     * Seeded in waitForStart from a long read from the shared store, so the piece sequence from
     * pickNextPiece depends only on that stored value.
     */
    private Random random;
    /**
     * Running total of garbage lines that processNetworkEvents has queued for this player;
     * published right away and again by sendStats.
     */
    private int garbageSent;
    /**
     * Value returned by runGame; cleared on a timeout or a confirmed quit, and set true again by
     * the escape prompt's other branch.
     */
    private boolean running;
    /**
     * Row 0 is the top and row 25 the bottom; 0 marks an empty cell, piece cells hold the piece's
     * byte, and garbage rows use 8.
     */
    public byte[][] board;

    /**
     * Gravity interval, recomputed as max(40, 600 - (startLevel - 1) * 60 - game seconds); for
     * example start level 3 at 30 s gives 600 - 120 - 30 = 450 ms, and the floor of 40 ms is
     * reached after enough game time.
     */
    private int dropDelayMs;
    /** Game time in milliseconds after which sent garbage is doubled. */
    private long timeLimitMs = (long)(2.0 * 60.0 * 1000.0);

    /**
     * Incremented once per lock and uploaded by sendStats.
     */
    public int piecesPlaced;
    /**
     * Local mirror of the points added by addScore; the shared store keeps its own running sum.
     */
    private int score;
    /**
     * comboCount counts consecutive clearing locks and is zeroed by resetIfExpired once the combo
     * window on frameTimer runs out.
     */
    public int speedLevel, comboCount;
    /**
     * Highest comboCount reached this game, uploaded by sendStats.
     */
    private int maxCombo;
    /** Number of line clears that started a new combo */
    private int comboStartCount;
    /** Number of input actions */
    private int actionCount;
    /**
     * nextPiece is already chosen and shown as the hint while currentPiece falls; spawnNextPiece
     * promotes it.
     */
    private Tetromino currentPiece, nextPiece;
    /**
     * Treated as a countdown for the combo window: setFrameDelay extends it after each clear and
     * resetIfExpired ends the combo when getElapsed falls to zero or below.
     */
    private OffsetStopwatch frameTimer;
    /**
     * pauseTimer is stopped and restarted around blocking Textures animation calls; dropTimer
     * measures time since the last gravity step.
     */
    private Stopwatch pauseTimer, dropTimer;
    /**
     * Game time that pauses while a lock is processed; it drives the gravity formula, the attack
     * blend in computeAttack and the time limit check.
     */
    public Stopwatch gameClock;
    /**
     * Countdown for stat uploads: runGame sends stats whenever its elapsed value turns negative,
     * then resets it to 5000 ms.
     */
    private OffsetStopwatch lockTimer;
    public boolean autoFall = true, finished = false;
    /**
     * Last horizontal key pressed, consulted when the key is held to decide whether another step
     * should repeat.
     */
    private GameAction repeatAction;
    /** Drop interval in milliseconds while soft drop is held. */
    private long softDropMs = KeyConfig.optionEnabled ? 25 : 40;
    /**
     * Each entry is the hole column of one pending garbage row; one incoming packet queues all its
     * rows with the same random column from 0 to 9.
     */
    public Vector<Integer> garbageQueue;

    /**
     * Store, clock and connection used for all shared state; it is set from the netContext
     * argument, not from the context argument.
     */
    private GameSession context;
    /**
     * Created only when this player hosts; every use is guarded by settings.host.
     */
    private TurnManager netSession;

    public SettingsSnapshot settings;
    /** Piece-type weights; the chosen piece's weight is reduced. */
    private double[] pieceWeights;
    /** Peer connection IDs / display names */
    private int[] opponentIds;
    /**
     * Kept index-aligned with opponentIds; both are rebuilt by loadOpponents.
     */
    private String[] opponentNames;

    /**
     * Set once gameClock passes timeLimitMs outside practice; computeAttack then doubles each
     * attack and adds one.
     */
    private boolean speedUp = false;

    /**
     * Publishes this player's starting state before the game runs: empty boards for the renderer,
     * default values for every per-player key, the board matrix and status 1, then a flush so
     * other players see them.
     */
    public TetrisGame( GameSession context, GameSession netContext, SettingsSnapshot settings ) throws TimeoutException
    {
        this.settings = settings;
        this.context = netContext;

        // settings is a shared reference, so this reduction changes the caller's snapshot too and
        // is applied again if another game is built from the same object.
        if( this.settings.singleColumn )
        {
            this.settings.columns -= 9;
        }

        // Starts with key code 0; processInput replaces it on the first left or right press.
        repeatAction = new GameAction( 0 );

        // The host builds its TurnManager from the other context argument and writes a fresh
        // random long into that manager's store.
        if( this.settings.host )
        {
            this.netSession = new TurnManager( null, context, this.settings.practice );
            this.netSession.game.store.putLongDefault( StringDecoder.decode( "" ), new Random().nextLong() );
        }

        // Fixed size: every board loop in this class hard-codes 26 rows and 10 columns.
        board = new byte[ 26 ][ 10 ];

        Textures.setBoardBytesAnimated( board );

        Textures.setBoardPaused( false );
        // Clears all nine opponent board slots in the renderer before any opponent is known.
        for( int i = 0; i < 9; i++ )
        {
            Textures.setBoardCellBytes( i, board );
        }

        // loadOpponents treats this same array as the player id list including the local id.
        int players = this.context.store.getIntArray( StringDecoder.decode( "" ) ).length;

        // Slots from players - 1 up are flagged as unused; with 3 players, slots 0 and 1 hold
        // opponents and slots 2 to 8 are flagged.
        for( int i = 0; i < 9; i++ )
        {
            // Mark unused opponent slots
            Textures.setGridCellFlag( i, i >= players - 1 );
        }

        // resetIfExpired writes -1 to a per-player key when a combo ends; the remaining defaults
        // start counters at 0.
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), -1 );

        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 0 );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 0 );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 0 );

        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 0 );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 0 );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 0 );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 0 );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 0 );

        // Sixteen indexed keys share one prefix and differ only by the trailing index 0 to 15.
        for( int i = 0; i < 16; i++ )
        {
            this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) + i, 0 );
        }

        // The store keeps the board under a per-player key; lock republishes it after every
        // placement.
        this.context.store.putMatrixDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), board );

        // runGame keeps rendering while this status stays 1 and starts play when it becomes 2.
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 1 ); // Spillerstatus

        // Sends the defaults written above in one batch.
        this.context.store.flush();

        // Resets the on-screen combo level and timer to zero.
        Textures.tickBoard();
        Textures.setBoardLevel( 0 );
        Textures.setTime( 0L );
        Textures.tick();
}

    /**
     * Pushes the whole board up by lines rows and fills the bottom lines rows with garbage,
     * leaving column columns empty; rows pushed above row 0 are lost.
     */
    public void addGarbageRows( int lines, int columns )
    {
        // Ascending order matters: row x is read before the later iteration x + lines overwrites
        // it, so no row is copied twice.
        for( int x = 0; x < 26; x++ )
        {
            if( x - lines >= 0 )
            {
                for( int z = 0; z < 10; z++ )
                {
                    board[ x - lines ][ z ] = board[ x ][ z ];
                }
            }
        }

        for( int i = 26 - lines; i < 26; i++ )
        {
            for( int z = 0; z < 10; z++ )
            {
                board[ i ][ z ] = ( z != columns ) ? (byte)8 : (byte)0;
            }
        }
    }

    /**
     * Adds points to both the local score and a shared counter; amounts below 1 and games with
     * fewer than two listed players change nothing.
     */
    private void addScore( int x ) throws TimeoutException
    {
        if( x < 1 )
        {
            return;
        }

        if( this.context.store.getIntArray( StringDecoder.decode( "" ) ).length < 2 )
        {
            return;
        }

        score += x;

        // Reads the shared value back and writes the sum, so the store holds the running total.
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) + x );
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    /**
     * Rebuilds the opponent arrays from the store's id list, skipping the local id, then pushes
     * names, boards and status flags into the renderer slots. The array size assumes the local id
     * appears exactly once in the list, which waitForStart checks before the first call.
     */
    private void loadOpponents() throws TimeoutException
    {
        int[] ids = this.context.store.getIntArray( StringDecoder.decode( "" ) );

        this.opponentIds = new int[ ids.length - 1 ];
        this.opponentNames = new String[ ids.length - 1 ];
        int pos = 0;

        for( int i = 0; i < ids.length; i++ )
        {
            // Skip our own id
            if( this.context.getLocalId() != ids[ i ] )
            {
                this.opponentIds[ pos ] = ids[ i ];
                this.opponentNames[ pos ] = this.context.store.getString( StringDecoder.decode( "" ) + this.opponentIds[ pos ] + StringDecoder.decode( "" ) );

                pos++;
            }
        }

        Textures.setBoardLabels( this.opponentNames );

        for( int i = 0; i < this.opponentIds.length; i++ )
        {
            byte[][] arr;

            // A player that has not published a board yet is shown as an empty 26 by 10 grid.
            if( this.context.store.getByteMatrix( StringDecoder.decode( "" ) + this.opponentIds[ i ] + StringDecoder.decode( "" ) ) == null )
            {
                arr = new byte[ 26 ][ 10 ];
            }
            else
            {
                arr = this.context.store.getByteMatrix( StringDecoder.decode( "" ) + this.opponentIds[ i ] + StringDecoder.decode( "" ) );
            }

            Textures.setBoardCellBytes( i, arr );
            // A slot is flagged when that opponent's status reads 3 or 4.
            Textures.setGridCellFlag( i, this.context.store.getInt( StringDecoder.decode( "" ) + this.opponentIds[ i ] + StringDecoder.decode( "" ) ) == 3 || this.context.store.getInt( StringDecoder.decode( "" ) + this.opponentIds[ i ] + StringDecoder.decode( "" ) ) == 4 );
        }

        // Slots beyond the opponent count are flagged and cleared so earlier contents do not
        // linger.
        for( int i = this.opponentIds.length; i < 9; i++ )
        {
            Textures.setGridCellFlag( i, true );
            Textures.setBoardCellBytes( i, new byte[ 26 ][ 10 ] );
        }
    }

    /**
     * Moves one column right only when canPlace accepts the new offset, then redraws the piece
     * with its landing row.
     */
    private void moveRight()
    {
        if( canPlace( currentPiece.cells, currentPiece.offsetX + 1, currentPiece.offsetY ) )
        {
            currentPiece.offsetX++;
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
    }

    /**
     * Maps highest filled row to a danger fraction for the music manager.
     */
    private void updateWarningLevel()
    {
        // Takes the first at-least-half-filled row minus 8: such a row at 12 gives 4 and a factor
        // of 0.5, no such row gives 25 - 8 = 17 and a factor of 0, and a row at 4 gives -4 and a
        // factor of 1.5.
        int highest = findHighestBlockRow() - 8;

        if( highest > 8 )
        {
            MusicManager.setDuck( 0.0F );
        }
        else
        {
            MusicManager.setDuck( ( 8 - highest ) / 8.0F );
        }
    }

    /**
     * Scans from the top and returns the first row with at least 5 occupied cells, so sparse rows
     * above it are not counted.
     */
    private int findHighestBlockRow()
    {
        for( int i = 0; i < 26; i++ )
        {
            int x = 0;

            for( int x1 = 0; x1 < 10; x1++ )
            {
                if( board[ i ][ x1 ] != 0 )
                {
                    x++;
                }
            }

            if( x >= 5 )
            {
                return i;
            }
        }

        // No row is half filled; return the bottom row
        return 25;
    }

    /**
     * Attack curve used early in the game: lines divided by 1.25 plus a combo bonus of 0, 1, 2 or
     * 5; for example 4 lines at combo 3 gives 3.2 + 1 = 4.2.
     */
    private double earlyAttack( final int lines, final int combo )
    {
        final double next = lines / 1.25;

        switch( combo )
        {
            case 0:
            case 1:
            case 2:
                return next + 0.0;
            case 3:
            case 4:
            case 5:
                return next + 1.0;
            case 6:
            case 7:
            case 8:
            case 9:
                return next + 2.0;
            default:
                return next + 5.0;
        }
    }

    /**
     * Cancels one queued garbage row per attack line, oldest first, and returns the attack left
     * over; with 3 rows queued and 5 lines of attack the queue empties and 2 is returned.
     */
    private int consumeGarbage( int lines )
    {
        boolean gotGarbage = false;

        while( this.garbageQueue.size() > 0 && lines > 0 )
        {
            this.garbageQueue.remove( 0 );

            lines--;

            gotGarbage = true;

            Textures.advanceTimes( 1 );

            this.pauseTimer.stop();
            // Repaints the queue indicator after each removal while pauseTimer is stopped.
            Textures.stepBoard( this.garbageQueue.size() );
            this.pauseTimer.start();
        }

        if( gotGarbage )
        {
            MusicManager.playSound( 5 );
        }

        return lines;
    }

    /**
     * Extends the combo countdown by 1300 * ((level + 2) / 2 / (lines * lines + 1)) + 200 ms; lock
     * passes the cleared line count as level and the combo before increment as lines, so a 2-line
     * clear at combo 0 adds 2800 ms and at combo 2 adds 720 ms.
     */
    private void setFrameDelay( int level, int lines )
    {
        boolean wasRunning = this.frameTimer.running;

        this.frameTimer.reset( (long)( this.frameTimer.getElapsed() + 1300.0 * ( ( level + 2 ) / 2.0 / ( lines * lines + 1 ) ) + 200.0 ) );

        // Restarts the timer only if it was running before, so a stopped timer stays stopped after
        // the reset.
        if( wasRunning )
        {
            this.frameTimer.start();
        }
    }

    /**
     * Publishes the current counters under per-player keys; game time is sent in whole seconds, so
     * 65 400 ms is sent as 65.
     */
    private void sendStats() throws TimeoutException
    {
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), garbageSent );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), score );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), (int)( gameClock.getElapsed() / 1000L ) );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), piecesPlaced );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), this.maxCombo );
        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), this.comboStartCount );

        this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), this.actionCount );

        Utils.log( StringDecoder.decode( "" ) + this.actionCount );
        Utils.log( StringDecoder.decode( "" ) );
        Utils.log( StringDecoder.decode( "" ) + Settings.buildInfo );
    }

    /**
     * Inserts every queued garbage row at once, oldest first; each new row enters at the bottom,
     * so the oldest ends up highest.
     */
    private void sendGarbage()
    {
        // The array holds the queue in reverse order for the renderer's palette.
        int[] ia = new int[ this.garbageQueue.size() ];
        for( int i = 0; i < ia.length; i++ )
        {
            ia[ ia.length - 1 - i ] = (int)this.garbageQueue.elementAt( i );
        }

        MusicManager.playSound( 4 );

        this.pauseTimer.stop();
        Textures.setPalette( ia );
        this.pauseTimer.start();

        while( this.garbageQueue.size() > 0 )
        {
            addGarbageRows( 1, garbageQueue.remove( 0 ) );
        }

        // Redraws with the new rows, then repaints the now empty queue indicator and updates the
        // music danger level.
        Textures.setBoardBytesAnimated( board );

        this.pauseTimer.stop();
        Textures.stepBoard( this.garbageQueue.size() );
        this.pauseTimer.start();

        updateWarningLevel();
    }

    /**
     * Attack curve used late in the game: for 4 lines at combo 3 it gives 4.8 + 2 = 6.8.
     */
    private double lateAttack( final int lines, final int combo )
    {
        return ( lines * 1.2 ) + ( combo / 1.5 );
    }

    /**
     * Blocks until the game time reaches the start time held in the store, pumping the network and
     * reloading opponents each frame, then plays the start cue and starts music.
     */
    private void syncStartTime() throws TimeoutException
    {
        if( this.settings.host )
        {
            this.netSession.game.update();
        }

        // delta is the remaining countdown in milliseconds.
        long delta = this.context.store.getLong( StringDecoder.decode( "" ) ) - this.context.getGameTime();

        int seconds = (int)( delta ) / 1000;

        boolean changed = false;

        while( this.context.store.getLong( StringDecoder.decode( "" ) ) - this.context.getGameTime() > 0L )
        {
            if( this.settings.host )
            {
                this.netSession.game.update();
                this.netSession.handleEvents( false );
            }

            this.context.update();

            loadOpponents();

            long delta_old = delta;
            delta = this.context.store.getLong( StringDecoder.decode( "" ) ) - this.context.getGameTime();

            // Keeps the countdown from rising: if clock sync moves the target later, delta is cut
            // to 3 ms below its previous value instead.
            if( delta > delta_old )
            {
                delta = delta_old - 3L;
            }

            // A sound plays each time the whole second changes; from the first change on, the
            // remaining milliseconds go to Textures.setSeed every frame.
            if( seconds != (int)( delta / 1000L ) )
            {
                MusicManager.playSound( 9 );

                changed = true;
            }

            seconds = (int)( delta / 1000L );

            if( changed )
            {
                Textures.setSeed( delta );
            }

            Textures.tick();
        }

        Utils.log( StringDecoder.decode( "" ) );

        MusicManager.playSound( 10 );
        Textures.setSeed( 0L );
        Utils.waitMillis( 400L );

        // Music is timed from the stored start to start plus timeLimitMs, which is 2 * 60 * 1000 =
        // 120 000 ms.
        MusicManager.playTrack( this.context, this.context.store.getLong( StringDecoder.decode( "" ) ), this.context.store.getLong( StringDecoder.decode( "" ) ) + this.timeLimitMs );

        if( !this.settings.practice )
        {
            Textures.transitionToAfter( this.context, this.context.store.getLong( StringDecoder.decode( "" ) ) + this.timeLimitMs );
            MusicManager.playTrack( this.context, this.context.store.getLong( StringDecoder.decode( "" ) ), this.context.store.getLong( StringDecoder.decode( "" ) ) + this.timeLimitMs );
        }
        else
        {
            // Practice play uses an end time of Long.MAX_VALUE / 2 after the start, far beyond any
            // game length.
            MusicManager.playTrack( this.context, this.context.store.getLong( StringDecoder.decode( "" ) ), this.context.store.getLong( StringDecoder.decode( "" ) ) + 4611686018427387903L );
        }

        Textures.setSeed( 0L );
    }

    /**
     * Chooses a piece type from seven weights: each weight is halved and given a fresh random
     * value in [0, 1), the largest wins and is divided by 3.5 so the same type is less likely next
     * time.
     */
    private Tetromino pickNextPiece()
    {
        for( int a = 0; a < pieceWeights.length; a++ )
        {
            pieceWeights[ a ] = ( pieceWeights[ a ] / 2.0 ) + this.random.nextDouble();
        }

        int id = 0;

        // Ties keep the lower index because only a strictly larger weight replaces the current
        // choice.
        for( int a = 0; a < pieceWeights.length; a++ )
        {
            if( pieceWeights[ a ] > pieceWeights[ id ] )
            {
                id = a;
            }
        }

        // For example a winning weight of 0.9 drops to about 0.26, while the others keep half
        // their value plus new noise.
        pieceWeights[ id ] /= 3.5;

        Tetromino piece;

        // Indexes 0 to 6 give I, J, L, O, S, T and Z; each built piece is turned by its rotation
        // count from settings.
        switch( id )
        {
            case 0:
                piece = new IPiece();
                for( int a = 0; a < this.settings.iRotation; a++ )
                {
                    piece.rotate();
                }
                break;
            case 1:
                piece = new JPiece();
                for( int a = 0; a < this.settings.jRotation; a++ )
                {
                    piece.rotate();
                }
                break;
            case 2:
                piece = new LPiece();
                for( int a = 0; a < this.settings.lRotation; a++ )
                {
                    piece.rotate();
                }
                break;
            case 3:
                piece = new OPiece();
                for( int a = 0; a < this.settings.oRotation; a++ )
                {
                    piece.rotate();
                }
                break;
            case 4:
                piece = new SPiece();
                for( int a = 0; a < this.settings.sRotation; a++ )
                {
                    piece.rotate();
                }
                break;
            case 5:
                piece = new TPiece();
                for( int a = 0; a < this.settings.tRotation; a++ )
                {
                    piece.rotate();
                }
                break;
            case 6:
                return new ZPiece();
            default:
                piece = null;
                break;
        }

        return piece;
    }

    /**
     * Drains queued key events and returns true only when a hard drop ends in game over. Movement
     * keys act only when keydown is true, so the waiting loops that pass false let escape through
     * and nothing else.
     */
    private boolean processInput( boolean keydown ) throws TimeoutException
    {
        int key = InputPoller.nextEvent( this );

        while( key != -1 )
        {
            // Escape first discards all events still queued, then shows a blocking prompt through
            // KeyWait with this object as its callback.
            if( InputPoller.isEscapeKey( key ) )
            {
                while( ( key = InputPoller.nextEvent( this ) ) != -1 )
                {
                    // drop events ...
                }

                try
                {
                    // Non-hosts, practice games and hosts whose TurnManager passes is not 1 get
                    // status 5 and stop running; the other branch sets status 3, pumps both
                    // sessions and stays running.
                    if( !this.settings.host || this.settings.practice || this.netSession.passes != 1 )
                    {
                        if( KeyWait.runWithCallback( StringDecoder.decode( "" ), false, this ) )
                        {
                            this.context.store.putIntFlaggedDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 5, true );
                            MusicManager.setDuck( 0.0F );
                            this.running = false;
                        }
                    }
                    else
                    {
                        if( KeyWait.runWithCallback( StringDecoder.decode( "" ), false, this ) )
                        {
                            this.context.store.putIntFlaggedDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 3, true );
                            MusicManager.setDuck( 0.0F );
                            this.context.update();
                            this.netSession.game.update();

                            this.running = true;
                        }
                    }
                }
                catch( TimeoutException e )
                {

                }
            }

            // Each accepted action increments actionCount, which sendStats uploads.
            if( InputPoller.isLeftKey( key ) && keydown )
            {
                this.actionCount++;

                moveLeft();
                this.repeatAction = new GameAction( Keyboard.KEY_LEFT );
            }

            if( InputPoller.isRightKey( key ) && keydown )
            {
                this.actionCount++;

                moveRight();
                this.repeatAction = new GameAction( Keyboard.KEY_RIGHT );
            }

            if( InputPoller.isRotateCcwKey( key ) && keydown )
            {
                this.actionCount++;

                rotateCCW();
            }

            if( InputPoller.isRotateCwKey( key ) && keydown )
            {
                this.actionCount++;

                rotateCW();
            }

            // Hard drop moves the piece straight to its landing row and locks it in the same call.
            if( InputPoller.isHardDropKey( key ) && keydown )
            {
                this.actionCount++;

                currentPiece.offsetY = findLandingRow();

                Textures.setAlpha( currentPiece.offsetY );

                MusicManager.playSound( 15 );

                Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );

                // A game-over lock returns at once, leaving remaining events queued for the next
                // call.
                if( lock() )
                {
                    return true;
                }
            }

            // Soft drop resets the drop timer with softDropMs and restarts it, which feeds the
            // faster test in runFallLoop.
            if( InputPoller.isDownKey( key ) && keydown )
            {
                this.actionCount++;

                this.dropTimer.reset( softDropMs );
                this.dropTimer.start();
            }

            key = InputPoller.nextEvent( this );
        }

        // Held left or right keys keep moving the piece while repeatAction allows a repeat for
        // that key.
        if( InputPoller.isLeftPressed( this ) && keydown )
        {
            if( this.repeatAction.shouldRepeat( Keyboard.KEY_LEFT ) )
            {
                moveLeft();
            }
        }

        if( InputPoller.isRightPressed( this ) && keydown )
        {
            if( this.repeatAction.shouldRepeat( Keyboard.KEY_RIGHT ) )
            {
                moveRight();
            }
        }

        return false;
    }

    /**
     * Ticker callback that runs one frame of play: gravity (unless the status is 3), network
     * pumping and rendering. Returns false when the status is 5, when a timeout occurs, or when a
     * practice game reaches status 3.
     */
    @Override
    public boolean tick() throws TimeoutException
    {
        if( this.autoFall )
        {
            this.dropDelayMs = (int)Math.max( 40.0, 600.0 - ( this.settings.startLevel - 1 ) * 60.0 - this.gameClock.getElapsed() / 1000.0 );
        }

        try
        {
            // Gravity runs in every status except 3.
            if( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) != 3 )
            {
                // Ingame, run process
                runFallLoop();
            }

            this.context.update();

            processNetworkEvents();

            if( this.settings.host )
            {
                this.netSession.game.update();
            }

            if( this.settings.host )
            {
                this.netSession.handleEvents( true );
            }

            Textures.tick();

            // leave if finished game ...
            if( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) == 5 )
            {
                // Status 5 ends the ticker.
                return false;
            }
        }
        catch( TimeoutException e )
        {
            MusicManager.setDuck( 0.0F );
            this.running = false;
            return false;
        }

        if( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) == 3 && this.settings.practice )
        {
            return false;
        }

        return true;
    }

    /**
     * Applies every gravity or soft-drop step that is due, moving the piece down or locking it,
     * and returns true only on game over; each step subtracts its own interval from the drop
     * timer, so after a stall of 1300 ms at a 600 ms delay two steps run and 100 ms carry over.
     */
    private boolean runFallLoop() throws TimeoutException
    {
        // Soft drop is only taken while the down key is held and the piece can still move down;
        // otherwise the normal delay applies.
        while( this.dropTimer.getElapsed() > this.dropDelayMs || ( this.dropTimer.getElapsed() > this.softDropMs && InputPoller.isDownPressed( this ) && canPlace( currentPiece.cells, currentPiece.offsetX, currentPiece.offsetY + 1.0F ) ) )
        {
            if( InputPoller.isDownPressed( this ) && canPlace( currentPiece.cells, currentPiece.offsetX, currentPiece.offsetY + 1.0F ) )
            {
                this.dropTimer.adjust( -this.softDropMs );
            }
            else
            {
                this.dropTimer.adjust( -this.dropDelayMs );
            }

            // move down if possible, otherwise lock the piece
            if( canPlace( currentPiece.cells, currentPiece.offsetX, currentPiece.offsetY + 1.0F ) )
            {
                // moveDown does no collision check of its own, so it is only called after canPlace
                // has accepted the row below.
                moveDown();
            }
            else
            {
                if( lock() )
                {
                    return true;
                }
            }

            // Restarts the timers that lock stopped.
            this.dropTimer.start();
            this.gameClock.start();
            this.frameTimer.start();
        }

        resetIfExpired();
        return false;
    }

    /**
     * Ends the combo once the combo countdown is used up while running, then shows the combo level
     * and remaining window.
     */
    private void resetIfExpired() throws TimeoutException
    {
        long delta = this.frameTimer.getElapsed();

        if( delta <= 0L && this.frameTimer.running )
        {
            this.comboCount = 0;

            this.frameTimer.stop();
            this.frameTimer.reset( 0L );

            // The -1 is written only when the key holds another value, so an expired window does
            // not rewrite the store every frame.
            if( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) != -1 )
            {
                this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), -1 );
            }
        }

        Textures.setBoardLevel( this.comboCount );

        Textures.setTime( delta );
    }

    /**
     * Polls every 10 ms until the store's player list holds the local id, then seeds the piece
     * generator and loads opponents.
     */
    private void waitForStart() throws TimeoutException
    {
        while( true )
        {
            MusicManager.setDuck( 0.0F );

            // Passing false means only escape is handled while waiting.
            processInput( false );

            this.context.update();

            Utils.waitMillis( 10L );

            int pos = Utils.indexOf( this.context.store.getIntArray( StringDecoder.decode( "" ) ), this.context.getLocalId() );

            if( -1 != pos )
            {
                break;
            }
        }

        this.random = new Random( this.context.store.getLong( StringDecoder.decode( "" ) ) );

        loadOpponents();
    }

    /**
     * Game-loop entry point.
     *
     * <p>Phases: synchronise with opponents -> countdown -> tick loop ->
     * game-over screen.</p>
     */
    public boolean runGame()
    {
        // A TimeoutException from any phase, including a lost connection, falls through to the
        // catch, which clears running.
        try
        {
            waitForStart();

            Utils.log( StringDecoder.decode( "" ) );
            InputPoller.register( this );

            if( this.settings.host )
            {
                // The host publishes a start time 4250 ms ahead of its game time; syncStartTime
                // counts down to it.
                this.netSession.game.store.putLongDefault( StringDecoder.decode( "" ), this.netSession.game.getGameTime() + 4250L );

                this.netSession.game.update();

                this.netSession.handleEvents( false );

                this.netSession.onStart();
            }

            this.running = true;
            this.garbageQueue = new Vector<Integer>();
            // All seven weights start at zero, so the first choice depends only on the random
            // values.
            this.pieceWeights = new double[ 7 ];

            this.currentPiece = pickNextPiece();
            this.nextPiece = pickNextPiece();

            Textures.drawBoardAt( -10.0F, -10.0F, -10, -10 );

            Textures.setBoardHint( currentPiece.cells );

            Textures.transitionTo( this.context );

            // Timers are created stopped; they start only in the countdown branch, and lockTimer
            // starts now at 5000 ms.
            this.dropTimer = new Stopwatch( 0L );
            this.gameClock = new Stopwatch( 0L );
            this.pauseTimer = new Stopwatch( 0L );
            this.frameTimer = new OffsetStopwatch( 0L );
            this.lockTimer = new OffsetStopwatch( 5000L );

            this.lockTimer.start();

            // loop; wait until game start
            while( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) == 1 )
            {
                // Only renders, and for the host handles events, while the status stays 1.
                Textures.tick();

                if( this.settings.host )
                {
                    this.netSession.handleEvents( false );
                }
            }

            // Status 4 is turned into 3 and the board is shown paused; since the status is then
            // not 2, the countdown and play loop below are skipped.
            if( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) == 4 )
            {
                this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 3 );

                Utils.log( StringDecoder.decode( "" ) );

                loadOpponents();

                MusicManager.setDuck( 0.0F );
                Textures.setBoardPaused( true );
            }

            if( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) == 2 )
            {
                Utils.log( StringDecoder.decode( "" ) );

                syncStartTime();

                // Places the piece so its bottom row lies on row 8: a 4-row piece gets offsetY 5
                // and a 2-row piece 7.
                currentPiece.offsetY = 8 - ( currentPiece.cells.length - 1 );

                // Set draw blocks ...
                Textures.setBoardPiece( currentPiece.cells );

                Textures.setBoardHint( nextPiece.cells );
                Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
                Textures.tick();

                this.dropTimer.start();
                this.gameClock.start();
                this.pauseTimer.start();
            }

            if( this.settings.host )
            {
                this.netSession.game.update(); this.netSession.saveState();
            }

            this.dropDelayMs = (int)Math.max( 40.0, 600.0 - ( this.settings.startLevel - 1 ) * 60.0 - this.gameClock.getElapsed() / 1000.0 );

            // Each frame runs input, gravity, session pumping, network events, periodic stats and
            // rendering in that order; a true result from input or gravity means game over and
            // leaves the loop.
            while( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) == 2 )
            {
                // A dropped connection is turned into the same TimeoutException path as a network
                // timeout.
                if( !this.context.isConnected() )
                {
                    throw new TimeoutException();
                }

                // The speed-up switches on once and stays on for the rest of play; practice never
                // turns it on.
                if( this.gameClock.getElapsed() > this.timeLimitMs && !this.speedUp && !this.settings.practice )
                {
                    this.speedUp = true;
                }

                if( this.autoFall )
                {
                    this.dropDelayMs = (int)Math.max( 40.0, 600.0 - ( this.settings.startLevel - 1 ) * 60.0 - this.gameClock.getElapsed() / 1000.0 );
                }

                if( processInput( true ) )
                {
                    break;
                }

                if( runFallLoop() )
                {
                    break;
                }

                if( this.settings.host )
                {
                    this.netSession.game.update();
                    this.netSession.handleEvents( true );
                }

                this.context.update();

                processNetworkEvents();

                // Uploads stats about every 5 s, restarting the countdown from 5000 ms.
                if( this.lockTimer.getElapsed() < 0L )
                {
                    sendStats();

                    this.lockTimer.reset( 5000L );
                    this.lockTimer.start();
                }

                Textures.tick();
            }

            // Freezes game time once play ends, so later stats report the final time.
            this.dropTimer.stop();
            this.gameClock.stop();
            this.frameTimer.stop();

            // After play, keeps pumping the sessions, network events and stats until the status
            // becomes 5; speedUp is held off during this phase.
            while( this.context.store.getInt( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) ) != 5 )
            {
                this.speedUp = false;

                MusicManager.setDuck( 0.0F );

                processInput( false );

                if( this.settings.host )
                {
                    this.netSession.game.update();
                    this.netSession.handleEvents( true );
                }

                this.context.update();

                processNetworkEvents();

                if( this.lockTimer.getElapsed() < 0L )
                {
                    sendStats();

                    this.lockTimer.reset( 5000L );
                    this.lockTimer.start();
                }

                Textures.tick();
            }

            // One last stats upload, then status 6 is published.
            sendStats();

            this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 6 );

            Textures.tick();
        }
        catch( TimeoutException e )
        {
            // Reached on any timeout or lost connection from the phases above.
            Textures.pushLogLine( StringDecoder.decode( "" ) );
            MusicManager.setDuck( 0.0F );
            this.running = false;
        }

        MusicManager.setDuck( 0.0F );

        // Drains queued input so nothing leaks to the next listener once this one is unregistered.
        while( InputPoller.nextEvent( this ) != -1 )
        {

        }

        InputPoller.unregister( this );

        return this.running;
    }

    /**
     * Commits the current piece: copies it into the board, clears rows or inserts garbage,
     * publishes the board and spawns the next piece. Returns true when the new piece cannot fit,
     * after publishing status 3.
     */
    private boolean lock() throws TimeoutException
    {
        // Timers stop so the game clock and combo window do not run during the work below.
        this.dropTimer.stop();
        this.gameClock.stop();
        this.frameTimer.stop();

        this.piecesPlaced++;
        MusicManager.playSound( 16 );
        Textures.drawBoardAt( -10.0F, -10.0F, -10, -10 );

        // Copy the piece into the board
        for( int y = 0; y < currentPiece.cells.length; y++ )
        {
            // Piece rows above the top of the board are skipped and not stored.
            if( y + roundToCell( currentPiece.offsetY ) < 0 )
            {
                continue;
            }

            for( int x = 0; x < currentPiece.cells[ 0 ].length; x++ )
            {
                if( currentPiece.cells[ y ][ x ] != 0 )
                {
                    board[ y + (byte)currentPiece.offsetY ][ x + (byte)currentPiece.offsetX ] = currentPiece.cells[ y ][ x ];
                }
            }
        }

        Textures.setBoardBytesAnimated( this.board );

        // Row indexes come back in ascending order, which clearRows needs.
        int[] lines = findFilledRows();

        updateWarningLevel();

        if( lines.length > 0 )
        {
            // Called before comboCount is incremented, so the window length uses the combo before
            // this clear.
            setFrameDelay( lines.length, comboCount );

            clearRows( lines );

            MusicManager.playSound( 6 );

            Textures.setBoardValues( lines );
            Textures.setBoardBytesAnimated( this.board );

            // A clear at combo 0 starts a new combo, which comboStartCount counts.
            if( this.comboCount == 0 )
            {
                this.comboStartCount++;
            }

            this.comboCount++;

            if( this.comboCount > this.maxCombo )
            {
                this.maxCombo = this.comboCount;
            }

            MusicManager.onTrigger( this.comboCount );

            // Attack uses the new combo value, first cancels queued garbage, and the remainder
            // minus one is scored; with attack 3 and an empty queue, addScore receives 2.
            addScore( consumeGarbage( computeAttack( lines.length, comboCount ) ) - 1 );
        }
        // No lines cleared: apply pending garbage
        else if( this.garbageQueue.size() > 0 )
        {
            // Queued garbage is inserted only on a lock that clears no lines.
            sendGarbage();
        }

        // Update field
        this.context.store.putMatrixDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), this.board );

        // The board is published before spawning, so other players see the placement even when
        // this spawn ends the game.
        spawnNextPiece();

        // Game over: the new piece does not fit
        if( isGameOver() )
        {
            // On game over the overlapping piece is stamped onto the board too, with rows above
            // the top skipped.
            for( int y = 0; y < currentPiece.cells.length; y++ )
            {
                if( y + roundToCell( currentPiece.offsetY ) < 0 )
                {
                    continue;
                }

                for( int x = 0; x < currentPiece.cells[ 0 ].length; x++ )
                {
                    if( currentPiece.cells[ y ][ x ] != 0 )
                    {
                        this.board[ y + (byte)currentPiece.offsetY ][ x + (byte)currentPiece.offsetX ] = currentPiece.cells[ y ][ x ];
                    }
                }
            }

            this.context.store.putMatrixDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), this.board );

            this.gameClock.stop();

            Utils.log( StringDecoder.decode( "" ) );
            MusicManager.setDuck( 0.0F );

            Textures.setBoardPaused( true );

            Textures.tick();

            // Status 3 also stops gravity in tick and ends the play loop in runGame.
            this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), 3 );

            return true;
        }

        this.dropTimer.start();
        this.gameClock.start();
        this.frameTimer.start();

        return false;
    }

    /**
     * Rounds an offset to a cell index by adding 0.5 and truncating, with one subtracted for
     * negative results: 2.4 gives 2, 2.5 gives 3 and -0.7 gives -1.
     */
    private int roundToCell( float x )
    {
        x += 0.5F;
        return x >= 0.0F ? (int)x : (int)x - 1;
    }

    /**
     * Promotes the preview piece, picks a new preview and places the piece on the spawn row used
     * in runGame.
     */
    private void spawnNextPiece()
    {
        this.currentPiece = this.nextPiece;
        this.nextPiece = pickNextPiece();

        this.currentPiece.offsetY = 8 - ( this.currentPiece.cells.length - 1 );

        Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, roundToCell( currentPiece.offsetX ), findLandingRow() );

        Textures.setBoardHint( this.nextPiece.cells );
        Textures.setBoardPiece( currentPiece.cells );

        // Adjusting by minus the elapsed time zeroes the drop timer, so the new piece waits a full
        // interval before its first gravity step.
        this.dropTimer.adjust( -this.dropTimer.getElapsed() );
    }

    /**
     * The game is over when the freshly spawned piece overlaps the board at its spawn position.
     */
    private boolean isGameOver()
    {
        return !canPlace( currentPiece.cells, currentPiece.offsetX, currentPiece.offsetY );
    }

    /**
     * Handles every text packet queued for this listener: field 2 is a player id, field 3 selects
     * the event kind, and some kinds read a value stored under the whole packet string as key.
     */
    private void processNetworkEvents() throws TimeoutException
    {
        int fill;

        String packet;

        while( ( packet = InputPoller.nextText( this ) ) != null )
        {
            // translates to an array of events ..
            String[] events = packet.split( StringDecoder.decode( "" ) );

            // A packet that equals one fixed decoded string as a whole reloads all opponents.
            if( packet.equals( StringDecoder.decode( "" ) ) )
            {
                loadOpponents();
            }

            // Only packets with more than three fields and the expected two leading tokens are
            // read as player events.
            if( events.length > 3 && events[ 0 ].equals( StringDecoder.decode( "" ) ) && events[ 1 ].equals( StringDecoder.decode( "" ) ) )
            {
                int who = Integer.parseInt( events[ 2 ] );

                // Board event: another player's board matrix is read from the store and shown in
                // that opponent's slot; unknown ids are ignored.
                if( events[ 3 ].equals( StringDecoder.decode( "" ) ) )
                {
                    if( who != this.context.getLocalId() )
                    {
                        who = Utils.indexOf( this.opponentIds, who );

                        if( who != -1 )
                        {
                            Textures.setBoardCellBytes( who, this.context.store.getByteMatrix( packet ) );
                        }
                    }
                }

                // For this event kind, a listed opponent triggers a full reload of opponent data.
                if( events[ 3 ].equals( StringDecoder.decode( "" ) ) )
                {
                    if( who != this.context.getLocalId() )
                    {
                        int index = Utils.indexOf( this.opponentIds, who );

                        if( index != -1 )
                        {
                            loadOpponents();
                        }
                    }
                }

                // Garbage event: the stored count must be positive, and field 4 holds a second
                // player id.
                if( events[ 3 ].equals( StringDecoder.decode( "" ) ) )
                {
                    if( ( fill = this.context.store.getInt( packet ) ) > 0 )
                    {
                        // When field 2 is the local id, the count is queued as garbage rows,
                        // garbageSent grows by the count and is published, and the queue display
                        // updates.
                        if( who == this.context.getLocalId() )
                        {
                            // One random hole column from 0 to 9 is shared by every row of this
                            // packet.
                            Integer id = new Integer( (int)( Math.random() * 10.0 ) );

                            Textures.setGridCellFirst( Utils.indexOf( this.opponentIds, Integer.parseInt( events[ 4 ] ) ), fill );

                            for( int x = 0; x < fill; x++ )
                            {
                                this.garbageQueue.add( id );

                                this.garbageSent++;
                            }

                            this.context.store.putIntDefault( StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ), this.garbageSent );

                            MusicManager.playSound( 2 );

                            this.pauseTimer.stop();
                            Textures.stepBoard( this.garbageQueue.size() );
                            this.pauseTimer.start();
                        }
                        else if( Integer.parseInt( events[ 4 ] ) == this.context.getLocalId() )
                        {
                            // When field 4 is the local id, the count is added to a per-player
                            // counter keyed by the local id and the id from field 2.
                            Textures.setGridCellSecond( Utils.indexOf( this.opponentIds, Integer.parseInt( events[ 2 ] ) ),
                                fill );

                            String ra = StringDecoder.decode( "" ) + this.context.getLocalId() + StringDecoder.decode( "" ) + Integer.parseInt( events[ 2 ] );

                            this.context.store.putIntDefault( ra, this.context.store.getInt( ra ) + fill );

                            MusicManager.playSound( 3 );
                        }
                        else
                        {
                            // Otherwise both ids are opponents, and the renderer shows the event
                            // between their slots.
                            Textures.setCellPair( Utils.indexOf( this.opponentIds, Integer.parseInt( events[ 4 ] ) ),
                                Utils.indexOf( this.opponentIds, Integer.parseInt( events[ 2 ] ) ), fill );
                        }
                    }
                }
            }
        }
    }

    /**
     * Tests whether cells fit at the rounded offsets: left, right and bottom edges are enforced,
     * while rows above the top are allowed and skipped; a 4-wide piece at column 7 fails because 7
     * + 4 exceeds 10.
     */
    private boolean canPlace( byte[][] cells, float offsetX, float offsetY )
    {
        int i = roundToCell( offsetX );
        int j = roundToCell( offsetY );

        if( i < 0 )
        {
            return false;
        }

        if( i + cells[ 0 ].length > 10 )
        {
            return false;
        }

        if( j + cells.length > 26 )
        {
            return false;
        }

        for( int x = 0; x < cells[ 0 ].length; x++ )
        {
            for( int y = 0; y < cells.length; y++ )
            {
                // Only occupied piece cells are compared, so empty corners of the piece grid may
                // overlap filled board cells.
                if( y + j >= 0 && cells[ y ][ x ] != 0 && board[ y + j ][ x + i ] != 0 )
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * In practice games this callback restarts the three game timers; otherwise it does nothing.
     */
    @Override
    public void stop()
    {
        if( this.settings.practice )
        {
            this.dropTimer.start();
            this.gameClock.start();
            this.frameTimer.start();
        }
    }

    /**
     * In practice games this callback stops the three game timers; otherwise it does nothing.
     */
    @Override
    public void start()
    {
        if( this.settings.practice )
        {
            this.dropTimer.stop();
            this.gameClock.stop();
            this.frameTimer.stop();
        }
    }

    /**
     * Accepts every key code.
     */
    @Override
    public boolean isAccepted( int x )
    {
        return true;
    }

    /**
     * Returns true for every key description.
     */
    @Override
    public boolean isIgnored( String keyDescr )
    {
        return true;
    }

    /**
     * Fixed priority 5 reported to the input system.
     */
    @Override
    public int getPriority()
    {
        return 5;
    }

    /**
     * Rotates the piece the other way, trying small sideways kicks.
     */
    private void rotateCCW()
    {
        // Three clockwise turns equal one counter-clockwise turn
        currentPiece.rotate(); currentPiece.rotate(); currentPiece.rotate();

        // Kicks are tried in the order no shift, one left, one right, two right, two left, and the
        // first position that fits is kept.
        if( canPlace( currentPiece.cells, currentPiece.offsetX, currentPiece.offsetY ) )
        {
            Textures.setBoardPiece( currentPiece.cells );

            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
        else if( canPlace( currentPiece.cells, currentPiece.offsetX - 1, currentPiece.offsetY ) )
        {
            currentPiece.offsetX--;

            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
        else if( canPlace( currentPiece.cells, currentPiece.offsetX + 1, currentPiece.offsetY ) )
        {
            currentPiece.offsetX++;

            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
        else if( canPlace( currentPiece.cells, currentPiece.offsetX + 2, currentPiece.offsetY ) )
        {
            currentPiece.offsetX += 2;

            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
        else if( canPlace( currentPiece.cells, currentPiece.offsetX - 2, currentPiece.offsetY ) )
        {
            currentPiece.offsetX -= 2;

            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
        else
        {
            // Undo the rotation
            currentPiece.rotate();
        }
    }

    /**
     * Moves one column left only when canPlace accepts the new offset.
     */
    private void moveLeft()
    {
        if( canPlace( currentPiece.cells, currentPiece.offsetX - 1, currentPiece.offsetY ) )
        {
            currentPiece.offsetX--;
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
    }

    /**
     * Moves down one row and redraws; callers have already checked that the row below is free.
     */
    private void moveDown()
    {
        currentPiece.offsetY++;
        Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
    }

    /**
     * Same kick order as rotateCCW, starting from one clockwise turn.
     */
    private void rotateCW()
    {
        currentPiece.rotate();

        if( canPlace( currentPiece.cells, currentPiece.offsetX, currentPiece.offsetY ) )
        {
            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
        else if( canPlace( currentPiece.cells, currentPiece.offsetX - 1, currentPiece.offsetY ) )
        {
            currentPiece.offsetX--;
            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );

        }
        else if( canPlace( currentPiece.cells, currentPiece.offsetX + 1, currentPiece.offsetY ) )
        {
            currentPiece.offsetX++;
            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );

        }
        else if( canPlace( currentPiece.cells, currentPiece.offsetX + 2, currentPiece.offsetY ) )
        {
            currentPiece.offsetX += 2;
            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );

        }
        else if( canPlace( currentPiece.cells, currentPiece.offsetX - 2, currentPiece.offsetY ) )
        {
            currentPiece.offsetX -= 2;
            Textures.setBoardPiece( currentPiece.cells );
            Textures.drawBoardAt( currentPiece.offsetX, currentPiece.offsetY, (int)currentPiece.offsetX, findLandingRow() );
        }
        else
        {
            // Three more turns make four in total, returning the piece to its earlier orientation.
            currentPiece.rotate();
            currentPiece.rotate();
            currentPiece.rotate();
        }
    }

    /**
     * Steps a copy of the vertical offset down while the piece still fits and returns that row for
     * the landing preview; the piece itself does not move.
     */
    private int findLandingRow()
    {
        float lowestY = currentPiece.offsetY;

        while( canPlace( currentPiece.cells, currentPiece.offsetX, lowestY + 1.0F ) )
        {
            lowestY += 1.0F;
        }

        return (int)lowestY;
    }

    /**
     * Removes one row by shifting every row above it down one and emptying row 0.
     */
    private void clearRow( int lineIndex )
    {
        for( int i = lineIndex; i > 0; i-- )
        {
            for( int j = 0; j < 10; j++ )
            {
                board[ i ][ j ] = board[ i - 1 ][ j ];
            }
        }

        for( int x = 0; x < 10; x++ )
        {
            board[ 0 ][ x ] = 0;
        }
    }

    /**
     * Ascending order keeps later indexes valid: removing row 20 shifts only rows 0 to 19, so a
     * full row 21 is still at 21 when its turn comes.
     */
    private void clearRows( int[] lines )
    {
        for( int x = 0; x < lines.length; x++ )
        {
            clearRow( lines[ x ] );
        }
    }

    /**
     * Blends earlyAttack and lateAttack by game time, rounds the result, and with speedUp on
     * doubles it and adds one.
     */
    private int computeAttack( int lines, int combo )
    {
        // The weight of the late curve rises from 0 at 10 s to 1 at 110 s and is clamped outside
        // that range.
        double b2 = Math.min( 1.0, Math.max( 0.0, ( this.gameClock.getElapsed() - 10000L ) / 100000.0 ) );

        double a = lateAttack( lines, combo );
        double b = earlyAttack( lines, combo );

        // At 60 s the weight is 0.5; 2 lines at combo 1 give early 1.6 and late about 3.07, a
        // blend of about 2.33 that rounds to 2, or 5 with speedUp.
        int p = (int)Math.round( ( b * ( 1.0 - b2 ) ) + ( a * b2 ) );

        if( this.speedUp )
        {
            p *= 2;
            p += 1;
        }

        return p;
    }

    /**
     * Collects the indexes of all full rows, top to bottom.
     */
    private int[] findFilledRows()
    {
        Vector<Integer> v = new Vector<Integer>();

        for( int i = 0; i < 26; i++ )
        {
            if( isRowFull( i ) )
            {
                v.add( i );
            }
        }

        int[] ia = new int[ v.size() ];

        for( int i = 0; i < ia.length; i++ )
        {
            ia[ i ] = v.get( i );
        }

        return ia;
    }

    /**
     * A row is full when none of its 10 cells is 0.
     */
    private boolean isRowFull( int row )
    {
        for( int column = 0; column < 10; column++ )
        {
            if( board[ row ][ column ] == 0 )
            {
                return false;
            }
        }

        return true;
    }

}
