package unnamed;

import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rotating boards of stages 5, 14 and 15, played from the challenge list, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeTest
{
  static final int STAR = 42;

  @BeforeClass
  public static void toList()
  {
    Phone.toMenu();
    Phone.wheel();
    GameCanvas.setSaveGameByte(1, 3);   // the story has unlocked the challenges
    Phone.press(Phone.RIGHT_SOFT);
    Phone.select(19);
  }

  /** Waits until the stage is loaded and playing. */
  static void playing(int level)
  {
    Phone.until(() -> Phone.scene() instanceof Board && Board.level == level && GameCanvas.currentScreen == 1, 30000);
    Phone.idle();
  }

  static int blocks()
  {
    return ObjectLists.lists[2].length;
  }

  @Test
  public void a_theBoardTurnsClearsSkipsAndGoesBack()
  {
    Phone.press(Phone.FIRE);
    playing(5);
    assertTrue(GameCanvas.challengeMode);
    assertEquals(3, blocks());
    int time = (Integer) StageTest.get("timeLeft");
    Phone.frames(20);
    assertTrue((Integer) StageTest.get("timeLeft") < time);
    Phone.press(Phone.LEFT);
    assertEquals(1, StageTest.get("moveCount"));
    playing(14);
    assertEquals(3, blocks());
    Phone.press(STAR);
    playing(15);
    Phone.press(STAR);
    playing(5);
    Phone.press(Phone.LEFT_SOFT);
    Phone.until(() -> Phone.scene() instanceof MenuScene, 20000);
    Phone.idle();
    Phone.frames(2);
    assertEquals(9, GameCanvas.sceneState);
    assertEquals(1, GameCanvas.challengeCursor);
  }

  @Test
  public void b_threeOfOneColourVanishMixedColoursStay()
  {
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    playing(15);
    assertEquals(6, blocks());
    // a quarter turn: a row and a column of three fall into place, each of mixed colours
    Phone.press(Phone.LEFT);
    Phone.frames(15);
    assertEquals(6, blocks());
    int row = 0;
    for (int i = 0; i < blocks(); i++)
      row += ObjectLists.lists[2][i].y == 160 ? 1 : 0;
    assertEquals(3, row);
    // another: now three of each colour touch, and all six vanish
    Phone.press(Phone.LEFT);
    playing(5);
  }

  @Test
  public void c_whenTheTimeRunsOutTryAgainOrGoOn() throws Exception
  {
    int start = Flags.frameCount;
    Phone.until(() -> !(Boolean) StageTest.get("inBonusRound"), 40000);
    assertTrue(Flags.frameCount - start > 400);
    assertTrue((Integer) StageTest.get("timeLeft") <= 0);
    assertEquals(3, blocks());
    // left soft: the stage again, with the time back
    Phone.press(Phone.LEFT_SOFT);
    Phone.until(() -> (Boolean) StageTest.get("inBonusRound") && GameCanvas.currentScreen == 1, 20000);
    Phone.idle();
    assertEquals(5, Board.level);
    assertTrue((Integer) StageTest.get("timeLeft") > 25);
    // right soft: on to the next challenge (this time the clock is set to its last second)
    StageTest.set("timerCount", 1);
    Phone.until(() -> !(Boolean) StageTest.get("inBonusRound"), 5000);
    Phone.press(Phone.RIGHT_SOFT);
    playing(14);
    assertEquals(3, blocks());
  }
}
