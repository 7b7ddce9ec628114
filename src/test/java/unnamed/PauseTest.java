/*
 * play() drives the game from the menu into stage 0 and is shared with other tests. music() reads
 * Sound's private current index and players array by reflection. The test pauses first with the
 * right soft key and then with hideNotify, and checks that a key press resumes play. After the
 * hide, the music must stop and sound 3 must start again on resume.
 */
package unnamed;

import static org.junit.Assert.*;
import javax.microedition.media.Player;
import org.junit.Test;

public class PauseTest
{
  /** From the start command (or the main menu) to stage 0 in play: new game, past its first speech bubble. */
  static Board play()
  {
    Phone.toMenu();
    Phone.select(3);
    // Scene state 5 is the prompt that can come before a new game, and the left soft key goes on
    // into the game.
    if (GameCanvas.sceneState == 5)
      Phone.press(Phone.LEFT_SOFT);
    Phone.until(() -> Phone.scene() instanceof Board && GameCanvas.currentScreen == 7, 20000);
    Phone.frames(20);
    // Screen 7 is the opening speech bubble, and FIRE moves past it to play screen 1.
    Phone.press(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 1, 5000);
    return (Board) Phone.scene();
  }

  /** The sound that is playing now, or -1. */
  static int music() throws Exception
  {
    java.lang.reflect.Field c = Sound.class.getDeclaredField("current"), p = Sound.class.getDeclaredField("players");
    c.setAccessible(true);
    p.setAccessible(true);
    int i = c.getInt(null);
    // Returns -1 both when no sound is current and when the current player is not in the STARTED
    // state, so a stopped player counts as silence.
    return i >= 0 && ((Player[]) p.get(null))[i].getState() == Player.STARTED ? i : -1;
  }

  @Test
  public void rightSoftOrHidingPausesAndAnyKeyResumesWithTheLevelsMusic() throws Exception
  {
    play();
    assertEquals(3, music());
    Phone.press(Phone.RIGHT_SOFT);
    Phone.frames(10);
    assertTrue(GameCanvas.paused);
    Phone.press(Phone.DOWN);
    assertFalse(GameCanvas.paused);

    GameCanvas.getInstance().hideNotify();
    Phone.frames(10);
    assertTrue(GameCanvas.paused);
    assertEquals(-1, music());
    GameCanvas.getInstance().showNotify();
    Phone.press(Phone.FIRE);
    assertFalse(GameCanvas.paused);
    assertEquals(3, music());
    assertEquals(1, GameCanvas.currentScreen);
  }
}
