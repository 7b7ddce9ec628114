package unnamed;

import java.lang.reflect.Field;
import org.microemu.app.Headless;

/** Starts the game once in MicroEmulator's headless phone and drives it through GameCanvas's keys. */
final class Phone
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  private static boolean started;

  static synchronized void start()
  {
    if (started)
      return;
    started = true;
    Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.GameMIDlet" }));
    t.setDaemon(true);
    t.start();
    until(() -> Flags.midlet != null && scene() != null, 20000);
  }

  interface Check
  {
    boolean ok();
  }

  static void until(Check check, long millis)
  {
    long end = System.currentTimeMillis() + millis;
    while (!check.ok())
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting");
      sleep(20);
    }
  }

  static void frames(int n)
  {
    int target = Flags.frameCount + n;
    until(() -> Flags.frameCount >= target, 20000);
  }

  /** Waits until no transition or loading screen swallows input, then presses and releases a key. */
  static void press(int code)
  {
    idle();
    GameCanvas.getInstance().keyPressed(code);
    frames(2);
    GameCanvas.getInstance().keyReleased(code);
    frames(2);
  }

  static void idle()
  {
    until(() -> GameCanvas.transitionState == 0 && !(Boolean) get("loading") && get("initScreen").equals(-1), 30000);
    frames(1);
  }

  static Object scene()
  {
    return get("currentScene");
  }

  static Object get(String name)
  {
    try
    {
      Field f = GameCanvas.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(null);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private static void sleep(long ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
    }
  }
}
