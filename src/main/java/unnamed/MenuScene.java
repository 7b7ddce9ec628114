package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScene implements Scene
{
  public MenuScene()
  {
    GameCanvas.getInstance().initMenu(0, 0, 100);
  }

  public final void onEnter()
  {
    // Board leaves a challenge stage with sub-screen 1: the challenge list opens again, as item 19 opens it.
    if (GameCanvas.currentScreen == 1)
    {
      GameCanvas.lastSlotCount = GameCanvas.slotCount;
      GameCanvas.challengeCursor = 1;
      GameCanvas.nextSceneState = 9;
    }
  }

  public final void update()
  {
    int result = GameCanvas.getInstance().updateMenu();
    // Without a save, "new game" starts at once instead of asking to erase one.
    if (result == 3 && GameCanvas.getSaveGameInt(0) < 0)
      GameCanvas.startNewGame();
    else if (result == -2)
      GameCanvas.getInstance().initMenu(0, 0, 0);
  }

  public final void draw(Graphics g)
  {
    GameCanvas.getInstance().drawMenu(g);
  }
}
