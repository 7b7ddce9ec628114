package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

/** Dialog boxes (sub-screen 6): FIRE pages through the lines of the text, then its result follows. */
public class DialogBoxTest
{
  static String page(Board b)
  {
    return ((ScrollText) BubbleTest.field(b, "dialogText")).lines[0];
  }

  @Test
  public void aLockedDoorSaysSoPageByPageAndPlayGoesOn()
  {
    Board b = BubbleTest.newGame();
    for (int i = 0; i < 100 && b.player.x < 444; i++)
      Phone.hold(Phone.RIGHT, 1);
    assertEquals(0, ((Number) BubbleTest.field(b, "keysCollected")).intValue());
    Phone.tap(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 6, 2000);
    assertEquals(32, BubbleTest.field(b, "pendingAction"));
    Phone.until(() -> "The door is locked.".equals(page(b)), 2000);
    Phone.frames(5);
    assertEquals("The door is locked.", page(b));
    Phone.press(Phone.FIRE);
    assertEquals("Find all the keys first.", page(b));
    assertEquals(6, GameCanvas.currentScreen);
    // closed with FIRE held over a frame, as a finger holds it: the box stays closed
    Phone.press(Phone.FIRE);
    Phone.frames(5);
    assertEquals(1, GameCanvas.currentScreen);
    Phone.press(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 6, 2000);
  }
}
