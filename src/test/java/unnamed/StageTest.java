/*
 * Starts a new game once for the class, and the methods then run in name order on the same Board.
 * The first plays stage 0 through its door into stage 1, and each later method starts where the
 * one before left the player. The helpers read the Board's private fields through BubbleTest.field
 * and write them through field(). They move the player one held frame at a time and call playOn
 * between steps, so that bubbles, scripts and the tutorial cannot swallow input.
 */
package unnamed;

import static org.junit.Assert.*;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game's first stage played from its start to its door, then the rules that rests on, in one run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest
{
  @BeforeClass
  public static void newGame()
  {
    Phone.start();
    Phone.until(() -> Phone.scene() instanceof StartScene, 20000);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.until(() -> Phone.scene() instanceof MenuScene, 20000);
    Phone.wheel();
    // On a fresh start the wheel opens on item 3, which begins a new game.
    assertEquals(3, Phone.item());
    Phone.press(Phone.FIRE);
    Phone.until(() -> Phone.scene() instanceof Board, 20000);
  }

  @Test
  public void a_newGamePlaysStageZeroToItsDoor()
  {
    Phone.until(() -> GameCanvas.currentScreen == 7, 30000);
    assertEquals(0, Board.level);
    assertTrue(Flags.loadProgress >= 100);
    assertEquals(false, Phone.get("loading"));
    assertEquals(21, ((ImageList) get("hudImages")).images.length);
    assertTrue(player().x > 48);
    playOn();
    // The ground height is taken after playOn so the jump checks measure against a standing
    // player: UP must lift the player more than 20 pixels, and the player must land back on the
    // same y.
    int ground = player().y;
    walkTo(100);
    Phone.press(Phone.UP);
    Phone.until(() -> player().y < ground - 20, 3000);
    Phone.until(() -> player().y == ground, 3000);
    GameCanvas.getInstance().keyPressed(Phone.DOWN);
    // Holding DOWN sets animation 2, and the later UP must bring back animation 0 on the ground.
    Phone.until(() -> player().animationIndex == 2, 3000);
    GameCanvas.getInstance().keyReleased(Phone.DOWN);
    Phone.press(Phone.UP);
    Phone.until(() -> player().animationIndex == 0 && player().y == ground, 3000);
    walkTo(140);
    assertEquals(1, num("lifeProgress"));
    SpriteObject enemy = find(5, 30);
    walkTo(enemy.x - 16);
    // Up to 20 taps, stopping early once no sprite 30 remains in list 5.
    for (int i = 0; i < 20 && find(5, 30) != null; i++)
      Phone.tap(Phone.FIRE);
    assertNull(find(5, 30));
    walkTo(420);
    SpriteObject door = find(7, 29);
    toDoor(door);
    Phone.tap(Phone.FIRE);
    // The door is tried before walking on to 552, where keysCollected becomes 1. This first try
    // opens dialog screen 6 with pending action 32, and FIRE is tapped until the dialog closes.
    Phone.until(() -> GameCanvas.currentScreen == 6, 3000);
    assertEquals(32, num("pendingAction"));
    while (GameCanvas.currentScreen == 6)
      Phone.tap(Phone.FIRE);
    walkTo(552);
    assertEquals(1, num("keysCollected"));
    assertEquals(1, num("keyCount"));
    toDoor(door);
    // The door's animation must reach its last frame before FIRE takes the player through.
    Phone.until(() -> door.frameIndex == door.frameSequence.length - 1, 3000);
    Phone.tap(Phone.FIRE);
    Phone.until(() -> Board.level == 1, 3000);
    // Entering stage 1 stores 1 in both save slots 0 and 1.
    assertEquals(1, GameCanvas.getSaveGameInt(0));
    assertEquals(1, GameCanvas.getSaveGameInt(1));
    Phone.idle();
    playOn();
  }

  @Test
  public void b_enemyHitsCostShieldThenALife()
  {
    // shortData[0] holds the lives count that a hit may lower.
    int lives = player().shortData[0];
    set("shieldPoints", (short) 75);
    touchEnemyUntil(() -> num("shieldPoints") < 75);
    assertEquals(50, num("shieldPoints"));
    assertEquals(lives, player().shortData[0]);
    set("shieldPoints", (short) 25);
    touchEnemyUntil(() -> num("shieldPoints") != 25);
    assertEquals(75, num("shieldPoints"));
    assertEquals(lives - 1, player().shortData[0]);
  }

  @Test
  public void c_mountSkillSpendsEnergyThatComesBack()
  {
    // Steps 60 pixels left, then key code 48 (KEY_NUM0) opens scene state 8, where FIRE switches
    // the player to sprite 91.
    walkTo(player().x - 60);
    Phone.press(48);
    Phone.until(() -> GameCanvas.sceneState == 8, 5000);
    Phone.press(Phone.FIRE);
    Phone.until(() -> player().spriteIndex == 91, 5000);
    // Shots wait for energy 75, and one shot spends 25 (75 to 50). Key code 57 (KEY_NUM9) later
    // returns the player to sprite 3.
    Phone.until(() -> num("energy") == 75, 10000);
    for (int i = 0; i < 5 && num("energy") == 75; i++)
      Phone.tap(Phone.FIRE);
    assertEquals(50, num("energy"));
    Phone.until(() -> num("energy") == 75, 10000);
    Phone.press(57);
    Phone.until(() -> player().spriteIndex == 3, 5000);
  }

  @Test
  public void d_doorOfAStageBehindAsksToGoBack()
  {
    SpriteObject door = find(7, 29);
    assertEquals(1, door.byteData[0]);
    toDoor(door);
    Phone.tap(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 6, 3000);
    // This door has byteData[0] of 1 and asks with pending action 31. The right soft key declines
    // and the player stays in stage 1. The left soft key goes back to stage 0, keeping slot 0 at 1
    // and setting slot 1 to 0.
    assertEquals(31, num("pendingAction"));
    readDialog();
    Phone.tap(Phone.RIGHT_SOFT);
    Phone.until(() -> GameCanvas.currentScreen == 1, 3000);
    assertEquals(1, Board.level);
    Phone.tap(Phone.FIRE);
    Phone.until(() -> GameCanvas.currentScreen == 6, 3000);
    readDialog();
    Phone.tap(Phone.LEFT_SOFT);
    Phone.until(() -> Board.level == 0, 3000);
    assertEquals(1, GameCanvas.getSaveGameInt(0));
    assertEquals(0, GameCanvas.getSaveGameInt(1));
  }

  /** Plays through whatever the story puts in the way: speech bubbles, scripts, messages, the tutorial. */
  static void playOn()
  {
    // Loops at most 400 times while the screen is not 1 or the game is paused. It taps FIRE when
    // paused, or on screen 7 when flag bits 2 and 4 are both set, taps key 48 on tutorial screen
    // 13, and otherwise waits two frames. A story that never ends fails the final assertion.
    for (int i = 0; i < 400 && (GameCanvas.currentScreen != 1 || GameCanvas.paused); i++)
    {
      if (GameCanvas.paused || GameCanvas.currentScreen == 7 && (num("flags") & 6) == 6)
        Phone.tap(Phone.FIRE);
      else if (GameCanvas.currentScreen == 13)
        Phone.tap(48);
      else
        Phone.frames(2);
    }
    assertEquals(1, GameCanvas.currentScreen);
  }

  static void readDialog()
  {
    Phone.until(() -> get("dialogLines") != null, 3000);
    // FIRE is tapped until textIndex reaches the number of dialog lines, so the soft key that
    // follows answers the dialog rather than advancing its text.
    while (num("textIndex") < ((String[]) get("dialogLines")).length)
      Phone.tap(Phone.FIRE);
  }

  /** Steps one frame at a time until the player has reached x. */
  static void walkTo(int x)
  {
    playOn();
    boolean right = player().x < x;
    // The direction is fixed once. Each step holds the key for one frame, so the player may pass x
    // by up to one step's distance, and the loop gives up after 200 steps.
    for (int i = 0; i < 200 && (right ? player().x < x : player().x > x); i++)
    {
      Phone.hold(right ? Phone.RIGHT : Phone.LEFT, 1);
      playOn();
    }
  }

  /** Walks to within 6 pixels of a door. */
  static void toDoor(SpriteObject door)
  {
    // The target is 6 pixels short of the door on whichever side the player stands.
    walkTo(player().x < door.x ? door.x - 6 : door.x + 6);
  }

  static void touchEnemyUntil(Phone.Check done)
  {
    SpriteObject enemy = find(5, 30);
    for (int i = 0; i < 300 && !done.ok(); i++)
    {
      playOn();
      // Within 8 pixels of the enemy the player stops and lets contact happen, for at most 300
      // steps before the check must hold.
      if (Math.abs(player().x - enemy.x) > 8)
        Phone.hold(player().x < enemy.x ? Phone.RIGHT : Phone.LEFT, 1);
      else
        Phone.frames(1);
    }
    assertTrue(done.ok());
  }

  static SpriteObject find(int list, int spriteIndex)
  {
    // the game thread may be growing the list: its new last slot is empty until filled
    for (SpriteObject s : ObjectLists.lists[list])
      if (s != null && s.spriteIndex == spriteIndex)
        return s;
    // Null when no sprite with that index is in the list, as after the enemy in stage 0 is beaten.
    return null;
  }

  static SpriteObject player()
  {
    return ((Board) Phone.scene()).player;
  }

  static int num(String name)
  {
    return ((Number) get(name)).intValue();
  }

  static Object get(String name)
  {
    return BubbleTest.field(Phone.scene(), name);
  }

  static void set(String name, Object value)
  {
    try
    {
      field(name).set(Phone.scene(), value);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private static Field field(String name) throws Exception
  {
    // getDeclaredField finds only fields declared on Board itself, so set works only for Board's
    // own fields.
    Field f = Board.class.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }
}
