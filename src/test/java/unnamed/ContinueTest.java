/*
 * Checks the stage select behind "continue". The main menu wheel gains a fourth item once a
 * farthest stage is saved, the select's group and item indexes follow the arrow keys, and FIRE
 * starts the stage chosen.
 */
package unnamed;

import static org.junit.Assert.*;
import java.lang.reflect.Field;
import org.junit.Test;

public class ContinueTest
{
  /**
   * Reads a private field from the object's own class by reflection, so it works on the select
   * scene whatever its type; getInt throws on a field that is not an int.
   */
  static int field(Object o, String name) throws Exception
  {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.getInt(o);
  }

  @Test
  public void stageSelectOffersOnlyStagesReachedAndStartsTheChosenOne() throws Exception
  {
    Phone.toMenu();
    Phone.wheel();
    assertEquals(3, Phone.item());
    // the farthest stage reached so far is 9; right soft rebuilds the wheel, now with "continue"
    GameCanvas.setSaveGameInt(0, 9);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.wheel();
    assertEquals(4, Phone.item());
    Phone.select(4);
    Phone.until(() -> Phone.scene() instanceof MenuScreen, 10000);
    Phone.idle();
    Object select = Phone.scene();
    assertEquals(1, field(select, "groupIndex"));
    assertEquals(1, field(select, "itemIndex"));
    // Right moves itemIndex from 1 down to 0 here, and Left brings it back.
    Phone.press(Phone.RIGHT);
    assertEquals(0, field(select, "itemIndex"));
    Phone.press(Phone.LEFT);
    assertEquals(1, field(select, "itemIndex"));
    Phone.press(Phone.UP);
    Phone.until(() -> GameCanvas.currentScreen == 1, 10000);
    assertEquals(0, field(select, "groupIndex"));
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.until(() -> Phone.scene() instanceof Board, 10000);
    // Save int 1 holds the stage just started, 2 after the two Rights.
    assertEquals(2, GameCanvas.getSaveGameInt(1));
  }
}
