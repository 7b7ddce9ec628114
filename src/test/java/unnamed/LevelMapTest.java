/*
 * Loads stage map 1 once for the class and checks its pixel size, a few collision cells and its
 * first object. The other tests move a body with its pivot at 20, 40 through LevelMap.moveActor,
 * 30 steps at a time, to see where tiles stop it. All tests share the one map, but each builds its
 * own body.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tile collision of a stage read from its map file: solid ground and walls, a one-way platform. */
public class LevelMapTest
{
  static LevelMap map;

  @BeforeClass
  public static void load()
  {
    // The phone is started first, so that the game's first scene has read its pack before LevelMap
    // reads the map.
    Phone.start();
    map = new LevelMap(1);
  }

  @Test
  public void cellsTakeTheirCollisionFromTheFlagBits()
  {
    assertEquals(640, map.mapPixelWidth);
    assertEquals(320, map.mapPixelHeight);
    assertEquals(0, map.collisionMap[18][10]);
    assertEquals(0, map.collisionMap[5][0]);
    assertEquals(1, map.collisionMap[16][22]);
    assertEquals(-1, map.collisionMap[10][10]);
    assertEquals("player", map.objects[0].name);
  }

  @Test
  public void solidTilesStopAFallAndAWalk()
  {
    assertEquals(288, move(body(100, 200), 0, 8).y);
    assertEquals(26, move(body(60, 288), -6, 0).x);
    assertEquals(613, move(body(580, 288), 6, 0).x);
  }

  @Test
  public void oneWayTilesHoldOnlyFromAbove()
  {
    // Falling from y 200, the body lands on the platform at 256 rather than on the ground at 288.
    assertEquals(256, move(body(360, 200), 0, 8).y);
    SpriteObject jump = body(360, 288);
    for (int i = 0; i < 6; i++)
    {
      jump.deltaY = -10;
      map.moveActor(jump);
    }
    // From 288, six steps of -10 reach 288 - 60 = 228: the platform under 256 does not stop a body
    // rising through it from below.
    assertEquals(228, jump.y);
  }

  static SpriteObject body(int x, int y)
  {
    SpriteObject s = SpriteObject.create(3, x, y, (byte) 0);
    s.setPivot(20, 40);
    return s;
  }

  /** Moves by (dx, dy) each step for 30 steps. */
  static SpriteObject move(SpriteObject s, int dx, int dy)
  {
    for (int i = 0; i < 30; i++)
    {
      s.deltaX = dx;
      s.deltaY = dy;
      map.moveActor(s);
    }
    return s;
  }
}
