/*
 * Starts the game, answers the start scene's prompt with the left soft key, and checks that
 * reaching the menu leaves sound choice 0 and a saved volume of 40.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest
{
  @Test
  public void soundPromptLeadsToMainMenu()
  {
    Phone.start();
    Phone.until(() -> Phone.scene() instanceof StartScene, 20000);
    Phone.press(Phone.LEFT_SOFT);
    Phone.until(() -> Phone.scene() instanceof MenuScene, 20000);
    Phone.idle();
    assertEquals(0, StartScene.soundChoice);
    assertEquals(40, GameCanvas.savedVolume);
  }
}
