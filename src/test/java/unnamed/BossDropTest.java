package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class BossDropTest
{
  @Test
  public void theSecondBossDropsOnThePlayerAndFallsToStageFourteen()
  {
    Board b = BossTest.enter(13);
    SpriteObject boss = b.boss;
    assertEquals(47, boss.spriteIndex);
    assertEquals(6, boss.shortData[0]);
    BossTest.readIntro(b);
    // the drop (animation 4) comes down to land (animation 5) and rise again
    Phone.until(() -> boss.animationIndex == 4, 30000);
    Phone.until(() -> boss.animationIndex == 5, 5000);
    // one point left, as the game keeps it; a real hit takes it
    boss.shortData[0] = 1;
    for (int t = 0; t < 60 && b.boss != null; t++)
      BossHitTest.attack(b, boss);
    assertNull(b.boss);
    assertEquals(50, BubbleTest.field(b, "pendingAction"));
    Phone.until(() -> GameCanvas.currentScreen == 6, 5000);
    for (int i = 0; i < 5 && Board.level == 13; i++)
      Phone.press(Phone.FIRE);
    Phone.until(() -> Board.level == 14 && GameCanvas.currentScreen == 1, 20000);
  }
}
