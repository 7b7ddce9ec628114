package unnamed;

import static org.junit.Assert.*;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class BossTest
{
  /** "continue" on the main menu with the stage reached so far set to the level, then that stage in the stage select. */
  static Board enter(int level)
  {
    Phone.toMenu();
    GameCanvas.setSaveGameInt(0, level);
    Phone.wheel();
    Phone.press(Phone.RIGHT_SOFT);
    Phone.select(4);
    Phone.until(() -> Phone.scene() instanceof MenuScreen, 10000);
    Phone.idle();
    Phone.press(Phone.FIRE);
    Phone.until(() -> Phone.scene() instanceof Board && Board.level == level && GameCanvas.currentScreen == 1, 20000);
    return (Board) Phone.scene();
  }

  /** The boss's intro bubble stops the run; FIRE reads it through. */
  static void readIntro(Board b)
  {
    Phone.until(() -> GameCanvas.currentScreen == 7, 10000);
    assertSame(b.boss, BubbleTest.field(b, "focus"));
    for (int i = 0; i < 5 && GameCanvas.currentScreen == 7; i++)
      Phone.press(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 1, 5000);
    assertFalse((Boolean) BubbleTest.field(b, "autoWalk"));
  }

  static void walkTo(Board b, int x, int near)
  {
    for (int i = 0; i < 60 && Math.abs(b.player.x - x) > near; i++)
      Phone.hold(b.player.x < x ? Phone.RIGHT : Phone.LEFT, 1);
  }

  static void face(Board b, int x)
  {
    if ((b.player.x < x) != (b.player.flipBits == 0))
      Phone.hold(b.player.x < x ? Phone.RIGHT : Phone.LEFT, 1);
  }

  @Test
  public void throwTheStoolAtTheFirstBossUntilItFleesToStageEight()
  {
    Board b = enter(7);
    SpriteObject boss = b.boss;
    assertEquals(44, boss.spriteIndex);
    assertEquals(6, boss.shortData[0]);
    // the player runs by itself until the boss's lines (talk 45) stop it
    assertTrue((Boolean) BubbleTest.field(b, "autoWalk"));
    int x = b.player.x;
    readIntro(b);
    assertTrue(b.player.x > x);
    assertEquals(45, BubbleTest.field(b, "talkId"));
    // the bar: bossUI.pak picture 0 in the bottom left corner, once the letterbox is gone
    Phone.until(() -> (Integer) BubbleTest.field(b, "letterboxHeight") == 0, 5000);
    Image shot = Image.createImage(Board.AREA_WIDTH, Board.AREA_HEIGHT);
    b.draw(shot.getGraphics());
    int[] px = new int[1];
    shot.getRGB(px, 0, 1, Board.ORIGIN_X + 2, Board.AREA_HEIGHT - 3, 1, 1);
    assertEquals(0x5A5ABE, px[0] & 0xFFFFFF);
    // it comes at the player and hurts it
    int lives = b.player.shortData[0];
    Phone.until(() -> ((Number) BubbleTest.field(b, "shieldPoints")).intValue() < 75 || b.player.shortData[0] < lives, 30000);
    int bx = boss.x;
    Phone.until(() -> boss.x != bx, 10000);
    // two points left, as the game keeps them; both taken by thrown stools
    boss.shortData[0] = 2;
    // and lives enough that the boss's hits while the player fetches the stool do not end the game
    b.player.shortData[0] = 9;
    SpriteObject stool = ObjectLists.lists[11][0];
    assertEquals(90, stool.spriteIndex);
    // no key once the last point is gone: a FIRE would read the flight's text before it is seen
    for (int t = 0; t < 30 && boss.shortData[0] > 0; t++)
    {
      walkTo(b, stool.x, 6);
      Phone.press(Phone.FIRE);
      Phone.frames(6);
      if (boss.shortData[0] == 0)
        break;
      face(b, boss.x);
      Phone.press(Phone.FIRE);
      Phone.frames(16);
    }
    assertEquals(0, boss.shortData[0]);
    Phone.until(() -> b.boss == null, 10000);
    assertEquals(48, BubbleTest.field(b, "pendingAction"));
    Phone.until(() -> GameCanvas.currentScreen == 6, 5000);
    for (int i = 0; i < 5 && Board.level == 7; i++)
      Phone.press(Phone.FIRE);
    Phone.until(() -> Board.level == 8 && GameCanvas.currentScreen == 1, 20000);
    assertEquals(8, GameCanvas.getSaveGameInt(1));
  }
}
