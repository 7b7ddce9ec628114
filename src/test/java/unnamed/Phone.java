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
    Thread t = new Thread(() -> Headless.main(new String[] { "--rms", System.getProperty("phone.rms", "memory"), "--appclassloader", "system", "unnamed.GameMIDlet" }));
    t.setDaemon(true);
    t.start();
    until(() -> Flags.midlet != null && scene() != null, 20000);
    // The first scene reads its pack on entering: a test that opens packs itself waits for that.
    idle();
  }

  /** From the start command to the main menu, where an earlier test may already have left the game. */
  static void toMenu()
  {
    start();
    until(() -> scene() instanceof StartScene || scene() instanceof MenuScene, 20000);
    if (scene() instanceof StartScene)
      press(LEFT_SOFT);
    until(() -> scene() instanceof MenuScene, 20000);
  }

  /** A new copy of the phone and the game, with statics of their own, as after a restart of the MIDlet. */
  static ClassLoader restart() throws Exception
  {
    String[] path = System.getProperty("java.class.path").split(java.io.File.pathSeparator);
    java.net.URL[] urls = new java.net.URL[path.length];
    for (int i = 0; i < path.length; i++)
      urls[i] = new java.io.File(path[i]).toURI().toURL();
    ClassLoader loader = new java.net.URLClassLoader(urls, null);
    run(loader, "start");
    return loader;
  }

  /** Runs a static no-argument method of Phone, or returns a static field of GameCanvas, in another copy. */
  static Object run(ClassLoader loader, String method) throws Exception
  {
    Thread.currentThread().setContextClassLoader(loader);
    String[] name = method.split("Of");
    java.lang.reflect.Method m = loader.loadClass("unnamed." + (name.length > 1 ? name[1] : "Phone")).getDeclaredMethod(name[0]);
    m.setAccessible(true);
    return m.invoke(null);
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

  /** Holds a key down for n frames, then releases it. */
  static void hold(int code, int n)
  {
    idle();
    GameCanvas.getInstance().keyPressed(code);
    frames(n);
    GameCanvas.getInstance().keyReleased(code);
    frames(1);
  }

  /** A press released before the next frame: that frame sees it pressed but not held. */
  static void tap(int code)
  {
    idle();
    GameCanvas.getInstance().keyPressed(code);
    GameCanvas.getInstance().keyReleased(code);
    frames(2);
  }

  static void idle()
  {
    until(() -> GameCanvas.transitionState == 0 && !(Boolean) get("loading") && get("initScreen").equals(-1), 30000);
    frames(1);
  }

  /** Waits until the wheel stands still with its label shown. */
  static void wheel()
  {
    idle();
    until(() -> GameCanvas.sceneState == 0 && GameCanvas.nextSceneState == -1 && GameCanvas.menuItems != null, 10000);
    SpriteObject label = GameCanvas.getInstance().starSprite;
    until(() -> label.frameIndex == label.frameSequence.length - 1, 10000);
  }

  /** The id of the wheel's current item. */
  static int item()
  {
    return GameCanvas.menuItems[(Byte) get("cursorGroup")][(Byte) get("cursorItem")];
  }

  /** Turns the wheel right to the item and selects it with FIRE. */
  static void select(int id)
  {
    wheel();
    while (item() != id)
    {
      int before = item();
      press(RIGHT);
      until(() -> item() != before, 5000);
      wheel();
    }
    press(FIRE);
    idle();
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
      return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : GameCanvas.getInstance());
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
