/*
 * Starts the ending directly: after a new game it calls setPendingAction(49) by reflection. It
 * then checks the dialog page, the ending's text and images, its scrolling by itself, and the way
 * out to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

/** The ending (sub-screen 5), entered as the last boss's death enters it: its dialog box, text 49. */
public class EndingTest
{
  @Test
  public void theEndingScrollsByItselfAndAnyKeyGoesToTheMainMenu() throws Exception
  {
    Board b = BubbleTest.newGame();
    BubbleTest.call(b, "setPendingAction", new Class<?>[] { int.class }, 49);
    Phone.until(() -> GameCanvas.currentScreen == 6, 2000);
    Phone.frames(3);
    assertEquals("The last boss falls.", DialogBoxTest.page(b));
    Phone.tap(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 5, 5000);
    Phone.frames(1);
    assertNotNull(BubbleTest.field(b, "passImages"));
    ScrollText text = (ScrollText) BubbleTest.field(b, "dialogText");
    assertArrayEquals(new String[] { "The End.", "Thanks for playing!", "The forest is safe again." }, text.lines);
    Phone.idle();
    // With no key pressed, ten frames move the text by at least 9, so it scrolls on its own.
    int offset = text.scrollOffset;
    Phone.frames(10);
    assertTrue(text.scrollOffset >= offset + 9);
    Phone.press(Phone.DOWN);
    Phone.until(() -> Phone.scene() instanceof MenuScene, 5000);
  }
}
