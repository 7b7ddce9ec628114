/*
 * Runs the game's readers directly, with no menu. Flags opens a pack and reads images and text
 * from it, SpriteObject gives box sizes and steps frames, and Flags.randomInRange is checked at
 * both ends of its range. The phone is started once before all tests.
 */
package unnamed;

import static org.junit.Assert.*;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game's readers on the data it ships: packs through Flags, sprite data through SpriteObject. */
public class DataTest
{
  @BeforeClass
  public static void phone()
  {
    Phone.start();
  }

  @Test
  public void packGivesImagesByIndexAndTextWhileAnotherIsOpen()
  {
    Flags.openPack("/loading.pak");
    assertEquals(4, Flags.packEntries.length);
    Image bar = Flags.loadImage(0);
    assertEquals(200, bar.getWidth());
    assertEquals(10, bar.getHeight());
    // Reading entry 2 by the pack's path while loading.pak is open leaves the open pack's
    // four-entry table unchanged, as the next assertion checks.
    String[] tips = Flags.split(Flags.readPackEntry("/loading.pak", 2), '\n');
    assertTrue(tips.length >= 6);
    assertEquals("Tip: collect every key before the door.", tips[0]);
    assertEquals(4, Flags.packEntries.length);
    Flags.closePack();
    assertEquals(0, Flags.packEntries.length);
    assertEquals("", Flags.readPackEntry("/loading.pak", 9));
  }

  @Test
  public void spriteDataGivesBoxesAndAnAnimationThatEnds()
  {
    SpriteObject player = SpriteObject.create(3, 100, 200, (byte) 0);
    assertEquals(20, player.getBoxWidth(1));
    assertEquals(40, player.getBoxHeight(1));
    player.setAnimation(5, 0);
    assertEquals(6, player.frameSequence.length);
    int steps = 0;
    // advanceFrame returns true only on the last of the six frames, so the loop counts five steps
    // and ends on frame index 5; stepFrame then wraps back to 0.
    while (!player.advanceFrame())
      steps++;
    assertEquals(5, steps);
    assertEquals(5, player.frameIndex);
    player.stepFrame();
    assertEquals(0, player.frameIndex);
  }

  @Test
  public void randomReachesBothEndsAndNoFurther()
  {
    boolean low = false, high = false;
    // 2000 draws make it near certain that both 3 and 6 turn up, showing that both ends are
    // included.
    for (int i = 0; i < 2000; i++)
    {
      int r = Flags.randomInRange(3, 6);
      assertTrue(r >= 3 && r <= 6);
      low |= r == 3;
      high |= r == 6;
    }
    assertTrue(low && high);
  }
}
