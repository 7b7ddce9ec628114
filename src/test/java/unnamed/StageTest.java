package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class StageTest
{
  static Board board()
  {
    return (Board) Phone.scene();
  }

  @Test
  public void playStageZeroToItsDoor()
  {
    Phone.start();
    Phone.until(() -> Phone.scene() instanceof StartScene, 20000);
    Phone.press(Phone.LEFT_SOFT);
    Phone.until(() -> Phone.scene() instanceof MenuScene, 20000);
    Phone.wheel();
    Phone.press(Phone.FIRE);
    Phone.until(() -> Phone.scene() instanceof Board, 20000);
    Phone.until(() -> GameCanvas.currentScreen == 7, 20000);
    log();
    Phone.frames(20);
    Phone.press(Phone.FIRE);
    log();
    Phone.until(() -> GameCanvas.currentScreen == 1, 5000);
    for (int k = 0; k < 30; k++) { hold(Phone.RIGHT, 1); log(); }
    for (int k = 0; k < 6; k++) { Phone.press(Phone.FIRE); log(); }
    for (int k = 0; k < 20; k++) { Phone.frames(3); log(); }
  }

  static void hold(int key, int frames)
  {
    Phone.idle();
    GameCanvas.getInstance().keyPressed(key);
    Phone.frames(frames);
    GameCanvas.getInstance().keyReleased(key);
    Phone.frames(1);
  }

  static void log()
  {
    Board b = board();
    System.out.println("T sub=" + GameCanvas.currentScreen + " lvl=" + Board.level + " player=" + (b.player == null ? "null" : b.player.x + "," + b.player.y + " a" + b.player.animationIndex + " f" + b.player.frameIndex + " sd" + java.util.Arrays.toString(b.player.shortData)) + " cam=" + LevelMap.cameraX + "," + LevelMap.cameraY
      + " l2=" + ObjectLists.lists[2].length + " l4=" + ObjectLists.lists[4].length + " l5=" + ObjectLists.lists[5].length + " l7=" + ObjectLists.lists[7].length + " paused=" + GameCanvas.paused + " e=" + (ObjectLists.lists[5].length > 0 ? ObjectLists.lists[5][0].x + "," + ObjectLists.lists[5][0].y + " a" + ObjectLists.lists[5][0].animationIndex + " sd" + java.util.Arrays.toString(ObjectLists.lists[5][0].shortData)+ " bd" + java.util.Arrays.toString(ObjectLists.lists[5][0].byteData) : ""));
  }
}
