/*
 * The first startApp starts one thread, which runs GameCanvas.update until it returns, then closes
 * sound and ends the MIDlet.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet implements Runnable
{
  private Thread loop;

  protected final void startApp()
  {
    Flags.midlet = this;
    // startApp runs again after a pause, so this check keeps a single loop thread.
    if (loop == null)
    {
      loop = new Thread(this);
      loop.start();
    }
  }

  public final void run()
  {
    GameCanvas.getInstance().update();
    Sound.close();
    notifyDestroyed();
  }

  protected final void pauseApp()
  {
    Sound.pause();
    GameCanvas.setPaused(true);
  }

  protected final void destroyApp(boolean unconditional)
  {
    GameCanvas.quitRequested = true;
  }
}
