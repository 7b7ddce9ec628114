/*
 * Continues a game to stage 2's bubble through BubbleTest's helpers, then answers it to open
 * tutorial screen 13. After each key press it waits for an exact text in the Board's message
 * field. The first prompt is answered wrongly with DOWN, which must show a failure text and then
 * repeat the prompt for key 2.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

/** The key tutorial (sub-screen 13), begun by stage 2's bubble: press 2, 4, 6 and 5 in turn. */
public class TutorialTest
{
  static void shows(Board b, String message)
  {
    // Waits up to five seconds, so each check also allows for the game's timing between messages.
    Phone.until(() -> message.equals(BubbleTest.field(b, "message")), 5000);
  }

  @Test
  public void theGuideAsksForEachKeyAndTellsSuccessOrFailure()
  {
    Board b = BubbleTest.continueToBubble(2);
    BubbleTest.talk(b, 5, b.player, 1);
    BubbleTest.full();
    Phone.tap(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 13, 5000);
    SpriteObject key = (SpriteObject) BubbleTest.field(b, "tutorialKeyMarker");
    shows(b, "\u8bf7\u6309" + 2 + "\u952e");
    Phone.press(Phone.DOWN);
    shows(b, "\u8df3\u8dc3\u5931\u8d25\uff01");
    shows(b, "\u8bf7\u6309" + 2 + "\u952e");
    // The arrow keys answer the prompts in turn: UP for 2, LEFT for 4 and RIGHT for 6. After each
    // success, the marker's animation index equals the next key's number.
    int[] keys = { Phone.UP, Phone.LEFT, Phone.RIGHT };
    String[] done = { "\u8df3\u8dc3\u6210\u529f\uff01", "\u79fb\u52a8\u6210\u529f\uff01", "\u79fb\u52a8\u6210\u529f\uff01" };
    int[] next = { 4, 6, 5 };
    for (int i = 0; i < 3; i++)
    {
      Phone.press(keys[i]);
      shows(b, done[i]);
      assertEquals(next[i], key.animationIndex);
      shows(b, "\u8bf7\u6309" + next[i] + "\u952e");
    }
    Phone.press(Phone.FIRE);
    shows(b, "\u653b\u51fb\u6210\u529f\uff01");
    // After FIRE answers the last prompt, play returns to screen 1 and the marker field is cleared
    // to null.
    Phone.until(() -> GameCanvas.currentScreen == 1, 2000);
    assertNull(BubbleTest.field(b, "tutorialKeyMarker"));
  }
}
