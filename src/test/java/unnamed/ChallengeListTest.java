package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

/** The challenge list: locked until the story clears stage 5, then it starts the challenge chosen. */
public class ChallengeListTest
{
  @Test
  public void theStoryUnlocksTheListWhichStartsTheChosenChallenge()
  {
    Phone.toMenu();
    Phone.select(19);
    assertEquals(9, GameCanvas.sceneState);
    assertEquals(0, GameCanvas.challengeCount);
    assertNotNull(Phone.get("infoText"));
    Phone.press(Phone.FIRE);
    Phone.wheel();
    assertTrue(Phone.scene() instanceof MenuScene);

    // stage 5 of the story, through "continue": one turn and its three blocks vanish
    GameCanvas.setSaveGameInt(0, 5);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.select(4);
    Phone.until(() -> Phone.scene() instanceof MenuScreen, 10000);
    Phone.press(Phone.FIRE);
    ChallengeTest.playing(5);
    assertFalse(GameCanvas.challengeMode);
    Phone.press(Phone.LEFT);
    ChallengeTest.playing(6);
    Phone.until(() -> GameCanvas.challengeCount == 3, 20000);
    Phone.idle();
    assertEquals(3, GameCanvas.getSaveGameByte(1));

    // out through the game menu to the main menu, where the list now holds three challenges
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    Phone.select(1);
    Phone.press(Phone.LEFT_SOFT);
    Phone.select(19);
    Phone.press(Phone.DOWN);
    assertEquals(2, GameCanvas.challengeCursor);
    Phone.press(Phone.FIRE);
    ChallengeTest.playing(14);
    assertTrue(GameCanvas.challengeMode);
  }
}
