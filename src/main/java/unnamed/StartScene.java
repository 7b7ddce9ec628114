/*
 * Asks whether to turn sound on. It loads two soft-key images from the exit pack; a key press or
 * soft-key tap picks an answer, stores the volume settings in GameCanvas and fades to screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StartScene implements Scene
{
  public static int soundChoice = -1;

  public final void onEnter()
  {
    Flags.openPack("/exit.pak");
    ImageList keys = new ImageList();
    for (int i = 0; i < 2; i++)
      keys.add(Flags.loadImage(i));
    // The pack is closed once both images are decoded; the Image objects stay valid.
    Flags.closePack();
    GameCanvas.addSoftKeyImages(keys, 0, 1);
  }

  public final void update()
  {
    if (GameCanvas.isKeyPressed(65536) || GameCanvas.isDialogPressed(Widget.LEFT_SOFTKEY))
      choose(0, 40, 1);
    else if (GameCanvas.isKeyPressed(131072) || GameCanvas.isDialogPressed(Widget.RIGHT_SOFTKEY))
      choose(1, 0, -1);
  }

  // 0 turns the sound on at volume level 1 (40), 1 turns it off.
  private static void choose(int choice, int volume, int level)
  {
    soundChoice = choice;
    GameCanvas.savedVolume = volume;
    GameCanvas.volumeLevel = level;
    GameCanvas.clearDialogs();
    GameCanvas.fadeToScreen(2);
  }

  public final void draw(Graphics g)
  {
    // -16777216 is opaque black (0xFF000000). Colour -1 draws white, and anchor 3 (HCENTER |
    // VCENTER) centres the text in the view.
    GameCanvas.fillScreen(g, -16777216);
    Flags.drawText(g, "Sound on?", -1, 0, GameCanvas.viewX, GameCanvas.viewY, GameCanvas.viewWidth, GameCanvas.viewHeight, 0, 3);
  }
}
