/*
 * Rides the second mount on a stage reached through "continue": it is chosen in the panel, walks,
 * dashes with key 7 at a cost in energy, and is left with key 9. play is shared with the unlock
 * test. It raises the saved farthest stage and mount count with Math.max, so it never lowers
 * progress an earlier run saved.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class CavalryRideTest
{
  /** From the start command to the stage in play, through "continue" with it as the farthest stage reached, and at
   * least the mounts unlocked after the first. */
  static Board play(int level, int mounts)
  {
    Phone.toMenu();
    Phone.wheel();
    GameCanvas.setSaveGameInt(0, Math.max(level, GameCanvas.getSaveGameInt(0)));
    GameCanvas.setSaveGameByte(0, Math.max(mounts, GameCanvas.getSaveGameByte(0)));
    Phone.press(Phone.RIGHT_SOFT);
    Phone.select(4);
    Phone.until(() -> Phone.scene() instanceof MenuScreen, 10000);
    Phone.press(Phone.FIRE);
    Phone.until(() -> Phone.scene() instanceof Board && GameCanvas.currentScreen == 1, 10000);
    assertEquals(level, Board.level);
    return (Board) Phone.scene();
  }

  @Test
  public void theOverkillWalksDashesWithSevenAndNineGetsOff() throws Exception
  {
    Board board = play(6, 1);
    // 48 is the code of key '0', which opens the mount panel; Down moves the cursor to the second
    // mount.
    Phone.press(48);
    Phone.press(Phone.DOWN);
    assertTrue(CavalryChooseTest.text().startsWith("Overkill"));
    Phone.press(Phone.FIRE);
    assertEquals(92, board.player.spriteIndex);
    int x = board.player.x;
    Phone.hold(Phone.RIGHT, 4);
    assertTrue(board.player.x > x);
    int before = ((Number) BubbleTest.field(board, "energy")).intValue();
    // 55 is key '7'. It is pressed and released by hand two frames apart so the game sees it held;
    // the dash shows as animation 6 and lowers energy.
    GameCanvas.getInstance().keyPressed(55);
    Phone.frames(2);
    GameCanvas.getInstance().keyReleased(55);
    assertEquals(6, board.player.animationIndex);
    assertTrue(((Number) BubbleTest.field(board, "energy")).intValue() < before);
    x = board.player.x;
    Phone.frames(3);
    assertTrue(board.player.x >= x + 20);
    // 57 is key '9': getting off clears the chosen mount to -1 and gives back the player's own
    // sprite 3.
    Phone.hold(57, 3);
    assertEquals(-1, GameCanvas.selectedCavalry);
    assertEquals(3, board.player.spriteIndex);
  }
}
