/*
 * Plays background music and sound effects through FMOD, keeping a rotating playlist in step with
 * a game session's clock. initialize creates FMOD and registers the listener, and init then
 * allocates the per-song arrays and loads the samples; songs themselves load lazily on their first
 * play, volume or speed call. playTrack picks a starting song and arms the rotation, and each
 * update call cross-fades between the songs in playOrder and nudges playback speed to match game
 * time. Song 1 is brought in as an ending track that rises while everything else fades out toward
 * startTime. Any nonzero duck level silences the rotation and switches on the looping song 7
 * instead, sped up in proportion.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Random;

import org.lwjgl.fmod3.FMOD;
import org.lwjgl.fmod3.FMODException;
import org.lwjgl.fmod3.FMusic;
import org.lwjgl.fmod3.FMusicModule;
import org.lwjgl.fmod3.FSound;
import org.lwjgl.fmod3.FSoundSample;

public class MusicManager implements KeyListener {
  private static final int FIRST_SONG = 1;

  private static MusicManager instance;
  private static final int SONG_SEVEN_ID = 7;
  /**
   * Length in ms of the window before startTime over which fadeProgress climbs from 0 to 1.
   */
  private static final int MAX_DISTANCE = 20_000;
  /**
   * Overlap in ms between the end of one rotation song and the start of the next.
   */
  private static final int TRACK_GAP = 3_000;

  private static float musicVolume;
  private static float ambientVolume;
  private static float sfxVolume = 0.3f;
  private static float masterVolume = 0.4f;
  // Scale applied to the music track volume
  private static float songVolumeScale = 1f;

  public static GameSession currentTrack;
  /**
   * Game time at which the current rotation song's position zero falls; it is advanced at each
   * hand-over so every song is timed from its own start.
   */
  private static long playOffset;
  private static long startTime;
  /**
   * Ranges over 0 to 1 and is recomputed each update while a track runs; it drives the fade-out of
   * the rotation and the ambient song and the rise of song 1.
   */
  private static double fadeProgress;
  private static boolean fadeTriggered;

  public static String[] songPaths = {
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
  };
  /**
   * Last speed passed to setSpeed for each song, used by syncPosition to weight elapsed module
   * time.
   */
  private static float[] songSpeeds;
  // Length of each track, in units of 700 milliseconds
  private static int[] trackLengths = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
  private static FSoundSample[] samples;
  private static int currentIndex; // Index into playOrder of the track currently playing (or -1 if none)
  /**
   * Last FMUSIC_GetTime reading per song, so syncPosition can add only the time passed since the
   * previous call.
   */
  private static long[] songTimes;
  /**
   * Speed-weighted playback time accumulated since the song was last started with play.
   */
  private static double[] songElapsed;
  /**
   * Song indexes the rotation cycles through, wrapping from the last back to the first; songs 0,
   * 1, 7 and 10 are not in it.
   */
  private static final int[] playOrder = {2, 3, 4, 5, 6, 8, 9, 11, 12, 13};
  private static FMusicModule[] songs;
  /**
   * Clamped to 0..1 by setDuck; only whether it is zero matters for volumes, while its size sets
   * the ambient song's speed.
   */
  private static double duckLevel;

  public static final long SONG_LENGTH_MS = 20_400;

  public static final int SONG_SEVEN_TEN = 10;
  public static final int SONG_EIGHT_A = 8;
  public static final int SONG_SEVEN = 7;
  public static final int DEFAULT_CHANNEL = 4;

  public static final int SONG_TWO = 2;
  public static final int SONG_THREE = 3;
  public static final int SONG_FIVE = 5;
  public static final int SONG_SIX = 6;
  public static final int SONG_NINE = 9;
  public static final int SONG_ELEVEN = 11;
  private static final int SONG_TEN = 10;
  public static final int SONG_EIGHT = 8;
  public static final int SONG_TWELVE = 12;
  public static final int SONG_THIRTEEN = 13;
  public static final int SONG_FOURTEEN = 14;
  public static final int SONG_FIFTEEN = 15;

  public static final double FADE_RATIO = 1.15;
  public static final int BUFFER_SIZE = 16;

  /**
   * For use with {@code FSOUND_Sample_Load}, index into {@code samples}.
   */
  private static String[] sampleNames = {
    null, null, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
    StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
    StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
    StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
    StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

  public static final long TIMEOUT_MS = 10_200L;

  @Override
  public void update() {
    // FSOUND_Update runs on every call, even when no track is playing.
    FSound.FSOUND_Update();

    final float kuckouk = 1.60f;

    // Speed up the ambient track with the duck level
    setSpeed(SONG_SEVEN, (float) (1 + kuckouk * duckLevel));

    // The ambient track is only heard while ducked, and fades out with the ending track
    setVolume(SONG_SEVEN,
              (float) (masterVolume * ambientVolume * (1 - fadeProgress) * (1 - fadeProgress) *
                       (1 - fadeProgress) * (duckLevel == 0 ? 0 : 1)));

    // If it's possible we're playing a track
    if (currentIndex >= 0) {

      // Milliseconds left in the current track
      int timeLeft = trackLengths[playOrder[currentIndex]] * 700 -
                     (int) (currentTrack.getGameTime() - playOffset);

      // Start the ending track early enough that its sped-up play reaches the end at startTime
      if (!fadeTriggered && currentTrack.getGameTime() > startTime - SONG_LENGTH_MS / FADE_RATIO) {
        // The offset SONG_LENGTH_MS / FADE_RATIO is about 17,739 ms, which is how long 20,400 ms
        // of material lasts at 1.15 times speed.
        play(FIRST_SONG);
        setSpeed(FIRST_SONG, (float) FADE_RATIO);
        fadeTriggered = true;
      }
      // Example: 10,000 ms before startTime this gives (−10,000 + 20,000) / 20,000 = 0.5; it is 0
      // at 20,000 ms or more before startTime and 1 from startTime onward.
      fadeProgress = Math.min(
          Math.max((currentTrack.getGameTime() + MAX_DISTANCE - startTime) / (double) MAX_DISTANCE,
                   0), 1);
      // Song 1 rises as 1 − (1 − p)², so at p = 0.5 it is at 0.75 of the ambient level while the
      // rotation, scaled by (1 − p)³, is at 0.125.
      setVolume(FIRST_SONG, masterVolume * ambientVolume *
                            (float) (1 - (1 - fadeProgress) * (1 - fadeProgress)));

      // Transition time
      if (timeLeft < TRACK_GAP) {
        // Example with ten entries: from index 9 the next is 10, which wraps to 0.
        int next = currentIndex + 1;
        if (next >= playOrder.length) next -= playOrder.length;
        // Fade in the next track
        setVolume(playOrder[next], applyDuck(1) * masterVolume * ambientVolume);

        // The check makes the next song start only once per hand-over, on the first update inside
        // the gap.
        if (!FMusic.FMUSIC_IsPlaying(songs[playOrder[next]])) {
          // Start playing the next track
          setSpeed(playOrder[currentIndex], 1.0f);
          play(playOrder[next]);
        }

        // The current song fades linearly over the gap, so 1,500 ms left gives half of its full
        // level.
        if (timeLeft > 0) {
          // Fading the current track
          setVolume(playOrder[currentIndex],
                    applyDuck(timeLeft / (float) TRACK_GAP) * masterVolume * ambientVolume);
        } else {
          // The current track is over, move on to the next one
          playOffset += trackLengths[playOrder[currentIndex]] * 700 - TRACK_GAP;
          // The new offset equals the game time at which the next song started, 3,000 ms before
          // the old one ended, so its timeLeft counts from its true start.
          stop(playOrder[currentIndex]);
          currentIndex = next;
        }

      } else {
        // Keep the track in sync with the game time
        syncPosition(playOrder[currentIndex], currentTrack.getGameTime() - playOffset);

        // Outside the gap the current song is held at full level, scaled only by the duck and the
        // ending fade.
        setVolume(playOrder[currentIndex], applyDuck(1f) * masterVolume * ambientVolume);
      }
    }
  }

  private static float applyDuck(float intensity) {
    // With no duck the intensity is scaled by (1 − fadeProgress)³, so at fadeProgress 0.5 an
    // intensity of 1 becomes 0.125.
    return duckLevel == 0 ? intensity * (float) ((1 - fadeProgress) * (1 - fadeProgress) *
                                                 (1 - fadeProgress))
        // Silent while ducked
        : 0;
  }

  /**
   * Steers the song's speed so its speed-weighted elapsed time tracks the wanted position in ms.
   * Negative positions and unloaded songs are ignored.
   */
  private static void syncPosition(int index, long position) {
    if (position < 0) return;
    if (songs[index] == null) return;
    // A module time lower than the stored one means the looping song wrapped, so the stored time
    // is reset to add nothing for this call.
    if (songTimes[index] > FMusic.FMUSIC_GetTime(songs[index]))
      songTimes[index] = FMusic.FMUSIC_GetTime(songs[index]); // Loop detection
    long t2 = FMusic.FMUSIC_GetTime(songs[index]);
    songElapsed[index] += (t2 - songTimes[index]) * songSpeeds[index];
    songTimes[index] = t2;
    // Speed grows by 1% per 25 ms of lag and is clamped to 0.98 to 1.02, so being 100 ms behind
    // still yields only 1.02.
    float speed = (float) (1 + ((position) - songElapsed[index]) / 2500.0);
    setSpeed(index, Math.min(Math.max(speed, 0.98f), 1.02f));
  }

  private MusicManager() {}

  public static void setDuck(float volume) { duckLevel = Math.max(Math.min(volume, 1), 0); }

  /**
   * Must run before init and before any playback, since every other method calls into FMOD.
   */
  public static void initialize() throws FMODException {
    // Create a new FMOD instance
    FMOD.create();
    // Init the FMOD sound system
    if (!FSound.FSOUND_Init(32000, 96, 0)) {
      // A failed FSOUND_Init is only logged, and setup carries on.
      Utils.log(StringDecoder.decode(""));
    }

    currentIndex = -1;
    duckLevel = 0;
    startTime = 0;
    fadeProgress = 0;

    ambientVolume = 0.5f;
    musicVolume = 0.75f;
    currentTrack = null;

    Textures.addListener(getInstance());
  }

  public static MusicManager getInstance() {
    if (instance == null) instance = new MusicManager();
    return instance;
  }

  public static void setSfxVolume(float volume) {
    sfxVolume = Math.min(Math.max(volume, 0), 1);

    // FMOD takes the SFX volume as 0 to 256, so the default 0.3 is sent as 76 after truncation.
    FSound.FSOUND_SetSFXMasterVolume((int) (sfxVolume * 256));
  }

  public static void setSongVolume(float volume) {
    songVolumeScale = Math.min(Math.max(volume, 0), 1);
    // Song 10's level is the product of both music settings, so 0.75 and 1 give 0.75, sent as 192.
    setVolume(MusicManager.SONG_TEN, musicVolume * songVolumeScale);
  }

  public static void setMusicVolume(float volume) {
    musicVolume = Math.min(Math.max(volume, 0), 1);
    setVolume(MusicManager.SONG_TEN, musicVolume * songVolumeScale);
  }

  public static void setAmbientVolume(float volume) {
    // Ambient and master volume take effect on the next update, since nothing is applied here.
    ambientVolume = Math.min(Math.max(volume, 0), 1);
  }

  public static void setMasterVolume(float volume) {
    masterVolume = Math.min(Math.max(volume, 0), 1);
  }

  public static long getTime(int songID) {
    if (songs[songID] == null) return 0;
    return FMusic.FMUSIC_GetTime(songs[songID]);
  }

  /**
   * Loads the song if needed and clamps the value to 0..1 before scaling it to FMOD's 0–256 range;
   * a song that fails to load is skipped without error.
   */
  public static void setVolume(int songNumber, float value) {
    if (songs[songNumber] == null) loadSong(songNumber);
    if (songs[songNumber] == null) return;
    FMusic.FMUSIC_SetMasterVolume(songs[songNumber],
                                  (int) (256 * Math.min(Math.max(value, 0), 1)));
  }

  private static void setSpeed(int songNumber, float value) {
    if (songs[songNumber] == null) loadSong(songNumber);
    if (songs[songNumber] == null) return;
    FMusic.FMUSIC_SetMasterSpeed(songs[songNumber], value);
    songSpeeds[songNumber] = value;
  }

  /**
   * Synchronized so that concurrent callers do not load the same slot twice. An IOException is
   * logged and leaves the slot null, which callers treat as "skip".
   */
  public static synchronized void loadSong(int songNumber) {
    if (songs[songNumber] != null) return;

    try {
      ByteBuffer bytes = Utils.resources.loadResource(songPaths[songNumber]);

      songs[songNumber] = FMusic.FMUSIC_LoadSongEx(bytes, 32768, null);
      // Every loaded song loops, which is why syncPosition has to detect wrap-around.
      if (songs[songNumber] != null) FMusic.FMUSIC_SetLooping(songs[songNumber], true);
    } catch (IOException e) {
      Utils.logException(e);
    }
  }

  /**
   * Allocates arrays sized to songPaths, so any song-indexed method fails until this has run; a
   * second call throws IllegalStateException.
   */
  public static void init() throws MessageException, IllegalStateException, IOException {
    if (songs != null) throw new IllegalStateException();

    songs = new FMusicModule[songPaths.length];

    songTimes = new long[songPaths.length];
    songElapsed = new double[songPaths.length];
    songSpeeds = new float[songPaths.length];

    for (int i = 0; i < songPaths.length; i++) {
      songSpeeds[i] = 1;
    }

    // The ambient song starts muted here and keeps running, so update only needs to change its
    // volume and speed when ducking.
    setVolume(SONG_SEVEN, 0);
    play(SONG_SEVEN);

    samples = new FSoundSample[sampleNames.length];

    // Creates the samples and load them
    for (int i = 0; i < sampleNames.length; i++) {
      // Skip unused names
      if (sampleNames[i] == null) continue;

      ByteBuffer data = Utils.resources.loadResource(sampleNames[i]);
      // Each sample is loaded into FMOD at its own array index, so playSound numbers match
      // sampleNames positions.
      samples[i] = FSound.FSOUND_Sample_Load(i, data, 32768);
    }

    // Apply the SFX volume
    FSound.FSOUND_SetSFXMasterVolume((int) (sfxVolume * 256));
  }

  public static void reset() {
    setMusicVolume(1);

    // Music
    play(SONG_TEN);
  }


  /**
   * Stops the music track.
   */
  public static void stopAll() { stop(SONG_TEN); }

  /**
   * Resets the elapsed time and snapshots the current module time, so syncPosition measures from
   * this start at speed 1.
   */
  public static void play(int songNumber) {
    if (songs[songNumber] == null) loadSong(songNumber);
    if (songs[songNumber] == null) return;
    songElapsed[songNumber] = 0;
    if (songs[songNumber] == null) songTimes[songNumber] = 0;
    else
      songTimes[songNumber] = FMusic.FMUSIC_GetTime(songs[songNumber]);
    setSpeed(songNumber, 1.0f);
    FMusic.FMUSIC_PlaySong(songs[songNumber]);
  }

  /**
   * Seeding Random with a value from the session store makes the same session always start from
   * the same rotation song; nextFloat times ten gives an index from 0 to 9.
   */
  public static void playTrack(GameSession session, long offset, long startTime) {
    // Stop all of the currently playing music
    stopEverything();

    // Set the current track
    currentTrack = session;

    // Pick the starting track from a seed stored in the session
    currentIndex = (int) (new Random(session.store.getLong(StringDecoder.decode(""))).nextFloat() *
                          playOrder.length);

    playOffset = offset;

    // Game time at which the ending track reaches full volume
    MusicManager.startTime = startTime;

    fadeTriggered = false;

    // Start playing the track
    setVolume(playOrder[currentIndex], applyDuck(1) * masterVolume * ambientVolume);
    play(playOrder[currentIndex]);
  }

  /**
   * Setting currentIndex to −1 stops update from driving the rotation; songs 7 and 10 keep
   * playing.
   */
  public static void stopEverything() {
    // Stop current music
    currentIndex = -1;

    for (int i = 0; i < playOrder.length; i++) stop(playOrder[i]);
    stop(FIRST_SONG);
  }

  public static void stop(int songNumber) {
    if (songs[songNumber] != null) FMusic.FMUSIC_StopSong(songs[songNumber]);
  }

  /**
   * Maps trigger codes 5, 7 and 10 to samples 12, 13 and 14; any other code does nothing.
   */
  public static void onTrigger(int trigger) {
    switch (trigger) {
      default:
        break;
      case 5:
        MusicManager.playSound(12);
        break;

      case 7:
        MusicManager.playSound(13);
        break;

      case 10:
        MusicManager.playSound(14);
        break;
    }
  }

  public static void playSound(int soundNumber) {
    // A sound number of −1, or a slot with no loaded sample, plays nothing.
    if (soundNumber == -1 || samples[soundNumber] == null) return;

    FSound.FSOUND_PlaySound(-1, samples[soundNumber]);
  }

  public static boolean isPlaying(int songNumber) {
    return FMusic.FMUSIC_IsPlaying(songs[songNumber]);
  }

  /**
   * Frees every loaded song and sample, then closes and destroys FMOD; throws
   * IllegalStateException if init never ran.
   */
  public static void release() throws IllegalStateException {
    if (songs == null) throw new IllegalStateException();

    // Release songs
    for (int i = 0; i < songs.length; i++)
      if (songs[i] != null) FMusic.FMUSIC_FreeSong(songs[i]);

    // Release samples
    if (samples != null) {
      for (int i = 0; i < samples.length; i++)
        if (samples[i] != null) FSound.FSOUND_Sample_Free(samples[i]);
    }

    FSound.FSOUND_Close();
    FMOD.destroy();
  }

  /**
   * Loads every song up front instead of waiting for first use; failures are logged per song by
   * loadSong.
   */
  public static void loadAll() throws IOException {
    for (int i = 0; i < songPaths.length; i++) loadSong(i);
  }
}
