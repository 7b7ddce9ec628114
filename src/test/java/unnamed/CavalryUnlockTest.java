package unnamed;

import static org.junit.Assert.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class CavalryUnlockTest
{
  /** Stage 1's story: walking up to the overkill opens a bubble; when it is read the mount is given. */
  static Object storyGivesAMount() throws Exception
  {
    Board board = CavalryRideTest.play(1, 0);
    for (int i = 0; i < 40 && GameCanvas.currentScreen != 7; i++)
      Phone.hold(Phone.RIGHT, 2);
    Phone.frames(20);
    Phone.press(Phone.FIRE);
    Phone.until(() -> GameCanvas.paused, 5000);
    assertNotNull(BubbleTest.field(board, "messageText"));
    return (int) GameCanvas.getSaveGameByte(0);
  }

  /** The panel's mounts in a later run: 0 opens it, Down moves to the last one. */
  static Object panelMounts()
  {
    CavalryRideTest.play(1, 0);
    Phone.press(48);
    Phone.idle();
    Phone.press(Phone.DOWN);
    return new int[] { GameCanvas.maxCavalryIndex, GameCanvas.cavalryCursor };
  }

  static Object run(ClassLoader loader, String method) throws Throwable
  {
    try
    {
      return Phone.run(loader, method);
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  @Test
  public void aMountTheStoryGivesIsAnnouncedSavedAndInThePanelAfterARestart() throws Throwable
  {
    File home = Files.createTempDirectory("phone").toFile();
    System.setProperty("user.home", home.getPath());
    System.setProperty("phone.rms", "file");
    assertEquals(1, run(Phone.restart(), "storyGivesAMountOfCavalryUnlockTest"));
    int[] panel = (int[]) run(Phone.restart(), "panelMountsOfCavalryUnlockTest");
    assertEquals(1, panel[0]);
    assertEquals(1, panel[1]);
  }
}
