/*
 * Runs the game twice, each time in a fresh class loader with statics of its own, using
 * file-backed record stores. Saves therefore carry over only through storage. Phone.run calls
 * toMenu and newGame by name inside each copy. toMenu returns save slot 0 and the wheel's first
 * item as an int array of two.
 */
package unnamed;

import static org.junit.Assert.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class SaveTest
{
  /** Starts a new game from the wheel, which resets and saves the progress. */
  static void newGame()
  {
    Phone.select(3);
    Phone.until(() -> GameCanvas.getSaveGameInt(0) == 0, 5000);
  }

  static Object toMenu()
  {
    Phone.until(() -> Phone.scene() instanceof StartScene, 20000);
    Phone.press(Phone.LEFT_SOFT);
    Phone.until(() -> Phone.scene() instanceof MenuScene, 20000);
    Phone.wheel();
    return new int[] { GameCanvas.getSaveGameInt(0), GameCanvas.menuItems[0][0] };
  }

  @Test
  public void slotsSurviveARestart() throws Exception
  {
    File home = Files.createTempDirectory("phone").toFile();
    // Both properties are set before the first copy starts: phone.rms becomes the --rms argument
    // that Phone.start passes, and user.home points at an empty temporary directory.
    System.setProperty("user.home", home.getPath());
    System.setProperty("phone.rms", "file");
    ClassLoader first = Phone.restart();
    int[] before = (int[]) Phone.run(first, "toMenuOfSaveTest");
    // With no save, slot 0 reads -1 and the wheel opens on item 3. After the new game, slot 0 is 0
    // and item 4 comes first.
    assertEquals(-1, before[0]);
    assertEquals(3, before[1]);
    Phone.run(first, "newGameOfSaveTest");
    ClassLoader second = Phone.restart();
    int[] after = (int[]) Phone.run(second, "toMenuOfSaveTest");
    assertEquals(0, after[0]);
    assertEquals(4, after[1]);
  }
}
