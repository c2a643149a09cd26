package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.junit.Test;

public class GraphicsTest {

  @Test
  public void startLoadsTheTexturesAndTheFirstFrameDraws() throws Exception {
    Screen.open();
    Field field = Textures.class.getDeclaredField("texturesToLoad");
    field.setAccessible(true);
    // texturesToLoad is a private static field. Every slot it names must hold a nonzero GL name
    // that GL reports as a texture.
    for (int slot : (int[]) field.get(null)) {
      assertNotEquals("texture slot " + slot, 0, Textures.textures[slot]);
      assertTrue(GL11.glIsTexture(Textures.textures[slot]));
    }
    // the main menu comes in, as GameController shows it first
    Board menu = new MenuStateMachine(new GameContext(), null);
    Textures.validateMenu(menu.getCellTexts(), menu.getStateGrid());
    Textures.enterScreen();
    // Mesa keeps the frame just shown in the back buffer
    GL11.glReadBuffer(GL11.GL_BACK);
    // 640 × 480 pixels × 4 bytes (RGBA) is 1,228,800 bytes.
    ByteBuffer pixels = BufferUtils.createByteBuffer(640 * 480 * 4);
    GL11.glReadPixels(0, 0, 640, 480, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
    int lit = 0;
    for (int i = 0; i < 640 * 480; i++) {
      // Only the red byte is read. & 0xff makes it unsigned, and above 16 counts as lit.
      if ((pixels.get(4 * i) & 0xff) > 16) lit++;
    }
    // A quarter of the frame is 76,800 pixels.
    assertTrue("the frame shows the title screen", lit > 640 * 480 / 4);
  }

  // two effects of one moment, such as two shakes in one frame, are both kept until each is taken away
  @Test
  public void effectsOfOneMomentAreAllKept() {
    EventQueue queue = new EventQueue();
    ShakeEffect first = new ShakeEffect(1000, 750, 20);
    ShakeEffect second = new ShakeEffect(1000, 75, 4);
    queue.add(first);
    queue.add(second);
    // Both events are at 1000, before 1001, and come back in the order they were added.
    assertEquals(List.of(first, second), List.of(queue.getEventsBefore(1001)));
    queue.remove(first);
    assertEquals(List.of(second), List.of(queue.getEventsBefore(1001)));
  }

  // more sparks than the pool holds, with logging off as it ships: the last one takes a slot in use
  @Test(timeout = 10000)
  public void fullParticlePoolStillTakesASpark() {
    // The timeout fails the test if taking a slot in use never returns.
    new ParticleSystem().emitSparks(100, 100, 8193);
  }
}
