package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

/** ScriptPlayer reads a chapter script's commands into its queue, each as its id and fields. */
public class ScriptPlayerTest
{
  @Test
  public void chapterThreeHoldsEveryCommandTheScriptsUse()
  {
    ScriptPlayer player = new ScriptPlayer(null);
    player.loadScript(3);
    String[][] expected = { { "1", "6", "115", "556", "258", "1", "0" }, { "8", "1", "580", "3" }, { "9", "10" },
      { "10", "1", "0", "0", "0" }, { "2", "6" } };
    assertEquals(expected.length, player.commandQueue.size());
    for (int i = 0; i < expected.length; i++)
      assertArrayEquals(expected[i], (String[]) player.commandQueue.elementAt(i));
  }
}
