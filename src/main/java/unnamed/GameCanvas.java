/*
 * Runs a MIDP game on a single Canvas. update() is the frame loop: it latches input, builds the
 * scene chosen by initScreen, applies pendingScreen, calls currentScene.update(), then repaints
 * and sleeps out the rest of frameDelay. While loading is set, a second thread in run() drives a
 * looping sprite animation and a progress bar, and paint() draws that screen instead of the scene
 * until the bar reaches 100. paint() also draws dialogs and a two-phase transition overlay, and it
 * advances the overlay's timer itself. The class keeps two persistent data slots, serialized
 * through Data streams into Flags records, and a rotating menu wheel driven by a sceneState
 * machine in updateMenu and drawMenu.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas  extends Canvas
  implements Scene, Runnable
{  
  /**
   * The back buffer and its Graphics exist only while offscreenEnabled is true. sizeChanged
   * recreates them at the full canvas size, and paint draws into backGraphics before copying the
   * image to the screen.
   */
  public Image backBuffer;
  public Graphics backGraphics;
  /**
   * Reassigned at the start of every paint to either backGraphics or the Graphics passed in, so it
   * is valid only during a paint.
   */
  public Graphics screenGraphics;
  public SpriteObject starSprite;
  public SpriteObject effectSprite;
  public SpriteObject loadGuanziSprite;
  public SpriteObject jiazi;
  public SpriteObject loadLvdaiSprite;
  public SpriteObject heroSprite;
  public SpriteObject hitSprite;
  public SpriteObject hitEffect;
  /**
   * Pixels that loadGuanziSprite moves per loading-animation frame while in action 2.
   */
  public int guanziSpeed  = 5;
  public int guanziStartX = 0;
  public int hitSpriteRestY = 0;
  public static boolean offscreenEnabled = false;
  /**
   * The drawn view is capped at 240×320 and centred in the canvas. sizeChanged updates these four
   * values, and every drawing routine offsets by viewX/viewY.
   */
  public static int viewWidth = 240;
  public static int viewHeight = 320;
  public static int viewX;
  public static int viewY;
  /**
   * Largest canvas size reported so far; sizeChanged only lets these grow.
   */
  public static int canvasWidth;
  public static int canvasHeight;  
  /**
   * Target milliseconds per frame for both the main loop and the loading thread; 66 ms gives about
   * 15 frames per second.
   */
  public static int frameDelay = 66;
  public static boolean quitRequested = false;
  public static boolean paused = false;
  /**
   * Frame images indexed by sprite id, allocated with 117 entries on first use. Each load method
   * fills only the ids it needs.
   */
  public static Image[][] spriteFrames;
  /**
   * intCounts holds the int count per slot; the arrays below hold the short, byte and string
   * counts. Slot 0 stores 13 ints, 4 bytes and 12 strings; slot 1 stores 8 ints and 2 bytes. Each
   * count must not exceed the length of its matching array. loadData and saveData walk these
   * counts in the same order, so changing one changes the record layout.
   */
  public static final byte[] intCounts = { 13, 8 };
  /**
   * Every entry is zero, so neither slot stores shorts and shortSlots can stay empty.
   */
  public static final byte[] shortCounts = new byte[2];
  public static final byte[] byteCounts = { 4, 2 };
  public static final byte[] stringCounts = { 12, 0 };
  private static int[][] intSlots = { new int[13], new int[8] };
  public static short[][] shortSlots = { new short[0], new short[0] };
  private static byte[][] byteSlots = { new byte[4], new byte[2] };
  public static String[][] stringSlots = { new String[12], new String[0] };
  /**
   * Bits of the keys and pointer that are down right now, set and cleared by the event callbacks.
   * pressedPending collects every press since the last latch, and releasedPending every release.
   */
  private static int keyState = 0;
  private static int pressedPending = 0;
  private static int releasedPending = 0;
  private static boolean pointerDragged = false;
  private static int pointerRawX;
  private static int pointerRawY;
  /**
   * Per-frame snapshots taken by latchInput; game code reads these, never the pending masks.
   */
  private static int heldKeys = 0;
  public static int pressedKeys = 0;
  public static int pointerX;
  public static int pointerY;
  /**
   * The scene the loop updates; it is rebuilt whenever initScreen is 0 or more.
   */
  private static Scene currentScene = null;
  /**
   * Starts at 1, so the first loop pass builds StartScene without running initGame. A value of -1
   * means no screen switch is pending.
   */
  private static int initScreen = 1;
  /**
   * Sub-screen for the scene. When it is 0 or more, the loop copies it to currentScreen and calls
   * onEnter on its next pass.
   */
  public static int pendingScreen;
  public static int currentScreen;
  /**
   * Created during class initialization, so the constructor runs before the static fields declared
   * below this line are assigned. Inside the constructor those fields still hold their defaults;
   * for example, firstRun reads false there.
   */
  private static GameCanvas instance = new GameCanvas();
  public static boolean firstRun = true;
  public static ScrollText loadingTextBox;
  public static String[] loadingTexts;
  public static int alphaLevels;
  /**
   * Half-transition length, in paint calls, for each transitionType from 0 to 6. Types 5 and 6
   * divide by this length minus their strip count (10 or 11), so their entries must exceed that
   * count.
   */
  private static final byte[] transitionDurations = { 8, 10, 10, 8, 8, 16, 16 };
  /**
   * 0 means no transition, 2 means the overlay is closing in, and 1 means it is opening back up.
   * paint advances the time and moves the state from 2 to 1 to 0.
   */
  public static int transitionState = 0;
  /**
   * -2 picks a random type at every beginTransition, and -1 turns transitions off. Values 0 to 6
   * index transitionDurations and the cases in paint.
   */
  public static int transitionType = -2;
  /**
   * Evaluated once during class init, while transitionType is still -2. It therefore stays true
   * after beginTransition overwrites transitionType with a random pick.
   */
  private static boolean typeRandomized = transitionType == -2;
  private static byte transitionLength;
  private static byte transitionTime;
  /**
   * Added to transitionTime on each paint that draws the overlay.
   */
  public static byte transitionStep = 1;
  public static int transitionColor = -16777216;
  /**
   * While this is true, the main loop skips scene work and clears input, run() keeps animating,
   * and paint draws only the loading screen. paint clears it once the bar reaches 100.
   */
  private static boolean loading = false;
  /**
   * Displayed percentage, which run() eases toward Flags.loadProgress.
   */
  private static int loadingProgress = 0;
  private Image[] ringImages;
  private Image[] wheelImages;
  private Image[] bgImages;
  private Image[] glowImages;
  public int[] slotIcons;
  public int[] ringPositions;
  private Image hubImage;
  /**
   * Width in pixels of the menu label revealed so far. It is reset to 0 when the cursor moves and
   * grown by updateMenu.
   */
  public static int labelRevealWidth = 0;
  public int bgOffsetX = 0;
  public int bgOffsetY = 0;
  public int bgOffsetX2 = 0;
  public int bgOffsetY2 = 0;
  /**
   * Height of background tile image 1, also used as the tile step across. The scroll offsets wrap
   * by this amount.
   */
  public int bgTileSize = 0;
  /**
   * Selects the scroll pattern in scrollBackground; 5 moves two layers at different speeds.
   */
  public int bgMode = 5;
  private boolean spinLeft;
  private boolean spinRight;
  private int spinSteps = 0;
  /**
   * Number of wheel slots in the current menu. lastSlotCount keeps the value when a sub-screen
   * opens, so leaving that sub-screen can rebuild the same menu.
   */
  public static int slotCount = 8;
  public static int lastSlotCount = 8;
  /**
   * Angle covered by one slot, in the wheel's units of 1/64 degree; a full turn is 360 << 6 =
   * 23040, so 8 slots give 2880.
   */
  private int slotArc;
  /**
   * Item id that opens menu group 0, 1 or 2 from another group. -1 matches no id that
   * buildMenuItems writes.
   */
  public static byte[] groupOpenerIds = { -1, -1, -1 };
  public static byte[][] menuItems;
  public static byte menuType;
  public static ImageList menuSprites;
  public static ImageList loadingSprites;
  public static String aboutText;
  private static ScrollText currentDialog = null;
  private static byte cursorGroup;
  private static byte cursorItem;
  private static byte prevGroup;
  private static byte prevItem;
  /**
   * Current menu state. At the start of each updateMenu call, a nextSceneState of 0 or more
   * replaces it and nextSceneState returns to -1.
   */
  public static byte sceneState = 0;
  public static byte nextSceneState = 0;
  private static boolean settingsChanged = false;
  private static Image[] alertImages;
  public static byte selectedCavalry = -1;
  public static byte cavalryCursor = -1;
  public static boolean selectedFlag = false;
  public static byte maxCavalryIndex = 0;
  public static byte pendingChallenge = -1;
  public static byte challengeCursor = -1;
  public static boolean stageFlag = false;
  public static boolean challengeMode = false;
  public static byte challengeCount = 0;
  public static boolean challengeUnlockPending;
  public static boolean petUnlockPending;
  public static boolean cheatEnabled;
  public static boolean endingFlag;
  public static int endingStep;
  public static int roleType;
  public static int targetMode;
  public static int sceneFlag;
  /**
   * Level numbers stored for challenges 1 to 3, indexed by challenge number minus 1.
   */
  public int[] challengeLevels = { 5, 14, 15 };
  /**
   * Frame counter for the glow animation, wrapped back to 0 past 10000.
   */
  public static int glowCounter = 0;
  private int slotX;
  private int slotY;
  private static boolean exitConfirming = false;
  public static ImageList exitSprites;
  public static Widget[] dialogs = new Widget[0];
  public static boolean dialogsEnabled = true;
  public static int centerX;
  public static int centerY;
  private static int wheelAngle = 0;
  /**
   * Radii of the wheel ellipse. A slot's offset is the radius times the cosine or sine of its
   * angle, shifted right by 12; the wheel-intro state shrinks both radii.
   */
  private static int wheelRadiusX = 7680;
  private static int wheelRadiusY = 9600;
  /**
   * Horizontal distance from the centre to the left and right tap targets. It is recalculated each
   * frame from a sine, so the targets swing.
   */
  private static int trigOffset;
  public int frameCounter;
  /**
   * Frames between falling-star effects on the main menu, re-rolled after each one.
   */
  public int blinkInterval = Flags.randomInRange(10, 20);
  private int infoX;
  private int infoY;
  private int infoW;
  private int infoH;
  public String[] testInfos;
  public String confirmText = null;
  public int cavalryInfoEntry = 0;
  /**
   * Widest volume bar outline plus 30; each lower bar is 30 px narrower.
   */
  public int volumeBarWidth = 180;
  public int volumeBarHeight = 20;
  /**
   * Volume step from -1 (mute) to 4. savedVolume is the confirmed value and chosenVolume the one
   * being tried.
   */
  public static int volumeLevel;
  public static int savedVolume;
  public int chosenVolume;
  public String infoText = null;
  public ImageList tipSprites;
  public ImageList nameSprites;
  public SpriteObject selectorSprite;
  public SpriteObject rabbitSprite;
  public SpriteObject tortoiseSprite;
  public SpriteObject saltopusfixSprite;
  public SpriteObject wildboarSprite;
  public SpriteObject overkillSprite;
  public SpriteObject waterdragonSprite;
  private static int hudX;
  private static int hudY;
  /**
   * Lines that drawTimedLines draws for a set number of frames. An entry is removed once its count
   * reaches 0.
   */
  private static int[][] timedLines = new int[0][];

  static
  {
    // unused triangle points
    int[] arrowXs = { (viewWidth >> 1) - 8, viewWidth >> 1, (viewWidth >> 1) + 8 };
    int[] topArrowYs = { 15, 0, 15 };
    int[] bottomArrowYs = { viewHeight - 15, viewHeight, viewHeight - 15 };
  }

  /**
   * Clears only the counted entries of the slot, then writes its defaults. Slot 0 ends with system
   * bytes 0, 1 and 3 set to 0, 1 and 1. Slot 1 gets save int 0 = -1, which buildMenuItems reads as
   * no saved game, and is written out at once.
   */
  public static void resetData(int slot)
  {
    for (int i = 0; i < intCounts[slot]; i++)
      intSlots[slot][i] = 0;
    for (int i = 0; i < shortCounts[slot]; i++)
      shortSlots[slot][i] = 0;
    for (int i = 0; i < byteCounts[slot]; i++)
      byteSlots[slot][i] = 0;
    for (int i = 0; i < stringCounts[slot]; i++)
      stringSlots[slot][i] = "";
    switch (slot)
    {
    case 0:
      setSystemByte(0, 0);
      setSystemByte(1, 1);
      setByteSlot(0, 3, 1);
      break;
    case 1:
      setSaveGameInt(0, -1);
      saveData(1);
      break;
    default:
      break;
    }
  }

  /**
   * Returns false when the record is missing or ends early; in the second case, entries read
   * before the failure keep their new values. Reads follow the same int, short, byte, string order
   * as saveData. With the counts above, slot 1 is 8 × 4 + 2 = 34 bytes. Slot 0 is 13 × 4 + 4 = 56
   * bytes plus each string's 2-byte length and UTF bytes, so 80 bytes when all 12 strings are
   * empty.
   */
  public static boolean loadData(int slot)
  {
    // Slot 1's record id is offset by system byte 2 passed through Flags.clamp, so that byte holds
    // its stored value only after slot 0 has been loaded.
    int recordId = slot;
    if (slot == 1)
      recordId += Flags.clamp(getSystemByte(2), 0, 0);
    byte[] data;
    if ((data = Flags.loadRecord(recordId)) == null)
      return false;
    try
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      for (int i = 0; i < intCounts[slot]; i++)
        intSlots[slot][i] = in.readInt();
      for (int i = 0; i < shortCounts[slot]; i++)
        shortSlots[slot][i] = in.readShort();
      for (int i = 0; i < byteCounts[slot]; i++)
        byteSlots[slot][i] = in.readByte();
      for (int i = 0; i < stringCounts[slot]; i++)
        stringSlots[slot][i] = in.readUTF();
      in.close();
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * Writes the slot in the layout loadData expects and hands the bytes to Flags.saveRecord. A
   * failure while building the bytes skips saveRecord, and only the stack trace is printed.
   */
  public static void saveData(int slot)
  {
    int recordId = slot;
    if (slot == 1)
      recordId += Flags.clamp(getSystemByte(2), 0, 0);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      for (int i = 0; i < intCounts[slot]; i++)
        out.writeInt(intSlots[slot][i]);
      for (int i = 0; i < shortCounts[slot]; i++)
        out.writeShort(shortSlots[slot][i]);
      for (int i = 0; i < byteCounts[slot]; i++)
        out.writeByte(byteSlots[slot][i]);
      for (int i = 0; i < stringCounts[slot]; i++)
        out.writeUTF(stringSlots[slot][i]);
      out.close();
      byte[] data = bytes.toByteArray();
      bytes.close();
      Flags.saveRecord(recordId, data);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private static void setByteSlot(int slot, int index, int value)
  {
    byteSlots[slot][index] = (byte) value;
  }

  /**
   * No accessor checks bounds, so an index past the slot's array throws
   * ArrayIndexOutOfBoundsException. Each setter casts to the field type, so setSystemByte(0, 200)
   * stores -56.
   */
  private static int getSystemInt(int index)
  {
    return intSlots[0][index];
  }

  private static void setSystemInt(int index, int value)
  {
    intSlots[0][index] = value;
  }

  private static byte getSystemByte(int index)
  {
    return byteSlots[0][index];
  }

  public static void setSystemByte(int index, int value)
  {
    byteSlots[0][index] = (byte) value;
  }

  public static int getSaveGameInt(int index)
  {
    return intSlots[1][index];
  }

  public static void setSaveGameInt(int index, int value)
  {
    intSlots[1][index] = value;
  }

  public static byte getSaveGameByte(int index)
  {
    return byteSlots[1][index];
  }

  public static void setSaveGameByte(int index, int value)
  {
    byteSlots[1][index] = (byte) value;
  }

  // maps a key code to its bit in the key masks
  private static final int keyMask(int keyCode)
  {
    // Digit codes 48 to 57 (MIDP KEY_NUM0 to KEY_NUM9) get bits 1 to 512, 35 (#) gets 1024 and 42
    // (*) gets 2048. Several codes share one bit, so either key reads the same. -8 returns two
    // bits at once: 0x4000000, like -31, plus 0x200000. Any other code returns Integer.MIN_VALUE,
    // the sign bit, which the masks store like any other bit.
    switch (keyCode)
    {
    case -50:
      return 4194304;
    case -31:
      return 67108864;
    case -30:
    case -9:
      return 33554432;
    case -23:
    case 23:
      return 8388608;
    case -22:
    case -7:
    case 22:
      return 131072;
    case -21:
    case -6:
    case 21:
      return 65536;
    case -20:
    case -5:
    case 20:
      return 262144;
    case -12:
      return 16777216;
    case -11:
      return 1048576;
    case -10:
    case 10:
      return 524288;
    case -8:
      return 69206016;
    case -4:
    case 5:
      return 32768;
    case -3:
    case 2:
      return 16384;
    case -2:
    case 6:
      return 8192;
    case -1:
    case 1:
      return 4096;
    case 35:
      return 1024;
    case 42:
      return 2048;
    case 48:
      return 1;
    case 49:
      return 2;
    case 50:
      return 4;
    case 51:
      return 8;
    case 52:
      return 16;
    case 53:
      return 32;
    case 54:
      return 64;
    case 55:
      return 128;
    case 56:
      return 256;
    case 57:
      return 512;
    default:
      return Integer.MIN_VALUE;
    }
  }

  /**
   * A key pressed and released within one frame still shows in pressedKeys, because only
   * latchInput clears pressedPending. keyState loses the bit again on release.
   */
  public final void keyPressed(int keyCode)
  {
    int mask = keyMask(keyCode);
    pressedPending |= mask;
    keyState |= mask;
  }

  public final void keyReleased(int keyCode)
  {
    int mask = keyMask(keyCode);
    releasedPending |= mask;
    keyState &= ~mask;
  }

  /**
   * 0x8000000 (134217728) is the pointer's bit in the same masks the keys use. The position stays
   * raw until latchInput copies it.
   */
  public final void pointerPressed(int x, int y)
  {
    pressedPending |= 0x8000000;
    keyState |= 0x8000000;
    pointerDragged = false;
    pointerRawX = x;
    pointerRawY = y;
  }

  public final void pointerReleased(int x, int y)
  {
    releasedPending |= 0x8000000;
    // 0xf7ffffff clears just the pointer bit.
    keyState &= 0xf7ffffff;
    pointerDragged = false;
    pointerRawX = x;
    pointerRawY = y;
  }

  /**
   * Dragging updates only the position and the flag; no press or release bit changes.
   */
  public final void pointerDragged(int x, int y)
  {
    pointerDragged = true;
    pointerRawX = x;
    pointerRawY = y;
  }

  /**
   * One snapshot per frame lets every check in that frame see the same input. Clearing the pending
   * masks makes a press count for exactly one frame.
   */
  private static final void latchInput()
  {
    pressedKeys = pressedPending;
    heldKeys = keyState;
    pointerX = pointerRawX;
    pointerY = pointerRawY;
    pressedPending = 0;
    releasedPending = 0;
  }

  /**
   * Drops held keys as well as pending ones. After a transition, loading or a resume, a key still
   * held down is not seen until it is pressed again.
   */
  private static final void clearInput()
  {
    pressedPending = 0;
    keyState = 0;
    releasedPending = 0;
    pointerDragged = false;
    pressedKeys = 0;
    heldKeys = 0;
  }

  /**
   * The mask may hold several bits, and any one matching counts; isKeyPressed(16400) is true for
   * codes -3, 2 or digit 4.
   */
  public static final boolean isKeyPressed(int mask)
  {
    if ((pressedKeys & mask) != 0)
      return true;
    return false;
  }

  public static final boolean isKeyHeld(int mask)
  {
    if ((heldKeys & mask) != 0)
      return true;
    return false;
  }

  /**
   * True for a key that was pressed this frame or is still held.
   */
  public static final boolean isKeyActive(int mask)
  {
    if (((pressedKeys | heldKeys) & mask) != 0)
      return true;
    return false;
  }

  /**
   * Uses the latched pointer position, so it matches only on the frame the pointer went down.
   */
  private static boolean isPointerPressedIn(int x, int y, int width, int height)
  {
    if (isKeyPressed(134217728) && Flags.pointInRect(pointerX, pointerY, x, y, width, height))
      return true;
    return false;
  }

  public static final void setPaused(boolean value)
  {
    if (paused == value)
      return;
    // Leaving pause drops any input gathered while paused.
    if (!value)
      clearInput();
    paused = value;
  }

  /**
   * Covers only the view rectangle, not the whole canvas.
   */
  public static final void fillScreen(Graphics g, int color)
  {
    g.setColor(color);
    g.fillRect(viewX, viewY, viewWidth, viewHeight);
  }

  private static void clipToView(Graphics g)
  {
    g.setClip(viewX, viewY, viewWidth, viewHeight);
  }

  public static GameCanvas getInstance()
  {
    return instance;
  }

  /**
   * Runs during class initialization (see instance), so static fields declared below instance
   * still hold their defaults here. It builds the loading sprites and sets the view size from the
   * canvas size.
   */
  private GameCanvas()
  {
    initLoadingSprites();
    sizeChanged(getWidth(), getHeight());
  }

  /**
   * Creates a type-2 sprite and starts it at the given action and frame.
   */
  private static SpriteObject createSprite(int id, int x, int y, int action, int frame)
  {
    SpriteObject sprite = SpriteObject.create(id, x, y, (byte) 2);
    sprite.setAnimation(action, frame);
    return sprite;
  }

  /**
   * Allocates spriteFrames once and loads the frames the loading screen uses. It places the
   * sprites relative to LevelMap.cameraY and LevelMap.viewHeight as they stand at this moment.
   */
  private void initLoadingSprites()
  {
    if (spriteFrames == null)
    {
      spriteFrames = new Image[117][];
      SpriteObject.loadSpriteSet(Drawable.spriteSets.length - 1, 117);
    }
    loadLoadingFrames();
    starSprite = SpriteObject.create(94, 120, LevelMap.cameraY + (LevelMap.viewHeight >> 1) + 90, (byte) 2);
    effectSprite = SpriteObject.create(95, Flags.randomInRange(20, 240), Flags.randomInRange(10, 100), (byte) 2);
    System.out.println(new StringBuffer(String.valueOf(firstRun)).append("===first").toString());
    System.out.println("ddddd");
    loadLvdaiSprite = createSprite(111, 140, LevelMap.cameraY + (LevelMap.viewHeight >> 1), 0, 0);
    // loadGuanziSprite starts 35 px right of loadLvdaiSprite's left box edge (its x minus half its
    // box width) and 10 px above the centre line.
    loadGuanziSprite = createSprite(109, loadLvdaiSprite.x - (loadLvdaiSprite.getBoxWidth(1) >> 1) + 35, LevelMap.cameraY + (LevelMap.viewHeight >> 1) - 10, 0, 0);
    // guanziStartX keeps loadGuanziSprite's starting x, and the animation moves it back there after each
    // run. hitSpriteRestY below keeps hitSprite's resting y.
    guanziStartX = loadGuanziSprite.x;
    jiazi = createSprite(110, 88, LevelMap.cameraY + (LevelMap.viewHeight >> 2), 2, 0);
    // hitSprite sits 10 px below the top of jiazi's box, at the y that hitSpriteRestY keeps.
    hitSprite = createSprite(41, viewX + 88, jiazi.y - jiazi.getBoxHeight(1) + 10, 8, 0);
    hitSpriteRestY = hitSprite.y;
    heroSprite = createSprite(3, viewX + 45, LevelMap.cameraY + (LevelMap.viewHeight >> 1) - 5, 0, 0);
  }

  /**
   * Each block opens a pack, sizes the sprite's frame array by the entry count, loads every entry
   * while the pack is open, then closes it. The ids 94, 95, 3, 109, 110, 111, 41 and 14 must match
   * the ids of the sprites created from them.
   */
  private static void loadLoadingFrames()
  {
    Flags.openPack("/sprite/effect_xingxing.pak");
    spriteFrames[94] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[94][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/effect_liuxing.pak");
    spriteFrames[95] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[95][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack(new StringBuffer("/sprite/").append(Drawable.spriteNames[3]).append(".pak").toString());
    spriteFrames[3] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[3][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/load_guanzi.pak");
    spriteFrames[109] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[109][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/load_jiazi.pak");
    spriteFrames[110] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[110][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/load_lvdai.pak");
    spriteFrames[111] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[111][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack(new StringBuffer("/sprite/").append(Drawable.spriteNames[41]).append(".pak").toString());
    spriteFrames[41] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[41][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/effect_hit.pak");
    spriteFrames[14] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[14][i] = Flags.loadImage(i);
    Flags.closePack();
  }

  /**
   * Same pattern for the menu selector (112) and the six cavalry sprites (4, 5, 6, 91, 92, 93)
   * that updateMenu creates in state 8. Only initMenu calls it, and only for menu type 2.
   */
  private static void loadCavalryFrames()
  {
    Flags.openPack("/sprite/chongwu_jiantou.pak");
    spriteFrames[112] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[112][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/cavalry_rabbit.pak");
    spriteFrames[4] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[4][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/cavalry_tortoise.pak");
    spriteFrames[5] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[5][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/cavalry_wildboar.pak");
    spriteFrames[6] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[6][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/cavalry_waterdragon.pak");
    spriteFrames[93] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[93][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/cavalry_overkill.pak");
    spriteFrames[92] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[92][i] = Flags.loadImage(i);
    Flags.closePack();
    Flags.openPack("/sprite/cavalry_saltopusfix.pak");
    spriteFrames[91] = new Image[Flags.packEntries.length];
    for (int i = 0; i < Flags.packEntries.length; i++)
      spriteFrames[91][i] = Flags.loadImage(i);
    Flags.closePack();
  }

  /**
   * Empty; the canvas has no per-entry setup.
   */
  public final void onEnter()
  {
  }

  /**
   * Does its work only while firstRun is set. The loop clears firstRun after the first screen
   * other than 1 is built, so the body runs once.
   */
  private static void initGame()
  {
    if (firstRun)
    {
      Flags.openPack("/loading.pak");
      loadingSprites = new ImageList();
      for (int i = 0; i < 2; i++)
      {
        loadingSprites.add(Flags.loadImage(i));
        new StringBuffer("loading_Pic : ").append(i).toString();
      }
      loadingTextBox = new ScrollText(1, viewWidth - 40, viewHeight >> 2, -1, -65536, 0, 0);
      loadingTexts = Flags.split(Flags.readPackEntry("/loading.pak", 2), '\n');
      aboutText = Flags.decodeText(Flags.readPackEntry("/loading.pak", 3));
      Flags.closePack();
      startLoading();
      // loadProgress gains 2 after the loading images, 2 after the system slot, then 3 per sound:
      // 22 in all here.
      Flags.loadProgress += 2;
      if (!loadData(0))
        resetData(0);
      // System int 0 grows by one on each pass through this body.
      setSystemInt(0, getSystemInt(0) + 1);
      // Keeps system byte 0 in the form buildMenuItems expects, which adds 8 to it to pick menu
      // item 8 to 11.
      setSystemByte(0, Flags.clamp(8 + getSystemByte(0), 8, 11) - 8);
      saveData(0);
      Flags.loadProgress += 2;
      // Resetting a missing save slot already writes it; the save that follows repeats that write.
      if (!loadData(1))
      {
        resetData(1);
        saveData(1);
      }
      Flags.openPack("/sound.pak");
      for (int i = 0; i < 6; i++)
      {
        Flags.loadProgress += 3;
        // sound 2 loops, the others play once
        Sound.load(i, i == 2 ? 1 : -1);
      }
      Sound.setVolume(savedVolume);
      Flags.closePack();
      Sound.stop();
    }
  }

  /**
   * Called from the constructor and by the platform on resize. The canvas size only grows through
   * Math.max, the view is capped at 240×320, and the offsets centre it. Because `-` binds tighter
   * than `>>`, a 360×640 canvas gives a view at (60, 160).
   */
  public final synchronized void sizeChanged(int width, int height)
  {
    canvasWidth = Math.max(canvasWidth, width);
    canvasHeight = Math.max(canvasHeight, height);
    viewWidth = Math.min(canvasWidth, 240);
    viewHeight = Math.min(canvasHeight, 320);
    viewX = canvasWidth - viewWidth >> 1;
    viewY = canvasHeight - viewHeight >> 1;
    // The back buffer is rebuilt at the new size each time, so whatever was drawn into it is lost.
    if (offscreenEnabled)
    {
      backBuffer = Image.createImage(canvasWidth, canvasHeight);
      backGraphics = backBuffer.getGraphics();
    }
    else
    {
      backBuffer = null;
      backGraphics = null;
    }
  }

  /**
   * Runs on the loading thread while loading is set. Each sprite's action advances by watching the
   * others, forming a loop. heroSprite's action 10 starts loadGuanziSprite, which runs right until it nears
   * loadLvdaiSprite, then returns to guanziStartX and makes hitSprite visible. hitSprite drops and lets heroSprite
   * start again.
   */
  private synchronized void updateLoadingAnimation()
  {
    // The sprites react to each other's actions, so the update order matters: loadLvdaiSprite,
    // loadGuanziSprite, jiazi, hitSprite, heroSprite. Each sprite sees the others' new states
    // where they were already updated in this pass.
    if (!loading)
      return;
    if (loadLvdaiSprite != null)
    {
      switch (loadLvdaiSprite.animationIndex)
      {
      case 0:
        if (loadGuanziSprite != null && loadGuanziSprite.animationIndex == 2)
          loadLvdaiSprite.setAnimation(1, 0);
        break;
      case 1:
        if (loadGuanziSprite != null && loadGuanziSprite.animationIndex != 2)
          loadLvdaiSprite.setAnimation(0, 0);
        loadLvdaiSprite.stepFrame();
        break;
      default:
        break;
      }
    }
    if (loadGuanziSprite != null)
    {
      switch (loadGuanziSprite.animationIndex)
      {
      // Action 0 waits for heroSprite to reach frame 2 of action 10. Action 1 plays once, then
      // hands over to the moving action 2.
      case 0:
        if (heroSprite != null && heroSprite.animationIndex == 10 && heroSprite.frameIndex >= 2)
          loadGuanziSprite.setAnimation(1, 0);
        break;
      case 1:
        if (loadGuanziSprite.frameIndex == loadGuanziSprite.frameSequence.length - 1)
          loadGuanziSprite.setAnimation(2, 0);
        loadGuanziSprite.advanceFrame();
        break;
      case 2:
        loadGuanziSprite.advanceFrame();
        // With guanziSpeed 5 loadGuanziSprite gains 5 px per frame. It switches to action 3 on the
        // frame its next step would pass loadLvdaiSprite's centre minus 20.
        loadGuanziSprite.deltaX = guanziSpeed;
        if (loadLvdaiSprite != null && loadGuanziSprite.x + guanziSpeed > loadLvdaiSprite.x + (loadLvdaiSprite.getBoxWidth(1) >> 1) - 20)
          loadGuanziSprite.setAnimation(3, 0);
        loadGuanziSprite.applyMovement();
        break;
      case 3:
        if (loadGuanziSprite.frameIndex == 2)
          loadGuanziSprite.visible = false;
        if (loadGuanziSprite.advanceFrame())
        {
          if (hitSprite != null)
            hitSprite.visible = true;
          loadGuanziSprite.setAnimation(0, 0);
          loadGuanziSprite.setPosition(guanziStartX, loadGuanziSprite.y);
          loadGuanziSprite.visible = true;
        }
        break;
      default:
        break;
      }
    }
    // jiazi switches between actions 0 and 1 only on the last frame of its current action: to 1
    // when loadGuanziSprite is idle, back to 0 when it is in action 3. Action 2 is its starting
    // action, and leaving it also needs hitSprite visible and at rest.
    if (jiazi != null)
    {
      switch (jiazi.animationIndex)
      {
      case 0:
        if (jiazi.frameIndex == jiazi.frameSequence.length - 1 && loadGuanziSprite != null && loadGuanziSprite.animationIndex == 0)
          jiazi.setAnimation(1, 0);
        jiazi.advanceFrame();
        break;
      case 1:
        if (jiazi.frameIndex == jiazi.frameSequence.length - 1 && loadGuanziSprite != null && loadGuanziSprite.animationIndex == 3)
          jiazi.setAnimation(0, 0);
        jiazi.advanceFrame();
        break;
      case 2:
        if (jiazi.frameIndex == jiazi.frameSequence.length - 1 && loadGuanziSprite != null && loadGuanziSprite.animationIndex == 0 && hitSprite.deltaY == 0 && hitSprite.visible)
          jiazi.setAnimation(1, 0);
        jiazi.advanceFrame();
        break;
      default:
        break;
      }
    }
    if (hitSprite != null)
    {
      switch (hitSprite.animationIndex)
      {
      case 1:
        // Gravity: speedY grows by 5 each frame, so hitSprite moves 5, 10, 15 px on successive
        // frames. When it would pass loadGuanziSprite.y - height + 10, it is snapped to that y and
        // stopped.
        hitSprite.deltaY += 5;
        if (loadGuanziSprite != null && hitSprite.y + hitSprite.deltaY > loadGuanziSprite.y - loadGuanziSprite.getBoxHeight(1) + 10)
        {
          hitSprite.deltaY = 0;
          hitSprite.setPosition(hitSprite.x, loadGuanziSprite.y - loadGuanziSprite.getBoxHeight(1) + 10);
          if (jiazi != null && jiazi.animationIndex == 0)
          {
            hitSprite.setAnimation(8, 0);
            hitSprite.setPosition(hitSprite.x, hitSpriteRestY);
            break;
          }
          if (heroSprite.animationIndex == 10 && heroSprite.frameIndex >= 2)
          {
            hitSprite.visible = false;
            hitSprite.deltaY = 0;
          }
          break;
        }
        hitSprite.applyMovement();
        break;
      // Action 8 is hitSprite's resting state; it starts falling (action 1) once jiazi enters
      // action 1.
      case 8:
        if (jiazi.animationIndex == 1)
          hitSprite.setAnimation(1, 0);
        hitSprite.stepFrame();
        break;
      default:
        break;
      }
    }
    if (heroSprite != null)
    {
      switch (heroSprite.animationIndex)
      {
      // heroSprite starts action 10 once hitSprite has landed away from its rest y and stopped,
      // and loadGuanziSprite is idle.
      case 0:
        if (hitSprite != null && hitSprite.y != hitSpriteRestY && hitSprite.deltaY == 0 && loadGuanziSprite != null && loadGuanziSprite.animationIndex == 0)
          heroSprite.setAnimation(10, 0);
        break;
      case 10:
        // The effect is created on the frame heroSprite shows frame 2 and dropped once its nextFrame
        // returns true.
        if (heroSprite.frameIndex == 2)
          hitEffect = createSprite(14, heroSprite.x + 35, heroSprite.y - 8, 0, 0);
        if (heroSprite.frameIndex == heroSprite.frameSequence.length - 1)
          heroSprite.setAnimation(0, 0);
        heroSprite.advanceFrame();
        break;
      default:
        break;
      }
    }
    // The hit effect plays once and is dropped when advanceFrame reports true.
    if (hitEffect != null && hitEffect.advanceFrame())
      hitEffect = null;
  }

  // main loop: runs until quitRequested is set
  public final void update()
  {
    // Makes this canvas the current display and records how many alpha levels the display
    // supports.
    Display.getDisplay(Flags.midlet).setCurrent(this);
    setFullScreenMode(true);
    setFullScreenMode(true);
    alphaLevels = Display.getDisplay(Flags.midlet).numAlphaLevels();
    new StringBuffer("numAlphaLevels:").append(alphaLevels).toString();
    try
    {
      while (!quitRequested)
      {
        long startTime = System.currentTimeMillis();
        // Input is latched only when no transition or loading is under way. Otherwise it is
        // cleared, so key presses during a fade are dropped.
        if (transitionState == 0 && !loading)
          latchInput();
        else
          clearInput();
        // Scene logic does not run while the overlay closes in (state 2) or while loading. A
        // screen switch requested with a fade therefore happens only once the screen is fully
        // covered.
        if (transitionState != 2 && !loading)
        {
          // A full switch releases the menu, drops the old scene and resets the font and
          // frameDelay before building the new scene.
          if (initScreen >= 0)
          {
            releaseMenu();
            currentScene = null;
            Flags.setFontSize(8);
            frameDelay = 66;
            if (initScreen != 1)
            {
              System.out.println("is first init....");
              initGame();
            }
            currentScreen = -1;
            // Screens 1, 2, 6 and 10 each build a scene. Any other value, such as 0 from
            // fadeToScreen(0), ends the game: it sets quitRequested, starts a closing transition
            // and returns from the loop, skipping Sound.close.
            switch (initScreen)
            {
            case 1:
              Sound.stop();
              currentScene = new StartScene();
              break;
            case 2:
              currentScene = new MenuScene();
              break;
            case 6:
              Sound.stop();
              currentScene = new Board();
              break;
            case 10:
              currentScene = new MenuScreen();
              break;
            default:
              quitRequested = true;
              beginTransition(2);
              return;
            }
            // Building screen 1 does not clear firstRun, so the first switch to any other screen
            // still runs initGame.
            if (initScreen != 1)
              firstRun = false;
            initScreen = -1;
          }
          // changeScreen and the fade helpers set this to 0, so onEnter runs after every full
          // switch as well as after sub-screen changes.
          if (pendingScreen >= 0)
          {
            currentScreen = pendingScreen;
            pendingScreen = -1;
            currentScene.onEnter();
          }
          currentScene.update();
        }
        repaint();
        serviceRepaints();
        Flags.frameCount++;
        long elapsed;
        // Sleeps out the rest of the frame, so 20 ms of work gives a 46 ms sleep with frameDelay
        // 66; a frame that overruns only yields. Any exception, including an interrupt during
        // sleep, ends the loop through the empty catch.
        if ((elapsed = System.currentTimeMillis() - startTime) < frameDelay)
        {
          Thread.sleep(frameDelay - elapsed);
          continue;
        }
        Thread.yield();
      }
      Sound.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Always starts the closing phase; paint later starts the opening one.
   */
  private static void startTransition()
  {
    beginTransition(2);
  }

  /**
   * Type -1 cancels any transition. Otherwise the timer restarts and, with random types, a new
   * type is drawn for each phase, so the opening phase may use a different effect from the closing
   * one. Type 5 gives transitionLength 16.
   */
  private static final void beginTransition(int state)
  {
    if (transitionType == -1)
    {
      transitionState = 0;
      return;
    }
    transitionState = state;
    transitionTime = 0;
    if (typeRandomized)
      transitionType = Flags.randomInRange(0, 6);
    transitionLength = transitionDurations[transitionType];
  }

  /**
   * Switches without a transition: the loop builds the new screen on its next pass, with
   * sub-screen 0.
   */
  public static final void changeScreen(int screen)
  {
    setNextScreen(screen, 0);
  }

  public static final void fadeToScreen(int screen)
  {
    fadeToScreenState(screen, 0);
  }

  /**
   * initScreen makes the loop rebuild the scene; pendingScreen then reaches the new scene through
   * onEnter.
   */
  private static void setNextScreen(int screen, int subScreen)
  {
    initScreen = screen;
    pendingScreen = subScreen;
  }

  /**
   * Sets the target and starts closing. The loop holds the switch until paint finishes the closing
   * phase, then builds the new scene under the opening overlay.
   */
  public static final void fadeToScreenState(int screen, int subScreen)
  {
    setNextScreen(screen, subScreen);
    startTransition();
  }

  public static final void setSubScreen(int subScreen)
  {
    pendingScreen = subScreen;
  }

  /**
   * Keeps the current scene and changes only its sub-screen after a fade.
   */
  public static final void fadeToSubScreen(int subScreen)
  {
    pendingScreen = subScreen;
    startTransition();
  }

  public static void startLoading()
  {
    Flags.loadProgress = 0;
    loadingProgress = 0;
    loading = true;
    if (loadingSprites == null)
    {
      Flags.openPack("/loading.pak");
      loadingSprites = new ImageList();
      for (int i = 0; i < 2; i++)
      {
        loadingSprites.add(Flags.loadImage(i));
        new StringBuffer("loading_Pic : ").append(i).toString();
      }
      if (loadingTextBox == null)
      {
        loadingTextBox = new ScrollText(1, viewWidth - 40, viewHeight >> 2, -1, -65536, 0, 0);
        loadingTexts = Flags.split(Flags.readPackEntry("/loading.pak", 2), '\n');
      }
      Flags.closePack();
    }
    if (loadingTextBox != null)
    {
      int index;
      if (initScreen == 2)
        index = loadingTexts.length - 1;
      else if (Board.level == 7)
        index = loadingTexts.length - 5;
      else if (Board.level == 22)
        index = loadingTexts.length - 4;
      else if (Board.level == 13)
        index = loadingTexts.length - 2;
      else
        index = Flags.randomInRange(0, loadingTexts.length - 6);
      loadingTextBox.layoutText(loadingTexts[index]);
    }
    // The thread's run() loops only while loading is true.
    new Thread(instance).start();
  }

  /**
   * Drawn back to front, so loadLvdaiSprite is lowest and the hit effect is on top.
   */
  private void drawLoadingSprites(Graphics g)
  {
    if (loadLvdaiSprite != null)
      loadLvdaiSprite.draw(g);
    if (loadGuanziSprite != null)
      loadGuanziSprite.draw(g);
    if (jiazi != null)
      jiazi.draw(g);
    if (hitSprite != null)
      hitSprite.draw(g);
    if (heroSprite != null)
      heroSprite.draw(g);
    if (hitEffect != null)
      hitEffect.draw(g);
  }

  private void drawLoadingScreen(Graphics g)
  {
    fillScreen(g, -16777216);
    // Both loading images are centred horizontally using image 1's width. Image 0 is the progress
    // bar at the bottom of the view.
    int offsetX = viewWidth - loadingSprites.images[1].getWidth() >> 1;
    loadingSprites.drawRegion(g, 1, viewX + offsetX, viewY, viewWidth, viewHeight, 0, 36);
    // The width argument is loadingProgress percent of image 0's width, so a 200-px bar at 40
    // shows 80 px.
    Flags.drawRegion(g, loadingSprites.images[0], viewX + offsetX, viewY + viewHeight - loadingSprites.images[0].getHeight(), loadingSprites.getImageWidth(0) * loadingProgress / 100, loadingSprites.getImageHeight(0), 0);
    if (loadingTextBox != null)
    {
      // A new tip is laid out on every paint while progress sits at 0 or 50. A random tip can
      // therefore change several times before progress moves on.
      if (loadingProgress < 99 && loadingProgress % 50 == 0)
      {
        int index;
        if (initScreen == 2)
          index = loadingTexts.length - 1;
        else if (Board.level == 7)
          index = loadingTexts.length - 5;
        else if (Board.level == 22)
          index = loadingTexts.length - 4;
        else if (Board.level == 13)
          index = loadingTexts.length - 2;
        else
          index = Flags.randomInRange(0, loadingTexts.length - 6);
        loadingTextBox.layoutText(loadingTexts[index]);
      }
      loadingTextBox.paint(g, viewX + 20, viewY + 40);
    }
    drawLoadingSprites(g);
  }

  public final void run()
  {
    long lastTime = System.currentTimeMillis();
    while (loading)
    {
      // `-` binds tighter than `>>`, so each step closes a quarter of the remaining gap, at least
      // 1, and never passes the target. From 0 toward 22 it goes 5, 9, 12, 14, 16, 17, then rises
      // by 1.
      loadingProgress += Math.max(1, Flags.loadProgress - loadingProgress >> 2);
      if (loadingProgress > Flags.loadProgress)
        loadingProgress = Flags.loadProgress;
      updateLoadingAnimation();
      repaint();
      serviceRepaints();
      try
      {
        long elapsed = System.currentTimeMillis() - lastTime;
        // Sleeps at least 1 ms, so the thread yields even when a frame overruns.
        Thread.sleep(Math.max(1L, frameDelay - elapsed));
      }
      catch (InterruptedException e)
      {
      }
      lastTime = System.currentTimeMillis();
    }
  }

  /**
   * Synchronized with updateLoadingAnimation, so the loading thread never runs a step while these
   * fields are being cleared.
   */
  private synchronized void releaseLoading()
  {
    loadGuanziSprite = null;
    jiazi = null;
    loadLvdaiSprite = null;
    heroSprite = null;
    hitSprite = null;
    hitEffect = null;
    loadingSprites = null;
    loadingTextBox = null;
  }

  public final void paint(Graphics g)
  {
    // Draws everything into the back buffer when offscreenEnabled is true, otherwise straight into
    // g.
    screenGraphics = offscreenEnabled ? backGraphics : g;
    screenGraphics.setClip(0, 0, canvasWidth, canvasHeight);
    screenGraphics.setColor(-16777216);
    // Fills black bars around the centred view; a 240×400 canvas gets a 40-px strip above and
    // below.
    int top = canvasHeight - viewHeight >> 1;
    if (viewHeight < canvasHeight)
    {
      screenGraphics.fillRect(0, 0, canvasWidth, top);
      screenGraphics.fillRect(0, viewHeight + top, canvasWidth, canvasHeight - viewHeight - top);
    }
    if (viewWidth < canvasWidth)
    {
      int left = canvasWidth - viewWidth >> 1;
      screenGraphics.fillRect(0, top, left, viewHeight);
      screenGraphics.fillRect(left + viewWidth, top, canvasWidth - viewWidth - left, viewHeight);
    }
    clipToView(screenGraphics);
    // While loading, paint draws only the loading screen, and the scene, dialogs and transition
    // wait.
    if (loading)
    {
      drawLoadingScreen(screenGraphics);
      // Loading ends here on the paint side rather than in run(); clearing loading also stops
      // run()'s loop on its next check. starSprite and effectSprite are not released because the
      // menu uses them.
      if (loadingProgress >= 100)
      {
        loading = false;
        releaseLoading();
      }
      return;
    }
    if (currentScene != null)
      currentScene.draw(screenGraphics);
    if (dialogsEnabled)
      drawDialogs(screenGraphics);
    // The overlay is drawn over the scene and dialogs. Each type scales its coverage by
    // transitionTime / transitionLength while closing (state 2) and by the remaining time while
    // opening.
    if (transitionState != 0)
    {
      switch (transitionType)
      {
      case 0:
      {
        // A grid of 16-px cells, each filled by a centred square. With length 8 and time 4 while
        // closing, every cell shows an 8-px square inset 4 px.
        int size = 16 * (transitionState == 2 ? transitionTime : transitionLength - transitionTime) / transitionLength;
        for (int row = viewHeight / 16; row >= 0; row--)
        {
          for (int col = viewWidth / 16; col >= 0; col--)
            Flags.fillRectAlpha(screenGraphics, viewX + col * 16 + (16 - size) / 2, viewY + row * 16 + (16 - size) / 2, size, size, transitionColor);
        }
        break;
      }
      case 1:
      {
        // Two bars from the top and bottom, each growing to half the view height plus a rounding
        // pixel.
        int height = (viewHeight + 1) * (transitionState == 2 ? transitionTime : transitionLength - transitionTime) / (transitionLength << 1);
        Flags.fillRectAlpha(screenGraphics, viewX, viewY, viewWidth, height, transitionColor);
        Flags.fillRectAlpha(screenGraphics, viewX, viewY + viewHeight - height, viewWidth, height, transitionColor);
        break;
      }
      case 2:
      {
        // Same as type 1, but with bars from the left and right edges.
        int width = (viewWidth + 1) * (transitionState == 2 ? transitionTime : transitionLength - transitionTime) / (transitionLength << 1);
        Flags.fillRectAlpha(screenGraphics, viewX, viewY, width, viewHeight, transitionColor);
        Flags.fillRectAlpha(screenGraphics, viewX + viewWidth - width, viewY, width, viewHeight, transitionColor);
        break;
      }
      case 3:
        // A whole-view fade. `<<` binds after the division, so the alpha byte is 255 × time /
        // length placed over transitionColor's RGB; halfway gives alpha 127.
        Flags.fillRectAlpha(screenGraphics, viewX, viewY, viewWidth, viewHeight, 255 * (transitionState == 2 ? transitionTime : transitionLength - transitionTime) / transitionLength << 24 | transitionColor & 0xffffff);
        break;
      case 4:
      {
        int width;
        int height;
        // An ellipse that grows to 1.5 times the view while closing and shrinks while opening.
        // That size reaches the corners: for a 240×320 view, (120/180)² + (160/240)² ≈ 0.89, which
        // is below 1.
        if (transitionState == 1)
        {
          width = viewWidth * 3 * (transitionLength - transitionTime) / (transitionLength << 1);
          height = viewHeight * 3 * (transitionLength - transitionTime) / (transitionLength << 1);
        }
        else
        {
          width = viewWidth * 3 * transitionTime / (transitionLength << 1);
          height = viewHeight * 3 * transitionTime / (transitionLength << 1);
        }
        screenGraphics.setColor(transitionColor);
        screenGraphics.fillArc(viewX + (viewWidth - width >> 1), viewY + (viewHeight - height >> 1), width, height, 0, 360);
        break;
      }
      case 5:
      {
        // Staggered strips: strip i starts i steps late and fills over length minus strips steps.
        // A 320-px view gives ten 32-px strips, so with length 16, strip 0 is covered at time 6
        // and strip 10 at time 16.
        int strips = 10;
        int stripHeight;
        if ((stripHeight = viewHeight / 10) * 10 < viewHeight)
          strips++;
        for (int i = 0; i <= strips; i++)
        {
          int cover = stripHeight * (transitionTime - i) / (transitionLength - strips);
          if (transitionState == 1)
            Flags.fillRectAlpha(screenGraphics, viewX, viewY + cover + i * stripHeight, viewWidth, stripHeight - cover, transitionColor);
          else
            Flags.fillRectAlpha(screenGraphics, viewX, viewY + i * stripHeight, viewWidth, cover, transitionColor);
        }
        break;
      }
      case 6:
      {
        int strips = 10;
        int stripWidth;
        if ((stripWidth = viewWidth / 10) * 10 < viewWidth)
          strips++;
        for (int i = 0; i <= strips; i++)
        {
          // Vertical version of type 5; a 240-px view gives 24-px strips.
          int cover = stripWidth * (transitionTime - i) / (transitionLength - strips);
          if (transitionState == 1)
            Flags.fillRectAlpha(screenGraphics, viewX + cover + i * stripWidth, viewY, stripWidth - cover, viewHeight, transitionColor);
          else
            Flags.fillRectAlpha(screenGraphics, viewX + i * stripWidth, viewY, cover, viewHeight, transitionColor);
        }
        break;
      }
      // An unknown type ends the transition at once.
      default:
        transitionState = 0;
        break;
      }
      // Time advances once per painted overlay and is capped at the length. On reaching it, the
      // closing phase starts the opening one and the opening phase ends. With length 8 and step 1,
      // each phase spans 9 paints.
      if (transitionTime >= transitionLength)
      {
        if (transitionState == 2)
          beginTransition(1);
        else
          transitionState = 0;
      }
      else
      {
        transitionTime += transitionStep;
        if (transitionTime > transitionLength)
          transitionTime = transitionLength;
      }
    }
    // Anchor 20 is TOP | LEFT.
    if (offscreenEnabled)
      g.drawImage(backBuffer, 0, 0, 20);
  }

  /**
   * Pauses sound and input when the canvas is hidden. showNotify only clears input, so unpausing
   * is left to setPaused(false).
   */
  public final void hideNotify()
  {
    Sound.pause();
    setPaused(true);
  }

  public final void showNotify()
  {
    clearInput();
  }

  /**
   * Image 0 is the fixed backdrop, and images 1 and 2 are tiled layers. Starting the offsets at
   * minus one tile puts the tiling one tile above the top edge.
   */
  private void loadBackground()
  {
    if (bgImages == null)
      bgImages = new Image[3];
    Flags.openPack("/menu/background.pak");
    for (int i = 0; i < bgImages.length; i++)
      bgImages[i] = Flags.loadImage(i);
    Flags.closePack();
    bgTileSize = bgImages[1].getHeight();
    bgOffsetX = 0;
    bgOffsetY = -bgTileSize;
    bgOffsetX2 = 0;
    bgOffsetY2 = -bgTileSize;
  }

  private static void loadAlertFrame()
  {
    if (alertImages == null)
      alertImages = new Image[2];
    Flags.openPack("/tishikuang.pak");
    for (int i = 0; i < alertImages.length; i++)
      alertImages[i] = Flags.loadImage(i);
    Flags.closePack();
  }

  /**
   * Angles are in 1/64 degree. Slot i sits at i × 23040 / count, minus wheelAngle, plus 17280
   * (270°). With 8 slots and wheelAngle 0, the slots are at 270°, 315°, 360° and so on.
   */
  private void initWheel(int count)
  {
    // Integer division: 7 slots give 3291, so a spin of 576 per step ends after 6 steps (3456).
    slotArc = 23040 / count;
    bgImages = new Image[3];
    wheelImages = new Image[4];
    glowImages = new Image[3];
    slotIcons = new int[count];
    ringPositions = new int[count];
    for (byte i = 0; i < ringPositions.length; i++)
      ringPositions[i] = (i * 360 << 6) / ringPositions.length - wheelAngle + 17280;
    resetRingImages();
  }

  /**
   * ringImages and slotIcons are kept; initWheel and resetRingImages replace them.
   */
  private void releaseWheel()
  {
    wheelImages = null;
    glowImages = null;
    bgImages = null;
    glowImages = null;
    hubImage = null;
  }

  /**
   * Each offset moves by a fixed step per call and wraps by one tile, so the 3×4 tiling drawn by
   * drawBackground repeats without a seam. After their first wrap, modes 0, 2 and 4 keep an offset
   * between -2 tiles and -1 tile, and modes 1, 3, 6 and 7 between -1 tile and 0.
   */
  public final void scrollBackground()
  {
    switch (bgMode)
    {
    case 0:
      bgOffsetX = bgOffsetX - 1 < -2 * bgTileSize ? -bgTileSize : bgOffsetX - 1;
      return;
    case 1:
      bgOffsetX = bgOffsetX + 1 > 0 ? -bgTileSize : bgOffsetX + 1;
      return;
    case 2:
      bgOffsetY = bgOffsetY - 1 < -2 * bgTileSize ? -bgTileSize : bgOffsetY - 1;
      return;
    case 3:
      bgOffsetY = bgOffsetY + 1 > 0 ? -bgTileSize : bgOffsetY + 1;
      return;
    case 4:
      bgOffsetX = bgOffsetX - 1 < -2 * bgTileSize ? -bgTileSize : bgOffsetX - 1;
      bgOffsetY = bgOffsetY - 1 < -2 * bgTileSize ? -bgTileSize : bgOffsetY - 1;
      return;
    // Default mode: layer 1 moves 1 px left and 1 px down per call, and layer 2 moves twice as
    // fast. With 40-px tiles, x runs 0, -1, …, -40 and then back to 0.
    case 5:
      bgOffsetX = bgOffsetX - 1 < -bgTileSize ? 0 : bgOffsetX - 1;
      bgOffsetY = bgOffsetY + 1 > 0 ? -bgTileSize : bgOffsetY + 1;
      bgOffsetX2 = bgOffsetX2 - 2 < -bgTileSize ? 0 : bgOffsetX2 - 2;
      bgOffsetY2 = bgOffsetY2 + 2 > 0 ? -bgTileSize : bgOffsetY2 + 2;
      return;
    case 6:
      bgOffsetX = bgOffsetX + 1 > 0 ? -bgTileSize : bgOffsetX + 1;
      bgOffsetY = bgOffsetY - 1 < -2 * bgTileSize ? -bgTileSize : bgOffsetY - 1;
      return;
    case 7:
      bgOffsetX = bgOffsetX + 1 > 0 ? -bgTileSize : bgOffsetX + 1;
      bgOffsetY = bgOffsetY + 1 > 0 ? -bgTileSize : bgOffsetY + 1;
      break;
    default:
      break;
    }
  }

  /**
   * Drops the old icon images and allocates slotCount × 2 entries: normal icons first, then
   * highlighted ones, as drawWheel indexes them. slotIcons must already have slotCount entries.
   */
  private void resetRingImages()
  {
    if (ringImages != null)
    {
      for (byte i = 0; i < ringImages.length; i++)
        ringImages[i] = null;
    }
    ringImages = new Image[slotCount * 2];
    for (byte i = 0; i < slotCount; i++)
      slotIcons[i] = i;
  }

  /**
   * Ring positions are recomputed from wheelAngle before the spin step, so the drawn wheel trails
   * the angle by one frame.
   */
  private void updateWheel()
  {
    for (byte i = 0; i < ringPositions.length; i++)
      ringPositions[i] = (i * 360 << 6) / ringPositions.length - wheelAngle + 17280;
    // Each spinning frame turns 576 units (9°) and shows the last wheel image as the hub.
    if (spinLeft)
    {
      wheelAngle -= 576;
      spinSteps++;
      hubImage = wheelImages[wheelImages.length - 1];
    }
    if (spinRight)
    {
      wheelAngle += 576;
      spinSteps++;
      hubImage = wheelImages[wheelImages.length - 1];
    }
    // A spin steps 576 units per frame until it covers one slot. For 8 slots that is 2880 / 576 =
    // 5 frames; for 3 slots it takes 14 steps (8064 units). The angle then snaps back to 0 and
    // slotIcons is rotated one place, so the icons land on the next slot.
    if (spinSteps * 576 >= slotArc)
    {
      spinSteps = 0;
      wheelAngle = 0;
      hubImage = wheelImages[wheelImages.length - 2];
      if (spinRight)
      {
        slotIcons = rotate(slotIcons, 0);
        spinRight = false;
      }
      if (spinLeft)
      {
        slotIcons = rotate(slotIcons, 1);
        spinLeft = false;
      }
    }
    // A spin starts only when starSprite is at frame 0. updateMenu sets that frame on the same
    // frame it moves the cursor with these keys, so the wheel turns together with the cursor.
    if (isKeyPressed(16400) && starSprite.frameIndex == 0)
    {
      spinRight = false;
      spinLeft = true;
    }
    if (isKeyPressed(32832) && starSprite.frameIndex == 0)
    {
      spinLeft = false;
      spinRight = true;
    }
  }

  // direction 0 shifts the entries left by one, 1 shifts them right
  private static int[] rotate(int[] values, int direction)
  {
    // {a, b, c} gives {b, c, a} for direction 0 and {c, a, b} for 1; any other direction returns
    // all zeros.
    int[] result = new int[values.length];
    switch (direction)
    {
    case 0:
      for (int i = 0; i < result.length; i++)
        result[i] = values[i == result.length - 1 ? 0 : i + 1];
      break;
    case 1:
      for (int i = 0; i < result.length; i++)
        result[i] = values[(i == 0 ? result.length : i) - 1];
      break;
    default:
      break;
    }
    return result;
  }

  /**
   * Loads the background on first use, then draws 3 columns by 4 rows of each tiled layer from its
   * offsets.
   */
  public final void drawBackground(Graphics g)
  {
    if (bgImages == null)
      loadBackground();
    g.drawImage(bgImages[0], 0, 0, 20);
    for (byte col = 0; col < 3; col++)
    {
      for (byte row = 0; row < 4; row++)
      {
        g.drawImage(bgImages[1], bgOffsetX + bgTileSize * col, bgOffsetY + bgTileSize * row, 20);
        g.drawImage(bgImages[2], bgOffsetX2 + bgTileSize * col, bgOffsetY2 + bgTileSize * row, 20);
      }
    }
  }

  /**
   * Builds a border from image 0 as the edge piece and image 1 as the corner piece, loaded on
   * first use. Top and bottom edges repeat (viewWidth - corner width) / edge width times, side
   * edges use transform 5, and the corners use transforms 0 to 3.
   */
  private void drawFrame(Graphics g)
  {
    if (alertImages == null)
      loadAlertFrame();
    for (int i = 0; i < (viewWidth - alertImages[1].getWidth()) / alertImages[0].getWidth(); i++)
    {
      g.drawImage(alertImages[0], alertImages[1].getWidth() + alertImages[0].getWidth() * i, 16, 20);
      g.drawImage(alertImages[0], alertImages[1].getWidth() + alertImages[0].getWidth() * i, viewHeight - 18 - 2, 36);
    }
    for (int i = 0; i < (viewHeight - 32 - alertImages[1].getHeight()) / alertImages[0].getWidth(); i++)
    {
      Flags.drawImage(g, alertImages[0], 2, alertImages[1].getHeight() + i * alertImages[0].getWidth(), 5);
      Flags.drawImage(g, alertImages[0], viewWidth - alertImages[0].getHeight() - 2, alertImages[1].getHeight() + i * alertImages[0].getWidth(), 5);
    }
    Flags.drawImage(g, alertImages[1], 0, 14, 0);
    Flags.drawImage(g, alertImages[1], viewWidth - alertImages[1].getWidth(), 14, 2);
    Flags.drawImage(g, alertImages[1], viewWidth - alertImages[1].getWidth(), viewHeight - 18 - alertImages[1].getHeight(), 3);
    Flags.drawImage(g, alertImages[1], 0, viewHeight - alertImages[1].getHeight() - 18, 1);
  }

  /**
   * Draws the background, an optional falling-star effect, the title image (20 for menu type 0,
   * otherwise 21), then each slot on the ellipse.
   */
  private void drawWheel(Graphics g)
  {
    drawBackground(g);
    if (effectSprite != null)
    {
      effectSprite.draw(g);
      if (effectSprite.advanceFrame())
        effectSprite = null;
    }
    menuSprites.drawRegion(g, menuType == 0 ? 20 : 21, viewX, viewY + 10, viewWidth, viewHeight, 0, 17);
    for (int i = 0; i < ringPositions.length; i++)
    {
      slotX = centerX + (wheelRadiusX * MathUtil.cos(ringPositions[i]) >> 12);
      slotY = centerY + 15 + (wheelRadiusY * MathUtil.sin(ringPositions[i]) >> 12);
      // The highlighted slot is the one at the wheel's centre column in the upper half. The test
      // is exact, so it depends on the trig values landing on that column.
      if (slotX == centerX && slotY < getHeight() >> 1)
      {
        // the highlighted slot at the top of the wheel
        g.drawImage(wheelImages[1], slotX, slotY, 3);
        g.drawImage(ringImages[slotIcons[i] + slotCount], slotX, slotY, 3);
        // Only the highlighted slot advances the glow counter, so the glow pauses while no slot
        // sits exactly on the centre column.
        glowCounter = ++glowCounter > 10000 ? 0 : glowCounter;
        // Each glow image stays for 3 frames. Glow images 0, 1 and 2 shift x left by 0, 0 and 1
        // and y down by 1, 0 and 1.
        g.drawImage(glowImages[glowCounter / 3 % glowImages.length], slotX - glowCounter / 3 % glowImages.length / 2, slotY + (glowCounter / 3 % glowImages.length != 1 ? 1 : 0), 3);
      }
      else
      {
        g.drawImage(wheelImages[0], slotX, slotY, 3);
        g.drawImage(ringImages[slotIcons[i]], slotX, slotY, 3);
      }
    }
    g.drawImage(hubImage, centerX, centerY + 18, 3);
  }

  /**
   * Builds a menu of the given type. When toProgress exceeds fromProgress, progress advances by 5
   * %, 30 % and 30 % of the span, then jumps to toProgress. initMenu(0, 0, 100) starts the loading
   * screen and ends at 100, which lets paint close it; with a span of 0, no loading screen is
   * shown.
   */
  public final void initMenu(int type, int fromProgress, int toProgress)
  {
    Sound.stop();
    int span = toProgress - fromProgress;
    boolean showProgress = span > 0;
    if (showProgress)
    {
      if (fromProgress == 0)
        startLoading();
      Flags.loadProgress += 5 * span / 100;
    }
    centerX = viewX + (viewWidth >> 1);
    centerY = viewY + (viewHeight >> 1);
    challengeCount = getSaveGameByte(1);
    // Each new menu begins in the wheel-intro state 3.
    nextSceneState = 3;
    menuType = (byte) type;
    cursorGroup = menuType;
    cursorItem = 0;
    prevGroup = menuType;
    prevItem = 0;
    if (showProgress)
      Flags.loadProgress += 30 * span / 100;
    Flags.openPack("/menu.pak");
    menuSprites = new ImageList();
    // menu.pak images 0 to 21. Through drawMenuLabel, item ids double as indices into this list.
    for (int i = 0; i < 22; i++)
      menuSprites.add(Flags.loadImage(i));
    Flags.closePack();
    if (showProgress)
      Flags.loadProgress += 30 * span / 100;
    menuItems = new byte[groupOpenerIds.length][];
    buildMenuItems();
    switch (type)
    {
    case 0:
      // The main menu has 7 items when no game is saved and 8 otherwise.
      slotCount = menuItems[0].length == 7 ? 7 : 8;
      break;
    case 1:
      slotCount = 3;
      break;
    case 2:
      loadCavalryFrames();
      slotCount = 6;
      break;
    default:
      break;
    }
    initWheel(slotCount);
    loadBackground();
    // wheelImages holds the normal slot (0), the highlighted slot (1), the resting hub (2) and the
    // spinning hub (3), going by drawWheel and updateWheel.
    Flags.openPack("/menu_qiuqiu.pak");
    for (int i = 0; i < wheelImages.length; i++)
      wheelImages[i] = Flags.loadImage(i);
    hubImage = wheelImages[wheelImages.length - 2];
    Flags.closePack();
    if (slotCount == 7)
      Flags.openPack("/menu/tubiao8.pak");
    else
      Flags.openPack(new StringBuffer("/menu/tubiao").append(slotCount).append(".pak").toString());
    // For 7 slots, the 8-icon pack is used with entries 0 and 8 skipped: positions 0–6 load
    // entries 1–7, and positions 7–13 load entries 9–15. The skipped entries are the first of each
    // half, where item 4 sits in the 8-item list.
    for (int i = 0; i < ringImages.length; i++)
    {
      int entry;
      if (slotCount == 7 && i > 6)
        entry = i + 2;
      else if (slotCount == 7 && i <= 6)
        entry = i + 1;
      else
        entry = i;
      ringImages[i] = Flags.loadImage(entry);
    }
    Flags.closePack();
    Flags.openPack("/menu/guangquan.pak");
    for (int i = 0; i < glowImages.length; i++)
      glowImages[i] = Flags.loadImage(i);
    Flags.closePack();
    // Resets the star so the first label reveal plays.
    starSprite.frameIndex = 0;
    starSprite.visible = true;
    if (showProgress)
      Flags.loadProgress = toProgress;
  }

  /**
   * clearDialogs also removes any softkeys.
   */
  public final void releaseMenu()
  {
    menuSprites = null;
    releaseWheel();
    menuItems = null;
    clearDialogs();
  }

  /**
   * Ids in these lists are both selectMenuItem cases and menuSprites image indices, so each must
   * be below 22. Id 0 acts as a back entry in updateMenu.
   */
  private static void buildMenuItems()
  {
    switch (menuType)
    {
    case 0:
      new StringBuffer("GameScreen.getSaveGameInt(SAVE_GAME_INT_\u6700\u8fdc\u5230\u8fbe\u7684\u5173\u5361): ").append(getSaveGameInt(0)).toString();
      // Save int 0 below 0 (as resetData sets it) means no saved game, so item 4 is left out.
      if (getSaveGameInt(0) < 0)
      {
        menuItems[0] = new byte[] { 3, 7, 5, 6, 18, 19, 2 };
        break;
      }
      menuItems[0] = new byte[] { 4, 3, 7, 5, 6, 18, 19, 2 };
      break;
    case 1:
      menuItems[1] = new byte[] { 8, 12, 5 };
      break;
    case 2:
      menuItems[2] = new byte[] { 0, 1, 17, 7, 5, 6 };
      break;
    default:
      break;
    }
    // Group 1 is always rebuilt last, replacing the list above. Its first item follows system byte
    // 0, so byte 2 gives {10, 12, 5}.
    menuItems[1] = new byte[] { (byte) (8 + getSystemByte(0)), 12, 5 };
  }

  /**
   * The second fadeToScreenState replaces the first, so the board starts with sub-screen 0. All
   * eight save ints and both save bytes are reset and written before this returns.
   */
  public static final void startNewGame()
  {
    fadeToScreenState(6, 6);
    setSaveGameInt(0, 0);
    setSaveGameInt(1, 0);
    setSaveGameInt(2, 3);
    setSaveGameInt(4, 0);
    setSaveGameInt(5, Board.PLAYER_HP_MAX);
    setSaveGameInt(3, 3);
    setSaveGameInt(6, 0);
    setSaveGameInt(7, 0);
    setSaveGameByte(0, 0);
    setSaveGameByte(1, 0);
    saveData(1);
    fadeToScreenState(6, 0);
    challengeMode = false;
  }

  /**
   * Items that open a new state set nextSceneState, which the next updateMenu call applies. Items
   * that act at once return early.
   */
  private void selectMenuItem(int item)
  {
    byte next;
    switch (item)
    {
    case 1:
      next = 10;
      break;
    case 2:
      Flags.openPack("/exit.pak");
      exitSprites = new ImageList();
      for (int i = 0; i < 5; i++)
        exitSprites.add(Flags.loadImage(i));
      Flags.closePack();
      exitConfirming = false;
      startTransition();
      next = 11;
      break;
    case 3:
      // Without a saved game, this item only clears challengeMode.
      if (getSaveGameInt(0) >= 0)
        nextSceneState = 5;
      challengeMode = false;
      return;
    case 4:
      fadeToScreen(10);
      challengeMode = false;
      return;
    case 5:
      startTransition();
      next = 1;
      break;
    case 6:
      startTransition();
      next = 2;
      break;
    case 7:
      lastSlotCount = slotCount;
      // Only soundChoice 0 or 1 changes the volume before the screen opens: 0 means level 1
      // (volume 40), and 1 means mute.
      if (StartScene.soundChoice == 0)
      {
        volumeLevel = 1;
        savedVolume = 40;
        chosenVolume = 40;
      }
      else if (StartScene.soundChoice == 1)
      {
        savedVolume = 0;
        chosenVolume = 0;
        volumeLevel = -1;
      }
      Sound.setVolume(savedVolume);
      Sound.play(4);
      next = 7;
      break;
    case 8:
      // Items 8 to 11 step system byte 0 around a cycle: item 8 sets 1 (volume 33), 9 sets 2 (66),
      // 10 sets 3 (100) and 11 sets 0 (mute). Group 1 shows item 8 + byte, so selecting it moves
      // to the next setting. The first write here is replaced by the second.
      setSystemByte(0, 2);
      setSystemByte(0, 1);
      Sound.setVolume(33);
      // settingsChanged marks the system slot as changed, so leaving the menu saves it.
      settingsChanged = true;
      buildMenuItems();
      Sound.play(4);
      return;
    case 9:
      setSystemByte(0, 2);
      Sound.setVolume(66);
      settingsChanged = true;
      buildMenuItems();
      return;
    case 10:
      setSystemByte(0, 3);
      Sound.setVolume(100);
      settingsChanged = true;
      buildMenuItems();
      return;
    case 11:
      setSystemByte(0, 0);
      Sound.setVolume(0);
      settingsChanged = true;
      buildMenuItems();
      return;
    case 12:
    case 13:
      // Item 12 stores 1 and item 13 stores 0 in system byte 1.
      setSystemByte(1, 13 - item);
      settingsChanged = true;
      buildMenuItems();
      return;
    case 17:
      lastSlotCount = slotCount;
      startTransition();
      cavalryCursor = 0;
      next = 8;
      break;
    case 18:
      next = 6;
      break;
    case 19:
      lastSlotCount = slotCount;
      startTransition();
      challengeCursor = 1;
      next = 9;
      break;
    default:
      return;
    }
    nextSceneState = next;
  }

  // draws the label image revealed up to labelRevealWidth pixels wide
  private static void drawMenuLabel(Graphics g, int index, int x, int y)
  {
    // Clips to the first labelRevealWidth pixels of the centred label, so the label is revealed left to
    // right at 15 px per update; a 90-px label takes 6 updates. The clip is then reset to the view
    // size at the origin.
    g.setClip(x - (menuSprites.getImageWidth(index) >> 1), y - (menuSprites.getImageHeight(index) >> 1), labelRevealWidth, menuSprites.getImageHeight(index));
    menuSprites.drawRegion(g, index, x, y, 0, 0, 0, 3);
    g.setClip(0, 0, viewWidth, viewHeight);
  }

  /**
   * Both buttons are sized from image 14 and placed inside a 1-px margin. The anchors 36 and 40
   * have the bit values of Graphics BOTTOM | LEFT and BOTTOM | RIGHT.
   */
  private static final void addSoftKeys(boolean left, boolean right)
  {
    Flags.setFontSize(8);
    int width = menuSprites.getImageWidth(14);
    int height = menuSprites.getImageHeight(14);
    int x = viewX + 1;
    int y = viewY + 1;
    int areaWidth = viewWidth - 2;
    int areaHeight = viewHeight - 2;
    if (left)
      placeDialog(new Widget(Widget.LEFT_SOFTKEY, menuSprites.images[14]), width, height, x, y, areaWidth, areaHeight, 36);
    if (right)
      placeDialog(new Widget(Widget.RIGHT_SOFTKEY, menuSprites.images[15]), width, height, x, y, areaWidth, areaHeight, 40);
  }

  /**
   * Widget.splice grows the array by one at the end, and the new widget fills that slot.
   */
  private static void addDialog(Widget widget)
  {
    int length = dialogs.length;
    dialogs = Widget.splice(dialogs, length, 1);
    dialogs[length] = widget;
  }

  public static final void placeDialog(Widget widget, int width, int height, int x, int y, int areaWidth, int areaHeight, int anchor)
  {
    widget.setSize(width, height);
    widget.place(x, y, areaWidth, areaHeight, anchor);
    addDialog(widget);
  }

  public static final void clearDialogs()
  {
    dialogs = new Widget[0];
  }

  private static void removeDialogAt(int index)
  {
    dialogs = Widget.splice(dialogs, index, -1);
  }

  /**
   * Returns the removed index, or -1 when no widget has that id.
   */
  public static final int removeDialog(int id)
  {
    int index;
    if ((index = findDialog(id)) >= 0)
      removeDialogAt(index);
    return index;
  }

  /**
   * Scans from the end, so it finds the most recently added widget with the id.
   */
  private static int findDialog(int id)
  {
    for (int i = dialogs.length - 1; i >= 0; i--)
    {
      if (dialogs[i].id == id)
        return i;
    }
    return -1;
  }

  private static boolean isDialogTappedAt(int index)
  {
    return isWidgetTapped(dialogs[index]);
  }

  private static boolean isWidgetTapped(Widget widget)
  {
    return isPointerPressedIn(widget.x, widget.y, widget.width, widget.height);
  }

  /**
   * True when the pointer went down this frame inside any widget with that id.
   */
  public static final boolean isDialogPressed(int id)
  {
    for (int i = dialogs.length - 1; i >= 0; i--)
    {
      if (dialogs[i].id == id && isDialogTappedAt(i))
        return true;
    }
    return false;
  }

  /**
   * Drawn from last to first, so dialogs[0] ends up on top.
   */
  private static final void drawDialogs(Graphics g)
  {
    for (int i = dialogs.length - 1; i >= 0; i--)
      dialogs[i].draw(g);
  }

  /**
   * Returns -1 while staying in the menu, -2 when leaving it, 0 to resume from group 1, or the id
   * of an item just selected.
   */
  public final int updateMenu()
  {
    frameCounter++;
    // A pending state is applied first: dialogs and the current text are dropped, then the new
    // state builds its own.
    if (nextSceneState >= 0)
    {
      sceneState = nextSceneState;
      nextSceneState = -1;
      currentDialog = null;
      clearDialogs();
      switch (sceneState)
      {
      case 1:
        addSoftKeys(false, true);
        // dialogs[0] exists because addSoftKeys has just added the right softkey, and its height
        // is kept clear below the text.
        currentDialog = new ScrollText(0, viewWidth - 20, viewHeight - 1 - dialogs[0].height - 30, -1, -16777216, 0, 0);
        currentDialog.layoutText(Flags.decodeText(Flags.readPackEntry("/menu.pak", 22)));
        currentDialog.scrollSpeed = 3;
        break;
      case 2:
        addSoftKeys(false, true);
        currentDialog = new ScrollText(2, viewWidth, viewHeight - 1 - dialogs[0].height, -1, -16777216, 0, 0);
        currentDialog.layoutText(aboutText);
        currentDialog.scrollSpeed = 3;
        break;
      case 3:
        // The intro restores the icon order and resets the radii to their start values before
        // shrinking them.
        for (byte i = 0; i < slotCount; i++)
          slotIcons[i] = i;
        wheelRadiusX = 7680;
        wheelRadiusY = 9600;
        break;
      case 5:
        addSoftKeys(true, true);
        currentDialog = new ScrollText(0, viewWidth - 20, viewHeight - 20 - dialogs[0].height, -1, -16777216, 0, 0);
        currentDialog.layoutText("\u9009\u62e9\u5f00\u59cb\u65b0\u6e38\u620f\uff0c\u4e4b\u524d\u7684\u5b58\u6863\u5c06\u88ab\u6e05\u9664\uff01\u662f\u5426\u7ee7\u7eed\uff1f");
        break;
      case 6:
        addSoftKeys(true, true);
        break;
      case 7:
        addSoftKeys(true, true);
        break;
      case 8:
        // The info text fills the lower half of the view; a 240×320 view gives a 202×151 box at
        // (19, 169).
        infoX = viewX + 19;
        infoY = viewY + (viewHeight >> 1) + 9;
        infoW = viewWidth - 38;
        infoH = (viewHeight >> 1) - 9;
        currentDialog = new ScrollText(0, infoW, infoH, -1, -16777216, 0, 0);
        currentDialog.fontSize = 8;
        testInfos = Flags.split(Flags.readPackEntry("/testCavalryInfos.pak", cavalryInfoEntry), '\n');
        currentDialog.layoutText(testInfos[0]);
        if (selectorSprite == null)
        {
          selectorSprite = SpriteObject.create(112, viewX + (viewWidth >> 1) + 30, viewY + 78, (byte) 2);
          selectorSprite.x = viewX + (viewWidth >> 1) + 30;
          selectorSprite.y = viewY + 78;
          selectorSprite.frameIndex = 0;
          selectorSprite.visible = true;
        }
        selectorSprite.x = viewX + (viewWidth >> 1) + 30;
        selectorSprite.y = viewY + 78;
        // Each sprite is created once, and only when maxCavalryIndex reaches its cursor number
        // (saltopusfix 0, overkill 1, wildboar 2, rabbit 3, waterdragon 4, tortoise 5). It is kept
        // afterwards.
        if (rabbitSprite == null && maxCavalryIndex >= 3)
        {
          rabbitSprite = SpriteObject.create(4, viewX + (viewWidth >> 1) - 30, viewY + (viewHeight >> 1) - 20, (byte) 2);
          rabbitSprite.setAnimation(1, 0);
          rabbitSprite.visible = true;
        }
        if (wildboarSprite == null && maxCavalryIndex >= 2)
        {
          wildboarSprite = SpriteObject.create(6, viewX + (viewWidth >> 1) - 30, viewY + (viewHeight >> 1) - 20, (byte) 2);
          wildboarSprite.setAnimation(1, 0);
          wildboarSprite.visible = true;
        }
        if (saltopusfixSprite == null && maxCavalryIndex >= 0)
        {
          saltopusfixSprite = SpriteObject.create(91, viewX + (viewWidth >> 1) - 30, viewY + (viewHeight >> 1) - 20, (byte) 2);
          saltopusfixSprite.setAnimation(1, 0);
          saltopusfixSprite.visible = true;
        }
        if (overkillSprite == null && maxCavalryIndex >= 1)
        {
          overkillSprite = SpriteObject.create(92, viewX + (viewWidth >> 1) - 30, viewY + (viewHeight >> 1) - 20, (byte) 2);
          overkillSprite.setAnimation(1, 0);
          overkillSprite.visible = true;
        }
        if (waterdragonSprite == null && maxCavalryIndex >= 4)
        {
          waterdragonSprite = SpriteObject.create(93, viewX + (viewWidth >> 1) - 30, viewY + (viewHeight >> 1) - 20, (byte) 2);
          waterdragonSprite.setAnimation(1, 0);
          waterdragonSprite.visible = true;
        }
        if (tortoiseSprite == null && maxCavalryIndex >= 5)
        {
          tortoiseSprite = SpriteObject.create(5, viewX + (viewWidth >> 1) - 30, viewY + (viewHeight >> 1) - 20, (byte) 2);
          tortoiseSprite.setAnimation(1, 0);
          tortoiseSprite.visible = true;
        }
        addSoftKeys(true, true);
        break;
      case 9:
        addSoftKeys(false, true);
        infoText = "\u60a8\u8fd8\u6ca1\u6709\u89e3\u9501\u6311\u6218\u5173\u5361\uff0c\u7ee7\u7eed\u52aa\u529b\u5427\uff01";
        break;
      case 10:
        addSoftKeys(true, true);
        confirmText = "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
        break;
      case 11:
        addSoftKeyImages(exitSprites, 0, 1);
        break;
      default:
        break;
      }
    }
    byte result = -1;
    switch (sceneState)
    {
    // Main wheel state: scroll the background, now and then spawn a falling-star effect, grow the
    // label reveal, then handle back, confirm and move input.
    case 0:
    {
      scrollBackground();
      if (effectSprite == null && frameCounter % blinkInterval == 0)
      {
        effectSprite = SpriteObject.create(95, Flags.randomInRange(20, 240), Flags.randomInRange(10, 100), (byte) 2);
        blinkInterval = Flags.randomInRange(10, 20);
      }
      if (starSprite.visible)
        labelRevealWidth += 15;
      byte lastItem = cursorItem;
      // `>>` applies to the sine before the addition, so trigOffset moves around 50 as
      // Flags.frameCount grows.
      trigOffset = 50 + (MathUtil.sin(Flags.frameCount << 10) >> 4);
      handle:
      {
        // The back branch is taken on codes -22, -7 or 22 (bit 131072), on a tap on the right
        // softkey, or on a confirm while the highlighted item is 0.
        if (!isKeyPressed(131072) && !isDialogPressed(Widget.RIGHT_SOFTKEY) && (menuItems[cursorGroup][cursorItem] != 0 || !isKeyPressed(327712) && !isDialogPressed(Widget.LEFT_SOFTKEY)))
        {
          // 327712 combines the bits of codes -20, -5, 20, -21, -6, 21 and digit 5. A tap inside
          // the view above its bottom 50 px also confirms.
          if (isKeyPressed(327712) || isKeyPressed(134217728) && Board.isTouchIn(viewX, viewY, viewWidth, viewHeight - 50))
          {
            // Codes -21, -6 or 21 in group 1 restore the camera and leave the menu at once with 0.
            if (isKeyPressed(65536) && cursorGroup == 1)
            {
              LevelMap.cameraX = Board.savedX;
              LevelMap.cameraY = Board.savedY;
              System.out.println("\u8fd4\u56de\u6e38\u620f\u55bd111~~");
              return 0;
            }
            int opened = 0;
            // An item opens another group when its id equals that group's groupOpenerIds entry and
            // the group has been built. With every entry at -1, none of the ids listed in
            // buildMenuItems opens one.
            for (byte group = 0; group < groupOpenerIds.length; group++)
            {
              if (menuItems[cursorGroup][cursorItem] == groupOpenerIds[group] && menuItems[group] != null)
              {
                cursorGroup = group;
                cursorItem = 0;
                opened = 1;
                break;
              }
            }
            // An item that opens no group is returned and handled by selectMenuItem.
            if (opened == 0)
            {
              result = menuItems[cursorGroup][cursorItem];
              selectMenuItem(result);
            }
          }
          else
          {
            int step;
            // 32832 covers codes -4, 5 and digit 6, and 16400 covers codes -3, 2 and digit 4. A
            // move is ignored until the star animation has reached its last frame.
            if (!isKeyPressed(32832) && !isPointerPressedIn(centerX + trigOffset - 5, centerY - 5, 10, 10))
            {
              if (!isKeyPressed(16400) && !isPointerPressedIn(centerX - trigOffset - 5, centerY - 5, 10, 10) || starSprite.frameIndex != starSprite.frameSequence.length - 1)
                break handle;
              // Adding length - 1 is one step back after wrapping; with 8 items, item 0 becomes 7.
              step = menuItems[cursorGroup].length - 1;
            }
            else
            {
              if (starSprite.frameIndex != starSprite.frameSequence.length - 1)
                break handle;
              step = 1;
            }
            // Moving restarts the star and hides the label, which then reveals again.
            cursorItem = (byte) (cursorItem + step);
            starSprite.frameIndex = 0;
            starSprite.visible = true;
            labelRevealWidth = 0;
          }
        }
        else
        {
          System.out.println("\u8fd4\u56de\u6e38\u620f\u55bd222~~~");
          Sound.play(3);
          LevelMap.cameraX = Board.savedX;
          LevelMap.cameraY = Board.savedY;
          if (settingsChanged)
          {
            settingsChanged = false;
            saveData(0);
          }
          if (cursorGroup != menuType)
          {
            // go back to the item that opened this group
            int found = 0;
            for (byte group = 0; group < menuItems.length; group++)
            {
              if (menuItems[group] != null)
              {
                for (byte item = 0; item < menuItems[group].length; item++)
                {
                  if (menuItems[group][item] == groupOpenerIds[cursorGroup])
                  {
                    cursorGroup = group;
                    cursorItem = item;
                    found = 1;
                    break;
                  }
                }
                if (found != 0)
                  break;
              }
            }
            break handle;
          }
          result = -2;
        }
      }
      // Wraps the cursor only after a move. cursorItem stays below twice the group length, so it
      // fits in a byte.
      if (lastItem != cursorItem)
        cursorItem %= menuItems[cursorGroup].length;
      // Runs every frame in state 0 and reads the same keys as the cursor code above.
      updateWheel();
      break;
    }
    // The about text (state 2) also scrolls the background. Both text states return to the wheel
    // intro on the right softkey.
    case 2:
      scrollBackground();
      // fall through
    case 1:
      currentDialog.updateScroll();
      if (isKeyPressed(131072) || isDialogPressed(Widget.RIGHT_SOFTKEY))
      {
        nextSceneState = 3;
        cursorItem = 0;
        starSprite.frameIndex = 0;
        starSprite.visible = true;
        labelRevealWidth = 0;
      }
      break;
    case 3:
      scrollBackground();
      // Both radii shrink by 960 per frame. X passes -5440 after 14 frames (7680 - 13440 = -5760),
      // well after Y has passed 5440, so both are then set to their end values and the menu goes
      // to state 0. The negative X radius mirrors the cosine term.
      wheelRadiusX -= 960;
      wheelRadiusY -= 960;
      if (wheelRadiusX <= -5440 && wheelRadiusY <= 5440)
      {
        wheelRadiusX = -5440;
        wheelRadiusY = 5440;
        nextSceneState = 0;
      }
      break;
    case 5:
      // Confirming a new game calls startNewGame; cancel goes back to the wheel.
      if (!isKeyPressed(65536) && !isDialogPressed(Widget.LEFT_SOFTKEY))
      {
        if (!isKeyPressed(131072) && !isDialogPressed(Widget.RIGHT_SOFTKEY))
          break;
        nextSceneState = 0;
        break;
      }
      startNewGame();
      break;
    case 6:
      // Confirm passes a fixed address to platformRequest and then ends the MIDlet whether or not
      // the request succeeds. Cancel fades back to screen 2.
      if (!isKeyPressed(65536) && !isDialogPressed(Widget.LEFT_SOFTKEY))
      {
        if (!isKeyPressed(131072) && !isDialogPressed(Widget.RIGHT_SOFTKEY))
          break;
        fadeToScreen(2);
        break;
      }
      try
      {
        Flags.midlet.platformRequest("http://games.example/gamecms/go/jpgd");
      }
      catch (Exception e)
      {
        Flags.midlet.notifyDestroyed();
      }
      Flags.midlet.notifyDestroyed();
      break;
    case 7:
    {
      scrollBackground();
      // 4100 covers codes -1, 1 and digit 2; 8448 covers codes -2, 6 and digit 8.
      if (isKeyPressed(4100))
      {
        // volumeLevel runs from -1 (mute) to 4, and the volume is (volumeLevel + 1) × 20, so 0 to
        // 100 in steps of 20.
        volumeLevel = ++volumeLevel > 4 ? 4 : volumeLevel;
        chosenVolume = volumeLevel == -1 ? 0 : (volumeLevel + 1) * 20;
        Sound.setVolume(chosenVolume);
        break;
      }
      if (isKeyPressed(8448))
      {
        volumeLevel = --volumeLevel < -1 ? -1 : volumeLevel;
        chosenVolume = volumeLevel == -1 ? 0 : (volumeLevel + 1) * 20;
        Sound.setVolume(chosenVolume);
        break;
      }
      // 262176 covers codes -20, -5, 20 and digit 5. Confirm keeps chosenVolume, and cancel
      // restores savedVolume.
      if (!isKeyPressed(65536) && !isKeyPressed(262176) && !isDialogPressed(Widget.LEFT_SOFTKEY))
      {
        if (!isKeyPressed(131072) && !isDialogPressed(Widget.RIGHT_SOFTKEY))
          break;
        cursorItem = 0;
        StartScene.soundChoice = -1;
        // Cancel restores the saved volume; savedVolume / 20 - 1 maps 40 back to level 1.
        volumeLevel = savedVolume / 20 - 1;
        Sound.setVolume(savedVolume);
        // The menu is rebuilt only when lastSlotCount is 8 (main) or 5 (type 2); for any other
        // value, only the state changes.
        if (lastSlotCount == 8)
          initMenu(0, 0, 0);
        else if (lastSlotCount == 5)
          initMenu(2, 0, 0);
        if (starSprite != null)
        {
          starSprite.frameIndex = 0;
          starSprite.visible = true;
          labelRevealWidth = 0;
        }
        nextSceneState = 3;
        break;
      }
      // Confirming sets settingsChanged, which makes the back branch of state 0 write slot 0.
      cursorItem = 0;
      StartScene.soundChoice = -1;
      savedVolume = chosenVolume;
      volumeLevel = savedVolume / 20 - 1;
      settingsChanged = true;
      Sound.setVolume(savedVolume);
      if (lastSlotCount == 8)
        initMenu(0, 0, 0);
      else if (lastSlotCount == 5)
        initMenu(2, 0, 0);
      if (starSprite != null)
      {
        starSprite.frameIndex = 0;
        starSprite.visible = true;
        labelRevealWidth = 0;
      }
      nextSceneState = 3;
      break;
    }
    // The text box, the selector and the sprite for the current cursor animate on every frame.
    case 8:
    {
      currentDialog.updateScroll();
      scrollBackground();
      selectorSprite.stepFrame();
      // Cursor value i animates a sprite that updateMenu creates only when maxCavalryIndex >= i. The
      // cursor wraps before passing maxCavalryIndex, so the sprite it names has been created.
      switch (cavalryCursor)
      {
      case 0:
        saltopusfixSprite.stepFrame();
        break;
      case 1:
        overkillSprite.stepFrame();
        break;
      case 2:
        wildboarSprite.stepFrame();
        break;
      case 3:
        rabbitSprite.stepFrame();
        break;
      case 4:
        waterdragonSprite.stepFrame();
        break;
      case 5:
        tortoiseSprite.stepFrame();
        break;
      default:
        break;
      }
      // Confirm picks the entry under the cursor. Cancel rebuilds the menu when lastSlotCount is 8
      // or 6, or leaves the menu for any other value.
      if (!isKeyPressed(65536) && !isKeyPressed(262176) && !isDialogPressed(Widget.LEFT_SOFTKEY))
      {
        if (!isKeyPressed(131072) && !isDialogPressed(Widget.RIGHT_SOFTKEY))
        {
          if (!isKeyPressed(4100) && !isPointerPressedIn(centerX + trigOffset - 5, centerY - 5, 10, 10))
          {
            if (!isKeyPressed(8448) && !isPointerPressedIn(centerX - trigOffset - 5, centerY - 5, 10, 10))
              break;
            // Codes -2, 6 and digit 8 move down. The selector moves 20 px down per entry and
            // zig-zags 20 px sideways: right on odd entries, left on even ones. Wrapping to entry
            // 0 moves it back up 20 × maxCavalryIndex and undoes the last sideways offset.
            int shift = (cavalryCursor % 2 == 0 ? 0 : 1) * 20;
            // With maxCavalryIndex 2: 0→1 moves down 20 and right 20, 1→2 moves down 20 and left
            // 20, and 2→0 moves up 40 with no sideways change.
            cavalryCursor = ++cavalryCursor > maxCavalryIndex ? 0 : cavalryCursor;
            if (cavalryCursor == 0)
            {
              selectorSprite.y -= 20 * maxCavalryIndex;
              if (cavalryCursor % 2 != 0)
              {
                selectorSprite.x += shift;
                break;
              }
              selectorSprite.x -= shift;
              break;
            }
            selectorSprite.y += 20;
            if (cavalryCursor % 2 != 0)
              selectorSprite.x += 20;
            else
              selectorSprite.x -= 20;
            // Bounds for six entries: 78 + 5 × 20 = 178.
            if (selectorSprite.y > 178)
              selectorSprite.y = 78;
            break;
          }
          // Moving up, shift is 20 only when the old cursor's parity differs from
          // maxCavalryIndex's. With maxCavalryIndex 1, going up from 0 wraps to 1 and moves 20
          // down and 20 right.
          int shift = (cavalryCursor % 2 == maxCavalryIndex % 2 ? 0 : 1) * 20;
          cavalryCursor = --cavalryCursor < 0 ? maxCavalryIndex : cavalryCursor;
          if (cavalryCursor == maxCavalryIndex)
          {
            selectorSprite.y += 20 * maxCavalryIndex;
            if (cavalryCursor % 2 != 0)
            {
              selectorSprite.x += shift;
              break;
            }
            selectorSprite.x -= shift;
            break;
          }
          selectorSprite.y -= 20;
          if (cavalryCursor % 2 != 0)
            selectorSprite.x += 20;
          else
            selectorSprite.x -= 20;
          if (selectorSprite.y < 78)
            selectorSprite.y = 178;
          break;
        }
        if (lastSlotCount == 8)
          initMenu(0, 0, 0);
        else if (lastSlotCount == 6)
          initMenu(2, 0, 0);
        else
        {
          Sound.play(3);
          LevelMap.cameraX = Board.savedX;
          LevelMap.cameraY = Board.savedY;
          result = -2;
        }
        if (starSprite != null)
        {
          starSprite.frameIndex = 0;
          starSprite.visible = true;
          labelRevealWidth = 0;
        }
        break;
      }
      // Confirm stores the cursor in selectedCavalry, restores the camera and leaves the menu.
      Sound.play(3);
      selectedCavalry = cavalryCursor;
      LevelMap.cameraX = Board.savedX;
      LevelMap.cameraY = Board.savedY;
      result = -2;
      break;
    }
    case 9:
      scrollBackground();
      if (!isKeyPressed(65536) && !isKeyPressed(262176) && !isDialogPressed(Widget.LEFT_SOFTKEY))
      {
        if (!isKeyPressed(131072) && !isDialogPressed(Widget.RIGHT_SOFTKEY))
        {
          if (!isKeyPressed(4100) && !isPointerPressedIn(centerX + trigOffset - 5, centerY - 5, 10, 10))
          {
            if (!isKeyPressed(8448) && !isPointerPressedIn(centerX - trigOffset - 5, centerY - 5, 10, 10))
              break;
            // Challenges are numbered 1 to challengeCount and wrap at both ends.
            challengeCursor = ++challengeCursor > challengeCount ? 1 : challengeCursor;
            break;
          }
          challengeCursor = --challengeCursor < 1 ? challengeCount : challengeCursor;
          break;
        }
        if (lastSlotCount == 8)
          initMenu(0, 0, 0);
        else if (lastSlotCount == 6)
          initMenu(2, 0, 0);
        else
          result = -2;
        if (starSprite != null)
        {
          starSprite.frameIndex = 0;
          starSprite.visible = true;
          labelRevealWidth = 0;
        }
        break;
      }
      // The cursor starts at 1 (set by selectMenuItem) and is cleared after use. With no
      // challenges unlocked, confirm just leaves the menu.
      pendingChallenge = challengeCursor;
      challengeCursor = -1;
      if (pendingChallenge != -1 && challengeCount > 0)
      {
        // Challenges 1, 2 and 3 store 5, 14 and 15 as save int 1, so challengeCount must not exceed 3.
        setSaveGameInt(1, challengeLevels[pendingChallenge - 1]);
        new StringBuffer("\u5b58\u5165\u5f53\u524d\u5173\u5361: ").append(challengeLevels[pendingChallenge - 1]).toString();
        fadeToScreenState(6, 3);
        saveData(1);
        challengeMode = true;
      }
      result = -2;
      break;
    // Confirm rebuilds the 8-slot main menu, which sets state 3. A right softkey in the same frame
    // replaces that with state 0.
    case 10:
      if (isKeyPressed(65536) || isKeyPressed(262176) || isDialogPressed(Widget.LEFT_SOFTKEY))
      {
        slotCount = 8;
        initMenu(0, 0, 0);
      }
      if (!isKeyPressed(131072) && !isDialogPressed(Widget.RIGHT_SOFTKEY))
        break;
      nextSceneState = 0;
      break;
    case 11:
      // Exit takes two steps. The first confirm clears input, so the same press is not seen again
      // by the second step later in this frame.
      if (!exitConfirming)
      {
        if (!isKeyPressed(65536) && !isDialogPressed(Widget.LEFT_SOFTKEY))
        {
          if (isKeyPressed(131072) || isDialogPressed(Widget.RIGHT_SOFTKEY))
            fadeToScreen(2);
        }
        else
        {
          exitConfirming = true;
          clearInput();
        }
      }
      if (exitConfirming)
      {
        if (!isKeyPressed(65536) && !isDialogPressed(Widget.LEFT_SOFTKEY))
        {
          if (!isKeyPressed(131072) && !isDialogPressed(Widget.RIGHT_SOFTKEY))
            break;
          // Screen 0 is not a case in update's switch, so this fade ends the game through
          // quitRequested.
          fadeToScreen(0);
          break;
        }
        try
        {
          Flags.midlet.platformRequest("http://games.example/gamecms/go/jpgd");
        }
        catch (Exception e)
        {
          Flags.midlet.notifyDestroyed();
        }
        Flags.midlet.notifyDestroyed();
      }
      break;
    default:
      break;
    }
    return result;
  }

  private void drawVolume(Graphics g)
  {
    Flags.drawText(g, "\u97f3\u91cf", -65536, -13261, viewX, viewY + 15, viewWidth, viewHeight, 0, 17);
    Flags.drawText(g, "\u5927", -65536, -13261, viewX, viewY + 45, viewWidth, viewHeight, 0, 17);
    // Five outlines, each 15 px further right, 30 px narrower and 30 px lower. Their widths are
    // 150, 120, 90, 60 and 30, all centred on x 120 of the view.
    for (int i = 0; i < 5; i++)
      Flags.drawFrame(g, viewX + i * 15 + 45, viewY + 75 + i * (volumeBarHeight + 10), volumeBarWidth - 30 - i * 30, volumeBarHeight, 2, -487424);
    // Fill i sits 2 px inside outline 4 - i, so level L lights the bottom L + 1 bars, narrowest
    // first. Level 4 fills all five, and -1 fills none.
    if (volumeLevel != -1)
    {
      for (int i = 0; i <= volumeLevel; i++)
        Flags.fillRectAlpha(g, viewX + 107 - i * 15, viewY + 197 - i * (volumeBarHeight + 10), 26 + i * 30, volumeBarHeight - 4, -13382401);
    }
    Flags.drawText(g, volumeLevel == -1 ? "\u9759\u97f3" : "\u5c0f", -65536, -13261, viewX, viewY + viewHeight - 75, viewWidth, viewHeight, 0, 17);
  }

  /**
   * Draws title image 19, then one row per unlocked challenge, 45 px apart, with marker image 16
   * beside the current one. With no challenges, only infoText is shown.
   */
  private void drawChallenges(Graphics g)
  {
    menuSprites.drawRegion(g, 19, viewX + viewWidth / 2, viewY + 30, 0, 0, 0, 3);
    if (challengeCount == 0)
    {
      Flags.drawText(g, infoText, -1, -1, viewWidth >> 1, 100, 0, 0, 0, 3);
      return;
    }
    for (byte i = 1; i <= challengeCount; i++)
    {
      if (i == challengeCursor)
        menuSprites.drawRegion(g, 16, viewX + viewWidth / 2 - 50, viewY + 82 + i * 45, 0, 0, 2, 3);
      Flags.drawText(g, new StringBuffer("chellenge").append(i).toString(), -1, -1, viewX + viewWidth / 2, viewY + 80 + i * 45, 0, 0, 0, 3);
    }
  }

  /**
   * Loads the frame and name images on first use. It then frames the top half of the view, with a
   * divider down its middle, and draws a name tag for each entry up to maxCavalryIndex.
   */
  private void drawCavalryPanel(Graphics g)
  {
    if (tipSprites == null)
    {
      Flags.openPack("/tishikuang.pak");
      tipSprites = new ImageList();
      for (byte i = 0; i <= 2; i++)
        tipSprites.add(Flags.loadImage(i));
      Flags.closePack();
    }
    if (nameSprites == null)
    {
      Flags.openPack("/mingzi.pak");
      nameSprites = new ImageList();
      for (byte i = 0; i <= 5; i++)
        nameSprites.add(Flags.loadImage(i));
      Flags.closePack();
    }
    if (tipSprites != null)
    {
      int cornerWidth = tipSprites.getImageWidth(1);
      int cornerHeight = tipSprites.getImageHeight(1);
      int edgeHeight = tipSprites.getImageHeight(0);
      int edgeWidth = tipSprites.getImageWidth(0);
      int tagWidth = tipSprites.getImageWidth(2);
      int tagHeight = tipSprites.getImageHeight(2);
      for (byte i = 0; i < (viewHeight / 2 - cornerHeight * 2) / edgeWidth + 1; i++)
      {
        Flags.drawRegion(g, tipSprites.images[0], viewX + 2, viewY + cornerHeight + i * edgeWidth, edgeHeight, edgeWidth, 4);
        Flags.drawRegion(g, tipSprites.images[0], viewX + 2 + viewWidth - 11, viewY + cornerHeight + i * edgeWidth, edgeHeight, edgeWidth, 4);
      }
      for (byte i = 0; i < (viewHeight >> 1) / edgeWidth; i++)
        Flags.drawRegion(g, tipSprites.images[0], viewX + (viewWidth >> 1) - 10, viewY + 4 + i * edgeWidth, edgeHeight, edgeWidth, 4);
      for (byte i = 0; i < (viewWidth - cornerWidth * 2) / edgeWidth + 1; i++)
      {
        Flags.drawRegion(g, tipSprites.images[0], viewX + cornerWidth + i * edgeWidth, viewY + 2, edgeWidth, edgeHeight, 0);
        Flags.drawRegion(g, tipSprites.images[0], viewX + cornerWidth + i * edgeWidth, viewY + 2 + (viewHeight >> 1) - 11, edgeWidth, edgeHeight, 0);
      }
      tipSprites.drawRegion(g, 1, viewX, viewY, viewWidth, viewHeight, 0, 20);
      tipSprites.drawRegion(g, 1, viewX, viewY + (viewHeight >> 1) - cornerHeight, viewWidth, viewHeight, 1, 20);
      tipSprites.drawRegion(g, 1, viewX + viewWidth - cornerWidth, viewY, viewWidth, viewHeight, 2, 20);
      tipSprites.drawRegion(g, 1, viewX + viewWidth - cornerWidth, viewY + (viewHeight >> 1) - cornerHeight, viewWidth, viewHeight, 3, 20);
      // Maps each cursor position to a name image: positions 2 and 3 use images 3 and 4, and
      // position 4 uses image 2.
      byte[] nameOrder = { 0, 1, 3, 4, 2, 5 };
      for (byte i = 0; i <= maxCavalryIndex; i++)
      {
        // Tags shift 16 px right on odd entries, in step with the selector's sideways zig-zag in
        // updateMenu.
        tipSprites.drawRegion(g, 2, viewX + viewWidth - tagWidth - 30 + (i % 2 == 0 ? 0 : 16), viewY + 20 + i * (tagHeight + 9), viewWidth, viewHeight, 0, 20);
        nameSprites.drawRegion(g, nameOrder[i], viewX + viewWidth - tagWidth - 9 + (i % 2 == 0 ? 0 : 16), viewY + 12 + i * (tagHeight + 9), viewWidth, viewHeight, 0, 20);
      }
    }
  }

  /**
   * Draws the current sceneState; state 3 shows the wheel without label or star.
   */
  public final void drawMenu(Graphics g)
  {
    switch (sceneState)
    {
    case 0:
    case 3:
    case 4:
      drawWheel(g);
      if (sceneState != 3)
      {
        drawMenuLabel(g, menuItems[cursorGroup][cursorItem], centerX, (getHeight() >> 1) + 30);
        if (starSprite != null)
        {
          starSprite.y = LevelMap.cameraY + (LevelMap.viewHeight >> 1) + 70;
          starSprite.draw(g);
          // The star is hidden on its last frame and advanced on the others. updateMenu accepts
          // the next cursor move only once the star has reached that last frame.
          if (starSprite.frameIndex == starSprite.frameSequence.length - 1)
            starSprite.visible = false;
          if (starSprite.frameIndex != starSprite.frameSequence.length - 1)
          {
            starSprite.advanceFrame();
            return;
          }
        }
      }
      break;
    case 1:
      glowCounter = ++glowCounter > 10000 ? 0 : glowCounter;
      Flags.fillRectAlpha(g, viewX, viewY, viewWidth, viewHeight, -16777216);
      currentDialog.paint(g, viewX + 10, viewY + 5 + g.getFont().getHeight());
      drawFrame(g);
      return;
    case 2:
      drawBackground(g);
      currentDialog.paint(g, viewX, viewY);
      return;
    case 5:
      fillScreen(g, -16777216);
      currentDialog.paint(g, viewX + 10, viewY + 20);
      return;
    case 6:
      fillScreen(g, -16777216);
      g.setColor(-1);
      g.drawString("\u66f4\u591a\u6e38\u620f\u9700\u8981\u8054\u7f51", canvasWidth >> 1, (canvasHeight >> 1) - 25, 17);
      g.drawString("\u5e76\u9000\u51fa\u6e38\u620f\uff0c\u662f\u5426", canvasWidth >> 1, canvasHeight >> 1, 17);
      g.drawString("\u786e\u8ba4\u7ee7\u7eed\uff1f", canvasWidth >> 1, (canvasHeight >> 1) + 25, 17);
      return;
    case 7:
      drawBackground(g);
      drawVolume(g);
      return;
    case 8:
    {
      drawBackground(g);
      drawCavalryPanel(g);
      selectorSprite.draw(g);
      currentDialog.paint(g, infoX, infoY);
      SpriteObject cavalry;
      switch (cavalryCursor)
      {
      case 0:
        currentDialog.layoutText(testInfos[3]);
        cavalry = saltopusfixSprite;
        break;
      case 1:
        currentDialog.layoutText(testInfos[4]);
        cavalry = overkillSprite;
        break;
      case 2:
        currentDialog.layoutText(testInfos[0]);
        cavalry = wildboarSprite;
        break;
      case 3:
        currentDialog.layoutText(testInfos[1]);
        cavalry = rabbitSprite;
        break;
      case 4:
        currentDialog.layoutText(testInfos[5]);
        cavalry = waterdragonSprite;
        break;
      case 5:
        currentDialog.layoutText(testInfos[2]);
        cavalry = tortoiseSprite;
        break;
      default:
        return;
      }
      cavalry.draw(g);
      break;
    }
    case 9:
      drawBackground(g);
      drawChallenges(g);
      return;
    case 10:
      drawWheel(g);
      if (sceneState != 3)
      {
        drawMenuLabel(g, menuItems[cursorGroup][cursorItem], centerX, (getHeight() >> 1) + 30);
        if (starSprite != null)
        {
          starSprite.y = LevelMap.cameraY + (LevelMap.viewHeight >> 1) + 70;
          starSprite.draw(g);
          if (starSprite.frameIndex == starSprite.frameSequence.length - 1)
            starSprite.visible = false;
          if (starSprite.frameIndex != starSprite.frameSequence.length - 1)
            starSprite.advanceFrame();
        }
      }
      // A 20-px band across the middle, behind the confirm text.
      Flags.fillRectAlpha(g, viewX, viewY + (viewHeight >> 1) - 10, viewWidth, 20, -1996488705);
      Flags.drawText(g, confirmText, -16777216, -1, viewX, viewY, viewWidth, viewHeight, 0, 3);
      return;
    // Image 4 is the backdrop; image 2 or 3 shows which exit step is active.
    case 11:
      fillScreen(g, -16777216);
      exitSprites.drawRegion(g, 4, viewX, viewY, viewWidth, viewHeight, 0, 3);
      if (!exitConfirming)
      {
        exitSprites.drawRegion(g, 2, viewX, viewY, viewWidth, viewHeight, 0, 3);
        return;
      }
      exitSprites.drawRegion(g, 3, viewX, viewY, viewWidth, viewHeight, 0, 3);
      return;
    default:
      break;
    }
  }

  // each entry: type, frames left, x1, y1, x2, y2, color
  public static void drawTimedLines(Graphics g)
  {
    // Walks backwards, so removing an expired entry does not skip the next one. Each call draws
    // every live entry once and counts it down, so an entry added with 3 frames is drawn on three
    // calls and removed on the fourth.
    for (int i = timedLines.length - 1; i >= 0; i--)
    {
      int[] entry;
      if ((entry = timedLines[i])[1] <= 0)
      {
        timedLines = Flags.splice(timedLines, i, -1);
      }
      else
      {
        switch (entry[0])
        {
        case 0:
          Flags.drawLine(g, hudX + entry[2], hudY + entry[3], hudX + entry[4], hudY + entry[5], entry[6]);
          break;
        case 1:
          Flags.drawPatternLine(g, hudX + entry[2], hudY + entry[3], hudX + entry[4], hudY + entry[5], 2, 4, 10, entry[6]);
          break;
        default:
          break;
        }
        entry[1]--;
      }
    }
  }

  /**
   * Empty; the canvas draws through paint.
   */
  public final void draw(Graphics g)
  {
  }

  /**
   * Unlike addSoftKeys, this places the buttons within the full canvas rather than the view, and
   * sizes each one from its own image.
   */
  public static final void addSoftKeyImages(ImageList images, int left, int right)
  {
    int leftWidth = images.getImageWidth(left);
    int leftHeight = images.getImageHeight(left);
    int rightWidth = images.getImageWidth(right);
    int rightHeight = images.getImageHeight(right);
    int areaWidth = canvasWidth - 2;
    int areaHeight = canvasHeight - 2;
    placeDialog(new Widget(Widget.LEFT_SOFTKEY, images.images[left]), leftWidth, leftHeight, 1, 1, areaWidth, areaHeight, 36);
    placeDialog(new Widget(Widget.RIGHT_SOFTKEY, images.images[right]), rightWidth, rightHeight, 1, 1, areaWidth, areaHeight, 40);
  }
}
