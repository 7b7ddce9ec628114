/*
 * Checks what follows the player's death on stage 0. It covers the continue countdown, three
 * continues that each give back three lives, giving up with right soft, and a plain respawn when
 * lives are left. The tests run in name order, and each gets its play from PauseTest.play.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest
{
  /** Fixture: stage 5 was reached before; the player, on his last life, falls out of the map. */
  static Board dieOnStageZero(Board b)
  {
    // Waits for play with list 3 holding one sprite. It then saves stage 5 as reached and drops
    // the player, on one life, below the map, which opens sub-screen 2.
    Phone.until(() -> GameCanvas.currentScreen == 1 && ObjectLists.lists[3].length == 1, 20000);
    assertEquals(0, Board.level);
    GameCanvas.setSaveGameInt(0, 5);
    Board.farthestStage = 5;
    b.player.shortData[0] = 1;
    b.player.y = b.map.mapPixelHeight + 100;
    Phone.until(() -> GameCanvas.currentScreen == 2, 5000);
    return b;
  }

  @Test
  public void a_continuesThreeTimesThenTheCountRunsOut() throws Exception
  {
    Board b = dieOnStageZero(PauseTest.play());
    Phone.idle();
    // The countdown starts between 7 and 9 once read after an idle, and 45 frames later it is
    // lower, so it runs down by itself.
    int c = (Integer) BubbleTest.field(b, "continueCountdown");
    assertTrue(c <= 9 && c >= 7);
    Phone.frames(45);
    assertTrue((Integer) BubbleTest.field(b, "continueCountdown") < c);
    // Three continues, each taken by a different key (FIRE, left soft, FIRE); each must bring the
    // player back with three lives.
    int[] keys = { Phone.FIRE, Phone.LEFT_SOFT, Phone.FIRE };
    for (int i = 0; i < 3; i++)
    {
      if (i > 0)
        dieOnStageZero(b);
      Phone.press(keys[i]);
      Phone.until(() -> GameCanvas.currentScreen == 1 && ObjectLists.lists[3].length == 1, 10000);
      assertEquals(3, b.player.shortData[0]);
    }
    // The fourth death comes with no continues left, and the player's lives read 0.
    dieOnStageZero(b);
    assertEquals(0, b.player.shortData[0]);
    // FIRE, tapped on every frame, continues no more: the count runs out and the menu comes.
    long end = System.currentTimeMillis() + 15000;
    while (!(Phone.scene() instanceof MenuScene))
    {
      assertTrue(System.currentTimeMillis() < end);
      GameCanvas.getInstance().keyPressed(Phone.FIRE);
      GameCanvas.getInstance().keyReleased(Phone.FIRE);
      Phone.frames(1);
    }
    // Running out of continues clears the saved farthest stage from 5 back to 0.
    assertEquals(0, GameCanvas.getSaveGameInt(0));
  }

  @Test
  public void b_rightSoftGivesUp()
  {
    dieOnStageZero(PauseTest.play());
    Phone.press(Phone.RIGHT_SOFT);
    Phone.until(() -> Phone.scene() instanceof MenuScene, 10000);
    assertEquals(0, GameCanvas.getSaveGameInt(0));
    assertEquals(0, GameCanvas.getSaveGameInt(1));
  }

  @Test
  public void c_aLifeLostWithLivesLeftRespawnsThePlayer()
  {
    Board b = PauseTest.play();
    Phone.until(() -> GameCanvas.currentScreen == 1 && ObjectLists.lists[3].length == 1, 20000);
    // With three lives the fall costs one and passes through sub-screen 8 instead of the continue
    // screen; save int 2 then holds the two lives left.
    b.player.shortData[0] = 3;
    b.player.y = b.map.mapPixelHeight + 100;
    Phone.until(() -> GameCanvas.currentScreen == 8, 5000);
    Phone.until(() -> GameCanvas.currentScreen == 1 && ObjectLists.lists[3].length == 1, 10000);
    assertEquals(2, b.player.shortData[0]);
    assertEquals(2, GameCanvas.getSaveGameInt(2));
  }
}
