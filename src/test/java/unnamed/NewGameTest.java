/*
 * Puts 4 in save slot 0 and 1 in slot 2, then selects item 3 on the wheel, which shows prompt
 * state 5. Backing out with the right soft key leaves slot 0 at 4. Confirming with the left soft
 * key starts the game and sets slot 0 to 0 and slot 2 to 3.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class NewGameTest
{
  @Test
  public void aSaveIsOnlyErasedAfterItsPrompt()
  {
    Phone.toMenu();
    Phone.wheel();
    GameCanvas.setSaveGameInt(0, 4);
    GameCanvas.setSaveGameInt(2, 1);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.select(3);
    assertEquals(5, GameCanvas.sceneState);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.wheel();
    assertEquals(4, GameCanvas.getSaveGameInt(0));
    Phone.select(3);
    Phone.press(Phone.LEFT_SOFT);
    Phone.until(() -> Phone.scene() instanceof Board, 10000);
    assertEquals(0, GameCanvas.getSaveGameInt(0));
    assertEquals(3, GameCanvas.getSaveGameInt(2));
  }
}
