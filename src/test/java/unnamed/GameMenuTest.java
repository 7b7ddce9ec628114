/*
 * Plays a new game into stage 0 and lets the camera settle. It then opens the in-game wheel with
 * the left soft key and checks its six items, and that items 7, 5 and 6 open scene states 7, 1 and
 * 2. Item 0 closes the wheel and leaves the camera where it stood. Finally item 1 must write the
 * player's lives to save slot 2 and enter scene state 10, after which the wheel reopens with menu
 * type 0 and eight items in its first group.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class GameMenuTest
{
  @Test
  public void theWheelOverTheStageRunsItsItemsAndGivesTheCameraBack() throws Exception
  {
    Board b = PauseTest.play();
    GameCanvas.getInstance().keyPressed(Phone.RIGHT);
    // Not as far as the enemy at x 220, whose hits would move the player and the camera.
    Phone.frames(15);
    GameCanvas.getInstance().keyReleased(Phone.RIGHT);
    // Two reads taken 20 frames apart must agree, so the camera has stopped following the player
    // before its position is recorded.
    Phone.until(() -> { int x = LevelMap.cameraX, y = LevelMap.cameraY; Phone.frames(20); return x == LevelMap.cameraX && y == LevelMap.cameraY; }, 20000);
    int x = LevelMap.cameraX, y = LevelMap.cameraY;
    assertTrue(x > 0);

    Phone.press(Phone.LEFT_SOFT);
    Phone.wheel();
    assertArrayEquals(new byte[] { 0, 1, 17, 7, 5, 6 }, GameCanvas.menuItems[2]);
    Phone.select(7);
    assertEquals(7, GameCanvas.sceneState);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(60, Phone.get("savedVolume"));
    Phone.select(5);
    assertEquals(1, GameCanvas.sceneState);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.select(6);
    assertEquals(2, GameCanvas.sceneState);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.select(0);
    assertNull(GameCanvas.menuItems);
    assertEquals(x, LevelMap.cameraX);
    assertEquals(y, LevelMap.cameraY);
    assertEquals(1, GameCanvas.currentScreen);

    // Clearing slot 2 first means the later equality can only hold if selecting item 1 wrote the
    // lives there.
    GameCanvas.setSaveGameInt(2, 0);
    Phone.press(Phone.LEFT_SOFT);
    Phone.select(1);
    assertEquals(10, GameCanvas.sceneState);
    byte lives = (Byte) BubbleTest.field(b, "playerLives");
    assertTrue(lives > 0);
    assertEquals(lives, GameCanvas.getSaveGameInt(2));
    Phone.press(Phone.LEFT_SOFT);
    Phone.wheel();
    assertEquals((byte) 0, Phone.get("menuType"));
    assertEquals(8, GameCanvas.menuItems[0].length);
  }
}
