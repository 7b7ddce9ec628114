package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

/** Chapter scripts (sub-screen 15): stage 0's rounds spawn, walk, animate and remove sprites, bubble by bubble. */
public class ChapterTest
{
  /** The sprite the script tagged, in any list, or null. A list's new last slot is empty until the game fills it. */
  static SpriteObject tagged(int tag)
  {
    for (SpriteObject[] list : ObjectLists.lists)
      for (SpriteObject s : list)
        if (s != null && s.intData != null && s.intData[0] == tag)
          return s;
    return null;
  }

  /** Pages through the bubble's lines with FIRE, then waits for the round it begins. */
  static void read(Board b, int text, SpriteObject speaker, int lines)
  {
    BubbleTest.talk(b, text, speaker, lines);
    for (int i = 0; i < lines; i++)
    {
      BubbleTest.full();
      Phone.tap(Phone.FIRE);
    }
    Phone.until(() -> GameCanvas.currentScreen == 15, 5000);
  }

  @Test
  public void thePrefaceAndTheChainOfChaptersOneToFour()
  {
    Phone.start();
    boolean[] glow = new boolean[1];
    Thread watch = new Thread(() -> Phone.until(() -> glow[0] = tagged(2) != null, 60000));
    watch.setDaemon(true);
    watch.start();
    Board b = BubbleTest.newGame();
    // the preface's guide (a glow, tag 2) came and goes; the next round is chapter one
    assertTrue(glow[0]);
    Phone.until(() -> tagged(2) == null, 2000);
    assertEquals(1, b.battleState);
    for (int i = 0; i < 100 && GameCanvas.currentScreen != 7; i++)
      Phone.hold(Phone.RIGHT, 1);
    int x = b.player.x;
    read(b, 1, b.player, 1);
    read(b, 2, b.player, 2);
    assertTrue(b.player.x > x);
    // chapter two brings the pet (tag 3), which walks up to the player
    Phone.until(() -> tagged(3) != null, 2000);
    SpriteObject pet = tagged(3);
    assertEquals(91, pet.spriteIndex);
    assertTrue(pet.x >= 500);
    Phone.until(() -> GameCanvas.currentScreen == 7, 5000);
    assertTrue(pet.x >= 552);
    assertSame(pet, BubbleTest.field(b, "listener"));
    read(b, 3, b.player, 2);
    // chapter three: a glow over the pet, the player steps to it, waits, stands; the glow goes
    Phone.until(() -> tagged(6) != null, 2000);
    read(b, 4, pet, 2);
    assertNull(tagged(6));
    assertTrue(b.player.x <= 586);
    // chapter four: the pet runs off and is removed; play goes on
    Phone.until(() -> GameCanvas.currentScreen == 1, 10000);
    assertNull(tagged(3));
    assertTrue(pet.x <= 464);
    assertEquals(5, b.battleState);
  }
}
