package unnamed;

import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Speech bubbles (sub-screen 7), with the helpers the story's tests share. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BubbleTest
{
  static Object field(Object o, String name)
  {
    try
    {
      java.lang.reflect.Field f = Board.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  static Object call(Board b, String name, Class<?>[] types, Object... args) throws Exception
  {
    java.lang.reflect.Method m = Board.class.getDeclaredMethod(name, types);
    m.setAccessible(true);
    return m.invoke(b, args);
  }

  /** New game: stage 0 runs the player on to the guide's bubble, whose round (the preface) ends in play. */
  static Board newGame()
  {
    Phone.toMenu();
    Phone.select(3);
    Phone.until(() -> Phone.scene() instanceof Board && GameCanvas.currentScreen == 7, 20000);
    full();
    Phone.tap(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 1, 10000);
    return (Board) Phone.scene();
  }

  /** Continue at a stage reached before; the player walks right until a bubble opens. */
  static Board continueToBubble(int stage)
  {
    Board b = BossTest.enter(stage);
    for (int i = 0; i < 100 && GameCanvas.currentScreen != 7; i++)
      Phone.hold(Phone.RIGHT, 1);
    return b;
  }

  /** Waits until the bubble has grown to its full size, when FIRE and 0 work. */
  static void full()
  {
    Phone.until(() -> GameCanvas.currentScreen == 7 && (((Number) field(Phone.scene(), "flags")).intValue() & 6) == 6, 5000);
  }

  static void talk(Board b, int text, SpriteObject speaker, int lines)
  {
    Phone.until(() -> GameCanvas.currentScreen == 7 && ((Number) field(b, "talkId")).intValue() == text, 10000);
    // The bubble reads its lines on entering, in the frame that sets the sub-screen.
    Phone.frames(1);
    assertSame(speaker, field(b, "focus"));
    assertEquals(lines, ((String[]) field(b, "labels")).length);
  }

  /** The bubble (140 wide) stands nearer the one who speaks than the other. */
  static void beside(Board b, SpriteObject speaker, SpriteObject other)
  {
    int middle = Board.bubbleLeft + 70 + LevelMap.cameraX;
    assertTrue(Math.abs(middle - speaker.x) < Math.abs(middle - other.x));
  }

  @Test
  public void a_aMountsBubbleGoesLineByLineOrIsSkipped() throws Exception
  {
    Board b = continueToBubble(4);
    talk(b, 7, b.player, 1);
    assertArrayEquals(new String[] { "Here is|your mount." }, (String[]) field(b, "labels"));
    Phone.tap(Phone.FIRE);
    assertEquals("FIRE waits for the full bubble", 7, GameCanvas.currentScreen);
    full();
    Phone.tap(Phone.FIRE);
    // text 7 begins the mount's round: its script brings the mount, and the chain's next bubble is the mount's
    Phone.until(() -> GameCanvas.currentScreen == 15 && field(b, "cavalryEffect") != null, 5000);
    SpriteObject mount = (SpriteObject) field(b, "cavalryEffect");
    talk(b, 18, mount, 3);
    assertEquals(92, mount.spriteIndex);
    full();
    beside(b, mount, b.player);
    Phone.tap(Phone.FIRE);
    assertEquals(1, field(b, "talkLine"));
    assertEquals(7, GameCanvas.currentScreen);
    Phone.frames(2);
    beside(b, b.player, mount);
    Phone.tap(48);
    assertEquals(1, field(b, "talkLine"));
    Phone.until(() -> GameCanvas.currentScreen == 15, 5000);
    Phone.until(() -> GameCanvas.currentScreen == 1, 10000);
    assertNull(field(b, "cavalryEffect"));
  }

  /** The text's number decides what follows the bubble: play on, a round (sub-screen 15), the key tutorial. */
  @Test
  public void b_theTextDecidesTheResult() throws Exception
  {
    Board b = (Board) Phone.scene();
    int[][] cases = { { 8, 1 }, { 2, 15 }, { 5, 13 } };
    for (int[] c : cases)
    {
      Phone.until(() -> GameCanvas.currentScreen == 1, 10000);
      call(b, "startTalk", new Class<?>[] { SpriteObject.class, SpriteObject.class, int.class, boolean.class }, b.player, b.player, c[0], false);
      full();
      Phone.tap(Phone.FIRE);
      Phone.until(() -> GameCanvas.currentScreen == c[1], 5000);
    }
    assertNotNull(field(b, "tutorialKeyMarker"));
    Phone.tap(48);
    assertEquals(1, GameCanvas.currentScreen);
    assertNull(field(b, "tutorialKeyMarker"));
  }
}
