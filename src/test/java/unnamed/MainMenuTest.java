package unnamed;

import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's wheel and its sub-screens, in one run of the game, ending with its exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
  @BeforeClass
  public static void toMenu()
  {
    Phone.toMenu();
    Phone.wheel();
  }

  @Test
  public void a_wheelTurnsBothWays()
  {
    assertEquals(3, Phone.item());
    // the slot at the top of the wheel glows: the glow's counter runs while the wheel is drawn
    int glow = GameCanvas.glowCounter;
    Phone.frames(3);
    assertTrue(GameCanvas.glowCounter > glow);
    Phone.press(Phone.RIGHT);
    Phone.until(() -> Phone.item() == 7, 5000);
    Phone.wheel();
    Phone.press(Phone.LEFT);
    Phone.until(() -> Phone.item() == 3, 5000);
    Phone.wheel();
    Phone.press(Phone.LEFT);
    Phone.until(() -> Phone.item() == 2, 5000);
  }

  @Test
  public void b_volumeKeepsOrRestores() throws Exception
  {
    assertEquals(0, StartScene.soundChoice);
    Phone.select(7);
    assertEquals(7, GameCanvas.sceneState);
    assertEquals(1, GameCanvas.volumeLevel);
    // OK at once keeps the level that "sound on" chose
    Phone.press(Phone.FIRE);
    assertEquals(40, GameCanvas.savedVolume);
    java.lang.reflect.Field volume = Sound.class.getDeclaredField("volume");
    volume.setAccessible(true);
    assertEquals(40, volume.getInt(null));
    Phone.wheel();
    Phone.select(7);
    Phone.press(Phone.DOWN);
    assertEquals(20, Phone.get("chosenVolume"));
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(40, GameCanvas.savedVolume);
    assertEquals(1, GameCanvas.volumeLevel);
    Phone.wheel();
  }

  @Test
  public void c_helpScrollsByLinesAndPages() throws Exception
  {
    Phone.select(5);
    ScrollText help = (ScrollText) Phone.get("currentDialog");
    assertTrue(help.totalHeight > help.visibleHeight);
    Phone.press(Phone.DOWN);
    assertEquals(help.lineHeight, help.scrollOffset);
    Phone.press(Phone.UP);
    assertEquals(0, help.scrollOffset);
    Phone.press(Phone.FIRE);
    assertEquals(Math.min(help.pageStep, help.totalHeight - help.visibleHeight), help.scrollOffset);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.wheel();
    // a text too tall for its box is laid out again beside the scroll bar: each mark is kept once, with the
    // colour in force where it stands
    ScrollText text = new ScrollText(0, 100, 20, -1, -16777216, 0, 0);
    text.layoutText("`sSa|`cFF0000b|c|d");
    java.lang.reflect.Field runs = ScrollText.class.getDeclaredField("styleRuns");
    runs.setAccessible(true);
    int[][] marks = (int[][]) runs.get(text);
    assertEquals(2, marks.length);
    assertEquals(-1, marks[0][3]);
    assertEquals(0xFFFF0000, marks[1][3]);
  }

  @Test
  public void d_aboutScrollsByItself()
  {
    Phone.select(6);
    ScrollText about = (ScrollText) Phone.get("currentDialog");
    // each line fits whole: none is broken at the box's width
    assertEquals(Flags.split((String) Phone.get("aboutText"), '|').length, about.lines.length);
    int before = about.scrollOffset;
    Phone.frames(5);
    assertTrue(about.scrollOffset > before);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.wheel();
  }

  @Test
  public void e_moreGamesBackReturnsToMenu()
  {
    Phone.select(18);
    assertEquals(6, GameCanvas.sceneState);
    Object menu = Phone.scene();
    Phone.press(Phone.RIGHT_SOFT);
    Phone.until(() -> Phone.scene() instanceof MenuScene && Phone.scene() != menu, 10000);
    Phone.wheel();
  }

  @Test
  public void f_exitNoReturnsThenSecondNoQuits()
  {
    Phone.select(2);
    assertEquals(11, GameCanvas.sceneState);
    Object menu = Phone.scene();
    Phone.press(Phone.RIGHT_SOFT);
    Phone.until(() -> Phone.scene() != menu, 10000);
    Phone.wheel();
    Phone.select(2);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(11, GameCanvas.sceneState);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.until(() -> GameCanvas.quitRequested, 10000);
  }
}
