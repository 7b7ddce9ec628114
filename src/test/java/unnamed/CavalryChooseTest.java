package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class CavalryChooseTest
{
  /** The first line of the panel's text about the mount under the cursor. */
  static String text()
  {
    return ((ScrollText) Phone.get("currentDialog")).lines[0];
  }

  @Test
  public void zeroOrTheMenusCavalryItemOpensThePanelAndTheChosenMountIsRidden()
  {
    Board board = PauseTest.play();
    Phone.press(48);
    Phone.idle();
    assertEquals(8, GameCanvas.sceneState);
    assertTrue(text().startsWith("Saltopus"));
    // a new game has only the first mount: Up and Down stay on it; right soft returns to play unmounted
    Phone.press(Phone.DOWN);
    Phone.press(Phone.UP);
    assertEquals(0, GameCanvas.cavalryCursor);
    Phone.press(Phone.RIGHT_SOFT);
    assertNull(GameCanvas.menuItems);
    assertEquals(-1, GameCanvas.selectedCavalry);
    assertEquals(3, board.player.spriteIndex);

    Phone.press(Phone.LEFT_SOFT);
    Phone.select(17);
    assertEquals(8, GameCanvas.sceneState);
    int x = board.player.x;
    Phone.press(Phone.LEFT_SOFT);
    assertNull(GameCanvas.menuItems);
    assertEquals(0, GameCanvas.selectedCavalry);
    assertEquals(91, board.player.spriteIndex);
    assertEquals(x, board.player.x);
    // on the first stage, before any other was reached, 9 does not get off
    Phone.hold(57, 3);
    assertEquals(91, board.player.spriteIndex);
  }
}
