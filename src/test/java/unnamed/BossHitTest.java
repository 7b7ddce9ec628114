package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class BossHitTest
{
  static void attack(Board b, SpriteObject boss)
  {
    BossTest.walkTo(b, boss.x, 30);
    BossTest.face(b, boss.x);
    Phone.press(Phone.FIRE);
  }

  @Test
  public void aHitTakesOnePointThenBlinksAndTheLastPointLeadsToTheEnding()
  {
    Board b = BossTest.enter(22);
    SpriteObject boss = b.boss;
    assertEquals(45, boss.spriteIndex);
    assertEquals(10, boss.shortData[0]);
    BossTest.readIntro(b);
    // its slam, played while the player stands unhurt on the ground, hits it; the boss steps back once the slam ends
    b.player.shortData[0] = 9;
    Phone.until(() -> boss.animationIndex <= 1 && b.player.byteData[1] == 0 && b.player.y == boss.y && ObjectLists.lists[6].length == 0, 30000);
    boss.setAnimation(10, 0);
    Phone.until(() -> boss.animationIndex != 10, 5000);
    assertTrue(b.player.byteData[1] > 0);
    assertEquals(3, boss.animationIndex);
    assertFalse(Board.attackSuccess);
    for (int t = 0; t < 40 && boss.shortData[0] == 10; t++)
      attack(b, boss);
    // one point, though the swing checks three frames: the boss blinks and takes no more hits till it stops
    assertEquals(9, boss.shortData[0]);
    assertTrue(boss.byteData[6] > 0);
    Phone.until(() -> boss.byteData[6] <= 0, 5000);
    for (int t = 0; t < 40 && boss.shortData[0] == 9; t++)
      attack(b, boss);
    assertEquals(8, boss.shortData[0]);
    // one point left, as the game keeps it: the next hit ends the last boss
    Phone.until(() -> boss.byteData[6] <= 0, 5000);
    boss.shortData[0] = 1;
    for (int t = 0; t < 40 && boss.shortData[0] > 0; t++)
      attack(b, boss);
    // no blink at zero: the rest of the same swing takes points below it
    assertTrue(boss.shortData[0] <= 0);
    Phone.until(() -> b.boss == null, 5000);
    assertEquals(49, BubbleTest.field(b, "pendingAction"));
    Phone.until(() -> GameCanvas.currentScreen == 6, 5000);
    for (int i = 0; i < 5 && GameCanvas.currentScreen == 6; i++)
    {
      Phone.press(Phone.FIRE);
      Phone.idle();
    }
    // the ending's text; any key then leads to the main menu
    assertEquals(5, GameCanvas.currentScreen);
    Phone.press(Phone.FIRE);
    Phone.until(() -> Phone.scene() instanceof MenuScene, 10000);
  }
}
