/*
 * Plays a startup intro in three stages. It decodes a video into two alternating OpenGL textures
 * and crossfades between frames, timed by the position of music track 0, while an overlay image
 * fades out early on. Then it scrolls a logo texture with two particle trails until the track
 * nears its end. The class is an input filter registered with InputPoller, so run can drain key
 * events between stages, and Escape or Enter ends the sequence early. Drawing targets a 640-wide
 * band from y 80 to 400, and the logo stage paints the areas above and below it black.
 */
package unnamed;

import cx.ath.royalinc.RVid4.Decoder.RVDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.zip.DataFormatException;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class SplashScreen implements InputFilter
{

  private static final int START_TIME = 0;
  private static final int FRAME_DELAY = 20;
  private static final int FADE_IN_END = 2000;
  private static final int FADE_OUT_START = 4000;
  private static final int HOLD_TIME = 3000;
  private static final int FADE_START = 3000;
  private static final int FADE_LENGTH = 8000;
  private static final int SCROLL_END = 450;
  private static final int TEXTURE_ID = 10;
  public static final int LOGO_TEXTURE = 55;
  private static final int SPLASH_DURATION = 5000;
  private static final int OUTRO_END = 252;
  
  /**
   * Accepts every key slot and is always active, so all pending events reach run's polling loops.
   */
  public boolean isAccepted(int slot){
    return true;
  }
  /**
   * Reports a priority of 0 through the START_TIME constant.
   */
  public int getPriority(){
    return START_TIME;
  }
  public boolean isIgnored(String text){
    return false;
  }
  public boolean isActive(){
    return true;
  }
  
  /**
   * An input poll comes before each stage, and Escape or Enter there returns at once. The finally
   * block unregisters the filter on every exit path, exceptions included.
   */
  public static void run()throws IOException,DataFormatException{
    SplashScreen splash;
    InputPoller.register(splash = new SplashScreen());
    try {
    InputPoller.getInstance().update();
    int slot = -1;
    while((slot = InputPoller.nextEvent(splash))!=-1){
      if(InputPoller.isEscapeKey(slot)||InputPoller.isEnterOrReturn(slot)){
        InputPoller.unregister(splash);
        return;
      }
    }
    boolean skip = false;
    RVDecoder decoder = new RVDecoder(StringDecoder.decode(""));
    float m1 = 0.25f;
    float m2 = 0.25f;
    GL11.glLoadIdentity();
    GL11.glScalef(m1,m2,1);
    // One RGB frame takes width*height*3 bytes, and glTexImage2D reads it from this direct buffer
    // in native byte order.
    ByteBuffer buffer = ByteBuffer.allocateDirect(decoder.getWidth()*decoder.getHeight()*3).order(ByteOrder.nativeOrder());
    // Eight bytes hold two ints, so glGenTextures creates exactly two texture names, o and n.
    IntBuffer index = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).asIntBuffer();
    GL11.glGenTextures(index);
    int o = index.get(0);
    int n = index.get(1);
    int m = 0;
    int l = 0;
    byte[] t = new byte[decoder.getWidth()*decoder.getHeight()*3];
    // The first decoded frame goes into both textures, so either one can be drawn before playback
    // advances.
    decoder.readFrame(t);
    buffer.put(t);
    buffer.rewind();
    GL11.glBindTexture(GL11.GL_TEXTURE_2D,n);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MIN_FILTER,GL11.GL_LINEAR);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MAG_FILTER,GL11.GL_LINEAR);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_S,GL11.GL_CLAMP);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_T,GL11.GL_CLAMP);
    GL11.glTexImage2D(GL11.GL_TEXTURE_2D,0,GL11.GL_RGB8,decoder.getWidth(),decoder.getHeight(),0,GL11.GL_RGB,GL11.GL_UNSIGNED_BYTE,buffer);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D,o);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MIN_FILTER,GL11.GL_LINEAR);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MAG_FILTER,GL11.GL_LINEAR);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_S,GL11.GL_CLAMP);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_T,GL11.GL_CLAMP);
    GL11.glTexImage2D(GL11.GL_TEXTURE_2D,0,GL11.GL_RGB8,decoder.getWidth(),decoder.getHeight(),0,GL11.GL_RGB,GL11.GL_UNSIGNED_BYTE,buffer);
    InputPoller.getInstance().update();
    slot = -1;
    while((slot = InputPoller.nextEvent(splash))!=-1){
      if(InputPoller.isEscapeKey(slot)||InputPoller.isEnterOrReturn(slot)){
        InputPoller.unregister(splash);
        GL11.glDeleteTextures(index);
        return;
      }
    }
    // Clearing and presenting three times blanks the screen before the overlay stage starts.
    GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    Display.update();
    GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    Display.update();
    GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    Display.update();
    GL11.glLoadIdentity();
    Textures.loadTexture(TEXTURE_ID);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D,Textures.textures[TEXTURE_ID]);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_MIN_FILTER,GL11.GL_LINEAR);
    // Clamping to the edge matters because the overlay is drawn with texture coordinates outside
    // 0..1.
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_S,GL12.GL_CLAMP_TO_EDGE);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D,GL11.GL_TEXTURE_WRAP_T,GL12.GL_CLAMP_TO_EDGE);
    InputPoller.getInstance().update();
    slot = -1;
    while((slot = InputPoller.nextEvent(splash))!=-1){
      if(InputPoller.isEscapeKey(slot)||InputPoller.isEnterOrReturn(slot)){
        InputPoller.unregister(splash);
        GL11.glDeleteTextures(index);
        return;
      }
    }
    float i = 0;
    MusicManager.setVolume(0,1.0f);
    MusicManager.play(0);
    // VSync is off during the video so each frame is paced by the music clock, not the display
    // refresh.
    Display.setVSyncEnabled(false);
    while(!skip){
      // i is the video position in frames: 20 per second of music time past 3000 ms, so 5000 ms
      // gives 40. The loop ends once i reaches 449, at a music time of 25450 ms.
      if(((i = (float)((MusicManager.getTime(0)-FADE_START)*FRAME_DELAY/1000.0f))>=SCROLL_END-1f))
      {
        break;
      }
      InputPoller.getInstance().update();
      slot = -1;
      while((slot = InputPoller.nextEvent(splash))!=-1){
        if(InputPoller.isEscapeKey(slot)||InputPoller.isEnterOrReturn(slot)){
          InputPoller.unregister(splash);
          skip = true;
        }
      }
      // Before 3000 ms of music, i is not positive and no video is drawn.
      if(i>0)
      {
        // A new frame is read only once playback has passed the decoder's current frame index.
        if(decoder.getFrameIndex()<(int)i)
        {
          if(decoder.getFrameIndex()-(int)(i-1)<FRAME_DELAY/5)
          {
            // Skips frames until the decoder index reaches (int)(i-1), so the next frame read
            // matches the current time. For example, a decoder at 10 with i at 14.3 skips to 13
            // and then reads.
            while(decoder.getFrameIndex()<(int)(i-1)){
              decoder.skipFrame();
            }
          }
          decoder.readFrame(t);
          buffer.put(t);
          buffer.rewind();
          // Swapping makes o receive the new frame while n keeps the previous one. l and m record
          // the previous and current frame positions.
          int swap = o;
          o = n;
          n = swap;
          l = m;
          m = (int)i;
          GL11.glBindTexture(GL11.GL_TEXTURE_2D,o);
          GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D,0,0,0,decoder.getWidth(),decoder.getHeight(),GL11.GL_RGB,GL11.GL_UNSIGNED_BYTE,buffer);
        }
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1,1,1,1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D,n);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0,0);
        GL11.glVertex2f(0,80);
        GL11.glTexCoord2f(1,0);
        GL11.glVertex2f(640,80);
        GL11.glTexCoord2f(1,1);
        GL11.glVertex2f(640,400);
        GL11.glTexCoord2f(0,1);
        GL11.glVertex2f(0,400);
        GL11.glEnd();
        // When the new frame directly follows the previous one, it is blended over the old frame
        // with alpha equal to the fraction of i, so i of 40.25 gives 0.25. Otherwise only n, the
        // older texture, is drawn.
        if(l+1==m)
        {
          GL11.glEnable(GL11.GL_BLEND);
          GL11.glColor4f(1,1,1,i-(int)i);
          GL11.glBindTexture(GL11.GL_TEXTURE_2D,o);
          GL11.glBegin(GL11.GL_QUADS);
          GL11.glTexCoord2f(0,0);
          GL11.glVertex2f(0,80);
          GL11.glTexCoord2f(1,0);
          GL11.glVertex2f(640,80);
          GL11.glTexCoord2f(1,1);
          GL11.glVertex2f(640,400);
          GL11.glTexCoord2f(0,1);
          GL11.glVertex2f(0,400);
          GL11.glEnd();
        }
      }
      long time;
      // The overlay is opaque for the first 3000 ms, then uses alpha 1-(time-3000)/2000, so 4000
      // ms gives 0.5. It stops being drawn at 5000 ms, where the alpha reaches 0.
      if((time = MusicManager.getTime(0))<SPLASH_DURATION)
      {
        GL11.glEnable(GL11.GL_BLEND);
        if(time<HOLD_TIME)
        {
          GL11.glColor4f(1,1,1,1);
        }
        else
        {
          GL11.glColor4f(1,1,1,1-(float)(time-HOLD_TIME)/FADE_IN_END);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D,Textures.textures[TEXTURE_ID]);
        GL11.glBegin(GL11.GL_QUADS);
        // The coordinate range -1..2 spans 3 texture widths over 640 pixels, and -0.25..1.25 spans
        // 1.5 heights over 320 pixels. The image therefore fills about 213 by 213 pixels in the
        // middle of the band.
        GL11.glTexCoord2f(-1,-0.25f);
        GL11.glVertex2f(0,80);
        GL11.glTexCoord2f(2,-0.25f);
        GL11.glVertex2f(640,80);
        GL11.glTexCoord2f(2,1.25f);
        GL11.glVertex2f(640,400);
        GL11.glTexCoord2f(-1,1.25f);
        GL11.glVertex2f(0,400);
        GL11.glEnd();
      }
      long fadeOut;
      // fadeOut is music time minus 23500 ms. Once positive, a black quad darkens the video by
      // fadeOut/2000, so 24500 ms gives 0.5 and 25450 ms, where the loop ends, gives 0.975.
      if((fadeOut = MusicManager.getTime(0)-FADE_START-22500+FADE_IN_END)>0)
      {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D,0);
        GL11.glColor4f(0,0,0,(float)fadeOut/FADE_IN_END);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(0,80);
        GL11.glVertex2f(640,80);
        GL11.glVertex2f(640,400);
        GL11.glVertex2f(0,400);
        GL11.glEnd();
      }
      Display.update();
    }
    GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    Display.update();
    // The two emitters differ in their first two arguments and the long argument; setTarget moves
    // them every frame.
    TrailEmitter back = new TrailEmitter(200,0,1,0,150,52,32,0L,false);
    TrailEmitter front = new TrailEmitter(500,480,1,0,150,52,32,123981723L,false);
    Textures.loadTexture(LOGO_TEXTURE);
    int logo = Textures.textures[LOGO_TEXTURE];
    // g holds the previous frame's time and h the start of the logo stage.
    long g = Utils.currentTimeMillis();
    long h = g;
    Display.setVSyncEnabled(true);
    if(!skip)
    {
      while(!skip)
      {
        InputPoller.getInstance().update();
        slot = -1;
        while((slot = InputPoller.nextEvent(splash))!=-1){
          if(InputPoller.isEscapeKey(slot)||InputPoller.isEnterOrReturn(slot)){
            InputPoller.unregister(splash);
            skip = true;
          }
        }
        long c = Utils.currentTimeMillis();
        // d is the number of seconds since the previous frame, and it is passed to the emitters'
        // render calls.
        float d = (float)(c-g)/1000.0f;
        g = c;
        long e = c-h;
        // b is 0.76 minus a cosine term, so it is 0 at e of 0 and reaches 0.76 after π·32000 ≈
        // 100531 ms. a uses a phase 0.1 further on, so it stays slightly above b.
        float b = 0.76f-(float)(Math.cos(e/32000.0d)*0.38f+0.38f);
        float a = 0.76f-(float)(Math.cos(e/32000.0d+0.1d)*0.38f+0.38f);
        GL11.glLoadIdentity();
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D,logo);
        GL11.glColor4f(1,1,1,1);
        GL11.glBegin(GL11.GL_QUADS);
        // The visible window covers 0.24 of the texture height starting at b, so the view moves
        // through the logo texture as b grows.
        GL11.glTexCoord2f(0,b);
        GL11.glVertex2f(0,80);
        GL11.glTexCoord2f(1,b);
        GL11.glVertex2f(640,80);
        GL11.glTexCoord2f(1,b+0.24f);
        GL11.glVertex2f(640,400);
        GL11.glTexCoord2f(0,b+0.24f);
        GL11.glVertex2f(0,400);
        GL11.glEnd();
        // Translating by -1350*b moves the emitters along with the image. Their targets at
        // 240+1350*a end up 1350*(a-b) below the band's centre line.
        GL11.glTranslatef(0,-1350*b,0);
        back.setTarget(200,240+1350*a);
        front.setTarget(440,240+1350*a);
        GL11.glEnable(GL11.GL_BLEND);
        // Additive blending is used for the trails.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA,GL11.GL_ONE);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D,Textures.textures[1]);
        back.render(d);
        front.render(d);
        GL11.glLoadIdentity();
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D,0);
        GL11.glColor4f(0,0,0,1);
        // Two black quads cover y 0 to 80 and 400 to 480, hiding anything the trails drew outside
        // the band.
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(0,0);
        GL11.glVertex2f(640,0);
        GL11.glVertex2f(640,80);
        GL11.glVertex2f(0,80);
        GL11.glVertex2f(0,400);
        GL11.glVertex2f(640,400);
        GL11.glVertex2f(640,480);
        GL11.glVertex2f(0,480);
        GL11.glEnd();
        float time = MusicManager.getTime(0);
        // The first 4000 ms of this stage fade in from black, so at e of 1000 the overlay alpha is
        // 0.75.
        if(e<FADE_OUT_START)
        {
          fadeOut(1.0f-e/(float)FADE_OUT_START);
        }
        // The stage ends once the track passes 252000 ms. From 244000 ms the black overlay rises
        // again, reaching 0.5 at 248000 ms.
        if(time>OUTRO_END*1000)
        {
          break;
        }
        if(time>(OUTRO_END-8)*1000)
        {
          fadeOut(1.0f-(OUTRO_END*1000-time)/FADE_LENGTH);
        }
        Display.update();
      }
    }
    // index is reused: clear, put and flip leave only the names just written for glDeleteTextures,
    // first the logo and then both video textures.
    index.clear();
    index.rewind();
    index.put(logo);
    index.flip();
    GL11.glDeleteTextures(index);
    MusicManager.stop(0);
    Display.setVSyncEnabled(false);
    index.clear();
    index.rewind();
    index.put(n);
    index.put(o);
    index.flip();
    GL11.glDeleteTextures(index);
    } finally {
      // Runs on every exit, including early returns and exceptions.
      InputPoller.unregister(splash);
    }
  }

  /**
   * Draws a black quad over the band from y 80 to 400 with standard alpha blending: opacity 1
   * hides the band fully and 0 leaves it unchanged.
   */
  private static void fadeOut(float opacity){
    GL11.glEnable(GL11.GL_BLEND);
    GL11.glBlendFunc(GL11.GL_SRC_ALPHA,GL11.GL_ONE_MINUS_SRC_ALPHA);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D,0);
    GL11.glColor4f(0,0,0,opacity);
    GL11.glBegin(GL11.GL_QUADS);
    GL11.glVertex2f(0,80);
    GL11.glVertex2f(640,80);
    GL11.glVertex2f(640,400);
    GL11.glVertex2f(0,400);
    GL11.glEnd();
  }

}
