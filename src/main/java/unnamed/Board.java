package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board implements Scene, Drawable, MapResources
{
   public LevelMap map;
   public ObjectLists spriteManager;
   public SpriteObject player, cursor, enemy, avatar;
   public ScriptPlayer scriptPlayer;
   /**
    * These are fixed once Board is initialized, so a later change to the GameCanvas view fields
    * does not reach them.
    */
   public static final int ORIGIN_X=GameCanvas.viewX,ORIGIN_Y=GameCanvas.viewY,AREA_WIDTH=GameCanvas.viewWidth,AREA_HEIGHT=GameCanvas.viewHeight;
   /**
    * Static fields like this are shared by every Board and keep their values when a new Board is
    * created, so any reset must be done explicitly.
    */
   public static int level;
   public static int farthestStage;
   /**
    * Static, so shared by all boards.
    */
   public static boolean bossDefeated=false;
   public ImageList starImages,backLayer,hudImages,bossUiImages,deadNumImages,passImages,dialogFrameImages;

   public String[] dialogLines;
	 public SpriteObject tutorialKeyMarker;

	 public int[] keySequence={2,4,6,5};
	 public int tutorialStep;
	 public int markerHideTimer;
   public int stepCooldown;
   public boolean stepPassed;
   public boolean stepFailed;
   public String message="";
   public int hintTimer;
	 public ImageList bubbleImages;
	 public SpriteObject focus,listener;
	 public int bubbleWidth,bubbleHeight;
	 public String[] labels;
	 public static int bubbleLeft;
	 public static int bubbleTop;
	 public static int bubbleTextX;
	 public static int bubbleTextY;
	 public boolean alternateSpeakers;
	 public GameCanvas game;
	 public static boolean ready;
   public int battleState;
   public int[][][] motions;
	 public final int[][][] frames;
   public int frame;
	 public boolean idleFlag;

   public static int savedX,savedY;

	 /**
	  * Static, so a mapRotation set on one board applies to every later board.
	  */
	 public static byte mapRotation=4;
	 private boolean autoWalk;
	 private int spawnX;
	 private int spawnY;
	 private int checkpointX;
	 private int checkpointY;
	 private int keysFlashTimer;
	 private int keysCollected;
	 private int keyCount;
	 private int tourIndex;
	 private int[][] keyPositions;
	 private boolean touring;
	 private int delay;
	public SpriteObject keyMarker;
	 private int moveX;
	 private int moveY;

   private boolean controlsReversed;
   private boolean dying;
   private int dashTimer;
   public static boolean jumpArmed;
   public SpriteObject carried,cavalryEffect;
   public SpriteObject endUnit;
   public int deltaX;

  public int lastMoveX;
  private int bulletEnergy;
  private int rememberedX;
  private int rememberedY;

  private byte playerFacing;

  /**
   * A byte counter holds -128 to 127, so incrementing past 127 wraps to -128. The same holds for
   * hitTally and turnCount.
   */
  public static byte comboCount = 0;

  public int jitterOffset;

	public static int waitCount=0;

	public static boolean attackSuccess=false;
  private byte driftX;
  public SpriteObject boss;
  public SpriteObject leftPiece,exitUnit;
  private static boolean gameOver=false;
  private static boolean crouching=false;
  private static byte turnCount=0;
  private static boolean flipped=false;
  private byte[] routeActions;
  private byte routeStep;
  private byte[] patrolActions;
  private byte patrolIndex;
  private int beamOffset;
  private boolean turning;
  private int selectedIndex;
  private int turnPoint;
  private SpriteObject activeUnit;
  private int patternPhase;
  private int blinkCount;
  private int speedLevel;
  private int limitX;
  private int limitY;
  private int returnDir;
  private boolean retreating;
  private byte crouchTimer;
  private boolean pendingMove;
	private boolean boardDirty;
	public SpriteObject deathScreenSprite;

  public static boolean blocksFalling=false;
	public static byte hitTally=0;
	public static byte gravityDelay=1;
  public static byte turnCooldown=0;
  public static byte firstHitIndex=0;
  public static byte secondHitIndex=0;

  public int countdown;

	public int timerCount;
	public int	timeLeft;
	public int moveCount;
  public boolean inBonusRound;

	public SpriteObject speechMarker;
  public static boolean timerActive=false;
  public static byte blockState=0;
  public static int blockTimer=0;
  public static boolean hitFlag=false;
  public static int pushLeft=0,pushRight=0;
  public static byte gauge=15;
  public static int cooldown=0;
  public SpriteObject lastSpawned;
  public static boolean hitFlagB=false;
	private int idleDelay;
	private int springBoostY;
	private int pushSpeed;
	private boolean dirty;
	private boolean carrying;
	private int rectX;
	private int rectY;
	private int rectWidth;
	private int rectHeight;
	private int otherX;
	private int otherY;
	private int otherWidth;
	private int otherHeight;
	private int direction;
	private int panFlags;
	private int panX;
	private int panY;
	private int respawnCounter;
	private boolean letterboxOn;
	private int letterboxHeight;
  /**
   * Equal to AREA_WIDTH, which is GameCanvas.viewWidth, so cells are one view wide.
   */
  public static final int CELL_SIZE=AREA_WIDTH;
  private static final int CAMERA_SPEED_Y=100;
  private static final int CAMERA_SPEED_X=100;

	public boolean skipRequested;
	private byte playerBackBlood;
	private byte playerLives;
	private byte animCounter;
	private byte shieldBlinkTimer;
	/**
	 * Short fields hold at most 32767, so energy values above that wrap negative.
	 */
	private short shieldPoints;
	private short energy;
	private short lifeProgress;
	private short maxEnergy;
	public static final short PLAYER_HP_MAX=75;
	private int[] digitBuffer;
	private int animDelay;
  private int shieldShineX;
	private int energyShineX;
	private byte flags;
  private int continueCountdown;
  private int starFrame;
  private int continuesUsed;
  private boolean blinkFlag;
	private boolean messageShown;
	private boolean messageSlidingIn;
  private int messageRightX;
	private int messageBottomY;
  private int nameWidth;
	private int messageSlideStep;
	private int messagePadding;
	private int messageHoldTimer;
  private String messageText;
	/**
	 * Sound settings are static and shared by all boards.
	 */
	public static boolean passImageEnabled = true;
  public static boolean starImagesEnabled = true;
  private ScrollText dialogText;
	private short textIndex;
  private int pendingAction;
  private ScrollText bubbleText;
	private int talkId=0;
  private int talkLine=0;
	private int skipTimer=0;


    public Board() {
        // Levels 16 to 19 take the smaller of the two values in the conditional entries.
        int[][][] motionTables = new int[94][][];
        // The outer table is sized 94 so that the highest key used, 93, fits. Every slot not
        // assigned below stays null.
        int[][] sprite3Motions = new int[24][];
        sprite3Motions[0] = new int[]{13, 0, 0};
        // The test covers levels 16 to 19 inclusive. For example, level 16 gets 3 and level 20
        // gets 6.
        sprite3Motions[1] = new int[]{13, level < 20 && level >= 16 ? 3 : 6, 0};
        sprite3Motions[2] = new int[]{5, 0};
        sprite3Motions[3] = new int[]{13, 0, 0};
        sprite3Motions[4] = new int[]{13, level < 20 && level >= 16 ? 2 : 3, 0};
        sprite3Motions[5] = new int[]{13, 0, level < 20 && level >= 16 ? 11 : 23};
        sprite3Motions[6] = new int[]{4, 0};
        sprite3Motions[7] = new int[]{21, 0, -8};
        sprite3Motions[8] = new int[]{13, 0, 0};
        sprite3Motions[9] = new int[]{21, 0, -8};
        sprite3Motions[10] = new int[]{13, 0, 0};
        sprite3Motions[11] = new int[]{5, 0};
        sprite3Motions[12] = new int[]{13, 0, 0};
        sprite3Motions[13] = new int[]{13, 0, 0};
        sprite3Motions[14] = new int[]{13, 0, 0};
        sprite3Motions[15] = new int[]{13, 0, 0};
        sprite3Motions[16] = new int[]{13, 6, 0};
        sprite3Motions[17] = new int[]{13, 0, 23};
        sprite3Motions[18] = new int[]{5, 0};
        sprite3Motions[19] = new int[]{12, 0, 0};
        sprite3Motions[20] = new int[]{13, 0, (level < 20 && level >= 16 ? 11 : 23)};
        sprite3Motions[21] = new int[]{4, 0};
        sprite3Motions[22] = new int[]{5, 0};
        sprite3Motions[23] = new int[]{21, 0, -40};
        motionTables[3] = sprite3Motions;
        int[][] sprite4Motions = new int[9][];
        sprite4Motions[0] = new int[]{13, 0, 0};
        sprite4Motions[1] = new int[]{13, (level < 20 && level >= 16 ? 2 : 4), 0};
        // Rows are not a fixed width. Depending on their first value they hold one, two or three
        // ints, so readers must check the row's length before indexing.
        sprite4Motions[2] = new int[]{9, (level < 20 && level >= 16 ? 13 : 26)};
        // This row has one element, while the same entry at key 91 has two ({1, 0}). A reader must
        // not assume a second element exists.
        sprite4Motions[3] = new int[]{1};
        sprite4Motions[4] = new int[]{21, 4, -10};
        sprite4Motions[5] = new int[]{21, 0, 0};
        // Rows 6 and 7 are left null here. The matching frames[4] rows 6 and 7 are also null, so
        // the two tables line up on their gaps.
        sprite4Motions[8] = new int[]{21, 0, -8};
        motionTables[4] = sprite4Motions;
        int[][] sprite5Motions = new int[9][];
        sprite5Motions[0] = new int[]{13, 0, 0};
        sprite5Motions[1] = new int[]{13, 3, 0};
        sprite5Motions[2] = new int[]{9, (level < 20 && level >= 16 ? 11 : 23)};
        sprite5Motions[3] = new int[]{1};
        sprite5Motions[4] = new int[]{21, 4, -10};
        sprite5Motions[5] = new int[]{21, 0, 0};
        sprite5Motions[8] = new int[]{21, 0, -8};
        motionTables[5] = sprite5Motions;
        int[][] sprite6Motions = new int[9][];
        sprite6Motions[0] = new int[]{13, 0, 0};
        sprite6Motions[1] = new int[]{13, (level < 20 && level >= 16 ? 2 : 4), 0};
        sprite6Motions[2] = new int[]{9, (level < 20 && level >= 16 ? 11 : 23)};
        sprite6Motions[3] = new int[]{1};
        sprite6Motions[4] = new int[]{21, 4, -10};
        sprite6Motions[5] = new int[]{21, 0, 0};
        sprite6Motions[6] = new int[]{20, 0, (level < 20 && level >= 16 ? -13 : -26)};
        sprite6Motions[7] = new int[]{20, 0, (level < 20 && level >= 16 ? -8 : -15)};
        sprite6Motions[8] = new int[]{21, 0, -8};
        motionTables[6] = sprite6Motions;
        int[][] sprite7Motions = new int[10][];
        // Only rows 0, 1, 4, 8 and 9 are filled. The nulls at 2, 3 and 5 to 7 match the null rows
        // in frames[7].
        sprite7Motions[0] = new int[]{13, 0, 0};
        sprite7Motions[1] = new int[]{13, 0, 0};
        sprite7Motions[4] = new int[]{21, 0, 0};
        sprite7Motions[8] = new int[]{21, 0, 0};
        sprite7Motions[9] = new int[]{21, 0, 0};
        motionTables[7] = sprite7Motions;
        int[][] sprite19Motions = new int[6][];
        sprite19Motions[0] = new int[]{20, 0, 0};
        sprite19Motions[1] = new int[]{20, 0, 0};
        sprite19Motions[2] = new int[]{20, 0, 0};
        sprite19Motions[3] = new int[]{20, 0, 0};
        sprite19Motions[4] = new int[]{20, 0, 0};
        sprite19Motions[5] = new int[]{20, 0, 0};
        motionTables[19] = sprite19Motions;
        int[][] sprite30Motions = new int[12][];
        sprite30Motions[0] = new int[]{12, 0, 0};
        sprite30Motions[1] = new int[]{12, 4, 0};
        sprite30Motions[2] = new int[]{12, 0, 0};
        sprite30Motions[3] = new int[]{12, 0, 0};
        sprite30Motions[4] = new int[]{12, 0, 0};
        sprite30Motions[5] = new int[]{20, 0, -11};
        sprite30Motions[6] = new int[]{12, 0, 0};
        sprite30Motions[7] = new int[]{12, 0, 0};
        sprite30Motions[8] = new int[]{12, 0, 0};
        sprite30Motions[9] = new int[]{12, 0, 0};
        // Keys 30 and 31 hold equal contents but separate arrays, so editing one does not change
        // the other. Rows 10 and 11 stay null.
        motionTables[30] = sprite30Motions;
        int[][] sprite31Motions = new int[12][];
        sprite31Motions[0] = new int[]{12, 0, 0};
        sprite31Motions[1] = new int[]{12, 4, 0};
        sprite31Motions[2] = new int[]{12, 0, 0};
        sprite31Motions[3] = new int[]{12, 0, 0};
        sprite31Motions[4] = new int[]{12, 0, 0};
        sprite31Motions[5] = new int[]{20, 0, -11};
        sprite31Motions[6] = new int[]{12, 0, 0};
        sprite31Motions[7] = new int[]{12, 0, 0};
        sprite31Motions[8] = new int[]{12, 0, 0};
        sprite31Motions[9] = new int[]{12, 0, 0};
        motionTables[31] = sprite31Motions;
        int[][] sprite33Motions = new int[12][];
        sprite33Motions[0] = new int[]{12, 0, 0};
        sprite33Motions[1] = new int[]{12, 2, 0};
        sprite33Motions[2] = new int[]{12, 0, 0};
        sprite33Motions[3] = new int[]{12, 0, 0};
        sprite33Motions[4] = new int[]{12, 0, 0};
        sprite33Motions[5] = new int[]{20, 0, -11};
        sprite33Motions[6] = new int[]{12, 0, 0};
        sprite33Motions[7] = new int[]{12, 0, 0};
        sprite33Motions[8] = new int[]{12, 0, 0};
        motionTables[33] = sprite33Motions;
        int[][] sprite34Motions = new int[12][];
        sprite34Motions[0] = new int[]{12, 0, 0};
        sprite34Motions[1] = new int[]{12, 2, 0};
        sprite34Motions[2] = new int[]{12, 0, 0};
        sprite34Motions[3] = new int[]{12, 0, 0};
        sprite34Motions[4] = new int[]{12, 0, 0};
        sprite34Motions[5] = new int[]{20, 0, -11};
        sprite34Motions[6] = new int[]{12, 0, 0};
        sprite34Motions[7] = new int[]{12, 0, 0};
        sprite34Motions[8] = new int[]{12, 0, 0};
        motionTables[34] = sprite34Motions;
        int[][] sprite35Motions = new int[12][];
        sprite35Motions[0] = new int[]{12, 0, 0};
        sprite35Motions[1] = new int[]{12, 3, 0};
        sprite35Motions[2] = new int[]{12, 0, 0};
        sprite35Motions[3] = new int[]{12, 0, 0};
        sprite35Motions[4] = new int[]{12, 0, 0};
        sprite35Motions[5] = new int[]{20, 0, -11};
        sprite35Motions[6] = new int[]{12, 0, 0};
        sprite35Motions[7] = new int[]{12, 0, 0};
        sprite35Motions[8] = new int[]{12, 0, 0};
        // Rows 9 and 10 are skipped, so a reader that walks rows in order will hit nulls before
        // reaching row 11.
        sprite35Motions[11] = new int[]{12, 0, 0};
        motionTables[35] = sprite35Motions;
        int[][] sprite36Motions = new int[12][];
        sprite36Motions[0] = new int[]{12, 0, 0};
        sprite36Motions[1] = new int[]{12, 3, 0};
        sprite36Motions[2] = new int[]{12, 0, 0};
        sprite36Motions[3] = new int[]{12, 0, 0};
        sprite36Motions[4] = new int[]{12, 0, 0};
        sprite36Motions[5] = new int[]{20, 0, -11};
        sprite36Motions[6] = new int[]{12, 0, 0};
        sprite36Motions[7] = new int[]{12, 0, 0};
        sprite36Motions[8] = new int[]{12, 0, 0};
        sprite36Motions[11] = new int[]{12, 0, 0};
        motionTables[36] = sprite36Motions;
        int[][] sprite37Motions = new int[12][];
        sprite37Motions[0] = new int[]{12, 0, 0};
        sprite37Motions[1] = new int[]{12, 3, 0};
        sprite37Motions[2] = new int[]{12, 0, 0};
        sprite37Motions[3] = new int[]{12, 0, 0};
        sprite37Motions[4] = new int[]{12, 0, 0};
        sprite37Motions[5] = new int[]{20, 0, -11};
        sprite37Motions[6] = new int[]{12, 0, 0};
        // From this key on, a two-element row (8, 0) appears at row 7. Here rows 8 to 11 are null
        // even though the array has 12 slots.
        sprite37Motions[7] = new int[]{8, 0};
        motionTables[37] = sprite37Motions;
        int[][] sprite38Motions = new int[12][];
        sprite38Motions[0] = new int[]{12, 0, 0};
        sprite38Motions[1] = new int[]{12, 3, 0};
        sprite38Motions[2] = new int[]{12, 0, 0};
        sprite38Motions[3] = new int[]{12, 0, 0};
        sprite38Motions[4] = new int[]{12, 0, 0};
        sprite38Motions[5] = new int[]{20, 0, -11};
        sprite38Motions[6] = new int[]{12, 0, 0};
        sprite38Motions[7] = new int[]{8, 0};
        motionTables[38] = sprite38Motions;
        int[][] sprite39Motions = new int[12][];
        sprite39Motions[0] = new int[]{12, 0, 0};
        sprite39Motions[1] = new int[]{12, 0, 0};
        sprite39Motions[2] = new int[]{12, 0, 0};
        sprite39Motions[3] = new int[]{12, 0, 0};
        sprite39Motions[4] = new int[]{12, 0, 0};
        sprite39Motions[5] = new int[]{20, 0, -11};
        sprite39Motions[6] = new int[]{12, 0, 0};
        sprite39Motions[7] = new int[]{8, 0};
        motionTables[39] = sprite39Motions;
        int[][] sprite40Motions = new int[12][];
        sprite40Motions[0] = new int[]{12, 0, 0};
        sprite40Motions[1] = new int[]{12, 0, 0};
        sprite40Motions[2] = new int[]{12, 0, 0};
        sprite40Motions[3] = new int[]{12, 0, 0};
        sprite40Motions[4] = new int[]{12, 0, 0};
        sprite40Motions[5] = new int[]{20, 0, -11};
        sprite40Motions[6] = new int[]{12, 0, 0};
        sprite40Motions[7] = new int[]{8, 0};
        motionTables[40] = sprite40Motions;
        int[][] sprite41Motions = new int[12][];
        sprite41Motions[0] = new int[]{12, 0, 0};
        sprite41Motions[1] = new int[]{12, 2, 0};
        sprite41Motions[2] = new int[]{12, 0, 0};
        sprite41Motions[3] = new int[]{12, 0, 0};
        sprite41Motions[4] = new int[]{12, 0, 0};
        sprite41Motions[5] = new int[]{20, 0, -11};
        sprite41Motions[6] = new int[]{12, 0, 0};
        sprite41Motions[7] = new int[]{12, 0, 0};
        sprite41Motions[8] = new int[]{12, 0, 0};
        // Row 11 is filled while rows 9 and 10 stay null, which matches the null and non-null
        // pattern of frames[41].
        sprite41Motions[11] = new int[]{12, 2, 0};
        motionTables[41] = sprite41Motions;
        int[][] sprite42Motions = new int[12][];
        sprite42Motions[0] = new int[]{12, 0, 0};
        sprite42Motions[1] = new int[]{12, 0, 0};
        sprite42Motions[2] = new int[]{12, 0, 0};
        sprite42Motions[3] = new int[]{12, 0, 0};
        sprite42Motions[4] = new int[]{12, 0, 0};
        sprite42Motions[5] = new int[]{20, 0, -11};
        sprite42Motions[6] = new int[]{12, 0, 0};
        sprite42Motions[7] = new int[]{8, 0};
        sprite42Motions[8] = new int[]{12, 0, 0};
        motionTables[42] = sprite42Motions;
        int[][] sprite43Motions = new int[12][];
        // These are the only rows in the table with a non-zero third value at rows 0 and 1.
        sprite43Motions[0] = new int[]{12, 0, 9};
        sprite43Motions[1] = new int[]{12, 0, 9};
        sprite43Motions[2] = new int[]{12, 0, 0};
        sprite43Motions[3] = new int[]{12, 0, 0};
        sprite43Motions[4] = new int[]{12, 0, 0};
        sprite43Motions[5] = new int[]{20, 0, -11};
        sprite43Motions[6] = new int[]{12, 0, 0};
        sprite43Motions[7] = new int[]{8, 0};
        motionTables[43] = sprite43Motions;
        int[][] sprite44Motions = new int[12][];
        sprite44Motions[0] = new int[]{12, 0, 0};
        sprite44Motions[1] = new int[]{12, 0, 0};
        sprite44Motions[2] = new int[]{12, 0, 0};
        sprite44Motions[3] = new int[]{12, 0, 0};
        sprite44Motions[4] = new int[]{12, 0, 0};
        sprite44Motions[5] = new int[]{20, 0, -11};
        sprite44Motions[6] = new int[]{12, 0, 0};
        sprite44Motions[7] = new int[]{8, 0};
        sprite44Motions[8] = new int[]{12, 0, 0};
        sprite44Motions[9] = new int[]{12, 0, 0};
        sprite44Motions[10] = new int[]{12, 0, 0};
        sprite44Motions[11] = new int[]{12, 0, 0};
        motionTables[44] = sprite44Motions;
        int[][] sprite45Motions = new int[12][];
        sprite45Motions[0] = new int[]{12, 0, 0};
        sprite45Motions[1] = new int[]{12, 5, 0};
        sprite45Motions[2] = new int[]{12, 0, 0};
        sprite45Motions[3] = new int[]{12, 0, 0};
        sprite45Motions[4] = new int[]{12, 0, 0};
        sprite45Motions[5] = new int[]{20, 0, -11};
        sprite45Motions[6] = new int[]{12, 0, 0};
        sprite45Motions[7] = new int[]{8, 0};
        sprite45Motions[8] = new int[]{12, 0, 0};
        sprite45Motions[9] = new int[]{12, 0, 0};
        sprite45Motions[10] = new int[]{12, 0, 0};
        sprite45Motions[11] = new int[]{12, 0, 0};
        motionTables[45] = sprite45Motions;
        int[][] sprite46Motions = new int[12][];
        sprite46Motions[0] = new int[]{12, 0, 0};
        sprite46Motions[1] = new int[]{12, 0, 0};
        sprite46Motions[2] = new int[]{12, 0, 0};
        sprite46Motions[3] = new int[]{12, 0, 0};
        sprite46Motions[4] = new int[]{12, 0, 0};
        sprite46Motions[5] = new int[]{20, 0, -11};
        sprite46Motions[6] = new int[]{12, 0, 0};
        sprite46Motions[7] = new int[]{8, 0};
        sprite46Motions[8] = new int[]{12, 0, 0};
        sprite46Motions[9] = new int[]{12, 0, 0};
        sprite46Motions[10] = new int[]{12, 0, 0};
        sprite46Motions[11] = new int[]{12, 0, 0};
        motionTables[46] = sprite46Motions;
        int[][] sprite47Motions = new int[12][];
        sprite47Motions[0] = new int[]{12, 0, 0};
        sprite47Motions[1] = new int[]{12, 0, 0};
        sprite47Motions[2] = new int[]{12, 0, 0};
        sprite47Motions[3] = new int[]{12, 0, 0};
        sprite47Motions[4] = new int[]{12, 0, 0};
        sprite47Motions[5] = new int[]{20, 0, -11};
        sprite47Motions[6] = new int[]{12, 0, 0};
        sprite47Motions[7] = new int[]{8, 0};
        sprite47Motions[8] = new int[]{12, 0, 0};
        sprite47Motions[9] = new int[]{12, 0, 0};
        sprite47Motions[10] = new int[]{12, 0, 0};
        sprite47Motions[11] = new int[]{12, 0, 0};
        motionTables[47] = sprite47Motions;
        int[][] sprite63Motions = new int[4][];
        sprite63Motions[0] = new int[]{12, 0, 0};
        sprite63Motions[1] = new int[]{12, 0, 0};
        sprite63Motions[2] = new int[]{12, 0, 0};
        sprite63Motions[3] = new int[]{12, 0, 0};
        // Keys 63 to 83 use short arrays sized exactly to their rows, so there are no trailing
        // nulls here.
        motionTables[63] = sprite63Motions;
        int[][] sprite64Motions = new int[1][];
        sprite64Motions[0] = new int[]{12, 0, 0};
        motionTables[64] = sprite64Motions;
        int[][] sprite65Motions = new int[3][];
        sprite65Motions[0] = new int[]{12, 0, 0};
        sprite65Motions[1] = new int[]{12, 0, 0};
        sprite65Motions[2] = new int[]{12, 0, 0};
        motionTables[65] = sprite65Motions;
        int[][] sprite66Motions = new int[3][];
        sprite66Motions[0] = new int[]{12, 0, 0};
        sprite66Motions[1] = new int[]{12, 0, 0};
        sprite66Motions[2] = new int[]{12, 0, 0};
        motionTables[66] = sprite66Motions;
        int[][] sprite67Motions = new int[1][];
        sprite67Motions[0] = new int[]{12, 0, 0};
        motionTables[67] = sprite67Motions;
        int[][] sprite68Motions = new int[1][];
        sprite68Motions[0] = new int[]{12, 0, 0};
        motionTables[68] = sprite68Motions;
        int[][] sprite69Motions = new int[1][];
        sprite69Motions[0] = new int[]{12, 0, 0};
        motionTables[69] = sprite69Motions;
        int[][] sprite70Motions = new int[2][];
        sprite70Motions[0] = new int[]{12, 0, 0};
        sprite70Motions[1] = new int[]{12, 0, 0};
        motionTables[70] = sprite70Motions;
        int[][] sprite72Motions = new int[1][];
        sprite72Motions[0] = new int[]{12, 0, 0};
        motionTables[72] = sprite72Motions;
        int[][] sprite83Motions = new int[3][];
        sprite83Motions[0] = new int[]{12, 0, 0};
        sprite83Motions[1] = new int[]{12, 0, 0};
        sprite83Motions[2] = new int[]{12, 0, 0};
        motionTables[83] = sprite83Motions;
        int[][] sprite91Motions = new int[9][];
        sprite91Motions[0] = new int[]{13, 0, 0};
        sprite91Motions[1] = new int[]{13, (level < 20 && level >= 16 ? 4 : 8), 0};
        sprite91Motions[2] = new int[]{9, (level < 20 && level >= 16 ? 13 : 26)};
        // This is a two-element form of the single-element row used at the other keys.
        sprite91Motions[3] = new int[]{1, 0};
        sprite91Motions[4] = new int[]{21, 4, -10};
        sprite91Motions[5] = new int[]{21, 0, 0};
        sprite91Motions[6] = new int[]{20, 0, 0};
        sprite91Motions[7] = new int[]{20, 0, -15};
        sprite91Motions[8] = new int[]{21, 0, -8};
        motionTables[91] = sprite91Motions;
        int[][] sprite92Motions = new int[9][];
        sprite92Motions[0] = new int[]{13, 0, 0};
        sprite92Motions[1] = new int[]{13, (level < 20 && level >= 16 ? 2 : 4), 0};
        sprite92Motions[2] = new int[]{9, (level < 20 && level >= 16 ? 11 : 23)};
        sprite92Motions[3] = new int[]{1};
        sprite92Motions[4] = new int[]{21, 4, -10};
        sprite92Motions[5] = new int[]{21, 0, 0};
        sprite92Motions[6] = new int[]{20, 0, 0};
        sprite92Motions[7] = new int[]{20, 0, -15};
        sprite92Motions[8] = new int[]{21, 0, -8};
        motionTables[92] = sprite92Motions;
        int[][] sprite93Motions = new int[9][];
        sprite93Motions[0] = new int[]{13, 0, 0};
        // This conditional, and the fixed 23 on the next line, do not follow the smaller-value
        // pattern of the other conditional entries.
        sprite93Motions[1] = new int[]{13, (level < 20 && level >= 16 ? 7 : 2), 0};
        sprite93Motions[2] = new int[]{9, 23};
        sprite93Motions[3] = new int[]{1};
        sprite93Motions[4] = new int[]{21, 4, -10};
        sprite93Motions[5] = new int[]{21, 0, 0};
        sprite93Motions[6] = new int[]{20, 0, -26};
        sprite93Motions[7] = new int[]{20, 0, -15};
        sprite93Motions[8] = new int[]{21, 0, -8};
        motionTables[93] = sprite93Motions;
        // The table is published to the field only after every row has been filled.
        this.motions = motionTables;
        // This is sized to match motions, so both tables are indexed by the same key.
        int[][][] tempFrames = new int[94][][];
        // Frame rows hold one or two ints. This key has 27 rows while motions[3] has 24, so an index
        // that is valid for frames[3] can be out of range for motions[3].
        tempFrames[3] = new int[][]{{4}, {4}, {2}, {3, 0}, {4}, {2}, {2}, {2}, {3, 2}, {2}, {3, 0}, {3, 6}, {3, 0}, {4}, {3, 15}, {4}, {4}, {2}, {2}, {3, 0}, {2}, {2}, {3, 21}, {2}, {4}, {2}, {2}};
        // The nulls at rows 6 and 7 line up with the null rows of motions[4].
        tempFrames[4] = new int[][]{{4}, {4}, {2}, {2}, {2}, {3, 0}, null, null, {2}};
        tempFrames[5] = new int[][]{{4}, {4}, {2}, {2}, {2}, {3, 0}, null, null, {2}};
        tempFrames[6] = new int[][]{{4}, {4}, {2}, {2}, {2}, {4}, {4}, {4}, {2}};
        tempFrames[7] = new int[][]{{3, 1}, {4}, null, null, {2}, null, null, null, {2}, {4}};
        tempFrames[19] = new int[][]{{4}, {3, 0}, {3, 0}, {3, 0}, {3, 0}, {3, 0}};
        tempFrames[30] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, {3, 1}, {3, 1}, null, null};
        tempFrames[31] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, {3, 1}, {3, 1}, null, null};
        tempFrames[33] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, {3, 1}, null, null, null};
        tempFrames[34] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, {4}, null, null, null};
        tempFrames[35] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, {3, 1}, null, null, {3, 0}};
        tempFrames[36] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, {3, 1}, null, null, {3, 0}};
        tempFrames[37] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, null, null, null, null};
        tempFrames[38] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, null, null, null, null};
        tempFrames[39] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, null, null, null, null};
        tempFrames[40] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, null, null, null, null};
        tempFrames[41] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, {4}, null, null, {2}};
        tempFrames[42] = new int[][]{{3, 1}, {4}, {4}, {4}, {4}, {2}, {2}, {4}, {4}, null, null, null};
        tempFrames[43] = new int[][]{{4}, {4}, {4}, {4}, {4}, {4}, {2}, {4}, null, null, null, null};
        // This key has 10 rows while motions[44] has 12, so the two tables do not share a row count
        // here.
        tempFrames[44] = new int[][]{{4}, {2}, {2}, {2}, {2}, {2}, {3, 7}, {4}, {3, 0}, {2}};
        tempFrames[45] = new int[][]{{4}, {4}, {4}, {4}, {4}, {2}, {2}, {2, 1}, {3, 0}, {3, 0}, {3, 0}, {3, 0}};
        tempFrames[46] = new int[][]{{3, 0}, {4}, {4}, {4}, {4}, {2}, {2}, {3, 0}, {3, 0}, {3, 0}, {3, 0}, {3, 0}};
        tempFrames[47] = new int[][]{{3, 0}, {4}, {4}, {4}, {4}, {2}, {2}, {3, 1}, {3, 1}, {3, 1}, {3, 1}, {3, 0}};
        tempFrames[63] = new int[][]{{3, 1}, {3, 2}, {2}, {2}};
        tempFrames[64] = new int[][]{{4}};
        tempFrames[65] = new int[][]{{4}, {3, 2}, {3, 0}};
        tempFrames[66] = new int[][]{{3, 1}, {3, 2}, {2}};
        tempFrames[67] = new int[][]{{4}};
        tempFrames[68] = new int[][]{{4}};
        tempFrames[69] = new int[][]{{4}};
        tempFrames[70] = new int[][]{{4}, {5}};
        tempFrames[72] = new int[][]{{4}};
        // frames[74] is set but motions[74] is never assigned, so a lookup that pairs the two tables
        // at key 74 finds a null motions entry.
        tempFrames[74] = new int[][]{{3, 1}, {3, 2}, {2}};
        // This key has 12 rows against motions[91]'s 9, and frames[92] and frames[93] have 10 rows
        // each. Row counts differ between the tables at these keys.
        tempFrames[91] = new int[][]{{4}, {4}, {2}, {2}, {2}, {2}, {2}, {4}, {2}, {4}, {4}, {2}};
        tempFrames[92] = new int[][]{{4}, {4}, {2}, {2}, {2}, {4}, {4}, {4}, {2}, {4}};
        tempFrames[93] = new int[][]{{4}, {4}, {2}, {2}, {2}, {2}, {4}, {4}, {2}, {4}};
        this.frames = tempFrames;
        this.skipRequested = false;
        this.messageRightX = 0;
        this.tourIndex = 0;
        this.spawnX = 0;
        this.checkpointX = 0;
        this.spawnY = 0;
        this.checkpointY = 0;
        this.keysFlashTimer = 0;
        this.keysCollected = 0;
        // This is three pairs of ints, all starting at zero.
        this.keyPositions = new int[3][2];
        this.controlsReversed = false;
        this.keyCount = 0;
        this.carried = null;
        this.moveX = 0;
        this.moveY = 0;
        this.touring = false;
        this.dashTimer = 20;
        this.speechMarker = null;
        this.lastSpawned = null;
        this.deltaX = 0;
        this.lastMoveX = 0;
        this.delay = 0;
        this.rememberedX = 0;
        this.jitterOffset = 2;
        this.leftPiece = null;
        this.keyMarker = null;
        // This is a fixed byte table copied into each new Board. Writing to it affects only this
        // instance.
        this.routeActions = new byte[]{1, 8, 1, 9};
        this.patrolActions = new byte[]{0, 9, 8};
        // This starts at -1, which lies outside any array index, rather than at 0.
        this.selectedIndex = -1;
        this.patternPhase = 0;
        this.blinkCount = 0;
        this.speedLevel = 12;
        this.retreating = false;
        this.crouchTimer = 0;
        this.countdown = 15;
        this.timerCount = 30;
        // This must come after timerCount is assigned, otherwise timeLeft would take the field's
        // default of 0 instead of 30.
        this.timeLeft = this.timerCount;
        this.moveCount = 0;
        this.inBonusRound = true;
        this.cavalryEffect = null;
        this.exitUnit = null;
        this.rememberedY = 0;
        this.carrying = false;
        this.dirty = false;
        this.panX = 0;
        this.panY = 0;
        this.letterboxOn = false;
        this.idleFlag = false;
        this.shieldBlinkTimer = 0;
        this.animCounter = 0;
        this.maxEnergy = PLAYER_HP_MAX;
        this.energy = 80;
        this.lifeProgress = 0;
        this.shieldPoints = PLAYER_HP_MAX;
        this.digitBuffer = new int[2];
        this.animDelay = 20;
        this.shieldShineX = 0;
        this.energyShineX = 0;
        this.continuesUsed = 0;
        this.messageShown = false;
        this.messageSlidingIn = true;
        this.bubbleTextY = 0;
        // This is derived from the view height. For example, a height of 320 gives 300.
        this.messageBottomY = GameCanvas.viewHeight - 20;
        // This is the width of ten copies of one wide glyph, as measured by Flags.stringWidth. For
        // example, a glyph width of 12 gives 120.
        this.nameWidth = Flags.stringWidth("我") * 10;
        this.messageSlideStep = 20;
        this.messagePadding = 5;
        this.messageHoldTimer = 13;
        this.messageText = null;
        // The shared canvas is fetched on every construction, not cached in a static field.
        this.game = GameCanvas.getInstance();
        // This is created last and is passed this. Placing it after every other assignment means
        // the ScriptPlayer constructor sees all fields and both tables already set.
        this.scriptPlayer = new ScriptPlayer(this);
    }


    /**
     * Sets the horizontal step direction (moveX for id 1, deltaX otherwise) towards target,
     * based on the sprite whose spriteIndex and first id match.
     * Returns true once the sprite is within its own step distance of the target.
     */
    public final boolean stepToward(int id, int target, int spriteIndex) {
        SpriteObject match = null;
        int found = 0;
        for (int row = 0; row < ObjectLists.lists.length; row++) {
            for (int col = 0; col < ObjectLists.lists[row].length; col++) {
                if (spriteIndex == ObjectLists.lists[row][col].spriteIndex && ObjectLists.lists[row][col].intData != null
                        && ObjectLists.lists[row][col].intData[0] == id) {
                    match = ObjectLists.lists[row][col];
                    found = 1;
                    // The break leaves only the inner loop, so a match in a later row replaces
                    // this one. The last row holding a match decides.
                    break;
                }
            }
        }
        if (found != 0) {
            // The sprite has arrived once the gap is no larger than one step. With x 100, target
            // 90 and deltaX 4, the gap of 10 gives -1. At x 93 the gap of 3 stops it.
            if (match.x > target && Math.abs(match.x - target) > Math.abs(match.deltaX)) {
                if (id != 1) {
                    deltaX = -1;
                } else {
                    moveX = -1;
                }
            } else if (match.x < target && target - match.x > Math.abs(match.deltaX)) {
                if (id != 1) {
                    deltaX = 1;
                } else {
                    moveX = 1;
                }
            } else {
                // Both fields are cleared on arrival, whatever the id.
                moveX = 0;
                deltaX = 0;
                return true;
            }
            return false;
        }
        // With no matching sprite, neither field changes.
        return false;
    }

    public static boolean setAnimationById(int id, int anim, byte firstFrame) {
        SpriteObject match = null;
        int found = 0;
        for (int row = 0; row < ObjectLists.lists.length; row++) {
            for (int col = 0; col < ObjectLists.lists[row].length; col++) {
                // Sprites without intData are skipped.
                if (ObjectLists.lists[row][col].intData != null
                        && ObjectLists.lists[row][col].intData[0] == id) {
                    match = ObjectLists.lists[row][col];
                    found = 1;
                    // As above, a later row's match overrides an earlier one.
                    break;
                }
            }
        }
        if (found != 0) {
            match.setAnimation(anim, firstFrame);
            return true;
        }
        return false;
    }

    /** Spawns a sprite for the known command types; the last argument depends on the command. */
    public final boolean dispatchCommand(int id, int spriteKind, int x, int y, int initialAction, byte flag) {
        switch (spriteKind) {
            case 3:
                // spawnActor takes flag before initialAction, the reverse of this method's order.
                spawnActor(id, spriteKind, x, y, flag, initialAction, 3);
                return true;
            case 4:
            case 5:
            case 6:
            case 91:
            case 92:
            case 93:
                spawnActor(id, spriteKind, x, y, flag, initialAction, 8);
                return true;
            case 44:
            case 45:
            case 47:
                spawnActor(id, spriteKind, x, y, flag, initialAction, 5);
                return true;
            case 115:
                spawnActor(id, spriteKind, x, y, flag, initialAction, 9);
                return true;
            // Unknown commands spawn nothing.
            default:
                return false;
        }
    }

    public final boolean removeSpriteById(int id) {
        for (int row = 0; row < ObjectLists.lists.length; row++) {
            for (int col = 0; col < ObjectLists.lists[row].length; col++) {
                if (ObjectLists.lists[row][col].intData != null
                        && ObjectLists.lists[row][col].intData[0] == id) {
                    // Only the first match in scan order is removed. Other sprites with the same
                    // id stay.
                    spriteManager.removeObject(ObjectLists.lists[row][col]);
                    return true;
                }
            }
        }
        return false;
    }


  /**
   * Handles the single entry at index. Spawned entries are removed so later calls do not spawn
   * them again, unless a branch notes otherwise. editing only matters when skipRange is true.
   */
  private void processSpriteEntry(int index, boolean editing, boolean skipRange) {
    // Entries are only culled by distance to the view when skipRange is false. With skipRange true
    // the view is ignored, and only the editing branch below does anything. Any name not matched
    // in either branch leaves its entry in map.objects untouched.
    if (!skipRange) {
      // only objects near the visible area are spawned
      if (map.objects[index].x < LevelMap.cameraX - 30
           || map.objects[index].x > LevelMap.cameraX + LevelMap.viewWidth + 30
           || map.objects[index].y < LevelMap.cameraY - 30
           || map.objects[index].y > LevelMap.cameraY + LevelMap.viewHeight + 30) {
        // The bounds are inclusive with a 30-unit margin on every side. For example, with cameraX
        // 100 and viewWidth 240, entries with x from 70 to 370 pass the horizontal test. An entry
        // outside the margin stays in the list and is checked again on a later call.
        return;
      }
      // Almost every branch reassigns map.objects through spliceEntries and then returns at once, so
      // nothing reads map.objects[index] against the new array. Keep that return when adding a
      // branch.
      if (map.objects[index].name.equals("effect_xingxing")) {
        // This ignores the entry's own coordinates. It is always placed at x 120 on the bottom
        // edge of the view.
        spawnSprite(94, 120, LevelMap.cameraY + LevelMap.viewHeight, 0, (byte) 4);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("effect_liuxing")) {
        // The position is random within 20..240 by 10..100, not taken from the entry.
        spawnSprite(95, Flags.randomInRange(20, 240), Flags.randomInRange(10, 100), 0, (byte) 4);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("chongwu_jiantou")) {
        // stays in the list, it is not removed after spawning
        spawnEffect(112, 0, 120, LevelMap.cameraY + LevelMap.viewHeight, 0, (byte) 3, 0, 0);
        // Because the entry is not removed, each call that finds it inside the margin creates
        // another entity.
        return;
      } else if (map.objects[index].name.equals("cavalry_saltopusfix")) {
        // At most one cavalry sprite is held at a time. While cavalryEffect is non-null, the entry
        // is neither spawned nor removed, and it is tried again on later calls.
        if (cavalryEffect == null) {
          cavalryEffect = createSprite(91, map.objects[index].x, map.objects[index].y, (byte) 4, map.objects[index].value);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        }
      } else if (map.objects[index].name.equals("cavalry_overkill")) {
        // Only spawned when roleType is 0. For any other role the entry stays in the list and is
        // never consumed here.
        if (cavalryEffect == null && GameCanvas.roleType == 0) {
          cavalryEffect = createSprite(92, map.objects[index].x, map.objects[index].y, (byte) 4, map.objects[index].value);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        }
      } else if (map.objects[index].name.equals("cavalry_waterdragon")) {
        // Only spawned when roleType is 3. For other roles the entry remains in the list.
        if (cavalryEffect == null && GameCanvas.roleType == 3) {
          cavalryEffect = createSprite(93, map.objects[index].x, map.objects[index].y, (byte) 4, map.objects[index].value);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        }
      } else if (map.objects[index].name.equals("stools_jump_stool1")) {
//凳子
        createSprite(84, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction, (byte) 4, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_falling")) {
        createSprite(86, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("bianfu")) {
//蝙蝠
        createSprite(89, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction, (byte) 4, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_spring")) {
//弹簧
        createSprite(87, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 0, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_lotusleaf")) {
//荷叶
        createSprite(88, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 0, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_daicianban")) {
        createSprite(71, map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction, (byte) 4, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_disappear")) {
//消失
        createSprite(83, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 3, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_ark")) {
//方舟1
        SpriteObject ex = createSprite(82, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        // The pivot is set on the returned sprite after creation, so createSprite must return the
        // new sprite, not null.
        ex.setPivot(40, 35);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_ark1")) {
//方舟2
        SpriteObject ex = createSprite(90, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        ex.setPivot(40, 35);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_tree")) {
        //树
        createSpriteAt(96, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_grass")) {
        //野草
        createSpriteAt(97, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_firefly")) {
        //萤火虫
        createSpriteAt(98, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_bush")) {
        //灌木丛
        createSpriteAt(99, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_fog1")) {
        //雾
        createSpriteAt(100, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_fog2")) {
        //雾2
        createSpriteAt(101, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_flower1")) {
        //花
        createSpriteAt(59, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_flower2")) {
        //花2
        createSpriteAt(57, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_cloud1")) {
        //云
        createSceneSprite(61, map.objects[index].x, map.objects[index].y, 1, 0, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_cloud2")) {
        //云2
        createSceneSprite(60, map.objects[index].x, map.objects[index].y, 1, 0, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_jiantou")) {
        //箭头
        createSceneSprite(62, map.objects[index].x, map.objects[index].y, 7, 1, map.objects[index].value,
             map.objects[index].value == 1 ? map.objects[index].direction == 10 ? (byte) 2 : (byte) 3
             : map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_waterfall")) {
        //瀑布
        createSceneSprite(102, map.objects[index].x, map.objects[index].y, 0, 0, map.objects[index].value, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, map.objects[index].value < 1 ? (byte) 4 : (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_hint")) {
        //提示点
        createSceneSprite(103, map.objects[index].x, map.objects[index].y, 0, 0, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("effect_shining")) {
        //发光点
        createSceneSprite(104, map.objects[index].x, map.objects[index].y, 0, 0, map.objects[index].value, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 4);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("chongwutishi")) {
        // nothing is spawned for this entry
        return;
      } else if (map.objects[index].name.equals("cameraMove")) {
        // The coordinates, value and direction flag are handed to addCameraTrigger, and the marker entry
        // is consumed.
        addCameraTrigger(map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("dailog")) {
        //触发对话
        if (map.objects[index].value == 6 && GameCanvas.roleType == 0
             || map.objects[index].value != 6 && map.objects[index].value != 11
             || map.objects[index].value == 11 && GameCanvas.roleType == 3) {
          // Reached for value 6 only with roleType 0, for value 11 only with roleType 3, and for
          // any other value with any role. A 6 or 11 entry for the wrong role falls out of the
          // chain without removal and stays in the list.
          spawnTrigger(map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].extra);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        }
      } else if (map.objects[index].name.equals("misson")) {
        //任务标记
        spawnMapObject(29, map.objects[index].x, map.objects[index].y, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("number")) {
        spawnMarker(map.objects[index].x, map.objects[index].y, map.objects[index].value, (byte) 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_fruit")) {
        //水果
        spawnBlock(7, map.objects[index].x, map.objects[index].y, map.objects[index].extra);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_shuijing1")) {
        spawnBlock(9, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_shuijing2")) {
        spawnBlock(8, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_heat")) {
        spawnBlock(10, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_jiangren")) {
        spawnBlock(11, map.objects[index].x, map.objects[index].y, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_xuanwo")) {
        spawnMechanism(113, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 2, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_brokenstep")) {
        spawnMechanism(73, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 0, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_cirrus")) {
        // The third argument is value and the last is extra.
        spawnMechanism(77, map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].extra);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_slumpstep")) {
        // This takes extra as the third argument and value as the last, the reverse of
        // organ_cirrus above.
        spawnMechanism(76, map.objects[index].x, map.objects[index].y, map.objects[index].extra, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_qitipingzhang")) {
        spawnMechanism(74, map.objects[index].x, map.objects[index].y, 0, map.objects[index].value, (byte) 4, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_gundongtaijie")) {
        // The same direction flag is passed as both the third and fourth arguments.
        spawnMechanism(75, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, map.objects[index].direction == 8 ? 0 : 1, (byte) 1, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("snare_switch")) {
        spawnMechanism(79, map.objects[index].x, map.objects[index].y, map.objects[index].value, 0, (byte) 4, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("door1")) {
        spawnMechanism(80, map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction == 8 ? 0 : 1, (byte) 4, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("shensuotaizi")) {
        spawnMechanism(81, map.objects[index].x, map.objects[index].y, map.objects[index].value, 0, (byte) 1, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_stone")) {
        spawnMechanism(78, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_awl")) {
        spawnMechanism(63, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_fireball")) {
        spawnMechanism(64, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_flagstone")) {
        spawnMechanism(65, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_flower")) {
        spawnMechanism(66, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_sting")) {
        spawnMechanism(67, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? 0 : 1, (byte) 0, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("boss1_bullet_fire")) {
        spawnProjectile(50, map.objects[index].x, map.objects[index].y, 0, 0, 0, 1);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("enemy8")) {
        spawnSprite(37, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("enemy9")) {
        spawnSprite(38, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("enemy10")) {
        spawnSprite(39, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("enemy11")) {
        spawnSprite(40, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_fountain")) {
        spawnMechanism(68, map.objects[index].x, map.objects[index].y, 0, map.objects[index].value, (byte) 1, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_magma")) {
        spawnMechanism(69, map.objects[index].x, map.objects[index].y, 0, map.objects[index].value, (byte) 1, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_shitou")) {
        spawnMechanism(70, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_stick")) {
        spawnMechanism(72, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, 0);
        map.objects = spliceEntries(map.objects, index, -1);
        return;
      }
    } else {
      new StringBuffer("worldMain.sceneSprGroup_name: ").append(map.objects[index].name).toString();
      // Outside editing this branch spawns nothing and removes nothing. Enemies, bosses, forces
      // and keys are only created from here. Entries named both here and above (dailog,
      // mapEat_fruit) take this path when skipRange is true. Here dailog has no role check, so
      // values 6 and 11 spawn for every role.
      if (editing) {
        if (map.objects[index].name.equals("force_creeping")) {
          addSpriteAt(0, map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("force_changeDirect")) {
          addSpriteAt(1, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("force_remember")) {
          addSpriteAt(2, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("dailog")) {
          //触发对话
          spawnTrigger(map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].extra);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("mapEat_fruit")) {
          //水果
          spawnBlock(7, map.objects[index].x, map.objects[index].y, map.objects[index].extra);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy1")) {
          spawnDefault(30, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy2")) {
          spawnDefault(31, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy4")) {
          spawnDefault(33, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy5")) {
          spawnDefault(34, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy6")) {
          spawnDefault(35, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy7")) {
          spawnDefault(36, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy13")) {
          spawnSprite(42, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy15")) {
          spawnDefault(43, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("boss1")) {
          spawnSprite(44, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 0, (byte) 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("boss2")) {
          spawnSprite(45, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 0, (byte) 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("boss3")) {
          spawnSprite(46, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, (byte) 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy12")) {
          spawnDefault(41, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("boss4")) {
          spawnSprite(47, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, (byte) 1);
          map.objects = spliceEntries(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("key")) {
          //钥匙
          keyPositions[keyCount][0] = map.objects[index].x;
          // The recorded y is 5 above the entry's y, while the sprite itself is created at the
          // entry's own y.
          keyPositions[keyCount][1] = map.objects[index].y - 5;
          spawnBlock(12, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = spliceEntries(map.objects, index, -1);
          // keyCount is the next free row of keyPositions and is advanced only after the row is written.
          // Each key consumes one row, so keyPositions needs at least as many rows as there are keys.
          // Otherwise the write above throws ArrayIndexOutOfBoundsException. This branch has no
          // return of its own, but it is the last branch, so the method ends here anyway.
          keyCount++;
        }
      }
    }
  }


    // 排序方法 - 简单冒泡排序
    private static void sortRows(int[][] rows) {
        for(int i=0;i<rows.length-1;i++){
            for(int j=i+1;j<rows.length;j++){
                if(rows[i][0]>rows[j][0]){
                    int[] temp=rows[j];
                    rows[j]=rows[i];
                    rows[i]=temp;
                }
            }
        }
    }

    // 从数组中间插入/删除行
    /*
    entries - 原数组
    index - 插入或删除的开始位置
    count - 正数表示插入几行，负数表示删除几行
    返回值 - 新数组（插入或删除行后）
    */
    private static LevelObject[] spliceEntries(LevelObject[] entries, int index, int count) {
        // A positive count opens count null slots at index; a negative count drops -count entries
        // from index. Example: length 5, index 2, count -1 gives length 4 holding old entries 0,
        // 1, 3, 4. With count 2 the result has length 7 and slots 2 and 3 are null. index must lie
        // within 0..length, and index - count must not exceed length.
        int total = entries.length;
        LevelObject[] data = entries;
        LevelObject[] output = new LevelObject[total + count];

        System.arraycopy(data, 0, output, 0, index);

        if(count > 0) {
            // 插入模式：先复制原数组后半段，前面留空
            System.arraycopy(data, index, output, index + count, total - index);
        } else {
            // 删除模式：从删除点开始后半段向前移动，填补删除部分
            System.arraycopy(data, index - count, output, index, total + count - index);
        }

        return output;
    }

    private void processAllSprites(boolean initial) {
        // loadProgress advances once per object, so loading progress counts map objects.
        for (int i = map.objects.length - 1; i >= 0; i--) {
            processSpriteEntry(i, true, initial);
            Flags.loadProgress++;
        }
    }

    /**
     * 更新场景数据，如图片、显示模式等
     * 分发控制函数，用于控制显示哪个场景、更新场景数据
     */

    public final void onEnter() {
        GameCanvas.clearDialogs();
        switch (GameCanvas.currentScreen) {
            case 0:
                loadStage(true);
                return;    // 加载过程处理
            case 1:
                if (deathScreenSprite != null) {
                    spriteManager.remove(9, deathScreenSprite);
                    deathScreenSprite = null;
                }
                clearText();
                resetHud();
                if (level == 5 || level == 14 || level == 15) {
                    return;
                }
                showMenuButton();
                return;    // 游戏页处理
            case 2:
                Sound.stop();
                if (deadNumImages != null) {
                    // starImages is cleared only when starImagesEnabled, which assumes starImagesEnabled has not
                    // changed since the images were last loaded.
                    deadNumImages.clear();
                    if (starImagesEnabled) starImages.clear();
                }
                Flags.openPack("/deadNum.pak");
                deadNumImages = new ImageList();
                for (int i = 0; i < 13; i++) {
                    deadNumImages.add(Flags.loadImage(0 + i));
                    new StringBuffer().append("deadNumImage:").append(i).toString();
                }
                Flags.closePack();
                if (starImagesEnabled) {
                    Flags.openPack("/star.pak");
                    starImages = new ImageList();
                    for (int i = 0; i < 3; i++) {
                        starImages.add(Flags.loadImage(0 + i));
                        new StringBuffer().append("starImage:").append(i).toString();
                    }
                    Flags.closePack();
                }

                // Below 3 hits, variant 0 is placed at camera y + 180 and the result is prepared
                // with countdown 9. Otherwise variant 1 is placed at y + 170 and the countdown is
                // 0.
                if (continuesUsed < 3) {
                    deathScreenSprite = spawnEffect(114, 0, LevelMap.cameraX + 120, LevelMap.cameraY + 180, 0, (byte) 2, 0, 0);
                    jumpArmed = false;
                    continueCountdown = 9;
                    layoutIcons();
                    return;
                } else {
                    deathScreenSprite = spawnEffect(114, 1, LevelMap.cameraX + 120, LevelMap.cameraY + 170, 0, (byte) 2, 0, 0);
                    continueCountdown = 0;
                }
                return;
            case 3:
                loadStage(false);
                return;
            case 4:
                return;
            case 5:
                if (passImageEnabled && passImages == null) {
                    Flags.openPack("/pass_game.pak");
                    passImages = new ImageList();
                    passImages.add(Flags.loadImage(0));
                    Flags.closePack();
                }
                // passImages is read only when passImageEnabled, so it may stay null otherwise. Its
                // height is taken off the text area.
                dialogText = new ScrollText(2, AREA_WIDTH, AREA_HEIGHT - (passImageEnabled ? passImages.getImageHeight(0) : 0), -1, -65536, 0, 1);
                dialogText.layoutText(Flags.decodeText(Flags.readPackEntry("/talk.pak", 29)));
                return;
            case 6:
                clearText();
                // dialogFrameImages and this layout are built once; later dialogs reuse them and change only
                // the text picked by pendingAction.
                if (dialogFrameImages == null) {
                    Flags.openPack("/talkImage.pak");
                    dialogFrameImages = new ImageList();
                    for (int i = 0; i <= 1; i++) {
                        dialogFrameImages.add(Flags.loadImage(i));
                        new StringBuffer().append("dailogImage: ").append(i).toString();
                    }
                    Flags.closePack();
                    // Example: a 240-wide stage with a 10-pixel image 1 gives a width of 240 - 20
                    // - 16 = 204.
                    dialogText = new ScrollText(1, AREA_WIDTH - (dialogFrameImages.getImageHeight(1) << 1) - 16, dialogFrameImages.getImageHeight(0) * 3 - (dialogFrameImages.getImageHeight(1) << 1) - 16, -1, -65536, 0, 0);
                    dialogText.fontSize = 8;
                }
                new StringBuffer().append("dailogText: ").append(pendingAction).toString();
                dialogLines = Flags.split(Flags.readPackEntry("/talk.pak", pendingAction), '\n');
                return;      // 图文对话框
            case 7:
                resetHud();
                Flags.openPack("/defiance.pak");
                bubbleImages = new ImageList();
                bubbleImages.add(Flags.loadImage(0));
                bubbleText = new ScrollText(1, 130, 80, -16777216, -65536, 0, 0);
                bubbleText.fontSize = 8;
                layoutBubble(talkLine, focus, listener, alternateSpeakers);
                labels = Flags.split(Flags.readPackEntry("/talk.pak", talkId), '\n');
                // The talk line must split into more than talkLine lines.
                bubbleText.layoutText(labels[talkLine]);
                Flags.closePack();
                // With player null, execution falls into case 8, which returns.
                if (player != null) {
                    setupSprite(player, 0, 0, 0);
                    return;
                } // 显示文字说明页
            case 8:
                return;
            case 9:
                return;
            case 10:
                setupSprite(boss, 9, 0, 0);
                // Starts animation 9 at its third-to-last frame, so it needs at least three
                // frames.
                boss.setAnimation(9, boss.frameSequence.length - 3);
                return;
            case 11:
                // The player sits in list 3 when its sprite index is 3, otherwise in list 8.
                spriteManager.remove(player.spriteIndex == 3 ? 3 : 8, player);
                spriteManager.remove(8, endUnit);
                return;
            case 15:
                scriptPlayer.loadScript(battleState);
                break;
        }
    }

    private final void clearText() {
        dialogLines = null;
        textIndex = 0;
        if (dialogText != null) {
            dialogText.clearLayout();
        }
    }

    private final void resetHud() {
        bubbleWidth = 0;
        bubbleHeight = 0;
        flags = 0;
        if (bubbleImages != null) {
            bubbleImages.clear();
        }
    }

    private static void enterScriptScreen() {
        // Screen 15 loads the script for the current battleState.
        ready = true;
        GameCanvas.setSubScreen(15);
    }

    private final void loadSpriteSheets(int level) {
        try {
            // Every frame slot is cleared first, so only this level's sprite groups stay
            // referenced before System.gc runs.
            for (int i = GameCanvas.spriteFrames.length - 1; i >= 0; i--) {
                GameCanvas.spriteFrames[i] = null;
                new StringBuffer().append("清空精灵:  ").append(i).toString();
            }
            for (int q = 0; q < Drawable.spriteSets[level].length; q++) {
                Flags.openPack(new StringBuffer().append("/sprite/").append(Drawable.spriteNames[Drawable.spriteSets[level][q]]).append(".pak").toString());
                GameCanvas.spriteFrames[Drawable.spriteSets[level][q]] = new Image[Flags.packEntries.length];
                new StringBuffer().append("读取需要精灵 :   /").append(Drawable.spriteNames[Drawable.spriteSets[level][q]]).append(".pak").toString();
                for (int i = 0; i < Flags.packEntries.length; i++) {
                    GameCanvas.spriteFrames[Drawable.spriteSets[level][q]][i] = Flags.loadImage(i);
                }
                new StringBuffer().append("读取需要精灵 :   ").append(q).toString();
                Flags.closePack();
                Flags.loadProgress += 1;
            }
            Flags.openPack(new StringBuffer().append("/scene/").append(MapResources.mapFileNames[level]).toString());
            map.tileImages = new javax.microedition.lcdui.Image[Flags.packEntries.length];
            for (int q = 0; q < map.tileImages.length; q++) {
                map.tileImages[q] = Flags.loadImage(q);
                new StringBuffer().append("worldMain.mapRes[").append(q).append("]").append(q).toString();
            }
            Flags.closePack();
            Flags.loadProgress += 1;

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(ex.getMessage()).append(" :").toString());
        }
        System.gc();
    }

    private final void loadStage(boolean isReload) {
        resetTimers();
        leftPiece = null;
        exitUnit = null;
        jumpArmed = false;
        // Tests the level left from the previous level, because level is reread from slot 1
        // only a few lines below.
        if (level == 0) {
            battleState = 0;
        }

        GameCanvas.sceneFlag = -1;
        GameCanvas.startLoading();
        Flags.loadProgress++;
        level = GameCanvas.getSaveGameInt(1);// 获取地图关卡
        GameCanvas.maxCavalryIndex = GameCanvas.getSaveGameByte(0);
        Flags.loadProgress++;
        farthestStage = GameCanvas.getSaveGameInt(0);
        loadPlayerData(isReload);

        Flags.loadProgress++;
        resetState();

        // UI and background images load only while hudImages is null. 20 and up uses mapBack4, 16–19
        // mapBack3, 8–15 and 0 mapBack1, everything else mapBack0.
        if (this.hudImages == null) {
            Flags.openPack("/game_ui.pak");
            hudImages = new ImageList();
            for (int i = 0; i < 21; i++) {
                hudImages.add(Flags.loadImage(0 + i));
                new StringBuffer().append("playerStu:").append(i).toString();
            }
            Flags.closePack();
            Flags.loadProgress += 1;

            if (backLayer != null) backLayer.clear();
            if (level >= 20) {
                Flags.openPack("/scene/mapBack4.pak");
            } else if (level >= 16 && level < 20) {
                Flags.openPack("/scene/mapBack3.pak");
            } else if ((level >= 8 && level < 16) || level == 0) {
                Flags.openPack("/scene/mapBack1.pak");
            } else if (level < 8) {
                Flags.openPack("/scene/mapBack0.pak");
            }

            backLayer = new ImageList();
            backLayer.add(Flags.loadImage(0));
            Flags.closePack();
            Flags.loadProgress += 1;

        }

        if (map != null) {
            // 清空现有地图数据
            map = null;
        }
        //地图数据加载
        map = new LevelMap(level);
        Flags.loadProgress++;
        loadSpriteSheets(level);


        // Marks a region at the stage centre with quarter-size extents; a 240x320 stage gives
        // (120, 160, 60, 80).
        map.enableCamera(AREA_WIDTH >> 1, AREA_HEIGHT >> 1, AREA_WIDTH >> 2, AREA_HEIGHT >> 2);
        spriteManager = new ObjectLists();
        Flags.loadProgress++;
        keysCollected = keyCount = 0;

        // Walks backwards so that removing the spawn entry at i with spliceEntries shifts only
        // entries already visited; a forward loop would skip the entry after each removal.
        for (int i = map.objects.length - 1; i >= 0; i--) {
            if (map.objects[i].name.equals("player")) {
                // A spawn object of type 8 passes 0, any other type passes 1.
                createPlayer(3, map.objects[i].x, map.objects[i].y, map.objects[i].direction == 8 ? (byte) 0 : 1, (byte) 3);
                spawnX = map.objects[i].x;
                spawnY = map.objects[i].y;
                new StringBuffer().append("创建坐标creatPlayerXPos:  ").append(spawnX).append("创建坐标creatPlayerYPos:  ").append(spawnY).toString();

                if (level == 0) {
                    autoWalk = letterboxOn = true;
                } else if (level == 7 || level == 22) {
                    autoWalk = letterboxOn = true;
                } else if (level == 13) {
                    autoWalk = letterboxOn = true;
                } else {
                    autoWalk = letterboxOn = false;
                }
                if (player.shortData[0] == 0)
                    player.shortData[0] = 1;
                if (level != 5 && level != 14 && level != 15) {
                    this.cursor = spawnEffect(19, 0, LevelMap.cameraX + (LevelMap.viewWidth >> 1), LevelMap.cameraY + 45, 0, (byte) 4, 0, 0);

                    // enemy and avatar are created only when missing, so they persist across
                    // reloads.
                    if (enemy == null) {
                        enemy = createSpriteAt(107, LevelMap.cameraX + (LevelMap.viewWidth >> 1), LevelMap.cameraY + 110, 0, (byte) 0, (byte) 0);
                        enemy.setPosition(200, 50);
                    }

                    if (avatar == null) {
                        avatar = spawnBlock(11, LevelMap.cameraX + (LevelMap.viewWidth >> 2) - 4, LevelMap.cameraY + 54, 1);
                    }
                }
                // 玩家出生点已用过，从地图对象中移除
                map.objects = spliceEntries(map.objects, i, -1);
            }
        }

        Flags.loadProgress++;

        setupEnvironment();
        Flags.loadProgress++;

        processAllSprites(true);
        if (keyCount != 0) {
            // keyPositions is sorted by its first column before keyPositions[tourIndex] is read.
            sortRows(keyPositions);
            panX = player.x;
            panY = player.y;
            touring = true;
            // 记录目标点相对玩家的方向
            panFlags |= panX < keyPositions[tourIndex][0] ? 2 : 4;
            panFlags |= panY < keyPositions[tourIndex][1] ? 16 : 8;
            if (keyMarker == null)
                keyMarker = spawnEffect(15, 0, keyPositions[tourIndex][0], keyPositions[tourIndex][1], 0, (byte) 3, 0, 0);
        }
        if (level != 5 && level != 14 && level != 15) {
            // The camera aims one eighth of the stage ahead of the facing side; a 240-wide stage
            // puts it 30 pixels left when flipBits is 1, otherwise 30 pixels right.
            if (!touring) map.followCamera(this.player.flipBits == 1 ?
                    this.player.x - AREA_WIDTH / 8 :
                    this.player.x + AREA_WIDTH / 8, this.player.y, CAMERA_SPEED_X, CAMERA_SPEED_Y);
        }
        // Progress is forced to 100 however many steps were counted.
        for (int i = Flags.loadProgress; i < 100; i++) {
            Flags.loadProgress++;
        }

        Flags.loadProgress = 100;
        // A pending target sends the game to screen 8 instead of screen 1.
        GameCanvas.fadeToSubScreen(touring ? 8 : 1);
        int i;
        // Maps 7, 13 and 22 play track 1 and maps below 7 play track 3. Maps 8 to 21 play track 4;
        // maps above 22 return without starting any music.
        if (level == 7 || level == 22 || level == 13) {
            i = 1;
        } else {
            if (level >= 7) {
                if (level >= 22 && level >= 13) {
                    return;
                }
                i = 4;
            } else {
                i = 3;
            }
        }
        playTrack(i);
    }

    private void setupEnvironment() {
        // Only maps 16 to 19 get these entities. The five extra ones are spread one per fifth of
        // the map width; a 1000-wide map gives x ranges 0–200, 200–400 and so on.
        if (level >= 16 && level < 20) {
            if (exitUnit == null) {
                exitUnit = createSpriteAt(56, LevelMap.cameraX + LevelMap.viewWidth + 40, Flags.randomInRange(LevelMap.cameraY + (LevelMap.viewHeight >> 2), LevelMap.cameraY + (LevelMap.viewHeight >> 1)), 0, (byte) 0, (byte) 0);
            }
            if (leftPiece == null) {
                leftPiece = createSpriteAt(56, player.flipBits == 0 ? player.x - player.pivotX : player.x + player.pivotX, player.y, 6, (byte) 0, (byte) 0);
            }
            for (int i = 0; i < 5; i++) {
                createSpriteAt(56, Flags.randomInRange(i * map.mapPixelWidth / 5, (i + 1) * map.mapPixelWidth / 5), Flags.randomInRange(LevelMap.cameraY + (LevelMap.viewHeight >> 1), LevelMap.cameraY + LevelMap.viewHeight), Flags.randomInRange(4, 5), (byte) 0, (byte) 0);
            }
        }
    }

    private void updateAnimation(SpriteObject object) {
        // Animations 0–3 change by which seventh of the view the object is in as it moves. An
        // object passing the left edge is removed and respawned 40 pixels past the right edge.
        switch (object.animationIndex) {
            case 0:
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 6 / 7 && object.x > LevelMap.cameraX + LevelMap.viewWidth * 5 / 7) {
                    object.setAnimation(1, 0);
                }
                if (object.x < LevelMap.cameraX) {
                    spriteManager.removeObject(object);
                    exitUnit = null;
                    exitUnit = createSpriteAt(56, LevelMap.cameraX + LevelMap.viewWidth + 40, Flags.randomInRange(LevelMap.cameraY + (LevelMap.viewHeight >> 2), LevelMap.cameraY + (LevelMap.viewHeight >> 1)), 0, (byte) 0, (byte) 0);
                }
                object.applyMovement();
                return;
            case 1:
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 5 / 7 && object.x > LevelMap.cameraX + LevelMap.viewWidth * 4 / 7) {
                    object.setAnimation(2, 0);
                }
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth / 7) {
                    object.setAnimation(0, 0);
                }
                object.applyMovement();
                return;
            case 2:
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 4 / 7 && object.x > LevelMap.cameraX + LevelMap.viewWidth * 3 / 7) {
                    object.setAnimation(3, 0);
                }
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 2 / 7) {
                    object.setAnimation(1, 0);
                }
                object.applyMovement();
                return;
            case 3:
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 3 / 7 && object.x > LevelMap.cameraX + LevelMap.viewWidth * 2 / 7) {
                    object.setAnimation(2, 0);
                }
                object.applyMovement();
                return;
            case 4:
            case 5:
                // Spawns a rising entity every 200 frames, so it depends on frame advancing.
                if (frame % 200 == 0) {
                    createSpriteAt(56, object.x, object.y - 40, 7, (byte) 0, (byte) 0);
                }
                return;
            case 6:
                // Trails the player by pivotX on the side opposite its facing, visible only during
                // the listed animations.
                object.x = player.flipBits == 0 ? player.x - player.pivotX : player.x + player.pivotX;
                object.y = player.y;
                if (player.spriteIndex == 3 && (player.animationIndex == 1 || player.animationIndex == 16 || player.animationIndex == 18 || player.animationIndex == 17 || player.animationIndex == 11 || player.animationIndex == 6 || player.animationIndex == 5 || player.animationIndex == 22 || player.animationIndex == 21 || player.animationIndex == 20 || player.animationIndex == 4) || player.spriteIndex != 3 && (player.animationIndex == 1 || player.animationIndex == 7)) {
                    object.visible = true;
                } else {
                    object.visible = false;
                }
                return;
            case 7:
            case 8:
                // Rises 5 per step and is removed once 100 pixels above the camera.
                object.deltaY = -5;
                if (object.y < LevelMap.cameraY - 100) {
                    spriteManager.removeObject(object);
                }
                object.applyMovement();
                return;
            default:
                return;
        }
    }

    private static void playTrack(int track) {
        Sound.stop();
        Sound.play(track);
    }//播放背景音乐

    private final void followPlayer() {
        // Animation 23 stops both camera following and per-frame object processing. Map 13 follows
        // only while bossDefeated is set.
        if (player != null && player.animationIndex != 23) {
            if (level == 13) {
                if (bossDefeated) {
                    map.followCamera(this.player.flipBits == 1 ?
                            this.player.x - AREA_WIDTH / 8 :
                            this.player.x + AREA_WIDTH / 8, this.player.y, 25, 25);
                }
            } else if (level == 5 || level == 14 || level == 15) {
                // Fixed-screen maps centre the map horizontally. Example: a 240-wide stage and a
                // 200-wide map give cameraX -20; cameraY becomes map height minus 200.
                LevelMap.cameraX = -(AREA_WIDTH - map.mapPixelWidth) / 2;
                LevelMap.cameraY = -(200 - map.mapPixelHeight);
            } else {
                map.followCamera(this.player.flipBits == 1 ?
                        this.player.x - AREA_WIDTH / 8 :
                        this.player.x + AREA_WIDTH / 8, this.player.y, 25, 25);
            }
            processAllSprites(false);
            return;
        } else if (level == 5 || level == 14 || level == 15) {
            LevelMap.cameraX = -(AREA_WIDTH - map.mapPixelWidth) / 2;
            LevelMap.cameraY = -(200 - map.mapPixelHeight);
        }
    }//相机跟随玩家

    private final boolean setupSprite(SpriteObject object, int index, int moveDirX, int moveDirY) {
        object.frameIndex = 0;
        object.setAnimation(index, 0);
        // The motion row holds a flag word followed by parameters, read in flag order; b advances
        // only for flags that are present. Example: row {10, 3, 4} (flags 2 and 8) gives deltaX =
        // ±3 by facing and deltaY = moveDirY * 4 + springBoostY. Flag 16 reads motionRow[b] without advancing and
        // overrides any deltaY set by flag 8. Always returns true.
        int[] motionRow = motions[object.spriteIndex][index];
        int k = motionRow[0];
        int b = 1;
        if (Flags.hasFlag(k, 1))
            turnToward(object, moveDirX);
        if (Flags.hasFlag(k, 2)) {
            object.deltaX = ((object.flipBits == 0) ? (+1) : (-1)) * motionRow[b++];
        } else if (Flags.hasFlag(k, 4)) {
            object.deltaX = moveDirX * motionRow[b++];
        }
        if (Flags.hasFlag(k, 8)) {
            object.deltaY = moveDirY * motionRow[b++] + springBoostY;
        }
        if (Flags.hasFlag(k, 16)) {
            object.deltaY = motionRow[b];
        }
        return true;
    }

    private final void applyAnimation(SpriteObject object, int moveDirX, int moveDirY) {
        // Flag 1 switches animation on the last frame and takes precedence over flag 16, which
        // switches on frame 0. Flags 2 and 4 may both step the same object in one call.
        int[] frameRule = frames[object.spriteIndex][object.animationIndex];
        int k = frameRule[0];
        if (Flags.hasFlag(k, 1)) {
            if (object.frameIndex == object.frameSequence.length - 1)
                setupSprite(object, frameRule[1], moveDirX, moveDirY);
        } else if (Flags.hasFlag(k, 16)) {
            if (object.frameIndex == 0)
                setupSprite(object, frameRule[1], moveDirX, moveDirY);
        }
        if (Flags.hasFlag(k, 2))
            object.advanceFrame();
        if (Flags.hasFlag(k, 4))
            object.stepFrame();
    }//设置动作精灵

    private final void showMenuButton() {
        if (hudImages != null) {
            int i = hudImages.getImageWidth(20);
            int j = hudImages.getImageHeight(20);
            int k = GameCanvas.canvasWidth;
            int l = GameCanvas.canvasHeight;
            GameCanvas.placeDialog(new Widget(Widget.LEFT_SOFTKEY
                    , hudImages.images[20]), i, j, 0, 0, k, l, 20 | 16);
        }
    }

    private void enterMenu() {
        Sound.stop();
        game.initMenu(2, 0, 100);
        Flags.openPack("/menu.pak");
        GameCanvas.menuSprites = new ImageList();
        for (int i = 0; i < 22; i++) {
            GameCanvas.menuSprites.add(Flags.loadImage(0 + i));
        }
        Flags.closePack();
        GameCanvas.menuItems = new byte[GameCanvas.groupOpenerIds.length][];

        // The game camera is kept in savedX and savedY before the menu fixes it at 16, 40.
        savedX = LevelMap.cameraX;
        savedY = LevelMap.cameraY;
        LevelMap.cameraX = 16;
        LevelMap.cameraY = 40;
        GameCanvas.lastSlotCount = 0;
        GameCanvas.cavalryCursor = 0;
        GameCanvas.sceneState = -1;
        GameCanvas.nextSceneState = 8;

    }


    public final void update() {
        this.frame++;
        if (GameCanvas.menuItems != null) {
            // The unlock dialog takes over the frame. On -2 the stage is kept on screens 4 and 5
            // and on levels 5, 14 and 15. 0 closes the dialog for good by clearing menuItems. 1
            // saves and stays. Any other value keeps the dialog open.
            switch (this.game.updateMenu()) {
                case -2:
                    this.game.releaseMenu();
                    if (GameCanvas.currentScreen != 4 && GameCanvas.currentScreen != 5 && level != 14 && level != 15 && level != 5) {
                        this.showMenuButton();
                        return;
                    }
                    return;
                case 0:
                    this.game.releaseMenu();
                    GameCanvas.menuItems = null;
                    this.showMenuButton();
                    break;
                case 1:
                    this.savePlayerData();
                    GameCanvas.saveData(1);
                    return;
            }
        } else if (GameCanvas.paused) {
            if (! this.idleFlag) {
                this.idleFlag = true;
            }
            if (this.messageShown) {
                if (this.messageSlidingIn) {
                    // Slides messageRightX out by a step that grows by 3 each frame, capped at
                    // nameWidth. Example from 0 with messageSlideStep 0: offsets 3, 9, 18 and so on.
                    this.messageRightX = (this.messageRightX + (this.messageSlideStep += 3)) > this.nameWidth ? this.nameWidth : (this.messageRightX + this.messageSlideStep);
                    if (this.messageRightX == this.nameWidth) {
                        // While held at nameWidth, messageHoldTimer counts hold frames; messageSlidingIn turns
                        // false once the decremented value reaches 0, or at once if it was already
                        // 0 or less. messageSlideStep is reset to 15 each held frame.
                        this.messageSlidingIn = ((this.messageHoldTimer--) <= 0 ? 0 : this.messageHoldTimer) != 0;
                        this.messageSlideStep = 15;
                    }
                } else {
                    // The slide back grows its step by 2 per frame and stops at 0, which ends the
                    // messageShown animation.
                    this.messageRightX -= (this.messageSlideStep += 2);
                    if (this.messageRightX <= 0) {
                        this.messageRightX = 0;
                        this.messageShown = false;
                    }
                }
            }
            if (GameCanvas.isKeyPressed(-1) || GameCanvas.isDialogPressed(Widget.TYPE_5)) {
                GameCanvas.paused = false;
                this.idleFlag = false;
                if (GameCanvas.currentScreen != 4 && GameCanvas.currentScreen != 5) {
                    this.showMenuButton();
                }
                // Levels 7, 13 and 22 switch to mode 1, levels below 7 to mode 3, other levels
                // below 22 to mode 4. Levels above 22 keep the current mode.
                if (level == 7 || level == 22||level == 13) {
                        playTrack(1);
                    } else {
                        if (level < 7) {
                            playTrack(3);
                            return;
                        }
                     
                       else if (level < 22) {
                           playTrack(4);
                            return;
                        }
                       
                       else if (level < 13) {
                           playTrack(4);
                            return;
                        }
                    }
                }
            
        } else {
            switch (GameCanvas.currentScreen) {
                case 1:
                    // Each flag is cleared before saving, so its message and save happen once.
                    if (GameCanvas.petUnlockPending && ObjectLists.lists[9].length == 1) {
                        GameCanvas.petUnlockPending = false;
                        GameCanvas.setSaveGameByte(0, GameCanvas.maxCavalryIndex);
                        GameCanvas.saveData(1);
                        this.showMessage("\u4e00\u4e2a\u65b0\u7684\u5ba0\u7269\u5df2\u89e3\u9501\uff01", 0x28);
                    }
                    // The challenge unlock applies while challengeCount is still 0. It is set to 3
                    // and written to second-byte slot 1.
                    if (GameCanvas.challengeUnlockPending && GameCanvas.challengeCount == 0) {
                        GameCanvas.challengeUnlockPending = false;
                        GameCanvas.challengeCount = 3;
                        GameCanvas.setSaveGameByte(1, GameCanvas.challengeCount);
                        GameCanvas.saveData(1);
                        this.showMessage("\u6311\u6218\u6a21\u5f0f\u5df2\u89e3\u9501\uff01", 0x28);
                    }
                    // Outside levels 5, 14 and 15, the camera is stored in savedX/Y before
                    // being moved to 16, 40, so it can be put back later.
                    if ((GameCanvas.isKeyPressed(65536) || GameCanvas.isDialogPressed(Widget.LEFT_SOFTKEY)) && this.inBonusRound) {
                        if (level == 5 || level ==14||level == 15) {
                            GameCanvas.fadeToScreen(2);
							 GameCanvas.setSubScreen(1);
                        }else{
								savedX = LevelMap.cameraX;
								savedY = LevelMap.cameraY;
								LevelMap.cameraX = 16;
								LevelMap.cameraY = 40;
							this.game.initMenu(2, 0, 100); 
							}
                        return;
                    }
                    if (GameCanvas.isKeyPressed(1)) {
                        this.enterMenu();
                        return;
                    }
                    if (GameCanvas.isKeyPressed(131072) || GameCanvas.isDialogPressed(Widget.RIGHT_SOFTKEY)) {
                        GameCanvas.setPaused(true);
                    }
                    this.followPlayer();
                    this.refreshAll();
                   // Levels 5, 14 and 15 are timed. timeLeft follows the timer each frame, and the
                   // round ends when it reaches 0 while list 2 still has sprites.
                   if (level == 5 || level == 14 || level==15) {
                        this.timeLeft = this.tickTimer();
                        if (this.timeLeft <= 0 && ObjectLists.lists[2].length != 0) {
                            this.inBonusRound = false;
                        }
                        if (! this.inBonusRound) {
                            // Both replay and restart reset mapRotation to 0, undoing the turn
                            // count kept by rotateMap.
                            if (GameCanvas.isKeyActive(65536)) {
                                mapRotation = 0;
                                this.enterStage(level);
                            } else {
                                if (GameCanvas.isKeyActive(131072)) {
                                   mapRotation = 0;
                                    this.advanceStage();
                                }
                            }
                        }
                        // The background scrolls on every frame of these levels; map turns are
                        // allowed only during the bonus round.
                        this.game.scrollBackground();
                        if (this.inBonusRound) {
                            this.handleTurnKeys();
                        }
                    }
                    // While the player's spriteIndex is not 3, list 3 is emptied every frame.
                    if (this.player != null && this.player.spriteIndex != 3) {
                        ObjectLists.lists[3] = (new SpriteObject[0]);
                        return;
                    }
                    break;
                case 2:
                    this.updateGroup9();
                    // The first even tick only arms blinkFlag. After that, every even tick cycles
                    // starFrame through 1, 2, 0.
                    if (! blinkFlag && Flags.frameCount % 2 == 0) {
                        blinkFlag = true;
                    } else {
                        if (Flags.frameCount % 2 == 0) {
                            starFrame = (++starFrame > 2 ? 0 : starFrame);
                        }
                        if (Flags.frameCount % 20 == 0) {
                            // The old value is tested, so continueCountdown = 2 restarts the stage group
                            // on the fourth 20-tick check (2, 1, 0, then -1).
                            if (continueCountdown -- < 0) {
                                continuesUsed = 0;
                                resetStageGroup();
                                this.enterStage(level);
                                GameCanvas.fadeToScreen(2);
                            } else {
                                new StringBuffer("\u65f6\u95f4\u5728\u8d70: ").append(continueCountdown).toString();
                            }
                        }
                    }
                    // After three continues the confirm key is ignored, as onEnter shows no
                    // countdown from then on. Once blinkFlag is set this decrement runs on the
                    // same 20th tick as the one above, so continueCountdown falls by two per check.
                    if (continuesUsed >= 3) {
                        if (Flags.frameCount % 20 == 0) {
                            if (continueCountdown-- <0 ) {
                                resetStageGroup();
                                this.enterStage(level);
                                GameCanvas.fadeToScreen(2);
                            } else {
                                new StringBuffer("\u65f6\u95f4\u5728\u8d70: ").append(continueCountdown).toString();
                            }
                        }
                    } else {
                        // A continue restores battle stats through prepareBattle, drops the boss
                        // unit from list 9 and queues screen 8 before the level-based mode switch.
                        if (GameCanvas.isKeyPressed(327712) || GameCanvas.isDialogPressed(Widget.LEFT_SOFTKEY)) {
                            continuesUsed++;
                            this.prepareBattle();
                            letterboxOn = true;
                            dying = true;
                            if (deathScreenSprite != null ) {
                                this.spriteManager.remove(9, deathScreenSprite);
                                this.deathScreenSprite = null;
                                
                            }
                            GameCanvas.setSubScreen(8);
                         
                        if (level == 7 || level == 22||level == 13) {
                        playTrack(1);
                    } else {
                        if (level < 7) {
                            playTrack(3);
                            return;
                        }
                     
                       else if (level < 22) {
                           playTrack(4);
                            return;
                        }
                       
                       else if (level < 13) {
                           playTrack(4);
                            return;
                        }
                    }
                        } else {
                            // Declining rewinds level to the start of its stage group and
                            // re-enters it from there.
                            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isDialogPressed(Widget.RIGHT_SOFTKEY)) {
                                this.resetGame();
                                resetStageGroup();
                                this.enterStage(level);
                                GameCanvas.fadeToScreen(2);
                                if (this.deathScreenSprite != null) {
                                    this.spriteManager.remove(9, this.deathScreenSprite);
                                    this.deathScreenSprite = null;
                                }
                            }
                        }
                    }
                    return;
                case 4:
                case 5:
                    if (this.dialogText.updateScroll() || GameCanvas.isKeyPressed(-1)) {
                        this.passImages = null;
                        GameCanvas.changeScreen(2);
                    }
                    return;
                case 6:
                    this.updateMovement();
                    this.refreshAll();
                    if (this.dialogText != null && this.dialogText.updateScroll()) {
                        // When every label has been shown, pendingAction picks the next screen.
                        // Actions 31 and 32 wait for a key; 26 also recenters the camera on the
                        // boss x and the player y.
                        if (this.textIndex >= this.dialogLines.length) {
                            if (this.pendingAction == 41 || this.pendingAction == 34 || this.pendingAction == 25 || this.pendingAction == 26 || this.pendingAction == 45 || this.pendingAction == 46) {
                                autoWalk = false;
                                letterboxOn = false;
                                if (this.pendingAction == 26) {
                                    bossDefeated = false;
                                    this.map.followCamera(this.boss.x, this.player.y, 25, 25);
                                }
								GameCanvas.setSubScreen(1);
                            } else {
                                if (this.pendingAction == 31) {
                                    if (GameCanvas.isKeyPressed(65536)) {
                                        this.enterStage(level - 1);
                                        return;
                                    }
                                } else {
                                    if (this.pendingAction == 32) {
                                        if (GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(32)) {
                                            GameCanvas.setSubScreen(1);
                                        }
                                    } else {
                                        if (this.pendingAction == 47) {
                                            GameCanvas.setSubScreen(10);
                                        } else {
                                            if (this.pendingAction == 48) {
                                                this.enterStage(8);
                                            } else {
                                                if (this.pendingAction == 49) {
                                                    GameCanvas.fadeToSubScreen(5);
                                                } else {
                                                    if (this.pendingAction == 50) {
                                                        this.enterStage(14);
                                                    } else {
                                                        GameCanvas.setSubScreen(1);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // textIndex advances after layout, so dialogLines entries are shown in
                            // order, one per finished scroll.
                            this.dialogText.layoutText(this.dialogLines[this.textIndex]);
                            this.textIndex++;
                        }
                    } else {
                        // Action 31 can also return to screen 1 with key 131072 before the scroll
                        // reports done.
                        if (this.pendingAction == 31 && this.textIndex >= this.dialogLines.length && GameCanvas.isKeyPressed(131072)) {
                            GameCanvas.setSubScreen(1);
                        }
                    }
                    return;
                case 7:
                    this.updateMovement();
                    this.followPlayer();
                    this.refreshAll();
                    // Advancing needs flag bits 2 and 4 together, plus a finished scroll. With
                    // alternateSpeakers set, labels are stepped through up to the last one before the outcome
                    // is applied.
                    if ((this.flags & 2) != 0 && (this.flags & 4) != 0 && GameCanvas.isKeyPressed(262176) && this.bubbleText.updateScroll()) {
                        letterboxOn = false;
                        if (alternateSpeakers && this.talkLine < this.labels.length - 1) {
                            this.talkLine++;
                            this.bubbleText.layoutText(this.labels[this.talkLine]);
                        } else {
                            autoWalk = false;
                            bossDefeated = false;
                            // talkId also holds the id of the move begun in case 15. Values
                            // 0-4, 7, 9, 18 and 19 start a round; 9 and 7 first set battleState to
                            // 5 and 7. 5 spawns a pickup 20 px above the player's pivot, and 6 and
                            // 11 pick a pet.
                            if (this.talkId != 0 && this.talkId != 1 && this.talkId != 2 && this.talkId != 3 && this.talkId != 4 && this.talkId != 9 && this.talkId != 19 && this.talkId != 18 && this.talkId != 7) {
                                if (this.talkId == 5) {
                                    GameCanvas.setSubScreen(13);
                                    // count indexes keySequence and must stay in 0..3.
                                    this.tutorialKeyMarker = this.spawnMarker(this.player.x, this.player.y - this.player.pivotY - 20, this.keySequence[this.tutorialStep], (byte)0);
                                } else {
                                    if (this.talkId == 6) {
                                        this.setTargetPet((byte)1);
                                    } else {
                                        if (this.talkId == 11) {
                                            this.setTargetPet((byte)4);
                                        }
                                    }
									GameCanvas.setSubScreen(1);
                                }
                            } else {
                                if (this.talkId == 9) {
                                    this.battleState = 5;
                                }
                                if (this.talkId == 7) {
                                    this.battleState = 7;
                                }
                                enterScriptScreen();
                            }
                        }
                    }
                    // Key 1 skips the remaining labels and applies the same outcome at once.
                    if ((this.flags & 2) != 0 && (this.flags & 4) != 0 && GameCanvas.isKeyPressed(1)) {
                        letterboxOn = false;
                        autoWalk = false;
                        bossDefeated = false;
                        if (this.talkId != 0 && this.talkId != 1 && this.talkId != 2 && this.talkId != 3 && this.talkId != 4 && this.talkId != 9 && this.talkId != 19 && this.talkId != 18 && this.talkId != 7) {
                            if (this.talkId != 5) {
                                if (this.talkId == 6) {
                                    this.setTargetPet((byte)1);
                                } else {
                                    if (this.talkId == 11) {
                                        this.setTargetPet((byte)4);
                                    }
                                }
                                GameCanvas.setSubScreen(1);
                            } else {
                                GameCanvas.setSubScreen(13);
                                this.tutorialKeyMarker = this.spawnMarker(this.player.x, this.player.y - this.player.pivotY - 20, this.keySequence[this.tutorialStep], (byte)0);
                            }
                        } else {
                            if (this.talkId == 9) {
                                this.battleState = 5;
                            }
                            if (this.talkId == 7) {
                                this.battleState = 7;
                            }
                            enterScriptScreen();
                        }
                    }
                    return;
                case 8:
                    this.updateMovement();
                    this.refreshAll();
                    return;
                case 9:
                    this.refreshAll();
					return;
                case 10:
                    this.updateMovement();
                    this.refreshAll();
                    // This runs on every frame the boss holds its second-to-last frame of
                    // animation 9.
                    if (boss.animationIndex==9 && boss.frameIndex==boss.frameSequence.length-2) {
					   spriteManager.remove(player.spriteIndex==3?3:8, player);
					   letterboxOn=true;
					}

					 return;   

                case 11:
                    this.updateMovement();
                    this.refreshAll();
                    // Once the player is more than 20 px above the view top, it is removed and
                    // screen 5 follows.
                    if (this.player.y < LevelMap.cameraY - 20) {
							spriteManager.remove(8, player);
                        GameCanvas.fadeToSubScreen(5);
                    }
                    return;
                case 13:
                    if (GameCanvas.isKeyPressed(1)) {
                        GameCanvas.setSubScreen(1);
                        // Removes the pickup spawned when talkId was 5.
                        this.spriteManager.removeObject(this.tutorialKeyMarker);
                        this.tutorialKeyMarker = null;
                    }
                    this.followPlayer();
                    this.refreshAll();
                    return;
                case 15:
                    if (GameCanvas.isKeyPressed(65536) || GameCanvas.isDialogPressed(Widget.LEFT_SOFTKEY)) {
                        this.game.initMenu(2, 0, 100);
                        return;
                    }
                    this.followPlayer();
                    this.refreshAll();
                    this.scriptPlayer.processQueue();
                    // Each time both command queues drain, the next camera move starts and
                    // battleState advances. The chain is 1, 2, 3 and then a state that returns to
                    // screen 1; 5 and 7 each run one move the same way.
                    if (this.scriptPlayer.activeCommands.size() == 0 && this.scriptPlayer.commandQueue.size() == 0) {
                        ready = false;
                        if (this.battleState == 1) {
                            this.focus = this.player;
                            this.listener = this.player;
                            this.talkId = 2;
                            this.alternateSpeakers = true;
                            this.startTalk(this.focus, this.listener, this.talkId, this.alternateSpeakers);
                        } else {
                            if (this.battleState == 3) {
                                this.focus = this.cavalryEffect;
                                this.listener = this.player;
                                this.talkId = 4;
                                this.alternateSpeakers = true;
                                this.startTalk(this.focus, this.listener, this.talkId, this.alternateSpeakers);
                            } else {
                                if (this.battleState == 2) {
                                    this.focus = this.player;
                                    this.listener = this.cavalryEffect;
                                    this.talkId = 3;
                                    this.alternateSpeakers = true;
                                    this.startTalk(this.focus, this.listener, this.talkId, this.alternateSpeakers);
                                } else {
                                    if (this.battleState == 5) {
                                        this.focus = this.cavalryEffect;
                                        this.listener = this.cavalryEffect;
                                        this.talkId = 19;
                                        this.alternateSpeakers = false;
                                        this.startTalk(this.focus, this.listener, this.talkId, this.alternateSpeakers);
                                    } else {
                                        if (this.battleState == 7) {
                                            this.focus = this.cavalryEffect;
                                            this.listener = this.player;
                                            this.talkId = 18;
                                            this.alternateSpeakers = true;
                                            this.startTalk(this.focus, this.listener, this.talkId, this.alternateSpeakers);
                                        } else {
                                            // State 4 also resets targetMode before cavalryEffect
                                            // is released.
                                            if (this.battleState == 4) {
                                                GameCanvas.targetMode = 0;
                                            }
                                            GameCanvas.setSubScreen(1);
                                            this.cavalryEffect = null;
                                        }
                                    }
                                }
                            }
                        }
                        ++this.battleState;
                    }
                    // While screen 7 is pending, leftover commands are dropped and the state moves
                    // on.
                    if (GameCanvas.pendingScreen == 7 && (this.scriptPlayer.activeCommands.size() != 0 || this.scriptPlayer.commandQueue.size() != 0)) {
                        ready = false;
                        ++this.battleState;
                        this.scriptPlayer.activeCommands.removeAllElements();
                        this.scriptPlayer.commandQueue.removeAllElements();
                    }
            }
        }
    }

    /**
     * Needs cavalryEffect non-null after the entity is created. The pet count grows unless that
     * sprite's index is 0x5b, and the sprite is removed afterwards.
     */
    private void setTargetPet(byte target) {
        GameCanvas.targetMode = target;
        this.spawnEffect(0x73, 0, this.player.x, this.player.y, this.player.flipBits, (byte)4, 0, 0);
        if (this.cavalryEffect.spriteIndex != 0x5b) {
            ++GameCanvas.maxCavalryIndex;
            GameCanvas.petUnlockPending = true;
        }
        this.spriteManager.removeObject(this.cavalryEffect);
        this.cavalryEffect = null;
    }

    /**
     * Rewinds level to the first stage of its group: 0-7 to 0, 8-14 to 8, 15-20 to 17, 21-23 to
     * 21. Higher levels keep both level and farthestStage.
     */
    private static void resetStageGroup() {
        if (level <= 7) {
            level = 0;
            // farthestStage at -1 makes the next enterStage store the group start as the farthest
            // stage, unless cheats are on.
            farthestStage = -1;
 
        } else {
            if (level <= 14) {
                level = 8;
                farthestStage = -1;
              
            } else {
                if (level <= 20) {
                    level = 17;
                    farthestStage = -1;
                   
                } else {
                    if(level<=23){
                        level = 21;
                        farthestStage = -1;
                    }
                    
                }
            }
        }
    }

    /**
     * Called once per frame on the timed levels. countdown falls to 0, then resets to 15 and takes
     * one of timerCount, so a life goes every 15 calls. timerCount is not clamped and can pass
     * below 0.
     */
    private int tickTimer() {
        countdown = (-- countdown < 0?0:countdown);
        if (countdown == 0) {
            countdown = 15;
            timerCount --;
        }
        return timerCount;
    }

    /**
     * gravityDelay and turnCooldown lose one per call and stop at 0. After a turn turnCooldown is 2, so the next
     * call still sees 1 and ignores keys; a second turn can come two frames later at the earliest.
     */
    private void handleTurnKeys() {
        gravityDelay = (byte)(-- gravityDelay < 0?0:gravityDelay);
        turnCooldown = (byte)(-- turnCooldown < 0?0:turnCooldown);
        if (GameCanvas.isKeyPressed(16400) && ! blocksFalling && turnCooldown == 0) {
            moveCount++;
            // Setting turnCooldown here also blocks the direction-1 block below, so pressing both keys
            // in one frame gives a single turn.
            turnCooldown = 2;
            gravityDelay = 1;
            this.rotateMap((byte)0);
            SpriteObject sprite;
            int tmpX;
            for (int i = 0; i <= ObjectLists.lists[2].length - 1; i++) {
                sprite = ObjectLists.lists[2][i];
                // Turns each list-2 sprite with the map. Example: mapPixelWidth 160, sprite at
                // (40, 30) with box 10 wide and 8 high gives x = 30 - 4 = 26, y = 160 - 40 + 5 =
                // 125.
                tmpX = sprite.y - (sprite.getBoxHeight(2)>>1);
                int tmpY = this.map.mapPixelWidth - sprite.x + (sprite.getBoxWidth(2)>>1);
                sprite.x = tmpX;
                sprite.y = tmpY;
            }
        }
        if (GameCanvas.isKeyPressed(32832) && ! blocksFalling && turnCooldown == 0) {
            moveCount++;
            turnCooldown = 2;
            gravityDelay = 1;
            this.rotateMap((byte)1);
            for (int i = 0; i <= ObjectLists.lists[2].length - 1; i++) {
                SpriteObject spriteTmp = ObjectLists.lists[2][i];
                // Mirror of the transform above using mapPixelHeight. Example: mapPixelHeight 160,
                // sprite at (26, 125), box 10 by 8 gives x = 160 - 125 + 4 = 39, y = 26 + 5 = 31.
                int tmpX = this.map.mapPixelHeight - spriteTmp.y + (spriteTmp.getBoxHeight(2)>>1);
                int tmpY = spriteTmp.x + (spriteTmp.getBoxWidth(2)>>1);
                spriteTmp.x = tmpX;
                spriteTmp.y = tmpY;
            }
            return;
        }
    }

    /**
     * Rebuilds both grids a quarter turn at a time: direction 0 moves old cell [r][c] to
     * [n-1-c][r], direction 1 moves it to [c][n-1-r]. The reads swap row and column, so with grids
     * of rowCount by columnCount this stays in bounds just for a square map.
     */
    private void rotateMap(byte dir) {
        int[][] newData = new int[this.map.rowCount][this.map.columnCount];
        byte[][] newCol = new byte[this.map.rowCount][this.map.columnCount];
        for (int d = 0; d < newData.length; d++) {
            for (int i = 0; i < newData[0].length; i++) {
                switch (dir) {
                    case 0:
                        newData[d][i] = this.map.tileIds[i][newData.length - d - 1];
                        // mapRotation drops by one per direction-0 turn and rises by one per
                        // direction-1 turn, on the first cell, so it tracks the net number of
                        // quarter turns.
                        if (d == 0 && i == 0) {
                            mapRotation--;
                        }
                        newCol[d][i] = this.map.collisionMap[i][newCol.length - d - 1];
                        break;
                    case 1:
                        if (d == 0 && i == 0) {
                            mapRotation++;
                        }
                        newData[d][i] = this.map.tileIds[newData.length - i - 1][d];
                        newCol[d][i] = this.map.collisionMap[newCol.length - i - 1][d];
                }
            }
        }
        this.map.tileIds = newData;
        this.map.collisionMap = newCol;
    }

    /**
     * Shake and flash update before the sprite groups. applyChosenMount runs last, after every group
     * update and saveCheckpoint.
     */
    private final void refreshAll(){
       this. map.updateShake();
       this.map.updateFlash();
       this.updateGroup1();
       this.updateGroup0();
       this.updateGroup5();
       this.updateGroup3();
       this.updateGroup6();
       this.updateGroup8();
       this.updateGroup2();
       this.updateGroup4();
       this. updateGroup9();
       this.updateGroup7();
       this. updateGroup10();
       this. updateGroup11();
		this.saveCheckpoint();
       this.applyChosenMount();
	   }
 /**
  * Slot 0 stores the farthest stage reached and grows only when cheats are off; slot 1 stores the
  * current stage. Both are written before saveData so the save holds them.
  */
 private final void enterStage(int stage) {
        Sound.stop();
        
        if(stage>farthestStage&&!GameCanvas.cheatEnabled){
          farthestStage =stage;
          GameCanvas.setSaveGameInt(0, farthestStage);
        new StringBuffer("存储最远关卡号为farthest_stageNumber： ").append(farthestStage).toString();
       }
         level = stage;
        new StringBuffer("curStageNumber: ").append(level).toString();
     GameCanvas. setSaveGameInt(1, level);
        new StringBuffer("存入当前关卡: ").append(level).toString();
        GameCanvas.fadeToSubScreen(3);
        this.savePlayerData();
        GameCanvas.saveData(1);
    }

  

    /**
     * Screen 6 reads pendingAction once its text has finished.
     */
    private final void setPendingAction(int action) {
        this.pendingAction = action;
        GameCanvas.setSubScreen(6);
    }

     /**
      * flipMode 1 or 2 toggles the flip first. deltaX is then speedX as given when flipBits is 0,
      * or negated otherwise. shortData gets three slots, which case 60 uses for its target. On an
      * exception the sprite is still returned, possibly not in list 1.
      */
     private final SpriteObject createSceneSprite(int spriteId,
            int x,
            int y,
            int speedX,
            int speedY,
            int animId,
            byte flipMode,
            byte spriteType) {
				
        SpriteObject sprite = SpriteObject.create(spriteId,x,y,spriteType);
			try {
				if(flipMode == 1){
					sprite.toggleFlip(1);
				}
				
				if(flipMode == 2){
					sprite.toggleFlip(2);
				}
				sprite.deltaX = sprite.flipBits == 0?speedX:-speedX;
				sprite.deltaY = speedY;

				sprite.setAnimation(animId, 0);
				sprite.shortData = new short[3];
				 ObjectLists.add(1, sprite);
			}
			catch(Exception spawnError) {
				spawnError.printStackTrace();
			}

        return sprite;
    }

	private final SpriteObject createSpriteAt(int spriteId, int x,int y, int animId, byte flipMode, byte spriteType) {
        return this.createSceneSprite(spriteId,x,y,0, 0, animId, flipMode, spriteType);
    }
/**
 * Sprites outside the view widened by 30 px on every side get no type update this frame.
 */
private final   void updateInView(SpriteObject sprite, int index) {
        updateVisibility(sprite,30);
   if(sprite.x>LevelMap.cameraX-30 && sprite. x<LevelMap.cameraX+LevelMap.viewWidth+30){                
   if(sprite.y <LevelMap.cameraY-30||sprite.y>LevelMap.cameraY+LevelMap.viewHeight+30){		  return;
	}
    }
      else {	  
	  return;
	  }
	switch(sprite.spriteIndex) {
        case 56: {
            if(sprite.animationIndex < 4) {
                // Type 56 walks 2 px per frame, left when flipBits is 0 and right otherwise, while
                // its animation index is below 4.
                sprite.deltaX = (sprite.flipBits == 0 ? -1 : 1) * 2;
            }

            sprite.stepFrame();
            this.updateAnimation(sprite);
            break;
        }
        case 57: {
            sprite.stepFrame();
            break;
        }
        case 60: {
            // Every 20 frames type 60 picks a new target inside the box from ORIGIN_X, ORIGIN_Y + 50
            // to ORIGIN_X + AREA_WIDTH, ORIGIN_Y + 145. It moves toward it by 1 px on every third
            // tick.
            if(this.frame % 20 == 0) {
			
                sprite.shortData[1]=(short) Flags.randomInRange(ORIGIN_X, ORIGIN_X+AREA_WIDTH);
                sprite.shortData[2] =(short) Flags.randomInRange(ORIGIN_Y+50, ORIGIN_Y+50+95);
            }

            if(sprite.spriteIndex == 60 && Flags.frameCount % 3 == 0) {
               moveTowardPoint(sprite.shortData[1], sprite.shortData[2], sprite, 1, 1);
                sprite.applyMovement();
            }
            break;
        }
        case 59:
        case 62:
        case 98:
        case 102:
		case 107:
        case 104:	{
            sprite.stepFrame();
            break;
        }
		case 103: {
           // index must be this sprite's position in list 1; a hit on a list-3 or list-8 sprite
           // removes it there.
           if(this.resolveCollisions(sprite,2,3,1,false,(byte)0,(short)0) || this.resolveCollisions(sprite,2,8,1,false,(byte)0,(short)0)) {
                
				ObjectLists.removeAt(1,index);
			}
			sprite.stepFrame();
            break;
        }
        
   }
	}
	 /**
	  * The step is added to each offset, so a sprite counts as arrived when its coordinate is from
	  * target to target plus twice the step. Example: step 1, target 10 means x from 10 to 12.
	  */
	 private static boolean moveTowardPoint(int targetX, int targetY,SpriteObject sprite,int stepX,int stepY){
        int offsetX = targetX - sprite.x + stepX;
        int offsetY = targetY - sprite.y + stepY;
        // Inside the arrival window deltaX and deltaY are left untouched and keep their last
        // value.
        if(Math.abs(offsetX) > stepX) {
            sprite.deltaX = offsetX > 0 ? stepX : -stepX;
        }

        if(Math.abs(offsetY) > stepY) {
            sprite.deltaY = offsetY > 0 ? stepY : -stepY;
        }

        
         if(Math.abs(offsetX) <= stepX && Math.abs(offsetY) <= stepY) {
            return true;
        } 

        return false;
	}
/**
 * flipMode 1 sets flipBits to 1 and then toggles flip bit 1; any other flipMode leaves flipBits at 0. The
 * sprite goes to list 0 with a one-byte byteData.
 */
private final void addSpriteAt(int spriteId,int x,int y,int animId,byte flipMode,byte spriteType) {

    SpriteObject sprite = SpriteObject.create(spriteId,x,y,spriteType);

    if(flipMode == 1) {
        sprite.flipBits = 1;
        sprite.toggleFlip(1);
    } else {
        sprite.flipBits = 0;
    }

    sprite.setAnimation(animId, 0);
    sprite.byteData = new byte[1];
    ObjectLists.add(0, sprite);
}

private final void updateForceMarker(SpriteObject sprite) {
	switch(sprite.spriteIndex) {
        case 0: {
		   sprite.visible = false;
            return;
        }
        case 1: {
            sprite.visible = false;
			return;
        }
        case 2: {
            if(player != null) {
                // Type 2 switches to animation 1 once, when the player is within 30 px across and
                // 20 px up or down. checkpointX and checkpointY then hold a point 20 px above it.
                if(Math.abs(player.x - sprite.x) <= 30 && Math.abs(player.y - sprite.y) <= 20) {
                    if(sprite.animationIndex == 0) {
                        sprite.setAnimation(1, 0);
                    }

                    this.checkpointX = sprite.x;
                    this.checkpointY= sprite.y - 20;
                }
            }

	    sprite.stepFrame();
            break;
        }
    }
}
private final void resetState() {
   this. letterboxOn = false;
    this.spawnX = 0;
   this. spawnY= 0;
   this.checkpointX = 0;
    this.checkpointY = 0;
    this.driftX = 0;
    // backLayer is cleared whenever hudImages is non-null, so it must be non-null then too.
    if(this.hudImages != null) {
        this.backLayer.clear();
        this.backLayer = null;
        this.hudImages.clear();
        this.hudImages = null;
    }
    if(this.cursor != null) {
        this.cursor= null;
    }
    if(this.enemy != null) {
        this.enemy = null;
    }
}



/**
 * Writes playerLives, energy and shieldPoints into player.shortData slots 0, 1 and 2, which must hold at least
 * three entries.
 */
private final void prepareBattle() {
    this.playerLives = 3;
   this. shieldPoints = PLAYER_HP_MAX;
   this. energy= this.maxEnergy;
    if(this.player != null) {
        this.player.shortData[0] = this.playerLives;
        this.player.shortData[2] = this.shieldPoints;
        this.player.shortData[1] = this.energy;
    }

	  this.boardDirty = false;
    this.savePlayerData();
}


    // Reads the player's saved values from the record store.
    private final void loadPlayerData(boolean restart) {
        new StringBuffer("playerBackBloodNumber\u8bb0\u5f55\u6253\u5f00\uff1a ").append(playerBackBlood).toString();
        // On restart a stored life count of 0 means 3 lives. shieldPoints starts at 75 and energy at
        // maxEnergy.
        if (restart) {
            if (GameCanvas.getSaveGameInt(2) == 0) {
                playerLives = 3;
            } else {
                playerLives = (byte) GameCanvas.getSaveGameInt(2);
            }
            shieldPoints = PLAYER_HP_MAX;
            energy = maxEnergy;
        } else {
            // Stored values are cast to byte, so anything outside -128..127 wraps.
            playerLives = (byte) GameCanvas.getSaveGameInt(2);
            new StringBuffer("playerBloodNumber\u8bb0\u5f55\u6253\u5f00\uff1a ").append(playerLives).toString();
            shieldPoints = (byte) GameCanvas.getSaveGameInt(5);
            energy = (byte) GameCanvas.getSaveGameInt(4);
            new StringBuffer("playerExpNumber\u8bb0\u5f55\u6253\u5f00\uff1a ").append(energy).toString();
        }
        bulletEnergy = (byte) GameCanvas.getSaveGameInt(6);
        new StringBuffer("playerBulletEnergy\u8bb0\u5f55\u6253\u5f00\uff1a ").append(bulletEnergy).toString();
    }

    private final void savePlayerData() {
        // Record slots must match loadPlayerData: 2 lives, 3 playerBackBlood, 4 energy, 5 shieldPoints, 6
        // bulletEnergy.
        GameCanvas.setSaveGameInt(3, playerBackBlood);
        GameCanvas.setSaveGameInt(5, shieldPoints);
        GameCanvas.setSaveGameInt(2, playerLives);
        GameCanvas.setSaveGameInt(4, energy);
        GameCanvas.setSaveGameInt(6, bulletEnergy);
    }

    /**
     * Kinds 4 to 6 and 91 to 93 become pickups and are remembered in cavalryEffect. Kinds 4 to 6, 44,
     * 45, 47, 91 to 93 and 115 get actorId in intData[0]. Kind 3 gets it from createItem, cast to
     * byte.
     */
    private void spawnActor(int actorId, int kind, int x, int y, byte facing, int action, int layer) {
        SpriteObject actor = null;
        switch (kind) {
            case 3:
                actor = createItem(actorId, kind, x, y, facing, action, layer);
                break;
            case 4:
            case 5:
            case 6:
            case 91:
            case 92:
            case 93:
                actor = createSprite(kind, x, y, (byte) 2, (byte) 9);
                cavalryEffect = actor;
                actor.intData[0] = actorId;
                break;
            case 44:
            case 45:
            case 47:
                actor = spawnSprite(kind, x, y, facing, (byte) 2, (byte) 0);
                actor.intData[0] = actorId;
                break;
            case 115:
                actor = spawnEffect(115, 1, x, y, facing, (byte) 4, 0, 0, null);
                actor.intData[0] = actorId;
                break;
            default:
                break;
        }
        if (facing == 1) {
            actor.toggleFlip(1);
        }
        actor.setAnimation(action, 0);
    }

    private final SpriteObject createItem(int actorId, int kind, int x, int y, byte facing, int action, int layer) {
        SpriteObject actor = SpriteObject.create(kind, x, y, (byte) 2);
        if (facing == 1) {
            actor.toggleFlip(1);
        }
        actor.spriteIndex = 3;
        actor.byteData = new byte[3];
        actor.shortData = new short[3];
        actor.intData = new int[1];
        actor.intData[0] = (byte) actorId;
        actor.setAnimation(action, 0);
        ObjectLists.add(layer, actor);
        return actor;
    }

    private final SpriteObject createPlayer(int kind, int x, int y, byte facing, byte variant) {
        SpriteObject actor = SpriteObject.create(kind, x, y, variant);
        this.playerFacing = facing;
        actor.spriteIndex = 3;
        actor.byteData = new byte[3];
        actor.shortData = new short[3];
        actor.intData = new int[1];
        actor.intData[0] = 1;
        player = actor;
        // shortData[0] holds lives, shortData[1] energy and shortData[2] shieldPoints; killPlayer and updatePlayer rely
        // on this layout.
        actor.shortData[0] = playerLives;
        actor.shortData[2] = shieldPoints;
        actor.shortData[1] = energy;
        if (facing == 1) {
            actor.toggleFlip(1);
        }
        actor.setPivot(20, 40);
        if (autoWalk) {
            setupSprite(actor, 1, 0, 0);
        }
        // player already points at the new actor here, so this checks the fresh actor.
        if (player.linked != null) {
            ObjectLists.unlink(player);
        }
        ObjectLists.add(3, actor);
        return actor;
    }

    private final void updatePlayer(SpriteObject actor, int index) {
        // byteData[1] counts down the blinking invulnerability after a hit
        if (--actor.byteData[1] > 0) {
            actor.visible = frame % 2 == 0;
        } else {
            actor.byteData[1] = 0;
            actor.visible = true;
        }
        // While byteData[0] is positive the player takes no input and does not move this tick.
        if (--actor.byteData[0] > 0) {
            return;
        }
        actor.byteData[0] = 0;
        if (energy < maxEnergy && actor.animationIndex != 5 && actor.animationIndex != 6) {
            player.shortData[1]++;
            animCounter++;
            // animCounter wraps at maxEnergy / 3 + maxEnergy % 3. For maxEnergy 10 the bound is 3 + 1 = 4, so
            // it returns to 0 on the fifth increment.
            if (animCounter > maxEnergy / 3 + maxEnergy % 3) {
                animCounter = 0;
            }
        }
        // With ready set, moveX and moveY keep the previous tick's values.
        if (!ready) {
            moveX = 0;
            moveY = 0;
        }
        if (GameCanvas.currentScreen == 1) {
            if (autoWalk) {
                moveX = 1;
            } else {
                // Reversal swaps the two horizontal keys, and it is ignored while slowed.
                if (controlsReversed && !crouching) {
                    moveX = (GameCanvas.isKeyHeld(16402) ? 1 : 0) + (GameCanvas.isKeyHeld(32840) ? -1 : 0);
                } else {
                    moveX = (GameCanvas.isKeyHeld(16402) ? -1 : 0) + (GameCanvas.isKeyHeld(32840) ? 1 : 0);
                }
                moveY = (GameCanvas.isKeyHeld(4110) ? -1 : 0) + (GameCanvas.isKeyHeld(8448) ? 1 : 0);
                if (crouching) {
                    crouchTimer = --crouchTimer < 0 ? (byte) 0 : crouchTimer;
                    if (crouchTimer == 0) {
                        crouching = false;
                    }
                }
            }
            checkAttack(actor, moveX, moveY);
        } else if (GameCanvas.currentScreen == 13) {
            // tutorial: each step waits for the shown key
            moveX = (GameCanvas.isKeyHeld(16402) ? -1 : 0) + (GameCanvas.isKeyHeld(32840) ? 1 : 0);
            moveY = (GameCanvas.isKeyHeld(4110) ? -1 : 0) + (GameCanvas.isKeyHeld(8448) ? 1 : 0);
            stepCooldown = --stepCooldown < 0 ? 0 : stepCooldown;
            hintTimer = --hintTimer < 0 ? 0 : hintTimer;
            // This pass consumes a result set on an earlier call, once the cooldown has run out. A
            // pass or fail message therefore appears 15 or 5 ticks after the input.
            if (stepCooldown == 0) {
                switch (tutorialStep) {
                    case 0:
                        if (stepPassed) {
                            stepPassed = false;
                            tutorialStep = 1;
                            this.markerHideTimer = 10;
                            tutorialKeyMarker.setAnimation(keySequence[tutorialStep], 0);
                            setStatusText("\u8df3\u8dc3\u6210\u529f\uff01", 15);
                            return;
                        }
                        if (stepFailed) {
                            stepFailed = false;
                            setStatusText("\u8df3\u8dc3\u5931\u8d25\uff01", 5);
                            moveX = 0;
                            moveY = 0;
                            return;
                        }
                        break;
                    case 1:
                        if (stepPassed) {
                            stepPassed = false;
                            tutorialStep = 2;
                            this.markerHideTimer = 10;
                            tutorialKeyMarker.setAnimation(keySequence[tutorialStep], 0);
                            setStatusText("\u79fb\u52a8\u6210\u529f\uff01", 15);
                            return;
                        }
                        if (stepFailed) {
                            stepFailed = false;
                            setStatusText("\u79fb\u52a8\u5931\u8d25\uff01", 5);
                            moveX = 0;
                            moveY = 0;
                            return;
                        }
                        break;
                    case 2:
                        if (stepPassed) {
                            stepPassed = false;
                            tutorialStep = 3;
                            this.markerHideTimer = 10;
                            tutorialKeyMarker.setAnimation(keySequence[tutorialStep], 0);
                            setStatusText("\u79fb\u52a8\u6210\u529f\uff01", 15);
                            return;
                        }
                        if (stepFailed) {
                            stepFailed = false;
                            setStatusText("\u79fb\u52a8\u5931\u8d25\uff01", 5);
                            moveX = 0;
                            moveY = 0;
                            return;
                        }
                        break;
                    case 3:
                        if (stepPassed) {
                            stepPassed = false;
                            spriteManager.removeObject(tutorialKeyMarker);
                            tutorialKeyMarker = null;
                            setStatusText("\u653b\u51fb\u6210\u529f\uff01", 15);
                            // The last step ends the tutorial, as in updateMount's updateKeyTutorial.
                            GameCanvas.setSubScreen(1);
                            Sound.play(1);
                            checkAttack(actor, moveX, moveY);
                            return;
                        }
                        if (stepFailed) {
                            stepFailed = false;
                            setStatusText("\u653b\u51fb\u5931\u8d25\uff01", 5);
                            moveX = 0;
                            moveY = 0;
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (hintTimer == 0) {
                setStatusText(new StringBuffer("\u8bf7\u6309").append(keySequence[tutorialStep]).append("\u952e").toString(), 15);
            }
            // Step 0 needs moveY -1, step 1 moveX -1, step 2 moveX +1 and step 3 the attack key.
            // No input just waits. Any other direction fails the step and clears the movement.
            if (stepCooldown == 0) {
                switch (tutorialStep) {
                    case 0:
                        if (moveY == -1) {
                            stepPassed = true;
                            stepCooldown = 15;
                            break;
                        }
                        if (moveX == 0 && moveY == 0) {
                            break;
                        }
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        stepCooldown = 5;
                        break;
                    case 1:
                        if (moveX == -1) {
                            stepPassed = true;
                            stepCooldown = 15;
                            break;
                        }
                        if (moveX == 0 && moveY == 0) {
                            break;
                        }
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        stepCooldown = 5;
                        break;
                    case 2:
                        if (moveX == 1) {
                            stepPassed = true;
                            stepCooldown = 15;
                            break;
                        }
                        if (moveX == 0 && moveY == 0) {
                            break;
                        }
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        stepCooldown = 5;
                        break;
                    case 3:
                        if (GameCanvas.isKeyPressed(262176)) {
                            stepPassed = true;
                            checkAttack(actor, moveX, moveY);
                            stepCooldown = 15;
                            break;
                        }
                        if (moveX == 0 && moveY == 0) {
                            break;
                        }
                        stepFailed = true;
                        stepCooldown = 15;
                        moveX = 0;
                        moveY = 0;
                        break;
                    default:
                        break;
                }
            }
        }
        // byteData[2] counts down the reversed controls only while actor.timer is non-zero.
        if (actor.timer != 0) {
            if (actor.byteData[2]-- > 0) {
                controlsReversed = true;
            } else {
                actor.byteData[2] = 0;
                controlsReversed = false;
            }
        }
        // Action 25 skips applyAnimation because its own block below sets the movement.
        if (actor.animationIndex != 25) {
            applyAnimation(actor, moveX, moveY);
        }
        updatePlayerAction(actor, index, moveX, moveY);
    }

    private final void updatePlayerAction(SpriteObject actor, int index, int dx, int dy) {
        int actionBit;
        // actionBit is fixed from the action at entry, so a setupSprite call inside one block
        // is handled on a later call. Every mask below is a single bit, 1 << n for action n: 1024
        // = 1 << 10 is action 10, 33554432 = 1 << 25 is action 25.
        if (Flags.hasFlag(actionBit = 1 << actor.animationIndex, 1)) {
            actor.setPivot(20, 40);
            actor.deltaX = 0 + driftX + pushLeft + pushRight;
            if (dx != 0) {
                setupSprite(actor, 1, dx, dy);
            }
            // Later calls override earlier ones. Moving while pressing up gives action 5, not 20,
            // and falling (deltaY > 0) gives 21 whatever the keys.
            if (dy == 1) {
                setupSprite(actor, 2, dx, dy);
            }
            if (dy == -1) {
                setupSprite(actor, 20, dx, dy);
            }
            if (dx != 0 && dy == -1) {
                setupSprite(actor, 5, dx, dy);
            }
            if (actor.deltaY > 0) {
                setupSprite(actor, 21, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 2)) {
            if (crouchTimer > 0) {
                // Levels 16 to 19 use lower speeds: 1 instead of 3 when slowed, and 3 instead of 6
                // otherwise. A slowed walk gets no speed bonus, wind or platform speed.
                actor.deltaX = dx * (level < 20 && level >= 16 ? 1 : 3);
            } else {
                actor.deltaX = dx * (level < 20 && level >= 16 ? 3 : 6) + driftX + pushLeft + pushRight;
            }
            if (dx == 0) {
                setupSprite(actor, 0, dx, dy);
            }
            if (dy == 1) {
                setupSprite(actor, 2, dx, dy);
            }
            if (dy == -1) {
                setupSprite(actor, 20, dx, dy);
            }
            if (dx != 0 && dy == -1) {
                setupSprite(actor, 5, dx, dy);
            }
            if (actor.deltaY > 0) {
                setupSprite(actor, 21, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 4)) {
            actor.deltaX = 0 + driftX + pushLeft + pushRight;
            actor.setPivot(20, 20);
            // The crouch ends only when three things hold: up is pressed, the tile 40 pixels above
            // the player is empty (-1), and the attack call returns false.
            if (!resolveCollisions(actor, 1, 0, 1, true, (byte) 0, (short) 0)
                    && map.collisionMap[(player.y - 40) / map.tileHeight][player.x / map.tileWidth] == -1
                    && dy == -1) {
                setupSprite(actor, 0, dx, dy);
            }
            if (dx != 0) {
                setupSprite(actor, 4, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 16)) {
            actor.deltaX = dx * (level < 20 && level >= 16 ? 1 : 3);
            // With no input, or after turning around, the actor goes to action 2.
            if (dx == 0 || turnToward(actor, dx)) {
                setupSprite(actor, 2, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 8)) {
            actor.deltaX = 0 + driftX;
        }
        if (Flags.hasFlag(actionBit, 16777216)) {
            if (dx < 0 && actor.flipBits == 0 || dx > 0 && actor.flipBits == 1) {
                actor.toggleFlip(1);
            }
            actor.deltaX = 0;
            actor.deltaY = 0;
            actor.applyMovement();
        }
        if (Flags.hasFlag(actionBit, 33554432)) {
            // Up climbs at 6 pixels a tick and down holds still. Any horizontal input leaves with
            // a jump (action 5) and sets cooldown to 30.
            if (dy < 0) {
                if (dx == 0) {
                    actor.deltaY = -6;
                    actor.applyMovement();
                } else {
                    setupSprite(actor, 5, dx, dy);
                    cooldown = 30;
                }
            } else if (dy > 0) {
                if (dx == 0) {
                    actor.deltaY = 0;
                    actor.applyMovement();
                } else {
                    setupSprite(actor, 5, dx, -1);
                    cooldown = 30;
                }
            } else if (dx == 0) {
                actor.deltaX = 0;
                actor.deltaY = -4;
                actor.setPosition(actor.x, actor.y);
            } else if (dx != 0) {
                setupSprite(actor, 5, dx, -1);
                cooldown = 30;
            }
        }
        if (Flags.hasFlag(actionBit, 1048576)) {
            actor.deltaX = dx * (level < 20 && level >= 16 ? 3 : 6) + driftX;
            if (actor.deltaY >= 0) {
                setupSprite(actor, 21, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 32)) {
            actor.deltaX = (actor.flipBits == 0 ? level < 20 && level >= 16 ? 3 : 6 : level < 20 && level >= 16 ? -3 : -6) + driftX;
            if (actor.deltaY >= 0) {
                setupSprite(actor, 6, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 2097152)) {
            actor.deltaX = dx * (level < 20 && level >= 16 ? 3 : 6) + driftX;
            if (actor.deltaY == 0 && actor.animationIndex != 11) {
                setupSprite(actor, 0, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 64)) {
            actor.deltaX = (actor.flipBits == 0 ? level < 20 && level >= 16 ? 3 : 6 : level < 20 && level >= 16 ? -3 : -6) + driftX;
            if (actor.deltaY == 0 && actor.animationIndex != 11) {
                setupSprite(actor, 0, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 128)) {
            actor.deltaX = (actor.flipBits == 0 ? -2 : 2) + driftX;
            if (actor.deltaY == 0) {
                setupSprite(actor, 0, 0, 0);
            }
        }
        // On the last frame the player is removed, and during play (screen 1) the game moves to
        // screen 2.
        if (Flags.hasFlag(actionBit, 512) && actor != null && actor.frameIndex == actor.frameSequence.length - 1) {
            if (actor.linked != null) {
                ObjectLists.unlink(actor);
            }
            spriteManager.remove(3, actor);
            if (GameCanvas.currentScreen == 1) {
                GameCanvas.fadeToSubScreen(2);
            }
        }
        if (Flags.hasFlag(actionBit, 1024)) {
            actor.deltaX = 0 + driftX;
            // Frame 3 spawns the effect 35 pixels ahead. With non-zero bulletEnergy it also spawns
            // a bullet 55 pixels ahead using bulletEnergy - 1. Frames 0 to 2 deal the hit.
            if (actor.frameIndex == 3) {
                spawnEffect(14, 0, player.x + (actor.flipBits == 0 ? 35 : -35), player.y - 8, player.flipBits, (byte) 3, 0, 0);
                if (bulletEnergy != 0) {
                    createEffect(22, bulletEnergy - 1, actor.x + (actor.flipBits == 0 ? 55 : -55), actor.y - 20, actor.flipBits, 0, 0, (byte) 4);
                }
            }
            if (actor.frameIndex <= 2) {
                resolveCollisions(actor, 2, 5, 1, false, (byte) 4, (short) 0);
            }
        }
        if (Flags.hasFlag(actionBit, 4194304)) {
            actor.deltaX = dx * (level < 20 && level >= 16 ? 3 : 6) + driftX;
            if (actor.frameIndex == 2) {
                resolveCollisions(actor, 2, 5, 1, false, (byte) 2, (short) 0);
            }
        }
        if (Flags.hasFlag(actionBit, 2048)) {
            actor.deltaX = actor.deltaY != 0 ? actor.flipBits == 0 ? level < 20 && level >= 16 ? 3 : 6 : level < 20 && level >= 16 ? -3 : -6 : 0;
            if (actor.frameIndex == 2) {
                resolveCollisions(actor, 2, 5, 1, false, (byte) 2, (short) 0);
            }
        }
        if (Flags.hasFlag(actionBit, 8192)) {
            actor.deltaX = 0;
            actor.deltaY = 0;
        }
        if (Flags.hasFlag(actionBit, 16384)) {
            // The carried actor is held 33 pixels above. A spriteIndex-43 carried actor has its timer
            // kept at 30 while held.
            actor.linked.setPosition(actor.x, actor.y - 33);
            if (actor.linked.spriteIndex == 43) {
                actor.linked.timer = 30;
            }
        }
        if (Flags.hasFlag(actionBit, 32768)) {
            actor.deltaX = 0 + driftX;
            if (dx != 0) {
                setupSprite(actor, 16, dx, dy);
            }
            if (dy == -1) {
                setupSprite(actor, 17, dx, dy);
            }
            if (actor.deltaY > 0) {
                setupSprite(actor, 18, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 65536)) {
            actor.deltaX = dx * 6 + driftX;
            if (dx == 0) {
                setupSprite(actor, 15, dx, dy);
            }
            if (dy == -1) {
                setupSprite(actor, 17, dx, dy);
            }
            if (actor.deltaY > 0) {
                setupSprite(actor, 18, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 131072)) {
            actor.deltaX = dx * 6 + driftX;
            if (actor.deltaY >= 0) {
                setupSprite(actor, 18, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 262144)) {
            actor.deltaX = dx * 6;
            if (actor.deltaY == 0) {
                setupSprite(actor, 15, dx, dy);
            }
        }
        if (Flags.hasFlag(actionBit, 524288)) {
            actor.deltaX = 0 + driftX;
            if (actor.linked != null) {
                actor.linked.setPosition(actor.x, actor.y - 33);
                // A spriteIndex-90 actor is released with phase 2. Any other carried actor gets action 5
                // before release.
                if (actor.linked.spriteIndex == 90) {
                    actor.linked.phase = 2;
                } else {
                    setupSprite(actor.linked, 5, dx, dy);
                }
                ObjectLists.unlink(actor);
            }
        }
        if (Flags.hasFlag(actionBit, 8388608)) {
            // While above the view the actor drops 24 pixels a tick. Once below the view it is
            // removed, as in the last-frame case above.
            if (actor.y + actor.height < LevelMap.cameraY) {
                actor.deltaY = 24;
            }
            actor.applyMovement();
            if (actor != null && actor.y - actor.height > LevelMap.cameraY + LevelMap.viewHeight) {
                if (actor.linked != null) {
                    ObjectLists.unlink(actor);
                }
                spriteManager.remove(3, actor);
                if (GameCanvas.currentScreen == 1) {
                    GameCanvas.fadeToSubScreen(2);
                }
            }
        }
        // fell out of the map
        if (actor.y >= map.mapPixelHeight + 100) {
            ObjectLists.removeAt(3, index);
            if (actor.linked != null) {
                ObjectLists.unlink(actor);
            }
            killPlayer(actor, 3);
        }
        moveActor(actor, dx, dy, true);
    }

    private final void checkAttack(SpriteObject actor, int dx, int dy) {
        // && binds tighter than ||, so the action-23 check applies only to the key press. A
        // pointer press inside the attack area works in any action, and that area is 50 pixels
        // shorter than AREA_HEIGHT.
        if (actor.animationIndex != 23 && GameCanvas.isKeyPressed(262176)
                || GameCanvas.isKeyPressed(134217728) && isTouchIn(ORIGIN_X, ORIGIN_Y, AREA_WIDTH, AREA_HEIGHT - 50)) {
            switch (actor.animationIndex) {
                case 0:
                case 1:
                    {
                        setupSprite(actor, 10, dx, dy);
                        return;
                    }
                case 5:
                case 6:
                    {
                        setupSprite(actor, 11, dx, dy);
                        return;
                    }
                case 15:
                case 16:
                case 17:
                case 18:
                    {
                        setupSprite(actor, 19, dx, dy);
                        return;
                    }
                case 20:
                case 21:
                    {
                        setupSprite(actor, 22, dx, dy);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Facing 0 moves toward positive x. The actor flips only when dx points against its facing,
     * and the method returns true if it flipped.
     */
    private static boolean turnToward(SpriteObject actor, int dx) {
        if (dx != 0 && (actor.flipBits == 0 && dx < 0 || actor.flipBits == 1 && dx > 0)) {
            actor.toggleFlip(1);
            return true;
        }
        return false;
    }

    private final boolean moveActor(SpriteObject actor, int dx, int dy, boolean turn) {
        return moveAndCollide(actor, dx, turn, true);
    }

    private final boolean moveAndCollide(SpriteObject actor, int dx, boolean turn, boolean collide) {
        int actionBit = 1 << actor.animationIndex;
        // Gravity: deltaY grows by 4 on every call, before pushes and collision are applied.
        actor.deltaY += 4;
        // 0x378063 sets bits 0, 1, 5, 6, 15 to 18, 20 and 21, so only those actions turn the actor
        // toward dx.
        if (turn && (actionBit & 0x378063) != 0) {
            turnToward(actor, dx);
        }
        // A spriteIndex-76 object in layer 10 replaces deltaX and deltaY outright. With several, the one at the
        // lowest index is applied last and wins.
        for (int index = ObjectLists.lists[10].length - 1; index >= 0; index--) {
            SpriteObject other;
            if ((other = ObjectLists.lists[10][index]).spriteIndex == 76) {
                actor.deltaX = LevelMap.clampSideMove(actor, other);
                actor.deltaY = LevelMap.clampUpMove(actor, other);
            }
        }
        // 0x800000 is 1 << 23, so action 23 skips tile collision and keeps falling through the
        // map.
        if (collide && (actionBit & 0x800000) == 0) {
            map.moveActor(actor);
        }
        // 0xf8000 covers bits 15 to 19. In those actions the carried actor is held 33 pixels
        // above, with its fall stopped and the same facing.
        if (actor.linked != null && (actionBit & 0xf8000) != 0) {
            actor.linked.setPosition(actor.x, actor.y - 33);
            actor.linked.deltaY = 0;
            if (actor.flipBits != actor.linked.flipBits) {
                actor.linked.toggleFlip(1);
            }
        }
        // keep the actor inside the visible area
        if (GameCanvas.currentScreen == 1) {
            // During play the actor is held at least 12 pixels inside both edges of the view.
            if (actor.x + actor.deltaX <= LevelMap.cameraX + 12) {
                actor.setPosition(LevelMap.cameraX + 12, actor.y);
            }
            if (actor.x + actor.deltaX >= LevelMap.cameraX + LevelMap.viewWidth - 12) {
                actor.setPosition(LevelMap.cameraX + LevelMap.viewWidth - 12, actor.y);
            }
        }
        return true;
    }

    private final void killPlayer(SpriteObject actor, int layer) {
        for (int index = ObjectLists.lists[10].length - 1; index >= 0; index--) {
            // Each spriteIndex-73 marker in layer 10 spawns from its intData[0] and intData[1] and is then
            // removed.
            if (ObjectLists.lists[10][index].spriteIndex == 73) {
                SpriteObject marker = ObjectLists.lists[10][index];
                spawnMechanism(73, marker.intData[0], marker.intData[1], 0, 0, (byte) 0, 0);
                spriteManager.remove(10, marker);
            }
        }
        // shortData[0] is the life count. At zero it stays 0 and play ends on screen 2. Otherwise the
        // player is removed, shieldPoints is reset to 75 and the lives are saved to record 2 at once.
        if (--actor.shortData[0] <= 0) {
            actor.shortData[0] = 0;
            if (GameCanvas.currentScreen == 1) {
                GameCanvas.fadeToSubScreen(2);
            }
        } else {
            jumpArmed = false;
            shieldPoints = PLAYER_HP_MAX;
            shieldBlinkTimer = 10;
            spriteManager.remove(layer, actor);
            Sound.play(8);
            letterboxOn = true;
            dying = true;
            GameCanvas.setSubScreen(8);
            GameCanvas.setSaveGameInt(2, player.shortData[0]);
            Sound.play(1);
        }
        player.byteData[2] = 0;
        controlsReversed = false;
    }

    private final void respawnPlayer(int x, int y) {
        createPlayer(3, x, y, (byte) 0, (byte) 3);
        setupSprite(player, 12, 0, 0);
        // 66 ticks of blinking after a respawn; updatePlayer shows the player on even ticks only.
        player.byteData[1] = 66;
        letterboxOn = false;
        // The respawn ends the death pan of screen 8, as the other camera moves do.
        GameCanvas.setSubScreen(1);
        Sound.play(1);
        dying = false;
        player.byteData[2] = 0;
        controlsReversed = false;
        respawnCounter = 0;
    }


    // ===== Sprite Spawning =====

    /**
     * 生成一个角色精灵并加入列表 8
     *
     * @param spriteIndex 目标 spriteIndex
     * @param variant     传给 SpriteObject.create 的参数
     * @param animation   初始动画索引
     * @return 创建的精灵
     */
    private final SpriteObject createSprite(int spriteIndex, int x, int y, byte variant, byte animation) {
        SpriteObject s = SpriteObject.create(spriteIndex, x, y, variant);
        s.byteData = new byte[3];
        s.shortData = new short[3];
        s.intData = new int[1];
        s.shortData[0] = this.playerLives;
        s.shortData[1] = this.energy;
        // New sprites, except 91, start flipped when unflipped.
        if (s.flipBits == 0 && spriteIndex != 91) {
            s.toggleFlip(1);
        }
        s.setAnimation(animation, 0);
        s.setPivot(20, 40);
        ObjectLists.add(8, s);
        return s;
    }

    /**
     * 生成主角精灵并设为 player
     *
     * @param spriteIndex 目标角色索引
     * @param facing      1=翻转朝向
     * @param variant     传给 SpriteObject.create 的参数
     */
    private final void spawnSprite(int spriteIndex, int x, int y, byte facing, byte variant) {
        // Records the facing of the latest spawn.
        playerFacing = facing;
        SpriteObject s = SpriteObject.create(spriteIndex, x, y, variant);
        s.byteData = new byte[3];
        s.shortData = new short[3];
        s.shortData[0] = this.playerLives;
        s.shortData[2] = this.shieldPoints;
        s.shortData[1] = this.energy;
        if (facing == 1) {
            s.toggleFlip(1);
        }
        this.player = s;
        // Sprites 92 and 93 use a wider pivot, (40,40), than the others.
        if (spriteIndex != 92 && spriteIndex != 93) {
            s.setPivot(20, 40);
        } else {
            s.setPivot(40, 40);
        }
        this.carrying = false;
        ObjectLists.add(8, s);
    }

    /**
     * 重新生成主角精灵（同 spawnSprite）
     *
     * @param spriteIndex 目标 spriteIndex
     * @param facing      1=翻转朝向
     * @param variant     传给 SpriteObject.create 的参数
     */
    private final void respawnSprite(int spriteIndex, int x, int y, byte facing, byte variant) {
        spawnSprite(spriteIndex, x, y, facing, variant);
    }

    // ===== Key tutorial =====

    /** 按键教学流程：依次提示 keySequence 中的键，并判定每一步成功或失败 */
    private void updateKeyTutorial(SpriteObject p) {
        // Decrements and clamps at 0, so the wait never goes negative.
        stepCooldown = --stepCooldown < 0 ? 0 : stepCooldown;
        hintTimer = --hintTimer < 0 ? 0 : hintTimer;
        // First phase: resolve the previous judgement once its wait has run out. Success waits 15
        // frames and failure waits 5, except attack failure, which waits 15.
        if (stepCooldown == 0) {
            switch (tutorialStep) {
                case 0:  // jump
                    if (stepPassed) {
                        stepPassed = false;
                        tutorialStep = 1;
                        markerHideTimer = 10;
                        // Advances the step and shows the next required key. tutorialKeyMarker must be
                        // set while steps 0–2 are running.
                        tutorialKeyMarker.setAnimation(keySequence[tutorialStep], 0);
                        setStatusText("跳跃成功！", 15);
                        return;
                    }
                    if (stepFailed) {
                        stepFailed = false;
                        setStatusText("跳跃失败！", 5);
                        moveX = 0;
                        moveY = 0;
                        return;
                    }
                    break;
                case 1:  // move left
                    if (stepPassed) {
                        stepPassed = false;
                        tutorialStep = 2;
                        markerHideTimer = 10;
                        tutorialKeyMarker.setAnimation(keySequence[tutorialStep], 0);
                        setStatusText("移动成功！", 15);
                        return;
                    }
                    if (stepFailed) {
                        stepFailed = false;
                        setStatusText("移动失败！", 5);
                        moveX = 0;
                        moveY = 0;
                        return;
                    }
                    break;
                case 2:  // move right
                    if (stepPassed) {
                        stepPassed = false;
                        tutorialStep = 3;
                        markerHideTimer = 10;
                        tutorialKeyMarker.setAnimation(keySequence[tutorialStep], 0);
                        setStatusText("移动成功！", 15);
                        return;
                    }
                    if (stepFailed) {
                        stepFailed = false;
                        setStatusText("移动失败！", 5);
                        moveX = 0;
                        moveY = 0;
                        return;
                    }
                    break;
                case 3:  // attack
                    if (stepPassed) {
                        stepPassed = false;
                        // The final success removes the prompt sprite and sends the game to screen
                        // 1.
                        spriteManager.removeObject(tutorialKeyMarker);
                        tutorialKeyMarker = null;
                        setStatusText("攻击成功！", 15);
                        GameCanvas.setSubScreen(1);
                        useMountSkill(p, moveX, moveY);
                        return;
                    }
                    if (stepFailed) {
                        stepFailed = false;
                        setStatusText("攻击失败！", 5);
                        moveX = 0;
                        moveY = 0;
                        return;
                    }
                    break;
            }
        }
        if (hintTimer == 0) setStatusText(new StringBuffer().append("请按").append(keySequence[tutorialStep]).append("键").toString(), 15);   // 播放提示文字
        // Second phase: read the new input. No input keeps waiting, and any other direction counts
        // as a failure.
        if (stepCooldown == 0) {
            switch (tutorialStep) {
                case 0:  // expects up
                    // Only moveY is checked, so up held with a side key still passes this step.
                    if (moveY == -1) {
                        stepPassed = true;
                        stepCooldown = 15;
                        return;
                    }
                    if (moveX != 0 || moveY != 0) {
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        stepCooldown = 5;
                        return;
                    }
                    break;
                case 1:  // expects left
                    if (moveX == -1) {
                        stepPassed = true;
                        stepCooldown = 15;
                        return;
                    }
                    if (moveX != 0 || moveY != 0) {
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        stepCooldown = 5;
                        return;
                    }
                    break;
                case 2:  // expects right
                    if (moveX == 1) {
                        stepPassed = true;
                        stepCooldown = 15;
                        return;
                    }
                    if (moveX != 0 || moveY != 0) {
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        stepCooldown = 5;
                        return;
                    }
                    break;
                case 3:  // expects attack
                    // The attack step uses a press, not a hold, and calls useMountSkill, so the
                    // skill really fires and costs energy.
                    if (GameCanvas.isKeyPressed(262176)) {
                        stepPassed = true;
                        useMountSkill(p, moveX, moveY);
                        stepCooldown = 15;
                        return;
                    }
                    if (moveX != 0 || moveY != 0) {
                        stepFailed = true;
                        stepCooldown = 15;
                        moveX = 0;
                        moveY = 0;
                    }
                    break;
            }
        }
    }

    // ===== Physics =====

    /**
     * 每帧更新主角：闪烁与冻结计时、读取方向键、能量恢复，
     * 然后应用输入并按动画状态推进移动。
     */
    private final void updateMount(SpriteObject s, int idx) {
        // byteData[1]：闪烁计数，计数期间按帧奇偶交替显示
        // byteData[0]：冻结计数，未归零时跳过本帧
        if (--s.byteData[1] > 0) {
            s.visible = (frame % 2 == 0);
        } else {
            s.byteData[1] = 0;
            s.visible = true;
        }
        if (--s.byteData[0] > 0) {
            return;
        }
        s.byteData[0] = 0;

        // ---- 未保留时清零 deltaX ----
        if (!ready) deltaX = 0;

        if (GameCanvas.currentScreen == 1) {
            // autoWalk forces moveX to 1, leaves moveY as it was and skips useMountSkill, so no
            // skill can start.
            if (autoWalk) {
                moveX = 1;
            } else if (!controlsReversed) {
                // Holding both keys of a pair gives -1 + 1 = 0.
                moveX = (GameCanvas.isKeyHeld(16402) ? -1 : 0) + (GameCanvas.isKeyHeld(32840) ? 1 : 0);
                moveY = (GameCanvas.isKeyHeld(4110) ? -1 : 0) + (GameCanvas.isKeyHeld(8448) ? 1 : 0);
                useMountSkill(s, moveX, moveY);
            } else {
                moveX = (GameCanvas.isKeyHeld(16402) ? 1 : 0) + (GameCanvas.isKeyHeld(32840) ? -1 : 0);
                moveY = (GameCanvas.isKeyHeld(4110) ? -1 : 0) + (GameCanvas.isKeyHeld(8448) ? 1 : 0);
                useMountSkill(s, moveX, moveY);
            }
            // ---- 能量恢复：每 2 帧为主角恢复 1 点 ----
            if (energy < maxEnergy && s.animationIndex != 5 && s.animationIndex != 6) {
                // Recovery raises player.shortData[1]. The energy field itself is changed only by
                // skill costs in useMountSkill.
                if (frame % 2 == 0) { player.shortData[1]++; }
                animCounter++;
                // animCounter wraps once it passes a third of maxEnergy plus the remainder. For
                // example, maxEnergy 31 gives 10 + 1 = 11.
                if (animCounter > maxEnergy / 3 + maxEnergy % 3) {
                    animCounter = 0;
                }
            }
            // byteData[2] 计时期间左右方向反转
            if (s.timer != 0) {
                // Post-decrement: the flag stays true while the counter was above 0 before this
                // frame.
                if (s.byteData[2]-- > 0) {
                    controlsReversed = true;
                } else {
                    s.byteData[2] = 0;
                    controlsReversed = false;
                }
            }
        } else if (GameCanvas.currentScreen == 13) {
            // 按键教学模式
            moveX = (GameCanvas.isKeyHeld(16402) ? -1 : 0) + (GameCanvas.isKeyHeld(32840) ? 1 : 0);
            moveY = (GameCanvas.isKeyHeld(4110) ? -1 : 0) + (GameCanvas.isKeyHeld(8448) ? 1 : 0);
            updateKeyTutorial(s);
        }

        // These run after the freeze check, so a frozen sprite does not move. On screens other
        // than 1 and 13, moveX and moveY keep their last values.
        applyAnimation(s, moveX, moveY);
        updateMountAction(s, idx, moveX, moveY);
    }

    private void updateDash(SpriteObject s) {
        // dashTimer is post-decremented, so starting from 20 the dash runs 21 frames (20 down to
        // 0). The next call sees -2, resets it to 20 and returns to move 0.
        if (dashTimer-- >= 0) {
            s.deltaX = (s.flipBits == 0 ? (level < 20 && level >= 16 ? 5 : 10) : (level < 20 && level >= 16 ? -5 : -10)) + driftX;
        } else if (dashTimer < 0){
            dashTimer = 20;
            setupSprite(s, 0, moveX, moveY);
        }

    }

        // ================================================================
        // Core animation state machine
        // ================================================================

    /**
     * 按动画状态应用精灵的移动与状态切换，并处理跌出场景、结束动画后的移除。
     * @param s 目标精灵
     * @param idx 精灵在列表 8 中的位置（用于 removeAt）
     */
    private final void updateMountAction(SpriteObject s, int idx, int rawMoveX, int rawMoveY) {
        // The mask is taken once, before any block runs. A setAnimation or setupSprite inside one
        // block therefore does not make a later block for the new state run in this frame.
        int mask = 1 << s.animationIndex;
        // Because of the same shift wrap, 0x40 matches spriteIndex 6, 0x10 matches 4 and 0x20
        // matches 5, along with any index 32 higher.
        int spriteBit = 1 << s.spriteIndex;

        // In levels 16–19, sprite 93 moves vertically by input at 4 px per frame instead of
        // falling.
        if (s.spriteIndex == 93 && level < 20 && level >= 16) s.deltaY = 4 * rawMoveY;

        if (Flags.hasFlag(mask, 1)) {
            lastMoveX = 0;
            s.deltaX = 0 + driftX + pushLeft + pushRight;
            if ((spriteBit & 0x40) != 0) {
                if (s.animationIndex != 5 && rawMoveY == -1) { lastMoveX = rawMoveX; setupSprite(s, 2, rawMoveX, rawMoveY); }
            } else {
                if (rawMoveY == -1) { lastMoveX = rawMoveX; if (s.spriteIndex == 93 && level < 20 &&  level >= 16) { setupSprite(s, 7, rawMoveX, rawMoveY); s.deltaY = -1 * 4; } else setupSprite(s, 2, rawMoveX, rawMoveY); }
            }
            if (s.deltaY > 0 ) {
                if (s.spriteIndex == 93 && level < 20 &&  level >= 16) { setupSprite(s, 7, rawMoveX, rawMoveY); s.deltaY = 1 * 5; }  else setupSprite(s, 3, rawMoveX, rawMoveY);
            }
            if (rawMoveX != 0)    {
                if (s.spriteIndex == 93 && level < 20 &&  level >= 16) { setupSprite(s, 7, rawMoveX, rawMoveY); s.deltaY = 1 * 1; }
                else setupSprite(s, 1, rawMoveX, rawMoveY);
            }
        }

        if (Flags.hasFlag(mask, 512)) {
            s.deltaX = 0;
            if (deltaX != 0) s.setAnimation(10, 0);
        }

        if (Flags.hasFlag(mask, 1024)) {
            // This state's speed comes from the Board's deltaX, which is cleared every frame
            // unless ready is set.
            s.deltaX = deltaX * 4;
            if (deltaX == 0) s.setAnimation(9, 0);
        }

        if (Flags.hasFlag(mask, 2048)) {
            s.visible = (frame % 2 == 0);
        }

        if (Flags.hasFlag(mask, 2)) {
            // Sprite 93 walks at 4 in levels 16–19 and 2 elsewhere. Other sprites use the reverse.
            s.deltaX = (s.spriteIndex == 93 ? rawMoveX * ((level < 20 && level >= 16 )? 4 : 2) : rawMoveX * ((level < 20 && level >= 16 )? 2 : 4)) + driftX + pushLeft + pushRight;
            if (rawMoveX == 0) { if (player.spriteIndex == 91 && jumpArmed) s.setAnimation(7, 0); else setupSprite(s, 0, rawMoveX, rawMoveY); }
            if ((spriteBit & 0x40) != 0) {
                if (s.animationIndex != 5 && rawMoveY == -1) { lastMoveX = rawMoveX; setupSprite(s, 2, rawMoveX, rawMoveY); }
            } else {
                if (rawMoveY == -1) { lastMoveX = rawMoveX; setupSprite(s, 2, rawMoveX, rawMoveY); }
            }
            if (s.deltaY > 0) setupSprite(s, 3, rawMoveX, rawMoveY);
        }

        if (Flags.hasFlag(mask, 4)) {
            if (rawMoveX != 0) lastMoveX = rawMoveX;
            // lastMoveX keeps the last horizontal input, so an airborne sprite keeps drifting without
            // a key held. Sprite 93 and the others swap speeds 5 and 2 in levels 16–19.
            s.deltaX = s.spriteIndex == 93 ? lastMoveX * ((level < 20 && level >= 16 )? 5 :2) + driftX : lastMoveX * ((level < 20 && level >= 16 )?  2 : 5) + driftX;
            if (s.deltaY >= 0) setupSprite(s, 3, rawMoveX, rawMoveY);
        }

        if (Flags.hasFlag(mask, 8)) {
            if (rawMoveX != 0) lastMoveX = rawMoveX;
            s.deltaX = lastMoveX * 5 + driftX;
            if (s.deltaY == 0) { if (player.spriteIndex == 91 && jumpArmed) s.setAnimation(7, 0); else setupSprite(s, 0, rawMoveX, rawMoveY); }
        }

        if (Flags.hasFlag(mask, 16)) {
            s.deltaX = (s.flipBits == 0 ? -4 : 4) + driftX + pushLeft + pushRight;
            if (s.deltaY == 0) { if (player.spriteIndex == 91 && jumpArmed) s.setAnimation(7, 0); else setupSprite(s, 0, rawMoveX, rawMoveY); }
        }

        if (Flags.hasFlag(mask, 32)) {
            s.deltaX = pushLeft + pushRight;
            if (s.frameIndex == 2) {
                if ((spriteBit & 0x10) != 0) createEffect(23, 0, s.x + s.getBoxLeft(2) + s.getBoxWidth(2), s.y + s.getBoxTop(2) + s.getBoxWidth(2), s.flipBits, 0, -12, (byte)3);
                if ((spriteBit & 0x20) != 0) {
                    createEffect(24, 0, s.x + s.getBoxLeft(2) + s.getBoxWidth(2), s.y + s.getBoxTop(2) + s.getBoxWidth(2), s.flipBits, 0, 0, (byte)3);
                    s.deltaX = (s.flipBits == 0 ? -4 : 4) + driftX;
                    s.deltaY = -5;
                }
            }
            if ((spriteBit & 0x40) != 0) {
                if (dashTimer-- >= 0) {
                    s.deltaX = (s.flipBits == 0 ? 10 : -10) + driftX;
                    if (rawMoveY == -1) { setupSprite(s, 6, rawMoveX, rawMoveY); }
                } else if (dashTimer < 0){
                    dashTimer = 20;
                    setupSprite(s, 0, rawMoveX, rawMoveY);
                }
            }
            // The shift uses only the low five bits of spriteIndex, so 91, 92 and 93 map to bits
            // 27, 28 and 29 (0x8000000, 0x10000000, 0x20000000). This test picks those three
            // sprites. Indices 27–29 and 59–61 would match too.
            if ((spriteBit & (0x8000000 | 0x10000000 | 0x20000000)) != 0) {
                if ((spriteBit & 0x10000000) != 0 && s.frameIndex == 1) createEffect(105, 0, s.x + (s.flipBits == 0 ? 1 : -1) * 15, s.y, s.flipBits, 0, 0, (byte)4);
                if (s.frameIndex == s.frameSequence.length - 1) {
                    if (rawMoveY <= 0 && s.deltaY <= 0) {
                        if (rawMoveY < 0 && s.deltaY == 0) { setupSprite(s, 2, rawMoveX, rawMoveY); }
                        else if (rawMoveY == 0) {
                            if (rawMoveX != 0) setupSprite(s, 1, rawMoveX, rawMoveY); else if (player.spriteIndex == 91 && jumpArmed) s.setAnimation(7, 0); else setupSprite(s, 0, rawMoveX, rawMoveY);
                        }
                    } else { s.setAnimation(3, 0); }
                }
                // Sprites 91–93 get an extra frame step here on top of their normal animation.
                resolveCollisions(s, 2, 5, 1, false, (byte)0, (short)0);
                s.advanceFrame();
            }
        }

        if (Flags.hasFlag(mask, 64)) {
            s.deltaX = pushLeft + pushRight;
            if ((spriteBit & 0x8000000) != 0 && s.frameIndex == s.frameSequence.length - 1) setupSprite(s, 0, rawMoveX, rawMoveY);
            if ((spriteBit & 0x10000000) != 0) {
                updateDash(s);
                // Created only while carried is null. If createEffect returns null, it is retried
                // on the next frame 0.
                if (s.frameIndex == 0 && carried == null) { carried = createEffect(106, 0, s.x, s.y, s.flipBits, 0, 0, (byte)4); }
                if (rawMoveY == -1) { s.deltaY = -10; }
            }
            if ((spriteBit & 0x40) != 0) {
                s.deltaX = (s.flipBits == 0 ? (level < 20 && level >= 16  ? 5 : 10) : (level < 20 && level >= 16 ? -5 : -10)) + driftX;
                resolveCollisions(s, 2, 5, 1, false, (byte)0, (short)0);
            }
            // Back to move 0 on landing, except when the player is 92 or s is 91. dashTimer is
            // reset so the next dash gets its full length.
            if (s.deltaY == 0 && player.spriteIndex != 92 && s.spriteIndex != 91) { dashTimer = 20; setupSprite(s, 0, rawMoveX, rawMoveY); }
        }

        if (Flags.hasFlag(mask, 128)) {
            if (s.spriteIndex == 91 && jumpArmed) {
                s.deltaX = 0 + driftX + pushLeft + pushRight;
                if (rawMoveX != 0) setupSprite(s, 1, rawMoveX, rawMoveY);
                if (rawMoveY == -1) { lastMoveX = rawMoveX; setupSprite(s, 2, rawMoveX, rawMoveY); }
                if (s.deltaY > 0) setupSprite(s, 3, rawMoveX, rawMoveY);
            } else if (s.spriteIndex == 93 && level < 20 &&  level >= 16) {
                s.deltaX = 4 * rawMoveX;
                if (rawMoveX == 0 && rawMoveY == 0)
                    setupSprite(s, 0, rawMoveX, rawMoveY);
            } else {
                s.deltaX = s.flipBits == 0 ? -4 : 4 + pushLeft + pushRight;
                // Landing takes two grounded frames. The first sets phase to 1, and the second
                // switches to move 0. That second frame returns early, skipping removal, the fall
                // check and moveSpriteOnMap.
                if (s.phase == 1 && s.deltaY == 0) {
                    dashTimer = 20; s.phase = 0;
                    setupSprite(s, 0, rawMoveX, rawMoveY);
                    return;
                } else if (s.phase == 0 && s.deltaY == 0) { s.phase = 1; }
            }
        }

        if (Flags.hasFlag(mask, 256)) {
            if ((s != null) && s.frameIndex == s.frameSequence.length - 1) {
                if (s.linked != null) {
                    ObjectLists.unlink(s);
                }
                // idx must be s's current position in list 8, or the wrong entry is removed. s is
                // still used below after removal.
                ObjectLists.removeAt(8, idx);
                // Removing the finishing sprite during play sends screen 1 on to screen 2.
                if (GameCanvas.currentScreen == 1) GameCanvas.fadeToSubScreen(2);
            }
        }

        // A sprite 100 px below the map bottom is killed.
        if (s.y >= map.mapPixelHeight + 100) {
            killPlayer(s, 8);
        }

        moveSpriteOnMap(s, rawMoveX, rawMoveY, true);
    }

    /**
     * 处理攻击键与 0 键：按当前动画状态发动技能，
     * pendingMove 为 false 时每次消耗三分之一的最大能量。
     */
    private final void useMountSkill(SpriteObject p, int dirX, int dirY) {
        // A 134217728 press counts only inside the rectangle of the view origin and size with 50
        // px taken off the height.
        if (GameCanvas.isKeyPressed(262176)  || (GameCanvas.isKeyPressed(134217728) && isTouchIn(ORIGIN_X, ORIGIN_Y, AREA_WIDTH, AREA_HEIGHT - 50)) ) {
            switch (p.animationIndex) {
                case 0: case 1: case 2: case 3: case 7: case 10:
                    // An armed sprite 91 spends jumpArmed instead of energy and spawns effect 49
                    // 30 px above.
                    if (jumpArmed && p.spriteIndex == 91) {
                        jumpArmed = false;
                        p.setAnimation(6, 0);
                        createEffect(49, 0, p.x + p.getBoxLeft(1) + (p.flipBits == 1? 0 : p.getBoxWidth(1)), p.y - 30, p.flipBits, 0, 0, (byte)3);
                        break;
                    }
                    if (!pendingMove) {
                        // The cost is maxEnergy / 3 in integer division, and energy must be
                        // strictly greater than it. With maxEnergy 30 the cost is 10, so energy 10
                        // cannot cast.
                        if (energy > maxEnergy / 3) {
                            energy -= maxEnergy / 3; player.shortData[1] = energy;
                            if (p.animationIndex != 2 && p.animationIndex != 3) {
                                setupSprite(p, 5, dirX, dirY);
                            } else { p.setAnimation(5, 0); if (p.deltaY == 0) { p.deltaY = 3; } }
                        }
                    } else {
                        if (p.animationIndex != 2 && p.animationIndex != 3) {
                            setupSprite(p, 5, dirX, dirY);
                        } else { p.setAnimation(5, 0); if (p.deltaY == 0) { p.deltaY = 3; } }
                    }
                    break;
            }
        } else if (GameCanvas.isKeyPressed(128) && p.spriteIndex == 92) {
            // dashTimer is reset on any 128 press by sprite 92, even when the state or energy
            // blocks the skill.
            dashTimer = 20;
            switch (p.animationIndex) {
                case 0: case 1: case 2: case 3: case 7: case 10:
                    if (!pendingMove) {
                        if (energy > maxEnergy / 3) {
                            energy -= maxEnergy / 3; player.shortData[1] = energy;
                            setupSprite(p, 6, dirX, dirY);
                        }
                    } else {
                        setupSprite(p, 6, dirX, dirY);
                    }
                    break;
            }
        }
    }

    /**
     * 对精灵施加重力与平台修正，并在场景中移动它
     * @param s      待处理精灵
     * @param dirX  X 方向输入
     * @param dirY  Y 方向输入
     * @param checkDirection 是否在动画状态 0–3、7 时调用 turnToward
     * @return 总是 true
     */
    private final boolean moveSpriteOnMap(SpriteObject s, int dirX, int dirY, boolean checkDirection) {
        return moveSprite(s, dirX, dirY, checkDirection, true);
    }

    /**
     * 对精灵施加重力、与 76 号精灵的碰撞修正、场景移动及镜头边界限制
     * @param s          待处理精灵
     * @param dirX     X 方向输入
     * @param dirY     Y 方向输入
     * @param checkDirection 是否在动画状态 0–3、7 时调用 turnToward
     * @param moveOnMap 是否由场景移动精灵
     * @return 总是 true
     */
    private final boolean moveSprite(SpriteObject s, int dirX, int dirY, boolean checkDirection, boolean moveOnMap) {
        int sprMask = 1 << s.animationIndex;
        // 重力：第 16–19 关的 93 号角色不受重力
        s.deltaY += s.spriteIndex == 93  && level < 20 && level >= 16? 0 : 4;

        // 动画状态 0–3、7 时调用 turnToward（cavalryEffect 除外）
        if (checkDirection && (sprMask & 0x8F) != 0 && s != cavalryEffect) {
            turnToward(s, dirX);
        }

        int n = ObjectLists.lists[10].length;
        // The list is walked backwards. Each sprite 76 overwrites deltaX and deltaY, so with
        // several of them each clamp starts from the previous one's result. This happens before
        // moveActor, so the clamp applies to this frame's move.
        while (--n >= 0) {
            SpriteObject o = ObjectLists.lists[10][n];
            if (o.spriteIndex == 76) {
                s.deltaX = LevelMap.clampSideMove(s, o);
                s.deltaY = LevelMap.clampUpMove(s, o);
            }
        }

        if (moveOnMap) {
            map.moveActor(s);

            // Sprite 6 stopped horizontally during move 5 ends in move 7 with a fresh cooldown.
            if (s.spriteIndex == 6 && s.animationIndex == 5 && s.deltaX == 0){ dashTimer = 20;
                setupSprite(s, 7, dirX, dirY); }
        }

        // 限制在镜头水平范围内
        if (GameCanvas.currentScreen != 8) {
            // Keeps x at least 12 px inside the camera edges. For example, cameraX 100 and
            // viewWidth 240 allow x from 112 to 328. Only the position is reset; deltaX is left as
            // it is.
            if (s.x + s.deltaX <= LevelMap.cameraX + 12 ) s.setPosition(LevelMap.cameraX + 12 , s.y);
            if (s.x + s.deltaX >= LevelMap.cameraX + LevelMap.viewWidth - 12) s.setPosition(LevelMap.cameraX + LevelMap.viewWidth - 12, s.y);
            // In levels 16–19, sprite 93 is held from rising past its pivot.
            if (s.spriteIndex == 93 && level < 20 && level >= 16 && (s.y + s.deltaY) <= s.pivotY) s.setPosition(s.x, LevelMap.cameraY + s.pivotY);
        }
        return true;
    }

    // ===== Effects & Ancillary Creation =====

    /**
     * 生成特效精灵并加入列表 4
     * @param spriteIndex 精灵类型
     * @param animation 动画索引
     * @param x 起始 x
     * @param y 起始 y
     * @param flipFlag 1=水平翻转
     * @param deltaX x 方向移动量（像素/帧）
     * @param deltaY y 方向移动量（像素/帧）
     * @param layerIndex 传给 SpriteObject.create 的参数
     * @return 创建的效果精灵，创建失败时可能为 null
     */
    private final SpriteObject createEffect(int spriteIndex, int animation, int x, int y, int flipFlag, int deltaX, int deltaY, byte layerIndex) {
        SpriteObject effect = null;
        // Any exception leaves effect null, and the sprite is not added to list 4. Callers must
        // allow a null return.
        try {
            effect = SpriteObject.create(spriteIndex, x, y, layerIndex);
            if (flipFlag == 1) { effect.toggleFlip(1); }
            effect.byteData = new byte[1];
            effect.setAnimation(animation, 0);
            effect.deltaX = deltaX;
            effect.deltaY = deltaY;
            ObjectLists.add(4, effect);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return effect;
    }


private final void applyChosenMount() {
        if (GameCanvas.selectedCavalry != -1) {
            // selectedCavalry 3, 2, 0, 1, 4 and 5 select sprites 4, 6, 91, 92, 93 and 5. A branch is
            // skipped once the player already uses that sprite, so a request that stays pending
            // does not respawn again.
            if (GameCanvas.selectedCavalry + 2 == 5 && player.spriteIndex != 4) {
                rememberPosition(player.spriteIndex != 3);
                // Probes the tile 50 pixels above the remembered y, and a -1 cell there lifts the
                // respawn point by 10. Above row 0 there is no cell to probe.
                if (rememberedY >= 50 && map.collisionMap[(rememberedY - 10 - 40) / map.tileHeight][rememberedX / map.tileWidth] == -1) {
                    rememberedY -= 10;
                }
                respawnSprite(4, rememberedX, rememberedY, playerFacing, (byte) 3);
            }
            if (GameCanvas.selectedCavalry + 2 == 4 && player.spriteIndex != 6) {
                rememberPosition(player.spriteIndex != 3);
                if (rememberedY >= 50 && map.collisionMap[(rememberedY - 10 - 40) / map.tileHeight][rememberedX / map.tileWidth] == -1) {
                    rememberedY -= 10;
                }
                respawnSprite(6, rememberedX, rememberedY, playerFacing, (byte) 3);
            }
            if (GameCanvas.selectedCavalry + 2 == 2 && player.spriteIndex != 91) {
                rememberPosition(player.spriteIndex != 3);
                if (rememberedY >= 50 && map.collisionMap[(rememberedY - 10 - 40) / map.tileHeight][rememberedX / map.tileWidth] == -1) {
                    rememberedY -= 10;
                }
                respawnSprite(91, rememberedX, rememberedY, playerFacing, (byte) 3);
            }
            if (GameCanvas.selectedCavalry + 2 == 3 && player.spriteIndex != 92) {
                rememberPosition(player.spriteIndex != 3);
                // 92 and 93 also shift x by 10. It moves right when the cell 30 pixels left of the
                // remembered x is 0, and left otherwise.
                if (map.collisionMap[rememberedY / map.tileHeight][(rememberedX - 30) / map.tileWidth] == 0) {
                    rememberedX += 10;
                } else {
                    rememberedX -= 10;
                }
                if (rememberedY >= 50 && map.collisionMap[(rememberedY - 10 - 40) / map.tileHeight][rememberedX / map.tileWidth] == -1) {
                    rememberedY -= 10;
                }
                respawnSprite(92, rememberedX, rememberedY, playerFacing, (byte) 3);
            }
            if (GameCanvas.selectedCavalry + 2 == 6 && player.spriteIndex != 93) {
                rememberPosition(player.spriteIndex != 3);
                if (map.collisionMap[rememberedY / map.tileHeight][(rememberedX - 30) / map.tileWidth] == 0) {
                    rememberedX += 10;
                } else {
                    rememberedX -= 10;
                }
                if (rememberedY >= 50 && map.collisionMap[(rememberedY - 10 - 40) / map.tileHeight][rememberedX / map.tileWidth] == -1) {
                    rememberedY -= 10;
                }
                respawnSprite(93, rememberedX, rememberedY, playerFacing, (byte) 3);
            }
            if (GameCanvas.selectedCavalry + 2 == 7 && player.spriteIndex != 5) {
                rememberPosition(player.spriteIndex != 3);
                if (rememberedY >= 50 && map.collisionMap[(rememberedY - 10 - 40) / map.tileHeight][rememberedX / map.tileWidth] == -1) {
                    rememberedY -= 10;
                }
                respawnSprite(5, rememberedX, rememberedY, playerFacing, (byte) 3);
            }
        }

        // With no screen pending, the player reverts to sprite 3 in place, taken out of list 8.
        if (GameCanvas.selectedCavalry == -1 && player != null && player.spriteIndex != 3) {
            rememberPosition(true);
            if (rememberedY >= 50 && map.collisionMap[(rememberedY - 10 - 40) / map.tileHeight][rememberedX / map.tileWidth] == -1) {
                rememberedY -= 10;
            }
            createPlayer(3, rememberedX, rememberedY, playerFacing, (byte) 3);
        }
        // The request is cleared when 512 is active and either farthestStage is above 0 or the player
        // is at x 1120 or beyond.
        if (GameCanvas.isKeyActive(512) && (farthestStage > 0 || player.x >= 1120)) {
            GameCanvas.selectedCavalry = -1;
        }
    }

    private final void updateAttackEffect(SpriteObject sprite, int index) {
        // byteData[0] is a per-sprite delay: while it stays positive the whole update is skipped.
        // Resetting it to 0 stops the byte from sinking past -128 and wrapping to a delay of 127
        // updates.
        if (--sprite.byteData[0] > 0) {
            return;
        }
        sprite.byteData[0] = 0;
        applyChosenMount();
        switch (sprite.spriteIndex) {
            case 24:
                // Moves 15 pixels per update in its facing direction while within 20 pixels of the
                // view, and is removed from list 4 once outside. Both collision checks still run
                // on the removing update.
                if (sprite.x <= LevelMap.cameraX + LevelMap.viewWidth + 20 && sprite.x >= LevelMap.cameraX - 20) {
                    sprite.deltaX = sprite.flipBits == 0 ? 15 : -15;
                    sprite.applyMovement();
                } else {
                    ObjectLists.removeAt(4, index);
                }
                resolveCollisions(sprite, 2, 5, 1, false, (byte) 4, (short) 0);
                resolveCollisions(sprite, 2, 10, 1, false, (byte) 4, (short) 0);
                return;
            case 23:
                // Falls in an arc, gaining 4 of downward speed per update. It is dropped on a hit
                // against list 5 or 10, or on leaving the left, right or bottom of the view.
                if (sprite.x <= LevelMap.cameraX + LevelMap.viewWidth + 10 && sprite.x >= LevelMap.cameraX && sprite.y <= LevelMap.cameraY + LevelMap.viewHeight + 10) {
                    sprite.deltaX = sprite.flipBits == 0 ? 12 : -12;
                    sprite.deltaY += 4;
                    sprite.applyMovement();
                    if (resolveCollisions(sprite, 2, 5, 1, true, (byte) 0, (short) 0) || resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0)) {
                        ObjectLists.removeAt(4, index);
                    }
                } else {
                    ObjectLists.removeAt(4, index);
                }
                return;
            case 22:
                break;
            case 49:
                resolveCollisions(sprite, 2, 11, 1, true, (byte) 0, (short) 0);
                if (sprite.x <= LevelMap.cameraX + LevelMap.viewWidth + 10 && sprite.x >= LevelMap.cameraX && sprite.y <= LevelMap.cameraY + LevelMap.viewHeight + 10) {
                    sprite.deltaX = sprite.flipBits == 0 ? 6 : -6;
                    sprite.deltaY = 0;
                    sprite.applyMovement();
                    if (resolveCollisions(sprite, 2, 5, 1, true, (byte) 0, (short) 0) || resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0)) {
                        ObjectLists.removeAt(4, index);
                    }
                } else {
                    ObjectLists.removeAt(4, index);
                }
                break;
            case 105:
                resolveCollisions(sprite, 2, 11, 1, true, (byte) 0, (short) 0);
                resolveCollisions(sprite, 2, 5, 1, true, (byte) 0, (short) 0);
                // Plays its animation once and is removed on the last frame.
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    ObjectLists.removeAt(4, index);
                } else {
                    sprite.advanceFrame();
                }
                return;
            case 106:
                resolveCollisions(sprite, 2, 11, 1, true, (byte) 0, (short) 0);
                resolveCollisions(sprite, 2, 5, 1, true, (byte) 0, (short) 0);
                // Lives only while the player is in animation 6, and carried is cleared with it.
                // It still snaps to the player on that final update.
                if (player.animationIndex != 6) {
                    ObjectLists.removeAt(4, index);
                    carried = null;
                }
                sprite.setPosition(player.x, player.y);
                sprite.stepFrame();
                return;
            default:
                return;
        }
        // sprites 22 and 49 continue here
        if (sprite.advanceFrame() && sprite.spriteIndex != 49 && sprite.spriteIndex != 106 && sprite.spriteIndex != 105) {
            ObjectLists.removeAt(4, index);
            return;
        }
        sprite.applyMovement();
        resolveCollisions(sprite, 2, 5, 1, false, (byte) 0, (short) 1);
    }

    private final void rememberPosition(boolean mounted) {
        rememberedX = player.x;
        rememberedY = player.y;
        playerFacing = player.flipBits;
        // Taken out of list 8 when mounted is true and out of list 3 otherwise. x, y and facing
        // are kept for the respawn that follows.
        spriteManager.remove(mounted ? 8 : 3, player);
    }

    private final SpriteObject spawnSprite(int spriteDefinition, int posX, int posY, int directionType, byte spriteType, byte mapValue) {
        SpriteObject sprite = SpriteObject.create(spriteDefinition, posX, posY, spriteType);

        if (directionType == 1) {
            sprite.toggleFlip(1);
        }

        // Slot 0 is the update delay and slot 6 the blink counter read by the update methods.
        // Every spawn gets fresh arrays.
        sprite.byteData = new byte[7];
        sprite.byteData[1] = 10;
        sprite.byteData[2] = 0;
        sprite.byteData[3] = 0;
        sprite.shortData = new short[4];
        sprite.intData = new int[2];

        if (sprite.spriteIndex == 36 || sprite.spriteIndex == 35) {
            sprite.setAnimation(1, 0);
            sprite.shortData[0] = 4;
        }
        if (sprite.spriteIndex == 37 || sprite.spriteIndex == 38 || sprite.spriteIndex == 34 || sprite.spriteIndex == 41) {
            sprite.setAnimation(1, 0);
            // Inside the outer block only 37 and 38 can pass this test, so 34 and 41 get no
            // mapValue. 39 and 40 store theirs in their own blocks below.
            if (sprite.spriteIndex == 37 || sprite.spriteIndex == 38 || sprite.spriteIndex == 39 || sprite.spriteIndex == 40) {
                sprite.shortData[3] = mapValue;
            }
        }
        if (sprite.spriteIndex == 42) {
            sprite.intData[1] = posY;
            sprite.setAnimation(Flags.randomInRange(0, 1) == 0 ? 1 : 0, 0);
            sprite.shortData[3] = mapValue;
        }
        if (sprite.spriteIndex == 39) {
            sprite.setAnimation(1, 0);
            sprite.shortData[2] = (short) Flags.randomInRange(0, 1);
            sprite.shortData[3] = mapValue;
        }
        if (sprite.spriteIndex == 40) {
            sprite.setAnimation(1, 0);
            sprite.shortData[2] = (short) Flags.randomInRange(0, 1);
            sprite.shortData[3] = mapValue;
        }
        if (sprite.spriteIndex == 43) {
            sprite.byteData[3] = 1;
            sprite.byteData[2] = 1;
            sprite.setAnimation(1, 0);
        }
        if (sprite.spriteIndex == 44) {
            sprite.shortData[0] = 6;
            // 44, 45 and 46 replace any current boss.
            boss = sprite;
            if (level == 0) {
                setPendingAction(47);
            }
            if (level == 7) {
                setPendingAction(45);
                loadBossSprites(0);
            }
            setupSprite(player, 0, 0, 0);
        }
        if (sprite.spriteIndex == 45) {
            boss = sprite;
            sprite.shortData[0] = 10;
            routeStep = 0;
            setPendingAction(46);
            loadBossSprites(1);
        }
        if (sprite.spriteIndex == 46) {
            boss = sprite;
            sprite.shortData[0] = 9;
            setupSprite(player, 0, 0, 0);
            loadBossSprites(2);
        }
        int listIndex = 5;
        SpriteObject target = sprite;
        if (sprite.spriteIndex == 47) {
            // 47 becomes the boss only when none exists; otherwise it becomes activeUnit.
            if (boss == null) {
                boss = sprite;
                sprite.shortData[0] = 6;
                boss.setAnimation(0,0);
                loadBossSprites(2);
                sprite.setPivot(10, 40);
                listIndex = 5;
                target = boss;
            } else {
                activeUnit = sprite;
                activeUnit.shortData[0] = 1;
                activeUnit.setAnimation(0,0);
                sprite.setPivot(10, 40);
                listIndex = 5;
                target = activeUnit;
            }
        }
        // listIndex is always 5 and target is always sprite here, so every spawn joins list 5.
        ObjectLists.add(listIndex, target);
        return sprite;
    }

    private final void spawnDefault(int spriteDefinition, int posX, int posY, int directionType) {
        spawnSprite(spriteDefinition, posX, posY, directionType, (byte) 2, (byte) 1);
    }

    private final void updateEntity(SpriteObject sprite, int index) {
        updateVisibility(sprite, 60);

        // On levels 7 and 22 in fast mode, entities get only their visibility update and stay
        // frozen.
        if (autoWalk && (level == 7 || level == 22)) {
            return;
        }

        // While the player is sprite 91, an entity in animation 4 is held 40 pixels above the
        // player at its box offset, with vertical speed cleared. Frame 6 is applied only on the
        // player's frames 4 to second-last.
        if (player.spriteIndex == 91 && sprite.animationIndex == 4) {
            sprite.setPosition(player.x + player.getBoxLeft(2), player.y - 40);
            sprite.deltaY = 0;
            if (player.frameIndex > 3 && player.frameIndex < player.frameSequence.length - 1) {
                setupSprite(sprite, 6, 0, 0);
            }
        }

        if (sprite.spriteIndex == 43 && sprite.byteData[0] > 0) {
            setupSprite(sprite, 6, 0, 0);
        }

        if (--sprite.byteData[0] > 0) {
            return;
        }
        sprite.byteData[0] = 0;

        if (sprite.spriteIndex == 47) {
            updateBoss47(sprite);
            return;
        }
        if (sprite.spriteIndex == 44) {
            applyAnimation(sprite, 0, 0);
            updateBehavior(sprite, index);
            return;
        }
        applyAnimation(sprite, 0, 0);
        updateEnemy(sprite, index);
    }

    /**
     * Speed 0 gives deltaX ±5 and deltaY -35; speed 3 gives ±11 and -20. Equal x picks a side at
     * random.
     */
    private void aimAtPlayer(SpriteObject sprite, int speed) {
        if (sprite.x > player.x) {
            sprite.deltaX = -(5 + (speed << 1));
        } else if (sprite.x < player.x) {
            sprite.deltaX = 5 + (speed << 1);
        } else if (sprite.x == player.x) {
            sprite.deltaX = Flags.randomInRange(1, 2) == 1 ? -(5 + (speed << 1)) : 5 + (speed << 1);
        }
        sprite.deltaY = -(35 - speed * 5);
    }

    private final void updateBehavior(SpriteObject sprite, int index) {
        // Holds one bit per animation index, e.g. animation 5 gives 32 and animation 9 gives 512.
        // Each mask below selects one animation.
        int bit = 1 << sprite.animationIndex;

        if (GameCanvas.currentScreen == 1) {
            // On screen 1 the sprite is kept 40 pixels inside each map edge. The test uses the
            // position after this update's deltaX.
            if (sprite.x + sprite.deltaX <= 40) {
                sprite.setPosition(40, sprite.y);
            }
            if (sprite.x + sprite.deltaX >= map.mapPixelWidth - 40) {
                sprite.setPosition(map.mapPixelWidth - 40, sprite.y);
            }
        }

        // While byteData[6] is positive the sprite shows on even frames only, so it blinks; at zero
        // it is clamped and shown.
        if (--sprite.byteData[6] > 0) {
            sprite.visible = frame % 2 == 0;
        } else {
            sprite.byteData[6] = 0;
            sprite.visible = true;
        }

        if (Flags.hasFlag(bit, 1)) {
            sprite.deltaX = 0;
            sprite.deltaY = 0;
            reroute(sprite);
        }

        if (Flags.hasFlag(bit, 2) && sprite.frameIndex == sprite.frameSequence.length - 1) {
            aimAtPlayer(sprite, turnCount);
            if (sprite.deltaX < 0) {
                sprite.setAnimation(4, 0);
            } else if (sprite.deltaX > 0) {
                sprite.setAnimation(2, 0);
            }
        }

        if (Flags.hasFlag(bit, 4) || Flags.hasFlag(bit, 16)) {
            if (sprite.deltaY >= -4 && sprite.deltaY < 0) {
                sprite.setAnimation(3, 0);
            }
            if (sprite.deltaY == 0) {
                sprite.setAnimation(5, 0);
            }
        }

        if (Flags.hasFlag(bit, 8)) {
            if (sprite.deltaX < 0) {
                sprite.setAnimation(2, 0);
            }
            if (sprite.deltaX > 0) {
                sprite.setAnimation(4, 0);
            }
        }

        if (Flags.hasFlag(bit, 32)) {
            if (sprite.deltaY == 0) {
                sprite.deltaX = 0;
            }
            attackTarget(sprite, (byte) 1);
            if (sprite.frameIndex == 1) {
                // Rises once per update spent on frame 1 and is capped at 3. It is the speed for
                // aimAtPlayer, so each step adds 2 to the horizontal speed and takes 5 off the
                // upward speed.
                turnCount = ++turnCount > 3 ? (byte) 3 : turnCount;
            }
            if (turnCount != 3) {
                if (sprite.frameIndex == 2 && player.byteData[1] == 0) {
                    sprite.setAnimation(1, 0);
                } else if (player.byteData[1] != 0) {
                    turnCount = 0;
                    sprite.setAnimation(0, 0);
                }
            } else if (turnCount == 3 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                turnCount = 0;
                sprite.setAnimation(Flags.randomInRange(1, 2) == 1 ? 1 : 0, 0);
            }
            if (sprite.frameIndex >= 2 && sprite.frameIndex < sprite.frameSequence.length - 2) {
                // Three entities spread across the box width are spawned on every update from
                // frame 2 to the third-last frame, not once per attack.
                spawnEffect(13, 0, sprite.x - (sprite.getBoxWidth(2) >> 1), sprite.y, 0, (byte) 4, 0, 0, sprite);
                spawnEffect(13, 0, sprite.x, sprite.y, 0, (byte) 4, 0, 0, sprite);
                spawnEffect(13, 0, sprite.x + (sprite.getBoxWidth(2) >> 1), sprite.y, 0, (byte) 4, 0, 0, sprite);
            }
        }

        if (Flags.hasFlag(bit, 64)) {
            sprite.phase = 2;
            flipped = false;
        }

        // Animation 7 sweeps 6 pixels per update while gauge counts between 15 and 0, about 15
        // updates per leg. At the first end flipped is set and the direction reverses. At the
        // second end the sprite stops and picks animation 0 or 1 from player.byteData[1].
        if (Flags.hasFlag(bit, 128)) {
            attackTarget(sprite, (byte) 1);
            switch (sprite.phase) {
                case 0: {
                    sprite.deltaX = -6;
                    gauge = --gauge < 0 ? (byte) 0 : gauge;
                    if (gauge == 0) {
                        if (flipped) {
                            sprite.deltaX = 0;
                            if (player.byteData[1] > 0) {
                                sprite.setAnimation(0, 0);
                            } else {
                                sprite.setAnimation(1, 0);
                            }
                        } else {
                            flipped = true;
                            sprite.phase = 1;
                        }
                    }
                    break;
                }
                case 1: {
                    sprite.deltaX = 6;
                    gauge = ++gauge > 15 ? (byte) 15 : gauge;
                    if (gauge == 15) {
                        if (flipped) {
                            sprite.deltaX = 0;
                            if (player.byteData[1] > 0) {
                                sprite.setAnimation(0, 0);
                            } else {
                                sprite.setAnimation(1, 0);
                            }
                        } else {
                            flipped = true;
                            sprite.phase = 0;
                        }
                    }
                    break;
                }
                // phase 2 is set by animation 6. It starts the first leg away from the player's
                // side, with gauge at the matching end.
                case 2: {
                    sprite.deltaX = 0;
                    if (sprite.x > player.x) {
                        sprite.phase = 0;
                        gauge = 15;
                    } else if (sprite.x < player.x) {
                        sprite.phase = 1;
                        gauge = 0;
                    } else {
                        sprite.setAnimation(0, 0);
                    }
                    break;
                }
            }
        }

        if (Flags.hasFlag(bit, 256)) {
            sprite.deltaX = 0;
            sprite.deltaY = 0;
        }

        if (Flags.hasFlag(bit, 512)) {
            if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                spawnEffect(18, 1, sprite.x, sprite.y, 0, (byte) 4, 0, 0, null);
                spawnEffect(18, 2, sprite.x, sprite.y - 40, 0, (byte) 4, 0, 0, null);
                setPendingAction(48);
                boss = null;
                bossUiImages = null;
                // The sprite leaves list 5 only here, on the last frame, as the other bosses do;
                // removed on an earlier update it would never reach action 48.
                ObjectLists.removeAt(5, index);
            }
        }

        sprite.deltaY += 4;
        map.moveActor(sprite);
    }

    private final void startBoss47Move(SpriteObject sprite) {
        switch (selectedIndex) {
            case 2:
                sprite.setAnimation(2, 0);
                speedLevel = 50;
                break;
            case 3:
                // With pivotX 10 and pivotY 40, entity 85 appears 40 pixels from the recorded
                // player x and 20 above. The sprite lands 20 pixels from it, to the left when
                // returnDir is 0.
                spawnEffect(
                        85,
                        0,
                        limitX + (returnDir == 0 ? -1 : 1) * (sprite.pivotX << 2),
                        limitY - (sprite.pivotY >> 1),
                        player.flipBits,
                        (byte) 4,
                        0,
                        0
                );
                sprite.setPosition(limitX + (returnDir == 0 ? -1 : 1) * (sprite.pivotX << 1), limitY);
                sprite.deltaX = 0;
                sprite.deltaY = 0;
                sprite.setAnimation(3, 0);
                break;
            case 4:
                turnPoint = steerOffset(sprite);
                sprite.setAnimation(4, 0);
                break;
        }
    }

    private final void updateBoss47(SpriteObject sprite) {
        if (--sprite.byteData[6] > 0) {
            sprite.visible = frame % 2 == 0;
        } else {
            sprite.byteData[6] = 0;
            sprite.visible = true;
        }

        // The active unit copies the boss's animation and frame unless the boss is in animation 9
        // or gone.
        if (activeUnit != null && sprite == activeUnit && boss != null && boss.animationIndex != 9) {
            activeUnit.setAnimation(boss.animationIndex, boss.frameIndex);
        }
        if (sprite == activeUnit && overlapsBig(sprite, player)) {
            spawnEffect(115, 0, sprite.x, sprite.y, 0, (byte) 4, 0, 0, null);
            spriteManager.removeObject(activeUnit);
            activeUnit = null;
            return;
        }

        switch (sprite.animationIndex) {
            case 0: {
                if (autoWalk) {
                    // Fast mode resets y to 190 below the camera top on every update, so one
                    // 24-pixel rise only reaches 166 and never crosses the 150 line. In that mode
                    // gameOver can only already be set from an earlier update.
                    sprite.y = LevelMap.cameraY + 190;
                }
                if (sprite.y < LevelMap.cameraY + 150) {
                    // Above cameraY + 150, gameOver latches and the sprite switches from rising 24
                    // pixels per update to wanderMotion. Animations 6, 3, 8 and 7 clear it again.
                    gameOver = true;
                }
                if (gameOver) {
                    wanderMotion(sprite);
                } else {
                    sprite.deltaY = -24;
                    sprite.applyMovement();
                }
                sprite.stepFrame();
                manageSpawn(sprite);
                break;
            }
            case 2: {
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    if (sprite != activeUnit) {
                    	// At the end of animation 2, only the sprite that is not the active unit
                    	// spawns two 54s. They go at the bottom corners of the view, inset by
                    	// twice pivotX and 48 pixels up.
                    	spawnProjectile(54, LevelMap.cameraX + (sprite.pivotX << 1), LevelMap.cameraY + LevelMap.viewHeight - 48, 1, 0, 0);
                    	spawnProjectile(54, LevelMap.cameraX + LevelMap.viewWidth - (sprite.pivotX << 1), LevelMap.cameraY + LevelMap.viewHeight - 48, 0, 0, 0);
                    }
                    sprite.setAnimation(0, 0);
                }
                sprite.advanceFrame();
                break;
            }
            case 6:
                sprite.deltaX = 0;
                sprite.deltaY = 0;
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    sprite.setAnimation(0, 0);
                    gameOver = false;
                }
                sprite.advanceFrame();
                break;
            case 3:
                sprite.deltaX = returnDir == 0 ? 2 : -2;
                stepBehavior(sprite);
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    // If player.byteData[1] is 0 at the end, the sprite falls in animation 8 for 15
                    // updates. It returns early, skipping this update's move and frame step.
                    if (player.byteData[1] == 0) {
                        sprite.setAnimation(8, 0);
                        speedLevel = 15;
                        return;
                    }
                    sprite.setAnimation(0, 0);
                    gameOver = false;
                }
                map.moveActor(sprite);
                sprite.advanceFrame();
                break;
            case 8:
                sprite.deltaX = 0;
                sprite.deltaY += 8;
                if (sprite != activeUnit) {
                    // Only the non-active sprite counts speedLevel down. The active unit shares
                    // the field, so it leaves animation 8 when the other sprite's countdown
                    // reaches zero.
                    speedLevel = --speedLevel < 0 ? 0 : speedLevel;
                }
                if (speedLevel == 0) {
                    sprite.setAnimation(0, 0);
                    gameOver = false;
                }
                sprite.advanceFrame();
                map.moveActor(sprite);
                break;
            case 7:
                sprite.deltaX = 0;
                sprite.deltaY = 0;
                speedLevel = --speedLevel < 0 ? 0 : speedLevel;
                if (speedLevel == 0) {
                    sprite.setAnimation(0, 0);
                    gameOver = false;
                }
                sprite.stepFrame();
                break;
            case 1: {
                if (sprite.frameIndex == 1) {
                    // Frame 1 snapshots the player's position and facing. The last frame acts on
                    // these, not on where the player is by then.
                    limitX = player.x;
                    limitY = player.y;
                    returnDir = player.flipBits;
                }
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    startBoss47Move(sprite);
                }
                // Four or more combo hits force the boss into animation 8 and reset the count.
                if (comboCount >= 4) {
                    boss.setAnimation(8, 0);
                    comboCount = 0;
                }
                sprite.advanceFrame();
                break;
            }
            case 5:
                // turnPoint changes sign on every update in this animation.
                turnPoint = -turnPoint;
                sprite.deltaY = -24;
                map.moveActor(sprite);
                if (sprite.y < LevelMap.cameraY + 150) {
                    sprite.setAnimation(0, 0);
                    gameOver = true;
                }
                if (player.byteData[1] == 0) {
                    sprite.deltaY = 4;
                    sprite.setAnimation(8, 0);
                    speedLevel = 15;
                }
                break;
            case 4:
                // The drop: steers onto the player's place taken at frame 1 of animation 1 and
                // lands in animation 5.
                updateDropping(sprite);
                sprite.advanceFrame();
                break;
            case 9:
                // Only the boss handles animation 9. It also removes activeUnit, so no unit
                // outlives the boss.
                if (sprite == boss) {
                    sprite.deltaX = 0;
                    sprite.deltaY = 0;
                    spawnEffect(18, 1, sprite.x, sprite.y, 0, (byte) 4, 0, 0, null);
                    spawnEffect(18, 2, sprite.x, sprite.y - 40, 0, (byte) 4, 0, 0, null);
                    bossDefeated = true;
                    setPendingAction(50);
                    bossUiImages = null;
                    spriteManager.remove(5, sprite);
                    if (activeUnit != null) {
                        spriteManager.removeObject(activeUnit);
                    }
                    boss = null;
                }
                break;
        }
    }


    private final void updateEnemy(SpriteObject sprite, int slot) {
        try {
            // one bit per animation, tested against the state masks below
            int stateBit = 1 << sprite.animationIndex;

            if (sprite.spriteIndex == 46 || sprite.spriteIndex == 47 || sprite.spriteIndex == 45) {
                // Blink timer for 45 to 47: the sprite shows on even frames while it counts down.
                // At the end it is pinned to 0 and the sprite stays visible.
                if (--sprite.byteData[6] > 0) {
                    sprite.visible = frame % 2 == 0;
                } else {
                    sprite.byteData[6] = 0;

                    sprite.visible = true;
                }

                if (GameCanvas.currentScreen == 1) {
                    // Tested against the position after this tick's deltaX. x is clamped to 40 px
                    // inside each map edge, and deltaX is left as it was.
                    if (sprite.x + sprite.deltaX <= 40) {
                        sprite.setPosition(40, sprite.y);
                    }

                    if (sprite.x + sprite.deltaX >= map.mapPixelWidth - 40) {
                        sprite.setPosition(map.mapPixelWidth - 40, sprite.y);
                    }
                }
            }

            if (sprite.spriteIndex == 30 || sprite.spriteIndex == 31) {
                resolveCollisions(sprite, 1, 0, 1, true, (byte) 0, (short) 0);
            }

            if (Flags.hasFlag(stateBit, 1)) {
                sprite.deltaX = 0;

                sprite.deltaY = 0;

                if (sprite.spriteIndex == 45) {
                    followRoute(sprite);
                } else if (sprite.spriteIndex == 46) {
                    patrol(sprite);
                } else {
                    chooseAction(sprite, stateBit);
                }
            }

            if (Flags.hasFlag(stateBit, 2)) {
                applyMovement(sprite);

                if (sprite.spriteIndex == 45) {
                    followRoute(sprite);
                } else if (sprite.spriteIndex == 46) {
                    patrol(sprite);
                } else if (sprite.spriteIndex == 30) {
                    attackTarget(sprite, (byte) 1);

                    if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                        setupSprite(sprite, 0, moveX, moveY);
                    }
                } else {
                    chooseAction(sprite, stateBit);
                }
            }

            if (Flags.hasFlag(stateBit, 4)) {
                if (sprite.byteData[4] >= 1) {
                    sprite.byteData[4]--;

                    // jitterOffset is a shared field, and its sign flips before each use, so x
                    // jitters back and forth. With jitterOffset 3, the offsets are -3, then +3,
                    // then -3, while byteData[4] lasts.
                    sprite.setPosition(sprite.x + (jitterOffset *= -1), sprite.y);
                }

                if (sprite.frameIndex == 2) {
                    sprite.deltaX = 0;
                }

                // byteData[2] makes the effect spawn only once per entry into this state.
                // byteData[5] then counts ticks, and at 55 both reset.
                if (sprite.byteData[2] == 0) {
                    spawnEffect(16, 0, sprite.x + sprite.getBoxLeft(2), sprite.y + sprite.getBoxTop(2), sprite.flipBits, (byte) 3, 0, 0, sprite);

                    sprite.byteData[2] = 1;

                    sprite.byteData[5] = 0;
                }

                if (sprite.byteData[5] >= 55) {
                    sprite.byteData[5] = 0;

                    sprite.byteData[2] = 0;

                    // Returns to animation 1 only when a parent link exists. A parent of type 16
                    // is removed first.
                    if (sprite.linked != null) {
                        if (sprite.linked.spriteIndex == 16) {
                            spriteManager.removeObject(sprite.linked);
                        }
                        setupSprite(sprite, 1, 0, 0);
                    }
                } else {
                    sprite.byteData[5]++;
                }
            }

            if (Flags.hasFlag(stateBit, 8)) {
                if (sprite.byteData[2] == 0 && sprite.spriteIndex != 45) {
                    spawnEffect(17, 0, sprite.x, sprite.y, sprite.flipBits, (byte) 3, 0, 0, sprite);

                    sprite.byteData[2] = 1;
                }

                if (sprite.spriteIndex == 45) {
                    // waitCount is static, so every sprite 45 in this state adds to the same
                    // count. After 21 ticks it returns to animation 0.
                    waitCount++;

                    if (waitCount > 20) {
                        waitCount = 0;

                        setupSprite(sprite, 0, moveX, moveY);
                    }
                }
            }

            if (Flags.hasFlag(stateBit, 16) && sprite.spriteIndex == 43) {
                // Post-decrement tests the old value, so timer 2 lasts through 2, 1 and 0 before
                // firing at -1.
                if (sprite.timer-- < 0) {
                    sprite.timer = -1;

                    setupSprite(sprite, 6, 0, 0);
                }
            }

            if (Flags.hasFlag(stateBit, 32)) {
                // A 15 px per tick dash starts after frame 1. Frame 1 itself gives a -11 vertical
                // kick to every type except 43.
                if (sprite.frameIndex > 1) {
                    sprite.deltaX = sprite.flipBits == 0 ? 15 : -15;
                }

                if (sprite.spriteIndex == 43) {
                    if (sprite.timer-- < 0) {
                        sprite.timer = -1;

                        setupSprite(sprite, 6, 0, 0);
                    }
                } else if (sprite.frameIndex == 1) {
                    sprite.deltaY = -11;
                }

                resolveCollisions(sprite, 1, 5, 1, false, (byte) 5, (short) 0);
            }

            if (Flags.hasFlag(stateBit, 64)) {
                if (sprite.spriteIndex == 43) {
                    attackTarget(sprite, (byte) 0);
                }

                if (sprite.spriteIndex == 44 || sprite.spriteIndex == 45 || sprite.spriteIndex == 46 || sprite.spriteIndex == 47) {
                    sprite.deltaX = 0;

                    sprite.deltaY = 0;
                }

                if (sprite.spriteIndex == 42 && player.spriteIndex == 91) {
                    sprite.deltaX = 0;

                    sprite.deltaY = 0;
                }

                // Runs on the last frame only. Bosses 44 to 47 queue their follow-up action and
                // drop boss and bossUiImages. 46 and 47 also set bossDefeated, which halts patrol and
                // wanderMotion. The slot is then freed from list 5.
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    if (sprite.spriteIndex == 44 || sprite.spriteIndex == 45 || sprite.spriteIndex == 46 || sprite.spriteIndex == 47) {
                        spawnEffect(18, 1, sprite.x, sprite.y, 0, (byte) 4, 0, 0, null);

                        spawnEffect(18, 2, sprite.x, sprite.y - 40, 0, (byte) 4, 0, 0, null);
                    } else if (sprite.spriteIndex != 37 && sprite.spriteIndex != 38 && sprite.spriteIndex != 39 && sprite.spriteIndex != 42) {
                        spawnEffect(115, 0, sprite.x, sprite.y, sprite.flipBits, (byte) 3, 0, 0);
                    }

                    if (sprite.spriteIndex == 44) {
                        setPendingAction(48);

                        boss = null;

                        bossUiImages = null;
                    }

                    if (sprite.spriteIndex == 45) {
                        setPendingAction(49);

                        boss = null;

                        bossUiImages = null;
                    }

                    if (sprite.spriteIndex == 46) {
                        bossDefeated = true;
                        setPendingAction(35);

                        boss = null;

                        bossUiImages = null;
                    } else if (sprite.spriteIndex == 47) {
                        bossDefeated = true;
                        setPendingAction(50);

                        boss = null;

                        bossUiImages = null;
                    }

                    ObjectLists.removeAt(5, slot);
                }
            }

            if (Flags.hasFlag(stateBit, 128)) {
                if (sprite.spriteIndex == 44 || sprite.spriteIndex == 45 || sprite.spriteIndex == 46) {
                    sprite.deltaX = 0;
                }

                // Types 44 to 46 hold still, and every other type rises 20 px per tick.
                sprite.deltaY = sprite.spriteIndex == 44 || sprite.spriteIndex == 45 || sprite.spriteIndex == 46 ? 0 : -20;

                if (sprite.spriteIndex == 46) {
                    patrol(sprite);
                }

                if (sprite.linked != null) {
                    ObjectLists.unlink(sprite);
                }
            }

            if (Flags.hasFlag(stateBit, 256)) {
                updateEnemyAttack(sprite);
            }

            if (Flags.hasFlag(stateBit, 512)) {
                if (sprite.spriteIndex == 45) {
                    if (sprite.frameIndex == 4) {
                        spawnProjectile(52, sprite.x + sprite.getBoxLeft(2) + sprite.getBoxWidth(2), sprite.y, sprite.flipBits, 12, 0);
                    }

                    if (!attackSuccess) {
                        attackTarget(sprite, (byte) 1);
                    } else if (sprite.frameIndex == sprite.frameSequence.length - 1 && attackSuccess) {
                        setupSprite(sprite, 3, moveX, moveY);

                        attackSuccess = false;
                    }
                }

                if (sprite.spriteIndex == 46) {
                    attackTarget(sprite, (byte) 1);
                }
            }

            if (Flags.hasFlag(stateBit, 1024) && sprite.spriteIndex == 45) {
                if (!attackSuccess) {
                    attackTarget(sprite, (byte) 1);
                }

                // Hits only in the last three frames, and only within 4 px vertically. With 12
                // frames that is frames 9 to 11. The player's byteData[1] must be 0 for the hit to
                // land. attackSuccess is static and shared by every sprite.
                if (sprite.frameIndex <= sprite.frameSequence.length - 1 && sprite.frameIndex >= sprite.frameSequence.length - 3 && Math.abs(sprite.y - player.y) < 5) {
                    if (player.byteData[1] == 0) {
                        applyDamage(player, (short) 1);

                        attackSuccess = true;
                    }
                }
                if (sprite.frameIndex == sprite.frameSequence.length - 1 && attackSuccess) {
                    setupSprite(sprite, 3, moveX, moveY);

                    attackSuccess = false;
                }

                // Exactly one frame triggers the view shake, while the dust on both sides spawns
                // on each of the last three frames, facing opposite ways.
                if (sprite.frameIndex == sprite.frameSequence.length - 3) {
                    shakeView((byte) 8, (byte) 8);
                }

                if (sprite.frameIndex >= sprite.frameSequence.length - 3) {
                    spawnEffect(116, 0, sprite.x + (sprite.getBoxWidth(1) >> 1), sprite.y, 1, (byte) 3, 0, 0);

                    spawnEffect(116, 0, sprite.x - (sprite.getBoxWidth(1) >> 1), sprite.y, 0, (byte) 3, 0, 0);
                }
            }

            if (Flags.hasFlag(stateBit, 2048)) {
                sprite.deltaX = 0;

                sprite.deltaY = 0;
            }

            // remove sprites that fell below the map or left the view
            if (sprite.y >= map.mapPixelHeight + 100
                    || (sprite.x >= LevelMap.cameraX + LevelMap.viewWidth + 50 || sprite.x <= LevelMap.cameraX - 50)
                    && sprite.byteData[3] == 1 && sprite.animationIndex == 7) {
                // Runs when the sprite is 100 px below the map bottom, or when it is more than 50
                // px outside the view while byteData[3] is 1 and it is in animation 7. && binds
                // tighter than ||, so the map-bottom test removes the sprite on its own.
                if (sprite.linked != null) {
                    ObjectLists.unlink(sprite);
                }

                ObjectLists.removeAt(5, slot);
            }

            // Physics still runs for a sprite removed this tick.
            updateFall(sprite);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private final void stepBehavior(SpriteObject sprite) {
        if (sprite.flipBits == returnDir) {
            // Turns away from returnDir before walking.
            sprite.toggleFlip(1);
        }

        resolveCollisions(sprite, 2, 3, 1, false, (byte) 1, (short) 1);
    }

    private final void applyMovement(SpriteObject sprite) {
        switch (sprite.spriteIndex) {
            // Direction signs differ by type. Here flipBits 0 moves left, but 33, 34, 41 and 45
            // move right with flipBits 0.
            case 31: {
                sprite.deltaX = sprite.flipBits == 0 ? -4 : 4;
                break;
            }

            case 34:
            case 41: {
                sprite.deltaX = sprite.flipBits == 0 ? 2 : -2;
                break;
            }

            case 33: {
                sprite.deltaX = sprite.flipBits == 0 ? 2 : -2;
                break;
            }

            case 35:
            case 36: {
                if (sprite.frameIndex == 0 || sprite.frameIndex == 1 || sprite.frameIndex == 5 || sprite.frameIndex == 6) {
                    sprite.deltaX = sprite.flipBits == 0 ? 3 : -3;
                } else {
                    sprite.deltaX = 0;
                }

                break;
            }

            case 39:
            case 40: {
                attackTarget(sprite, (byte) 1);

                // shortData[3] of 0 keeps the sprite in place after its attack check.
                if (sprite.shortData[3] == 0) {
                    break;
                }

                wander(sprite, 1, 1, 1, 1);

                if (player != null && sprite.flipBits != player.flipBits) {
                    setupSprite(sprite, 0, 0, 0);
                }
                break;
            }

            case 37:
            case 38: {
                attackTarget(sprite, (byte) 1);

                if (sprite.shortData[3] == 0) {
                    break;
                }

                sprite.deltaX = sprite.flipBits == 0 ? 3 : -3;

                // Vertical speed is -2, 0 or 2 from the shared seed's 42-step cycle. The sprite
                // turns back once past the view edge in its facing direction.
                sprite.deltaY = 2 * countStage(Flags.frameCount);

                sprite.applyMovement();

                if (sprite.x > LevelMap.cameraX + LevelMap.viewWidth && sprite.flipBits == 0 || sprite.x < LevelMap.cameraX && sprite.flipBits == 1) {
                    sprite.toggleFlip(1);
                }

                break;
            }

            case 43: {
                sprite.deltaX = 0;

                sprite.deltaY = 9;

                // Unlike the other types, this fall goes through the map, so tiles can stop it.
                map.moveActor(sprite);

                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    setupSprite(sprite, 6, 0, 0);
                }
                break;
            }

            case 42: {
                sprite.deltaX = 0;

                sprite.deltaY = 12;

                sprite.applyMovement();

                // timer counts up here, and the fall lasts shortData[3] ticks before switching to
                // animation 8.
                if (++sprite.timer >= sprite.shortData[3]) {
                    sprite.timer = 0;

                    setupSprite(sprite, 8, 0, 0);
                }
                break;
            }

            case 45: {
                sprite.deltaX = sprite.flipBits == 0 ? 3 : -3;
                break;
            }
        }
    }

    // Maps a counter onto a 42-step cycle: -1, then 0, then 1.
    private static int countStage(int value) {
        int phase = value % 42;

        // A remainder of 0..17 gives -1, 18..23 gives 0 and 24..41 gives 1. A negative value
        // leaves a negative remainder and gives 0. For example, 30 gives 1 and -5 gives 0.
        return phase >= 0 && phase < 18 ? -1 : phase >= 18 && phase < 24 ? 0 : phase >= 24 && phase < 42 ? 1 : 0;
    }

    // Moves mover toward leader plus an offset, capped per axis; true once within the caps.
    private static boolean moveToward(SpriteObject leader, SpriteObject mover,
            int offX, int offY, int maxxvel, int maxyvel) {
        // Offsets are measured from mover to leader plus the wanted offset. Deltas change only on an
        // axis still beyond its cap, and within the cap the old delta is left as it was. With
        // leader.x 100, mover.x 50, offX 20 and cap 1, dx is 70 and deltaX becomes 1.
        int dx = (leader.x - mover.x) + offX, dy = (leader.y - mover.y) + offY;

        if (Math.abs(dx) > maxxvel) {
            mover.deltaX = dx > 0 ? maxxvel : -maxxvel;
        }

        if (Math.abs(dy) > maxyvel) {
            mover.deltaY = dy > 0 ? maxyvel : -maxyvel;
        }

        return !(Math.abs(dx) > maxxvel || Math.abs(dy) > maxyvel);
    }

    private final void wander(SpriteObject sObj, int altMaxX, int altMaxY, int maxX, int maxY) {
        // every 30 ticks pick a side of the player and which speed limits to use
        if (sObj.timer++ % 30 == 0) {
            sObj.shortData[1] = (short) (Flags.randomInRange(0, 1) == 0 ? 0 : 1);

            sObj.shortData[2] = (short) Flags.randomInRange(0, 1);
        }

        if (sObj.shortData[2] == 0) {
            moveToward(player, sObj, sObj.shortData[1] == 0 ? 20 : -20, 0, maxX, maxY);
        } else {
            moveToward(player, sObj, sObj.shortData[1] == 0 ? 20 : -20, 0, altMaxX, altMaxY);
        }

        facePlayer(sObj);

        sObj.applyMovement();
    }

    private final void chooseAction(SpriteObject sprite, int stateBits) {
        byte coin;

        // While the countdown holds, the sprite just walks with collisions. Each new choice waits
        // 10 to 15 ticks.
        if (--sprite.byteData[1] >= 0) {
            resolveCollisions(sprite, 1, 0, 1, true, (byte) 0, (short) 0);
        } else {
            sprite.byteData[1] = (byte) Flags.randomInRange(10, 15);

            coin = (byte) Flags.randomInRange(0, 1);

            switch (sprite.spriteIndex) {
                case 30: {
                    if (player != null && Math.abs(player.x - sprite.x) <= 180
                            && Math.abs(player.y - sprite.y) <= 30 && GameCanvas.currentScreen == 1) {
                        setupSprite(sprite, Flags.randomInRange(0, 2) <= 1 ? 1 : 0, 0, 0);
                    }
                    break;
                }

                case 35:
                case 36: {
                    if (coin == 0 && player != null && Math.abs(player.y - sprite.y) <= 50 && GameCanvas.currentScreen == 1) {
                        facePlayer(sprite);

                        setupSprite(sprite, 8, 0, 0);
                    }
                    break;
                }

                case 33: {
                    if (coin != 0 || player == null || Math.abs(player.y - sprite.y) > 20) {
                        setupSprite(sprite, Flags.randomInRange(0, 1), 0, 0);
                    } else if (GameCanvas.currentScreen == 1) {
                        setupSprite(sprite, 8, 0, 0);
                    }
                    break;
                }

                case 31: {
                    if (player != null && Math.abs(player.x - sprite.x) <= (75)
                            && Math.abs(player.y - sprite.y) <= 30 && GameCanvas.currentScreen == 1) {
                        if (Math.abs(player.x - sprite.x) <= 30) {
                            setupSprite(sprite, 8, 0, 0);
                        } else {
                            setupSprite(sprite, Flags.randomInRange(0, 2) <= 1 ? 8 : 1, 0, 0);
                        }
                    }

                    // Not while in animation 1 or 8.
                    if (coin == 0 && (stateBits & (2 | 256)) == 0) {
                        setupSprite(sprite, 1, 0, 0);
                    }
                    break;
                }

            }
        }

        // Attack range is 50 px across and under 20 px vertically. The animation check stops the
        // attack from restarting every tick.
        if ((sprite.spriteIndex == 34 || sprite.spriteIndex == 41) && player != null && Math.abs(player.x - sprite.x) <= (66 - 16) && Math.abs(sprite.y - player.y) < 20 && GameCanvas.currentScreen == 1 && sprite.animationIndex != 8) {
            setupSprite(sprite, 8, 0, 0);
        }

        if (sprite.spriteIndex == 39 || sprite.spriteIndex == 40) {
            // flipBits only takes 0 or 1, so the sprite's own facing drops out. This fires when
            // the sprite is left of the player and the player has flipBits 0, or when it is at or
            // right of the player and the player has flipBits 1.
            if (player != null && (sprite.x < player.x && (sprite.flipBits == 0 && player.flipBits == 0 || sprite.flipBits == 1 && player.flipBits == 0)
                    || sprite.x >= player.x && (sprite.flipBits == 1 && player.flipBits == 1 || sprite.flipBits == 0 && player.flipBits == 1))
                    && sprite.animationIndex != 1) {
                setupSprite(sprite, 1, 0, 0);
            }

            attackTarget(sprite, (byte) 1);
        }

        if (sprite.spriteIndex == 42) {
            attackTarget(sprite, (byte) 1);
        }
    }

    private final void reroute(SpriteObject sprite) {
        // Acts only when the countdown passes below 0, then re-arms it for 15 to 30 ticks.
        if (GameCanvas.currentScreen == 1 && sprite.timer-- < 0) {
            facePlayer(sprite);
            if (Flags.randomInRange(1, 10) < 6) {
                sprite.setAnimation(1, 0);
            } else {
                sprite.setAnimation(6, 0);
            }

            sprite.timer = Flags.randomInRange(15, 30);
        }
    }

    private final void followRoute(SpriteObject sprite) {
        if (GameCanvas.currentScreen == 1) {
            driftX = 0;

            // countdown until the next action
            if (sprite.timer-- < 0) {
                sprite.timer = Flags.randomInRange(20, 40);

                // even steps play the scripted action, odd steps attack the player
                if (routeStep % 2 == 0) {
                    // routeActions holds action numbers. Even steps play them, and odd steps turn to
                    // the player's facing and pick a melee, 9 or 10 action.
                    setupSprite(sprite, routeActions[routeStep], 0, 0);
                } else {
                    if (sprite.flipBits != player.flipBits) {
                        sprite.toggleFlip(1);
                    }

                    // Melee reach is half box 1's height plus 30 px.
                    if (Math.abs(sprite.x - player.x) <= (sprite.getBoxHeight(1) >> 1) + 30) {
                        setupSprite(sprite, 8, moveX, moveY);
                    } else if (Flags.randomInRange(1, 10) <= 6) {
                        setupSprite(sprite, 9, moveX, moveY);
                    } else {
                        setupSprite(sprite, 10, moveX, moveY);
                    }
                }

                // && binds tighter than ||. The animation test only guards the flipBits 1 case, so
                // a sprite with flipBits 0 right of the view centre turns whatever it is playing.
                if ((sprite.animationIndex == 1 || sprite.animationIndex == 8 || sprite.animationIndex == 9 || sprite.animationIndex == 10)
                        && sprite.flipBits == 1 && sprite.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                        || sprite.flipBits == 0 && sprite.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1)) {
                    sprite.toggleFlip(1);
                }

                int step = routeStep;

                // advance through the pattern, wrapping to the start
                routeStep = (byte) (step >= routeActions.length - 1 ? 0 : step + 1);
            } else if (Flags.randomInRange(0, 10) < 5 && sprite.animationIndex != 1) {
                setupSprite(sprite, 1, moveX, moveY);
            }
        }
    }

    private final void patrol(SpriteObject sprite) {
        if (GameCanvas.currentScreen == 1 && !bossDefeated) {
            attackTarget(sprite, (byte) 1);

            // countdown until the next action
            if (sprite.timer-- < 0) {
                sprite.timer = Flags.randomInRange(0, 10);

                // A short roll, under 3, restarts the patrolActions pattern at index 0. Animations 6
                // and 7 are never cut short.
                if (sprite.timer < 3) {
                    patrolIndex = 0;
                }

                if (sprite.animationIndex != 7 && sprite.animationIndex != 6) {
                    setupSprite(sprite, patrolActions[patrolIndex], 0, 0);
                }
            }

            if ((sprite.animationIndex == 0 || sprite.animationIndex == 1 || sprite.frameIndex == sprite.frameSequence.length - 1)) {
                if (player.animationIndex == 0 || player.animationIndex == 1 || player.deltaY != 0) {
                    // Picks the next entry from the player's place relative to the boss. Below
                    // boss.y - 35 gives 1. Above it and no more than 68 px left of the boss gives
                    // 2.
                    if (player.y > boss.y - 35) {
                        patrolIndex = 1;
                    } else if (player.y <= boss.y - 35 && player.x >= boss.x - 68) {
                        patrolIndex = 2;
                    }
                } else {
                    return;
                }
            } else if (sprite.animationIndex == 7) {
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    patrolIndex = 1;
                } else {
                    return;
                }
            } else if (sprite.animationIndex == 8 || sprite.animationIndex == 9) {
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    patrolIndex = 0;
                } else {
                    return;
                }
            }
        }
    }

    private final void manageSpawn(SpriteObject sprite) {
        if (GameCanvas.currentScreen == 1 && !autoWalk && boss != null) {
            // The boss counter at 2 or less triggers one helper while no unit is active.
            if (boss.shortData[0] <= 2 && activeUnit == null && !retreating) {
                retreating = true;

                // Mirrors x across the view centre: 2*cameraX + viewWidth - x. With cameraX 0,
                // viewWidth 240 and x 60, the unit appears at 180 facing the other way. retreating
                // stops a second spawn until the timer branch clears it.
                spawnSprite(47, (LevelMap.cameraX << 1) + LevelMap.viewWidth - sprite.x, sprite.y, sprite.flipBits == 0 ? 1 : 0, (byte) 2, (byte) 1);
            }

            if (sprite.timer < 0) {
                if (activeUnit == null) {
                    selectedIndex = Flags.randomInRange(3, 4);

                    if (retreating) {
                        retreating = false;
                    }

                    sprite.timer = Flags.randomInRange(60, 80);

                    sprite.setAnimation(1, 0);
                } else if (boss.x > LevelMap.cameraX + LevelMap.viewWidth * 1 / 4) {
                    selectedIndex = 2;

                    sprite.timer = Flags.randomInRange(60, 80);

                    sprite.setAnimation(1, 0);

                    activeUnit.setAnimation(1, 0);
                }
            }
        }
    }

    // Horizontal step toward the player: a tenth of the distance.
    private int steerOffset(SpriteObject sprite) {
        int offset = 0;

        if (sprite.x > player.x) {
            // Integer division truncates toward zero, so within 9 px the offset is 0. With
            // sprite.x 125 and player.x 100 it is -2.
            offset = -((sprite.x - player.x) / 10);
        } else if (sprite.x < player.x) {
            offset = (player.x - sprite.x) / 10;
        }

        return offset;
    }

    private void wanderMotion(SpriteObject sprite) {
        if (!bossDefeated) {
            sprite.deltaX = sprite.flipBits == 0 ? -4 : 4;

            // blinkCount is one shared field. Every 80 ticks of phases 0 to 3 a new phase is
            // drawn: 0 and 1 bob between cameraY + 100 and + 160, and 2 and 3 fly level.
            if (blinkCount == 0) {
                patternPhase = (Flags.randomInRange(0, 3));

                sprite.deltaY = 2;

                blinkCount = (80);
            }

            // Below cameraY + 160 the sprite always goes back to bobbing so it climbs again.
            if (sprite.y > LevelMap.cameraY + 160) {
                patternPhase = 0;
            }

            switch (patternPhase) {
                case 0:
                case 1: {
                    blinkCount--;

                    if (sprite.y > LevelMap.cameraY + 160) {
                        sprite.deltaY = -3;
                    } else if (sprite.y < LevelMap.cameraY + 100) {
                        sprite.deltaY = 3;
                    }
                    break;
                }

                case 2:
                case 3: {
                    sprite.deltaY = 0;

                    blinkCount--;
                    break;
                }
            }

            // turn around at the edges of the half of the view this sprite keeps to
            if (sprite != activeUnit) {
                if (activeUnit != null && sprite.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                        ? sprite.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1) + 20 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + LevelMap.viewWidth - 40 && sprite.flipBits == 1
                        : activeUnit != null && sprite.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                        ? sprite.x < LevelMap.cameraX + 20 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1) - 20 && sprite.flipBits == 1
                        : activeUnit == null && (sprite.x < LevelMap.cameraX + 40 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + LevelMap.viewWidth - 40 && sprite.flipBits == 1)) {
                    reverseDirection(sprite);
                }
            } else if (boss.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                    ? sprite.x < LevelMap.cameraX + 20 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1) - 20 && sprite.flipBits == 1
                    : boss.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                    && (sprite.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1) - 20 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + LevelMap.viewWidth - 40 && sprite.flipBits == 1)) {
                reverseDirection(sprite);
            }

            sprite.applyMovement();

            sprite.timer--;
        }
    }

    private static void reverseDirection(SpriteObject sprite) {
        // Values other than 0 and 1 are left unchanged and no flip is applied.
        switch (sprite.flipBits) {
            case 0: {
                sprite.flipBits = 1;
                break;
            }

            case 1: {
                sprite.flipBits = 0;
                break;
            }

            default: {
                return;
            }
        }

        sprite.toggleFlip(1);
    }

    private void updateDropping(SpriteObject sprite) {
        // Turns the sprite whenever its flip disagrees with the side the player is on: flip 1
        // while to the player's right, or flip 0 while at or left of the player.
        if (sprite.x > player.x ? sprite.flipBits == 1 : sprite.flipBits == 0) {
            reverseDirection(sprite);
        }
        sprite.deltaX = turnPoint;
        // Gravity of 8 per tick while dropping.
        sprite.deltaY += 8;
        attackTarget(sprite, (byte) 0);
        // The sprite keeps falling until it is within 2 of the player's height above limitY. It
        // then switches to frame 5 and the drop ends.
        if (sprite.y < limitY - player.pivotY - 2) {
            // clamp the fall so the sprite lands just above the player
            if (sprite.y + sprite.deltaY > limitY - player.pivotY - 2) {
                // Worked example with limitY 100 and player height 20, so the stop line is 78: from
                // y 70 with deltaY 16 the sprite would reach 86, so deltaY drops by 6 to 10
                // and it lands at exactly 80. That is 2 below the stop line, so the next tick
                // takes the landing branch.
                sprite.deltaY -= sprite.y + sprite.deltaY - (limitY - player.pivotY);
                // Horizontal speed is replaced so the sprite reaches limitX in the same step in
                // which it lands.
                sprite.deltaX = limitX - sprite.x;
            }
            sprite.applyMovement();
            return;
        }
        sprite.setAnimation(5, 0);
        gameOver = false;
    }

    private final void updateEnemyAttack(SpriteObject sprite) {
        switch (sprite.spriteIndex) {
            case 30:
                return;
            case 31:
                attackTarget(sprite, (byte) 2);
                return;
            case 33:
                if (sprite.frameIndex == 3) {
                    spawnProjectile(48, sprite.x + (sprite.flipBits == 0 ? 25 : -25), sprite.y - 5, sprite.flipBits, 0, 0);
                    return;
                }
                break;
            case 34:
            case 41:
                sprite.deltaX = sprite.flipBits == 0 ? 3 : -3;
                // The charge is broken off once the vertical gap to the player reaches 20 or more.
                if (player != null && Math.abs(sprite.y - player.y) >= 20) {
                    setupSprite(sprite, 1, 0, 0);
                    return;
                }
                resolveCollisions(sprite, 1, 0, 1, true, (byte) 0, (short) 0);
                attackTarget(sprite, (byte) 2);
                return;
            case 35:
            case 36:
                attackTarget(sprite, (byte) 3);
                // The shake happens only while the attacker is inside the visible view.
                if (sprite.frameIndex == 2 && sprite.x >= LevelMap.cameraX && sprite.x <= LevelMap.cameraX + LevelMap.viewWidth) {
                    shakeView((byte) 8, (byte) 8);
                    return;
                }
                break;
            case 42:
                sprite.deltaX = 0;
                sprite.deltaY = -1;
                sprite.applyMovement();
                attackTarget(sprite, (byte) 1);
                // Rises 1 per tick until reaching the height stored in intData[1], then returns to
                // state 0.
                if (sprite.y <= sprite.intData[1]) {
                    setupSprite(sprite, 0, 0, 0);
                    return;
                }
                break;
            case 45:
                if (!attackSuccess) {
                    attackTarget(sprite, (byte) 1);
                } else if (sprite.frameIndex == sprite.frameSequence.length - 1 && attackSuccess) {
                    setupSprite(sprite, 3, moveX, moveY);
                    attackSuccess = false;
                }
                if (sprite.frameIndex >= sprite.frameSequence.length - 3) {
                    spawnEffect(116, 0, sprite.flipBits == 0 ? sprite.x + (sprite.getBoxWidth(1) >> 1) : sprite.x - (sprite.getBoxWidth(1) >> 1), sprite.y, sprite.flipBits == 0 ? 1 : 0,
                            (byte) 3, 0, 0);
                    return;
                }
                break;
            case 46:
                // The beam projectile is spawned on the third-to-last frame. Clearing turning
                // keeps it alive until the attack reaches its last frame.
                if (sprite.frameIndex == sprite.frameSequence.length - 3) {
                    spawnProjectile(53, sprite.x + 8 + 55, sprite.y - 115 + 115, 0, 12, 0);
                    turning = false;
                } else {
                    if (sprite.frameIndex == sprite.frameSequence.length - 2) {
                        // This runs once per tick while the second-to-last frame is shown, so the
                        // beam grows 12 for every tick that frame is held.
                        beamOffset += 12;
                        return;
                    }
                    if (sprite.frameIndex != sprite.frameSequence.length - 1) {
                        break;
                    }
                    // On the last frame the beam is reset, and turning makes every live id 53
                    // projectile remove itself on its next update.
                    beamOffset = 0;
                    turning = true;
                }
                break;
            default:
                break;
        }
    }

    private final void facePlayer(SpriteObject sprite) {
        // A sprite at the same x as the player counts as being on the player's right.
        if (player != null && (sprite.x >= player.x && sprite.flipBits == 0 || sprite.x < player.x && sprite.flipBits == 1)) {
            sprite.toggleFlip(1);
        }
    }

    private final boolean updateFall(SpriteObject sprite) {
        // In animations 5 and 7, sprites other than the listed ids fall 4 per tick and move
        // without stage collision. All other sprites, except those excluded below, move through
        // stage collision.
        if (sprite.spriteIndex != 44 && sprite.spriteIndex != 46 && sprite.spriteIndex != 47 && sprite.spriteIndex != 30 && sprite.spriteIndex != 31 && (sprite.animationIndex == 5 || sprite.animationIndex == 7)) {
            sprite.deltaY += 4;
            sprite.applyMovement();
        } else if (sprite.spriteIndex != 37 && sprite.spriteIndex != 38 && sprite.spriteIndex != 39 && sprite.spriteIndex != 40 && sprite.spriteIndex != 42 && sprite.spriteIndex != 43 && sprite.spriteIndex != 47) {
            if (sprite.spriteIndex != 30 || sprite.spriteIndex != 31) {
                sprite.deltaY += 4;
            }
            // Sprites 30 and 31 never gain vertical speed, so the stage moves them horizontally
            // only.
            if (sprite.spriteIndex == 30) {
                sprite.deltaY = 0;
            }
            if (sprite.spriteIndex == 31) {
                sprite.deltaY = 0;
            }
            map.moveActor(sprite);
        }
        return true;
    }

    private final void spawnProjectile(int id, int x, int y, int flip, int speedX, int speedY, int mode) {
        SpriteObject sprite = SpriteObject.create(id, x, y, (byte) 4);
        if (flip == 1) {
            sprite.toggleFlip(1);
        }
        sprite.byteData = new byte[1];
        // Horizontal speed is mirrored by the sprite's flip, so callers pass an unsigned speed.
        sprite.deltaX = sprite.flipBits == 0 ? speedX : -speedX;
        sprite.deltaY = speedY;
        if (sprite.spriteIndex == 50) {
            sprite.setAnimation(0, Flags.randomInRange(0, 2));
            // Projectile 50 starts on a random frame and lives 30 ticks. Its mode in byteData[0]
            // decides in updateProjectile whether that lifetime applies.
            sprite.timer = 30;
            sprite.byteData[0] = (byte) mode;
        }
        ObjectLists.add(6, sprite);
    }

    private final void spawnProjectile(int id, int x, int y, int flip, int speedX, int speedY) {
        spawnProjectile(id, x, y, flip, speedX, speedY, 0);
    }

    private final void updateProjectile(SpriteObject sprite, int index) {
        switch (sprite.spriteIndex) {
            case 48:
                sprite.applyMovement();
                // Animation 0 plays once while carried forward, then switches to animation 1.
                // Animation 1 drifts at 2 per tick with random vertical jitter and removes the
                // projectile when it finishes.
                if (sprite.animationIndex == 0) {
                    if (sprite.advanceFrame()) {
                        sprite.setAnimation(1, 0);
                    }
                    attackTarget(sprite, (byte) 0);
                    return;
                }
                sprite.deltaX = sprite.flipBits == 0 ? 2 : -2;
                sprite.deltaY = Flags.randomInRange(-1, 1);
                if (sprite.advanceFrame() && sprite != null) {
                    ObjectLists.removeAt(6, index);
                    return;
                }
                attackTarget(sprite, (byte) 0);
                return;
            case 50:
                if (sprite.byteData[0] == 0) {
                    // This is a post-decrement, so a timer of 30 animates for 30 ticks and the
                    // projectile is removed on the 31st. Non-zero modes never expire by time.
                    if (sprite.timer-- <= 0) {
                        ObjectLists.removeAt(6, index);
                    } else {
                        sprite.stepFrame();
                        attackTarget(sprite, (byte) 0);
                    }
                } else {
                    sprite.stepFrame();
                    attackTarget(sprite, (byte) 0);
                }
                if (resolveCollisions(sprite, 1, 4, 2, false, (byte) 0, (short) 0)) {
                    ObjectLists.removeAt(6, index);
                }
                return;
            case 51:
                sprite.deltaY = 9;
                map.moveActor(sprite);
                // moveActor leaves deltaY at 0 once the projectile has landed. That starts the
                // impact animation, which removes the projectile when it ends.
                if (sprite.deltaY == 0 && sprite.animationIndex != 1) {
                    sprite.setAnimation(1, 0);
                }
                if (sprite.animationIndex == 1 && sprite.advanceFrame()) {
                    ObjectLists.removeAt(6, index);
                }
                if (sprite.y >= LevelMap.cameraY + LevelMap.viewHeight + 30 && sprite != null) {
                    ObjectLists.removeAt(6, index);
                }
                attackTarget(sprite, (byte) 0);
                return;
            case 52:
                sprite.stepFrame();
                attackTarget(sprite, (byte) 0);
                sprite.deltaX = sprite.flipBits == 0 ? 12 : -12;
                sprite.applyMovement();
                // Removed once 50 or more beyond either side of the view.
                if (sprite.x <= LevelMap.cameraX - 50 || sprite.x >= LevelMap.cameraX + LevelMap.viewWidth + 50) {
                    ObjectLists.removeAt(6, index);
                }
                // Projectile 52 also consumes a queued jump, launching the boss as soon as one is
                // pending.
                if (attackSuccess) {
                    setupSprite(boss, 3, moveX, moveY);
                    attackSuccess = false;
                    return;
                }
                return;
            case 53:
                attackTarget(sprite, (byte) 0);
                sprite.deltaX = sprite.flipBits == 0 ? -12 : 12;
                sprite.applyMovement();
                sprite.stepFrame();
                if (turning) {
                    ObjectLists.removeAt(6, index);
                }
                return;
            case 54:
                attackTarget(sprite, (byte) 0);
                sprite.deltaX = sprite.flipBits == 0 ? -5 : 5;
                sprite.applyMovement();
                sprite.stepFrame();
                // The projectile stays while within 10 of the view horizontally. The combo is
                // settled only when it leaves.
                if (sprite.x > LevelMap.cameraX - 10 && sprite.x < LevelMap.cameraX + LevelMap.viewWidth + 10) {
                    return;
                }
                // The player's byteData[1] decides, when the projectile leaves the screen, whether
                // the combo counter grows by one or resets to 0.
                comboCount = player.byteData[1] == 0 ? (byte) (comboCount + 1) : (byte) 0;
                ObjectLists.removeAt(6, index);
                return;
            case 55:
                attackTarget(sprite, (byte) 0);
                if (sprite.advanceFrame()) {
                    ObjectLists.removeAt(6, index);
                }
                return;
            default:
                return;
        }
    }

    private final SpriteObject spawnEffect(int id, int animation, int x, int y, int flip, byte layer, int speedX, int speedY, SpriteObject owner) {
        SpriteObject sprite = null;
        // If creation throws, the stack trace is printed and null is returned, so callers must
        // allow for null.
        try {
            sprite = SpriteObject.create(id, x, y, layer);
            if (flip == 1) {
                sprite.toggleFlip(1);
            }
            sprite.intData = new int[2];
            sprite.setAnimation(animation, 0);
            sprite.setPosition(x, y);
            sprite.deltaX = speedX;
            sprite.deltaY = speedY;
            // Effects 16 and 17 are tied to the owner given here. Without an owner, updateEffect
            // removes them on their first update.
            if (id == 16 || id == 17) {
                ObjectLists.attach(sprite, owner);
            }
            ObjectLists.add(9, sprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sprite;
    }

    private final SpriteObject spawnEffect(int id, int animation, int x, int y, int flip, byte layer, int speedX, int speedY) {
        return spawnEffect(id, animation, x, y, flip, layer, speedX, speedY, null);
    }

    private final void updateEffect(SpriteObject sprite, int index) {
        switch (sprite.spriteIndex) {
            case 13:
            case 14:
            case 15:
            case 18:
            case 85:
            case 114:
            case 115:
            case 116:
                // These effects loop instead of playing once: 114, 115 in animation 1, and 15
                // while keyMarker is set. Effect 15 ends, clearing keyMarker, as soon as the
                // game leaves state 8.
                if (sprite.spriteIndex == 115 && sprite.animationIndex == 1 || sprite.spriteIndex == 114 || sprite.spriteIndex == 15 && keyMarker != null) {
                    sprite.stepFrame();
                    if (sprite.spriteIndex == 15 && GameCanvas.currentScreen != 8) {
                        ObjectLists.removeAt(9, index);
                        keyMarker = null;
                        return;
                    }
                    return;
                }
                if (sprite.advanceFrame()) {
                    ObjectLists.removeAt(9, index);
                    return;
                }
                sprite.applyMovement();
                return;
            case 16:
                if (sprite.linked == null) {
                    ObjectLists.removeAt(9, index);
                    return;
                }
                // Most owners carry this effect at their offset point 2. The listed ids carry it
                // 40 above instead and end it once the owner's byteData[2] drops to 0 or below.
                if (sprite.linked.spriteIndex != 3 && sprite.linked.spriteIndex != 4 && sprite.linked.spriteIndex != 5 && sprite.linked.spriteIndex != 6 && sprite.linked.spriteIndex != 91 && sprite.linked.spriteIndex != 92
                        && sprite.linked.spriteIndex != 93) {
                    sprite.setPosition(sprite.linked.x + sprite.linked.getBoxLeft(2), sprite.linked.y + sprite.linked.getBoxTop(2));
                } else {
                    sprite.setPosition(sprite.linked.x, sprite.linked.y - 40);
                    if (sprite.linked.byteData[2] <= 0) {
                        sprite.timer = 0;
                        if (sprite.linked != null) {
                            setupSprite(sprite.linked, 0, 0, 0);
                            ObjectLists.detach(sprite);
                        }
                    }
                }
                sprite.stepFrame();
                return;
            case 17:
                if (sprite.linked == null) {
                    ObjectLists.removeAt(9, index);
                    return;
                }
                sprite.stepFrame();
                // Here the owner is moved to follow the effect, not the other way round.
                sprite.linked.setPosition(sprite.x, sprite.y);
                return;
            case 19:
                return;
            case 20:
                sprite.stepFrame();
                // Effect 20 lasts only while retreating is set.
                if (!retreating) {
                    ObjectLists.removeAt(9, index);
                    return;
                }
                return;
            case 21:
                sprite.stepFrame();
                return;
            default:
                return;
        }
    }

    private final SpriteObject spawnBlock(int id, int x, int y, int flip, boolean falling) {
        SpriteObject sprite = SpriteObject.create(id, x, y, (byte) 2);
        try {
            if (flip == 1) {
                sprite.toggleFlip(1);
            }
            // Blocks 7 and 11 use their flip as the animation index.
            if (sprite.spriteIndex == 7 || sprite.spriteIndex == 11) {
                sprite.setAnimation(flip, 0);
            }
            sprite.byteData = new byte[2];
            // byteData[1] set to 1 marks a block that falls at 9 per tick and is removed 30 below
            // the view.
            sprite.byteData[1] = falling ? (byte) 1 : (byte) 0;
            ObjectLists.add(2, sprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sprite;
    }

    private final SpriteObject spawnBlock(int id, int x, int y, int flip) {
        return spawnBlock(id, x, y, flip, false);
    }

    private final void updateBlock(SpriteObject sprite, int index) {
        updateVisibility(sprite, 30);
        // Blocks are updated only within 30 of the view on any side.
        if (sprite.x > LevelMap.cameraX - 30 && sprite.x < LevelMap.cameraX + LevelMap.viewWidth + 30 && sprite.y >= LevelMap.cameraY - 30 && sprite.y <= LevelMap.cameraY + LevelMap.viewHeight + 30) {
            switch (sprite.spriteIndex) {
                case 7: {
                    if (blocksFalling) {
                        blocksFalling = false;
                    }
                    if (gravityDelay == 0) {
                        // Block gravity applies only while gravityDelay is 0.
                        sprite.deltaY += 4;
                    }
                    for (int i = ObjectLists.lists[2].length - 1; i >= 0; i--) {
                        // LevelMap.clampDownMove's result replaces deltaY for each other block in
                        // turn. The value from the last block checked is the one moveActor uses.
                        SpriteObject other = ObjectLists.lists[2][i];
                        if (index != i) {
                            sprite.deltaY = LevelMap.clampDownMove(sprite, other);
                        }
                    }
                    map.moveActor(sprite);
                    int halfWidth = sprite.getBoxWidth(1) >> 1;
                    int height = sprite.getBoxHeight(2);
                    for (int i = ObjectLists.lists[2].length - 1; i >= 0; i--) {
                        SpriteObject other = ObjectLists.lists[2][i];
                        int otherHalfWidth = other.getBoxWidth(1) >> 1;
                        int otherHeight = other.getBoxHeight(1);
                        // count same-colored blocks touching this one vertically or horizontally
                        if (((sprite.y == other.y - otherHeight || other.y == sprite.y - height) && sprite.x == other.x
                                || (sprite.x + halfWidth == other.x - otherHalfWidth || sprite.x - halfWidth == other.x + otherHalfWidth) && sprite.y == other.y)
                                && sprite.animationIndex == other.animationIndex && index != i) {
                            hitTally++;
                            if (hitTally == 1) {
                                firstHitIndex = (byte) i;
                            } else if (hitTally == 2) {
                                secondHitIndex = (byte) i;
                            }
                        }
                        // Any block in list 2 with vertical speed, including this one, holds back
                        // clearing until the stack has settled.
                        if (other.deltaY != 0) {
                            blocksFalling = true;
                        }
                    }
                    if (hitTally == 2 && !blocksFalling) {
                        hitTally = 0;
                        spawnEffect(15, 0, sprite.x, sprite.y, sprite.flipBits, (byte) 3, 0, 0);
                        ObjectLists.removeAt(2, firstHitIndex);
                        ObjectLists.removeAt(2, secondHitIndex);
                        spriteManager.remove(2, sprite);
                        return;
                    }
                    // Resets the shared counter at the end of every tick that did not clear, so
                    // counts never add up across blocks or ticks.
                    hitTally = hitTally == 0 ? hitTally : (byte) 0;
                    break;
                }
                case 8:
                case 9:
                case 10:
                case 11:
                case 12: {
                    // The active block is not moved or hit-tested: it plays animation 0 once, then
                    // loops animation 1.
                    if (sprite == avatar) {
                        switch (sprite.animationIndex) {
                            case 0:
                                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                                    sprite.setAnimation(1, 0);
                                }
                                sprite.advanceFrame();
                                // falls through
                            case 1:
                                sprite.stepFrame();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    sprite.stepFrame();
                    if (sprite.byteData[1] == 1) {
                        sprite.deltaY = 9;
                        sprite.applyMovement();
                        if (sprite.y >= LevelMap.cameraY + LevelMap.viewHeight + 30) {
                            ObjectLists.removeAt(2, index);
                        }
                    }
                    // A hit from either checkHit call removes the block and leaves a burst effect
                    // in its place.
                    if (!resolveCollisions(sprite, 2, 3, 1, false, (byte) 0, (short) 0) && !resolveCollisions(sprite, 2, 8, 1, false, (byte) 0, (short) 0)) {
                        break;
                    }
                    ObjectLists.removeAt(2, index);
                    spawnEffect(15, 0, sprite.x, sprite.y, sprite.flipBits, (byte) 3, 0, 0);
                    return;
                }
                default:
                    break;
            }
        }
    }

    private final void spawnTrigger(int x, int y, int timer, int target) {
        SpriteObject sprite = SpriteObject.create(27, x, y, (byte) 0);
        sprite.timer = timer;
        sprite.intData = new int[1];
        // intData[0] selects the pan target in updateMapObject: 0 the player, only if its id is
        // 91; 1 the companion; 2 the boss; 3 the player without pausing.
        sprite.intData[0] = target;
        ObjectLists.add(7, sprite);
    }

    private final SpriteObject spawnMarker(int x, int y, int animation, byte value) {
        SpriteObject sprite = SpriteObject.create(28, x, y, (byte) 4);
        sprite.setAnimation(animation, 0);
        sprite.byteData = new byte[1];
        sprite.byteData[0] = value;
        ObjectLists.add(7, sprite);
        return sprite;
    }

    private final void spawnMapObject(int id, int x, int y, int value) {
        SpriteObject sprite = SpriteObject.create(id, x, y, (byte) 0);
        sprite.byteData = new byte[1];
        sprite.byteData[0] = (byte) value;
        ObjectLists.add(7, sprite);
        // doors of levels not yet reached start open
        if (id == 29 && level < value) {
            sprite.setAnimation(1, 0);
        }
    }

    private final boolean setPanTarget(SpriteObject trigger, SpriteObject target) {
        // With no target, nothing changes and false is returned, so the trigger stays for a later
        // tick.
        if (target != null) {
            focus = target;
            listener = player;
            talkId = trigger.timer;
            alternateSpeakers = true;
            return true;
        }
        return false;
    }

    private final void updateMapObject(SpriteObject sprite, int index) {
        if (sprite.x > LevelMap.cameraX - 30 && sprite.x < LevelMap.cameraX + LevelMap.viewWidth + 30 && sprite.y >= LevelMap.cameraY - 30 && sprite.y <= LevelMap.cameraY + LevelMap.viewHeight + 30) {
            int nextState;
            switch (sprite.spriteIndex) {
                case 26:
                    sprite.visible = false;
                    // The scroll lock engages once, in state 1, when the player reaches the
                    // trigger's x and byteData[0] is 0.
                    if (GameCanvas.currentScreen == 1 && player != null && player.x >= sprite.x && sprite.byteData[0] == 0) {
                        GameCanvas.setSubScreen(8);
                        panFlags = startCameraPan(sprite, false);
                        if (player.flipBits != 1 && Flags.hasFlag(panFlags, 4)) {
                            player.toggleFlip(1);
                            setupSprite(player, 0, 0, 0);
                        }
                    }
                    // The lock is released once panX passes the trigger in the locked
                    // direction: at or beyond it for flag 2, at or before it for flag 4.
                    if (GameCanvas.currentScreen == 8 && (Flags.hasFlag(panFlags, 2) && panX >= sprite.x || Flags.hasFlag(panFlags, 4) && panX <= sprite.x)) {
                        startCameraPan(sprite, true);
                        return;
                    }
                    return;
                case 27:
                    sprite.visible = false;
                    // The trigger fires when the player or the companion is within 30 horizontally
                    // and 50 vertically, unless that sprite is in the excluded animation.
                    if (player != null && player.animationIndex != 23 && Math.abs(player.x - sprite.x) <= 30 && Math.abs(player.y - sprite.y) <= 50
                            || cavalryEffect != null && cavalryEffect.animationIndex != 8 && Math.abs(cavalryEffect.x - sprite.x) <= 30 && Math.abs(cavalryEffect.y - sprite.y) <= 50) {
                        ready = false;
                        talkLine = 0;
                        switch (sprite.intData[0]) {
                            case 0:
                                if (player.spriteIndex == 91) {
                                    focus = player;
                                    listener = player;
                                    talkId = sprite.timer;
                                    alternateSpeakers = true;
                                    break;
                                }
                                return;
                            case 1:
                                if (!setPanTarget(sprite, cavalryEffect)) {
                                    return;
                                }
                                break;
                            case 2:
                                if (!setPanTarget(sprite, boss)) {
                                    return;
                                }
                                break;
                            case 3:
                                focus = player;
                                listener = player;
                                talkId = sprite.timer;
                                alternateSpeakers = false;
                                break;
                            default:
                                return;
                        }
                        // Only a trigger that started a pan is removed. Early returns above keep
                        // it for a later tick.
                        ObjectLists.removeAt(7, index);
                        startTalk(focus, listener, talkId, alternateSpeakers);
                        nextState = 7;
                        break;
                    }
                    return;
                case 28:
                    sprite.stepFrame();
                    // state counts down by one per tick per marker and never goes below 0. The
                    // child marker shows only once it reaches 0.
                    this.markerHideTimer = --this.markerHideTimer < 0 ? 0 : this.markerHideTimer;
                    if (tutorialKeyMarker != null && sprite == tutorialKeyMarker && GameCanvas.currentScreen == 13) {
                        sprite.setPosition(player.x, player.y - player.pivotY - 20);
                    }
                    if (tutorialKeyMarker != null && sprite == tutorialKeyMarker && GameCanvas.currentScreen == 13) {
                        sprite.visible = this.markerHideTimer == 0;
                    }
                    // A pending marker is dropped as soon as the game leaves state 7.
                    if (GameCanvas.currentScreen != 7 && speechMarker != null) {
                        spriteManager.remove(7, speechMarker);
                        speechMarker = null;
                        return;
                    }
                    return;
                case 29:
                    if (sprite.animationIndex == 0) {
                        sprite.stepFrame();
                    } else if (sprite.animationIndex == 1 && keysCollected == keyCount) {
                        sprite.advanceFrame();
                    }
                    if (GameCanvas.currentScreen != 1) {
                        return;
                    }
                    if (player != null && player.x >= sprite.x - 8 && player.x <= sprite.x + 8 && Math.abs(player.y - sprite.y) < 10 && player.spriteIndex == 3
                            && (player.animationIndex == 0 || player.animationIndex == 1 || player.animationIndex == 10) && GameCanvas.currentScreen != 6 && GameCanvas.isKeyPressed(262176)) {
                        setupSprite(player, 0, 0, 0);
                        // Only a fully opened door leads to the next level. Otherwise pendingAction
                        // records the door's state, 31 for animation 0 and 32 otherwise, for state
                        // 6.
                        if (sprite.spriteIndex == 29 && keysCollected == keyCount && sprite.animationIndex == 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            enterStage(level + 1);
                            return;
                        }
                        pendingAction = sprite.animationIndex == 0 ? 31 : 32;
                        nextState = 6;
                        break;
                    }
                    return;
                default:
                    return;
            }
            GameCanvas.setSubScreen(nextState);
            return;
        }
        // Triggers outside the update margin are kept hidden.
        if (sprite.spriteIndex == 26 || sprite.spriteIndex == 27) {
            sprite.visible = false;
        }
    }

    private final void spawnMechanism(int id, int x, int y, int animation, int flip, byte layer, int extra) {
        spawnMechanism(id, x, y, animation, flip, layer, extra, 0, 0);
    }

    private final void spawnMechanism(int id, int x, int y, int animation, int flip, byte layer, int extra, int speedX, int speedY) {
        SpriteObject sprite = SpriteObject.create(id, x, y, layer);
        // Enemies 74 and 75 take the flip value directly instead of being toggled, and keep
        // byteData[1] at 1.
        if (id == 75 || id == 74) {
            sprite.flipBits = (byte) flip;
        }
        sprite.deltaX = speedX;
        sprite.deltaY = speedY;
        sprite.setAnimation(animation, 0);
        sprite.byteData = new byte[3];
        sprite.intData = new int[7];
        if (id == 77) {
            sprite.byteData[2] = (byte) extra;
        }
        if (id == 68 || id == 69) {
            sprite.intData[6] = flip;
        }
        if (flip == 1 && id != 74 && id != 75) {
            sprite.toggleFlip(1);
            // byteData[1] holds the facing sign: -1 when toggled, 1 otherwise.
            sprite.byteData[1] = -1;
        } else {
            sprite.byteData[1] = 1;
        }
        if (id == 63 || id == 76 || id == 73) {
            // These enemies remember their spawn position in intData[0] and intData[1].
            sprite.intData[0] = x;
            sprite.intData[1] = y;
        }
        if (id == 66) {
            setupSprite(sprite, 2, 0, 0);
        }
        if (id == 70) {
            setupSprite(sprite, 0, 0, 0);
        }
        // Spawning 80 or 81 sets blockState to 2.
        if (id == 80) {
            sprite.setAnimation(animation, 4);
            blockState = 2;
        }
        if (id == 81) {
            sprite.setAnimation(animation, sprite.frameSequence.length - 1);
            blockState = 2;
        }
        if (id == 79) {
            sprite.setAnimation(animation, 2);
        }
        if (id == 78) {
            sprite.visible = false;
        }
        if (id == 76) {
            sprite.intData[2] = extra;
            // For enemy 76, intData[5] is 50 for animation 0 and 100 for any other.
            sprite.intData[5] = animation == 0 ? 50 : 100;
            sprite.phase = 0;
        }
        ObjectLists.add(10, sprite);
    }

    private final void updateMechanism(SpriteObject sprite, int index) {
        updateVisibility(sprite, 60);
        // only sprites near the visible area are updated
        if (sprite.x > LevelMap.cameraX - 60 && sprite.x < LevelMap.cameraX + LevelMap.viewWidth + 60 && sprite.y >= LevelMap.cameraY - 60 && sprite.y <= LevelMap.cameraY + LevelMap.viewHeight + 60) {
            // The per-sprite delay is a byte, so it is reset to zero once used up; otherwise
            // repeated decrements would wrap from -128 to 127 and stall the sprite for about 127
            // updates.
            if (--sprite.byteData[0] > 0) {
                return;
            }

            sprite.byteData[0] = 0;
            // Types 73 to 81 and 113 manage their own animations. Every other type has its action
            // reset each update before its case runs.
            if (sprite.spriteIndex != 80 && sprite.spriteIndex != 81 && sprite.spriteIndex != 79 && sprite.spriteIndex != 78 && sprite.spriteIndex != 75 && sprite.spriteIndex != 74 && sprite.spriteIndex != 76 && sprite.spriteIndex != 73 && sprite.spriteIndex != 77 && sprite.spriteIndex != 113) {
                setAction(sprite, 0, 0);
            }

            // animBit has exactly one bit set, for the current animation. For example,
            // animationIndex 2 gives 4 and animationIndex 3 gives 8. The masks below are tested
            // against it.
            int animBit = 1 << sprite.animationIndex;

            switch (sprite.spriteIndex) {
                case 63:
                    attackTarget(sprite, (byte) 1);
                    if (Flags.hasFlag(animBit, 4)) {
                        sprite.deltaY = 8;
                        map.moveActor(sprite);
                        // A deltaY of zero after moving means the fall was stopped, which is
                        // treated as landing.
                        if (sprite.deltaY == 0) {
                            setupSprite(sprite, 3, 0, 0);
                        }
                    }

                    // Once the sprite is 30 pixels below the view or on its last frame, it is
                    // respawned at its origin and dropped from list 10. Return immediately so the
                    // removed sprite is not touched again.
                    if (Flags.hasFlag(animBit, 8) && (sprite.y >= LevelMap.cameraY + LevelMap.viewHeight + 30 || sprite.frameIndex == sprite.frameSequence.length - 1)) {
                        spawnMechanism(63, sprite.intData[0], sprite.intData[1], 0, 0, (byte) 4, 0);
                        ObjectLists.removeAt(10, index);
                        return;
                    }
                    break;
                case 113:
                    sprite.stepFrame();
                    // falls through
                case 64:
                case 72:
                    attackTarget(sprite, (byte) 1);
                    return;
                case 65:
                    if (Flags.hasFlag(animBit, 1) && Math.abs(sprite.x - player.x) <= 50 && Math.abs(sprite.y - player.y) <= 20) {
                        setupSprite(sprite, 1, 0, 0);
                    }

                    if (Flags.hasFlag(animBit, 2)) {
                        attackTarget(sprite, (byte) 1);
                        return;
                    }
                    break;
                case 66:
                    if (Flags.hasFlag(animBit, 2)) {
                        attackTarget(sprite, (byte) 1);
                    }

                    if (Flags.hasFlag(animBit, 4) && Math.abs(sprite.x - player.x) <= 50 && Math.abs(sprite.y - player.y) <= 20) {
                        setupSprite(sprite, 0, 0, 0);
                        return;
                    }
                    break;
                case 67:
                    attackTarget(sprite, (byte) 1);
                    return;
                case 68:
                case 69:
                    {
                        if (hitFlagB) {
                            sprite.visible = false;
                        } else {
                            if (LevelMap.isOnTopOf(player, sprite)) {
                                pushAwayFrom(sprite, player);
                            }

                            sprite.intData[5] = sprite.getBoxWidth(2);
                            // This is the same camera-relative box as in case 76, but taken from
                            // the current position instead of the origin.
                            sprite.intData[3] = sprite.x - LevelMap.cameraX - (sprite.getBoxWidth(2) >> 1);
                            sprite.intData[4] = sprite.y - sprite.getBoxHeight(2) - LevelMap.cameraY;
                            attackTarget(sprite, (byte) 1);
                        }

                        SpriteObject sp = null;
                        // The loop counts down and overwrites, so the lowest-indexed type 82 in
                        // list 11 is the one kept.
                        for (int i = ObjectLists.lists[11].length - 1; i >= 0; --i) {
                            if (ObjectLists.lists[11][i].spriteIndex == 82) {
                                sp = ObjectLists.lists[11][i];
                            }
                        }

                        // The sprites count as apart once their x distance exceeds half the summed
                        // pivots. With pivots 20 and 31 the limit is 25.
                        if (sp != null && Math.abs(sprite.x - sp.x) > (sprite.pivotX + sp.pivotX) / 2) {
                            hitFlagB = false;
                            return;
                        }
                        break;
                    }
                case 70:
                    if (Flags.hasFlag(animBit, 1)) {
                        map.updateLandingOn(player, sprite);
                        attackTarget(sprite, (byte) 0);
                        return;
                    }

                    if (Flags.hasFlag(animBit, 2) && sprite.frameIndex == sprite.frameSequence.length - 1) {
                        ObjectLists.removeAt(10, index);
                        return;
                    }
                    break;
                case 73:
                    if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                        lastSpawned.visible = false;
                        // The sprite falls with acceleration 3 per update until it is 100 pixels
                        // below the view. It is then respawned at its origin and removed.
                        if (sprite.y < LevelMap.cameraY + LevelMap.viewHeight + 100) {
                            sprite.deltaY += 3;
                            map.moveActor(sprite);
                            return;
                        }

                        sprite.visible = false;
                        spawnMechanism(73, sprite.intData[0], sprite.intData[1], 0, 0, (byte) 0, 0);
                        spriteManager.remove(10, sprite);
                        return;
                    }

                    map.updateLandingOn(player, sprite);
                    // The player counts as standing on top when player.y is from 10 above to just
                    // under 5 below the box top, and the player's pivot span overlaps the box
                    // width.
                    if (player.y < sprite.y - sprite.getBoxHeight(2) + 5 && player.y > sprite.y - sprite.getBoxHeight(2) - 10 && player.x + player.pivotX > sprite.x - (sprite.getBoxWidth(2) >> 1) && player.x - player.pivotX < sprite.x + (sprite.getBoxWidth(2) >> 1)) {
                        sprite.advanceFrame();
                        if (sprite.frameIndex == 0) {
                            // lastSpawned is created once, hidden, and reused on later cycles.
                            if (lastSpawned == null) {
                                lastSpawned = spawnEffect(13, 0, sprite.x, sprite.y, 0, (byte) 4, 0, 0, sprite);
                                lastSpawned.visible = false;
                            }

                            return;
                        }

                        if (lastSpawned != null) {
                            lastSpawned.stepFrame();
                            lastSpawned.visible = true;
                        }
                        return;
                    }

                    // Frames 6-8, 15-17 and 23-25 keep playing after the player steps off, so
                    // these runs finish once started.
                    if (sprite.frameIndex >= 6 && sprite.frameIndex <= 8 || sprite.frameIndex >= 15 && sprite.frameIndex <= 17 || sprite.frameIndex >= 23 && sprite.frameIndex <= 25) {
                        sprite.advanceFrame();
                        return;
                    }

                    if (lastSpawned != null) {
                        lastSpawned.visible = false;
                        return;
                    }
                    break;
                case 74:
                    {
                        SpriteObject ark = null;
                        for (int i = ObjectLists.lists[11].length - 1; i >= 0; --i) {
                            if (ObjectLists.lists[11][i].spriteIndex == 82) {
                                ark = ObjectLists.lists[11][i];
                            }
                        }

                        if (ark != null && Math.abs(sprite.x - ark.x) > (sprite.pivotX + ark.pivotX) / 2) {
                            hitFlag = false;
                        }

                        if (!hitFlag) {
                            if (sprite.flipBits == 2) {
                                if (overlapsSmall(sprite, player)) {
                                    // If the player moves horizontally while on top, the player
                                    // leaves with an upward deltaY of -10. Otherwise the player is
                                    // pinned 5 pixels into the top of the box, with motion
                                    // cleared.
                                    if (moveX != 0) {
                                        if (moveX != 0) {
                                            player.deltaY = -10;
                                            if (player.spriteIndex == 3) {
                                                setupSprite(player, 6, moveX, 1);
                                            } else {
                                                setupSprite(player, 3, moveX, 1);
                                            }
                                        }
                                    } else {
                                        player.setPosition(sprite.x, sprite.y - sprite.getBoxHeight(1) + 5);
                                        player.deltaY = 0;
                                        player.deltaX = 0;
                                        if (player.spriteIndex == 3) {
                                            player.setAnimation(6, 3);
                                        } else {
                                            player.setAnimation(3, 0);
                                        }
                                    }
                                }
                            } else {
                                // Only the player's quarter-pivot points are tested against the
                                // box width. A player more than 20 pixels above twice the box
                                // height is out of reach.
                                if (!(player.x - (player.pivotX >> 2) < sprite.x + (sprite.getBoxWidth(1) >> 1) && player.x - (player.pivotX >> 2) > sprite.x - (sprite.getBoxWidth(1) >> 1) || player.x + (player.pivotX >> 2) < sprite.x + (sprite.getBoxWidth(1) >> 1) && player.x + (player.pivotX >> 2) > sprite.x - (sprite.getBoxWidth(1) >> 1)) || player.y <= sprite.y - (sprite.getBoxHeight(1) << 1) - 20) {
                                    sprite.stepFrame();
                                    return;
                                }

                                player.setPosition(sprite.x, player.y);
                                // The push is added to deltaY rather than replacing it, so it
                                // builds on the current vertical speed.
                                player.deltaY -= 6;
                                player.deltaX = 0;
                                if (player.spriteIndex == 3) {
                                    player.setAnimation(6, 3);
                                } else {
                                    player.setAnimation(3, 0);
                                }
                            }

                            sprite.stepFrame();
                            return;
                        }

                        sprite.visible = false;
                        return;
                    }
                case 75:
                    {
                        map.updateLandingOn(player, sprite);
                        int left = sprite.x + sprite.getBoxLeft(2);
                        int right = left + sprite.getBoxWidth(2);
                        int top = sprite.y + sprite.getBoxTop(2);
                        int playerLeft = player.x + player.getBoxLeft(1);
                        int playerRight = playerLeft + player.getBoxWidth(1);
                        // The player must stand exactly on the top edge, with either box edge
                        // inside the span. A type 3 player is pushed 4 per update and any other
                        // player 3. pushLeft is always zero or negative, and pushRight is always
                        // zero or positive.
                        if ((playerLeft >= left && playerLeft <= right || playerRight >= left && playerRight <= right) && player.y == top) {
                            if (sprite.flipBits == 0) {
                                pushLeft = -1 * (player.spriteIndex == 3 ? 4 : 3);
                            } else {
                                pushRight = 1 * (player.spriteIndex == 3 ? 4 : 3);
                            }
                        } else if (sprite.flipBits == 0) {
                            pushLeft = 0;
                        } else {
                            pushRight = 0;
                        }

                        sprite.stepFrame();
                        return;
                    }
                case 76:
                    // These are camera-relative box coordinates. With intData[0] 200, cameraX 150
                    // and width 40, intData[3] is 200 - 150 - 20 = 30.
                    sprite.intData[3] = sprite.intData[0] - LevelMap.cameraX - (sprite.getBoxWidth(2) >> 1);
                    sprite.intData[4] = sprite.intData[1] - LevelMap.cameraY - sprite.getBoxHeight(2);
                    sprite.intData[6] = 50;
                    // The patrol span is one box width wide on the side chosen by byteData[1]. With
                    // origin 100 and width 40, a non-negative byteData[1] gives 100 to 140, and a
                    // negative one gives 60 to 100.
                    if (sprite.byteData[1] < 0) {
                        if (sprite.x < sprite.intData[0] - sprite.getBoxWidth(2)) {
                            sprite.flipBits = 0;
                        } else if (sprite.x > sprite.intData[0]) {
                            sprite.flipBits = 1;
                        }
                    } else if (sprite.x <= sprite.intData[0]) {
                        sprite.flipBits = 0;
                    } else if (sprite.x >= sprite.intData[0] + sprite.getBoxWidth(2)) {
                        sprite.flipBits = 1;
                    }

                    // The speed comes from intData[2], and the sign comes from flipBits. Only
                    // phase 0 actually moves the sprite.
                    sprite.deltaX = (sprite.flipBits == 0 ? 1 : -1) * sprite.intData[2];
                    switch (sprite.phase) {
                        case 0:
                            sprite.applyMovement();
                            break;
                        default:
                            break;
                    }

                    map.updateLandingOn(player, sprite);
                    return;
                case 77:
                    // The counter decrements and clamps at zero. After it is set to 30, the player
                    // cannot re-enter animation 25 for 30 updates.
                    cooldown = --cooldown < 0 ? 0 : cooldown;
                    if (moveX == 0 && cooldown == 0 && overlapsSmall(sprite, player) && player.spriteIndex == 3) {
                        player.setAnimation(25, 0);
                    }

                    if (player.animationIndex == 25) {
                        player.setPosition(sprite.x, player.y);
                    }

                    if (sprite.byteData[2] == 2 && player.y < sprite.y - (sprite.getBoxHeight(1) >> 1) && moveY < 0 && player.x == sprite.x) {
                        player.setPosition(player.x, sprite.y - (sprite.getBoxHeight(1) >> 1));
                    }

                    // Leaving downward with a horizontal input uses action 5, and leaving with no
                    // horizontal input uses action 21. Both start the 30-update cooldown.
                    if (sprite.byteData[2] == 1 && player.spriteIndex == 3 && player.y > sprite.y + (sprite.getBoxHeight(1) >> 3) && moveY > 0) {
                        if (moveX != 0) {
                            setupSprite(player, 5, moveX, -1);
                            cooldown = 30;
                        } else if (moveX == 0) {
                            setupSprite(player, 21, moveX, moveY);
                            cooldown = 30;
                        }
                    }

                    sprite.stepFrame();
                    return;
                case 78:
                    sprite.deltaY += 3;
                    if (overlapsBig(player, sprite) && sprite.visible) {
                        attackTarget(sprite, (byte) 1);
                    }

                    // The sprite stays hidden until the player is within 100 pixels horizontally
                    // and 5 pixels vertically. From then on it moves left by 6 each update.
                    if (Math.abs(player.x - sprite.x) < 100 && Math.abs(player.y - sprite.y) < 5) {
                        sprite.visible = true;
                    }

                    if (sprite.visible) {
                        sprite.deltaX = -6;
                        sprite.stepFrame();
                        map.moveActor(sprite);
                        return;
                    }
                    break;
                case 79:
                    if (timerActive) {
                        blockTimer = --blockTimer < 0 ? 0 : blockTimer;
                        // animationIndex is written directly rather than through setAnimation, so
                        // the frame index is left as it is. With timerActive, blockTimer 10
                        // reverts the switch after 10 updates.
                        if (blockTimer == 0) {
                            sprite.animationIndex = 1;
                        }
                    }

                    if (overlapsBig(sprite, player) && GameCanvas.isKeyActive(262176)) {
                        // The switch toggles only on the last frame of its current animation, so
                        // holding the input does not flip it every update. It only posts a request
                        // in blockState. Types 80 and 81 carry the request out.
                        if (sprite.animationIndex == 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            blockState = 0;
                            sprite.setAnimation(0, 0);
                        } else if (sprite.animationIndex != 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            blockState = 1;
                            if (timerActive) {
                                blockTimer = 10;
                            }

                            sprite.setAnimation(1, 0);
                        }
                    }

                    sprite.advanceFrame();
                    return;
                case 80:
                    {
                        if (overlapsSmall(sprite, player)) {
                            pushAwayFrom(sprite, player);
                        }

                        // blockState 0 or 1 is a one-shot request, and setting it to 2 consumes
                        // it. Types 80 and 81 give the same result whichever of them sees the
                        // request first. For request 0, every 81 gets animation 1 and every 80
                        // gets animation 0. For request 1, the opposite applies.
                        if (blockState == 0 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            for (int k = ObjectLists.lists[10].length - 1; k >= 0; --k) {
                                if (ObjectLists.lists[10][k].spriteIndex == 81) {
                                    ObjectLists.lists[10][k].setAnimation(1, 0);
                                }
                            }

                            blockState = 2;
                            sprite.setAnimation(0, 0);
                        } else if (blockState == 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            for (int k = ObjectLists.lists[10].length - 1; k >= 0; --k) {
                                if (ObjectLists.lists[10][k].spriteIndex == 81) {
                                    ObjectLists.lists[10][k].setAnimation(0, 0);
                                }
                            }

                            blockState = 2;
                            sprite.setAnimation(1, 0);
                        }

                        sprite.advanceFrame();
                        return;
                    }
                case 81:
                    {
                        map.updateLandingOn(player, sprite);
                        resolveCollisions(sprite, 2, 3, 1, true, (byte) 0, (short) 0);
                        resolveCollisions(sprite, 2, 8, 1, true, (byte) 0, (short) 0);

                        // This mirrors case 80. Whichever of 80 or 81 reaches its last frame first
                        // handles the request and sets blockState to 2, so the other does nothing
                        // this round.
                        if (blockState == 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            for (int l = ObjectLists.lists[10].length - 1; l >= 0; --l) {
                                if (ObjectLists.lists[10][l].spriteIndex == 80) {
                                    ObjectLists.lists[10][l].setAnimation(1, 0);
                                }
                            }

                            blockState = 2;
                            if (sprite.animationIndex != 0) {
                                sprite.setAnimation(0, 0);
                            }
                        } else if (blockState == 0 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            for (int l = ObjectLists.lists[10].length - 1; l >= 0; --l) {
                                if (ObjectLists.lists[10][l].spriteIndex == 80) {
                                    ObjectLists.lists[10][l].setAnimation(0, 0);
                                }
                            }

                            blockState = 2;
                            if (sprite.animationIndex != 1) {
                                sprite.setAnimation(1, 0);
                            }
                        }

                        sprite.advanceFrame();
                        break;
                    }
                default:
                    break;
            }
            return;
        }
    }

    private final SpriteObject createSprite(int type, int x, int y, int anim, int mapDirection, byte param, int extra) {
        SpriteObject sprite;
        sprite = SpriteObject.create(type, x, y, param);

        // Every sprite made here gets a 2-byte, 1-short and 2-int scratch array. Slots 0 and 1 of
        // intData hold the spawn origin.
        sprite.byteData = new byte[2];
        sprite.shortData = new short[1];
        sprite.intData = new int[2];
        // Only variants 10, 9 and 8 map to 2, 1 and 0. Any other mapDirection leaves the default 0.
        if (type == 84 || type == 89) {
            if (mapDirection == 10) {
                sprite.byteData[0] = 2;
            } else if (mapDirection == 9) {
                sprite.byteData[0] = 1;
            } else if (mapDirection == 8) {
                sprite.byteData[0] = 0;
            }

            sprite.shortData[0] = (short) extra;
            setAction(sprite, 0, 5);
        }

        // origin position
        sprite.intData[0] = x;
        sprite.intData[1] = y;
        if (type == 82) {
            sprite.setPivot(31, 30);
        }

        if (type == 86) {
            sprite.timer = extra;
            sprite.phase = 0;
        }

        if (type == 83) {
            // The bonus type is also kept on the board, so the last type 83 created decides its
            // value.
            idleDelay = extra;
            sprite.timer = idleDelay;
            sprite.phase = 0;
        }

        if (type == 88) {
            sprite.intData[0] = x;
            sprite.intData[1] = y;
            sprite.setPivot(60, 20);
        }

        if (type == 90) {
            sprite.phase = 0;
        }

        // The animation is set after all type-specific setup, and only then is the sprite added to
        // list 11.
        sprite.setAnimation(anim, 0);
        ObjectLists.add(11, sprite);
        return sprite;
    }

    private final SpriteObject spawnSprite(int type, int x, int y, int anim, byte param) {
        SpriteObject sprite;
        sprite = SpriteObject.create(type, x, y, param);
        sprite.setAnimation(anim, 0);
        // Types 94 and 95 are also published on the game. All other types are only added to list
        // 11.
        if (type == 94) {
            game.starSprite = sprite;
        } else if (type == 95) {
            game.effectSprite = sprite;
        }

        ObjectLists.add(11, sprite);
        return sprite;
    }

    /**
     * The argument order matters here. b is measured by box 2 and a by box 1, both relative to the
     * camera. The rectangles are left in the fields after the call.
     */
    private final boolean overlapsBig(SpriteObject a, SpriteObject b) {
        rectX = b.x + b.getBoxLeft(2) - LevelMap.cameraX;
        rectY = b.y + b.getBoxTop(2) - LevelMap.cameraY;
        rectWidth = b.getBoxWidth(2);
        rectHeight = b.getBoxHeight(2);
        otherX = a.x + a.getBoxLeft(1) - LevelMap.cameraX;
        otherY = a.y + a.getBoxTop(1) - LevelMap.cameraY;
        otherWidth = a.getBoxWidth(1);
        otherHeight = a.getBoxHeight(1);
        return Flags.intersects(rectX, rectY, rectWidth, rectHeight, otherX, otherY, otherWidth, otherHeight);
    }

    /**
     * Both sprites use box 1, so this test is symmetric in its arguments.
     */
    private final boolean overlapsSmall(SpriteObject otherSprite, SpriteObject sprite) {
        rectX = sprite.x + sprite.getBoxLeft(1) - LevelMap.cameraX;
        rectY = sprite.y + sprite.getBoxTop(1) - LevelMap.cameraY;
        rectWidth = sprite.getBoxWidth(1);
        rectHeight = sprite.getBoxHeight(1);
        otherX = otherSprite.x + otherSprite.getBoxLeft(1) - LevelMap.cameraX;
        otherY = otherSprite.y + otherSprite.getBoxTop(1) - LevelMap.cameraY;
        otherWidth = otherSprite.getBoxWidth(1);
        otherHeight = otherSprite.getBoxHeight(1);
        return Flags.intersects(rectX, rectY, rectWidth, rectHeight, otherX, otherY, otherWidth, otherHeight);
    }

    /**
     * This acts only when the pushedSprite is moving toward obj. It then places the pushedSprite one pivot
     * away on the side it came from. For example, with obj.x 100 and pivotX 12, a pushedSprite moving
     * right ends at x 88.
     */
    private static void pushAwayFrom(SpriteObject obj, SpriteObject pushedSprite) {
        if (pushedSprite.x > obj.x && pushedSprite.deltaX < 0 || pushedSprite.x < obj.x && pushedSprite.deltaX > 0) {
            if (pushedSprite.deltaX > 0) {
                pushedSprite.setPosition(obj.x - pushedSprite.pivotX, pushedSprite.y);
            } else {
                pushedSprite.setPosition(obj.x + pushedSprite.pivotX, pushedSprite.y);
            }
        }

    }


    private final void processSprite(SpriteObject sprite, int listSlot) {
        // The whole update is frozen while no player exists or the player is type 3 in animation
        // 23.
        if (player == null || player.spriteIndex == 3 && player.animationIndex == 23) {
            return;
        }
        updateVisibility(sprite, 60);
        // Blink while the countdown runs
        if (--sprite.byteData[1] > 0) {
            // Visible only on every third tick. With a countdown of 20, the sprite shows at 18,
            // 15, 12, 9, 6 and 3.
            sprite.visible = sprite.byteData[1] % 3 == 0;
            return;
        }
        // Resetting to 0 keeps this byte from counting on down past -128, where it would wrap to
        // 127 and the blinking would start again.
        sprite.byteData[1] = 0;
        sprite.visible = true;
        // Off-screen sprites are skipped, except a few types that always update
        if (sprite.x <= LevelMap.cameraX - 30 || sprite.x >= LevelMap.cameraX + LevelMap.viewWidth + 30 || sprite.y < LevelMap.cameraY - 30 || sprite.y > LevelMap.cameraY + LevelMap.viewHeight + 30) {
            // These types keep updating off-screen. The shown ones move on timers or return to
            // their start point.
            if (sprite.spriteIndex != 88 && sprite.spriteIndex != 86 && sprite.spriteIndex != 84) {
                return;
            }
        }
        // Types 82 and 89, and any sprite in animation 1, skip the generic standing test here.
        // Type 82 chooses what the player stands on itself.
        if (sprite.spriteIndex != 82 && sprite.animationIndex != 1 && sprite.spriteIndex != 89) {
            map.updateStandingOn(player, sprite);
        }
        for (int index = ObjectLists.lists[5].length - 1; index >= 0; index--) {
            if (ObjectLists.lists[5][index].spriteIndex != 44) {
                map.updateStandingOn(ObjectLists.lists[5][index], sprite);
            }
        }
        switch (sprite.spriteIndex) {
            case 71:
                map.updateStandingOn(player, sprite);
                // The byteData[1] check keeps the hit from repeating while the player's own
                // countdown is running.
                if (player.onStandingPlatform && ObjectLists.collides(player, 1, sprite, 1) && player.byteData[1] <= 0) {
                    applyDamage(player, (short) 1);
                }
                break;
            case 82:
                // Gravity is added every frame, and collisions below stop the fall.
                sprite.deltaY += 3;
                switch (sprite.animationIndex) {
                    case 0:
                        if (player != null) {
                            if (player.deltaX != 0 && Math.abs(player.y - sprite.y) < 15) {
                                if (player.flipBits == 0 && Math.abs(player.x - (sprite.x + sprite.getBoxLeft(1))) < 8 || player.flipBits == 1 && Math.abs(player.x - (sprite.x + (sprite.getBoxWidth(1) >> 1))) < 8) {
                                    sprite.deltaX = player.deltaX;
                                } else if ((player.spriteIndex == 92 || player.spriteIndex == 93)
                                        && (player.flipBits == 0 && Math.abs(player.x - (sprite.x - (sprite.getBoxWidth(1) >> 1))) < 22 || player.flipBits == 1
                                        && Math.abs(player.x - (sprite.x + (sprite.getBoxWidth(1) >> 1))) < 22)) {
                                    sprite.deltaX = player.deltaX;
                                }
                            } else {
                                sprite.deltaX = 0;
                            }
                        }
                        SpriteObject plat = null;
                        for (int idx2 = ObjectLists.lists[11].length - 1; idx2 >= 0; idx2--) {
                            // The loop runs backwards and overwrites plat on each match, so the
                            // type-90 sprite with the lowest index in list 11 wins.
                            if (ObjectLists.lists[11][idx2].spriteIndex == 90) {
                                plat = ObjectLists.lists[11][idx2];
                            }
                        }
                        if (plat != null) {
                            if (sprite.x > plat.x - plat.getBoxWidth(1) && sprite.x < plat.x + plat.getBoxWidth(1) && sprite.y < plat.y - (plat.getBoxHeight(1) >> 1) && sprite.y > plat.y - (plat.getBoxHeight(1) + 1)) {
                                sprite.deltaY = 0;
                                sprite.setPosition(sprite.x, plat.y - plat.getBoxHeight(1) + 1);
                            }
                            // This holds when the type-90 sprite rests exactly on this one, where
                            // case 90 below puts it. The player then stands on that sprite instead of
                            // this one.
                            if (plat.y == sprite.y - sprite.getBoxHeight(1) + 1 && Math.abs(sprite.x - plat.x) < 15) {
                                map.updateStandingOn(player, plat);
                            } else {
                                map.updateStandingOn(player, sprite);
                            }
                        } else {
                            map.updateStandingOn(player, sprite);
                        }
                        // Move first, then resolve against lists 10, 3 and 8, so the sprite never
                        // ends the frame inside them.
                        map.moveActor(sprite);
                        resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0);
                        resolveCollisions(sprite, 2, 3, 1, true, (byte) 0, (short) 0);
                        resolveCollisions(sprite, 2, 8, 1, true, (byte) 0, (short) 0);
                        if (overlapsBig(sprite, player) && GameCanvas.isKeyActive(262176)) {
                            sprite.setAnimation(1, 0);
                            sprite.timer = 50;
                        }
                        // Below the map: hide the sprite, send it back to its start in intData,
                        // and blink for 20 ticks before it is active again.
                        if (sprite.y > map.mapPixelHeight) {
                            sprite.visible = false;
                            sprite.timer = 50;
                            sprite.setPosition(sprite.intData[0], sprite.intData[1]);
                            sprite.byteData[1] = 20;
                        }
                        break;
                    case 1:
                        if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                            sprite.visible = false;
                            // Pre-decrement clamped at 0, so the 50-tick wait ends exactly once.
                            sprite.timer = --sprite.timer < 0 ? 0 : sprite.timer;
                            if (sprite.timer == 0) {
                                sprite.setPosition(sprite.intData[0], sprite.intData[1]);
                                sprite.byteData[1] = 20;
                                sprite.setAnimation(0, 0);
                                sprite.timer = 50;
                            }
                        }
                        sprite.advanceFrame();
                        break;
                }
                break;
            case 83:
                if (sprite.phase == 0) {
                    sprite.stepFrame();
                    // The post-decrement sits after the distance tests, so the timer only counts
                    // down while the player is within 20 px vertically and 50 px horizontally.
                    if (Math.abs(player.y - sprite.y) < 20 && Math.abs(player.x - sprite.x) < 50 && sprite.timer-- < 8) {
                        sprite.phase = 1;
                        setupSprite(sprite, 1, 0, 0);
                    }
                } else if (sprite.phase == 1) {
                    sprite.stepFrame();
                    if (sprite.timer-- < 0) {
                        sprite.phase = 2;
                        setupSprite(sprite, 2, 0, 0);
                    }
                } else if (sprite.phase == 2) {
                    if (sprite.advanceFrame()) {
                        sprite.phase = 3;
                        sprite.animating = false;
                        sprite.visible = false;
                    }
                } else if (sprite.phase == 3) {
                    if (sprite.timer++ > 8) {
                        // The idle timer is reloaded from idleDelay, so that field sets the delay
                        // before the next trigger.
                        sprite.timer = idleDelay;
                        sprite.phase = 0;
                        setupSprite(sprite, 0, 0, 0);
                        sprite.animating = true;
                        sprite.visible = true;
                    }
                }
                break;
            case 84:
                updatePatrol(sprite);
                break;
            case 86:
                if (sprite.phase == 0 && Math.abs(player.y - sprite.y) < 20 && Math.abs(player.x - sprite.x) < 50) {
                    sprite.phase = 1;
                }
                if (sprite.phase == 1) {
                    if (sprite.timer < 5) {
                        // Alternating ±4 px each frame shakes the sprite in place for its last few
                        // ticks before it falls.
                        sprite.setPosition(sprite.x + (frame % 2 == 0 ? 4 : -4), sprite.y);
                    }
                    if (sprite.timer-- < 0) {
                        sprite.phase = 2;
                    }
                }
                if (sprite.phase == 2) {
                    sprite.deltaY += 4;
                    sprite.applyMovement();
                    if (sprite.y >= LevelMap.cameraY + LevelMap.viewHeight + 100) {
                        // listSlot must be this sprite's position in list 11. Type 86 is exempt
                        // from the off-screen skip, so it keeps falling until it is 100 px below
                        // the view.
                        ObjectLists.removeAt(11, listSlot);
                    }
                }
                break;
            case 87:
                if (sprite.animationIndex == 0) {
                    // Only triggers when the player is not rising and is more than 5 px off
                    // vertically, so a player standing level with it is not launched.
                    if (player.deltaY >= 0 && overlapsSmall(sprite, player) && Math.abs(sprite.y - player.y) > 5) {
                        player.deltaX = 0;
                        player.deltaY = -4;
                        sprite.setAnimation(1, 0);
                    }
                    sprite.stepFrame();
                }
                if (sprite.animationIndex == 1) {
                    if (GameCanvas.isKeyActive(4100)) {
                        sprite.setAnimation(2, 0);
                        springBoostY = -7;
                        if (player.spriteIndex == 3) {
                            if (player.linked != null) {
                                setupSprite(player, 17, moveX, -1);
                            } else {
                                if (moveX == 0) {
                                    setupSprite(player, 20, moveX, -1);
                                }
                                if (moveX != 0) {
                                    setupSprite(player, 5, moveX, -1);
                                }
                            }
                        } else if (player.spriteIndex == 4 || player.spriteIndex == 5 || player.spriteIndex == 6
                                || player.spriteIndex == 91 || player.spriteIndex == 92
                                || player.spriteIndex == 93) {
                            setupSprite(player, 2, moveX, -1);
                        }
                    } else if (GameCanvas.isKeyActive(2) || GameCanvas.isKeyActive(8)) {
                        sprite.setAnimation(2, 0);
                        springBoostY = -7;
                        if (player.spriteIndex == 3) {
                            setupSprite(player, 5, moveX, -1);
                        } else if (player.spriteIndex == 4 || player.spriteIndex == 5 || player.spriteIndex == 6
                                || player.spriteIndex == 91 || player.spriteIndex == 92
                                || player.spriteIndex == 93) {
                            setupSprite(player, 2, moveX, -1);
                        }
                    } else if (GameCanvas.isKeyActive(16400) || GameCanvas.isKeyActive(32832)) {
                        sprite.setAnimation(0, 0);
                        setupSprite(player, 6, moveX, moveY);
                        player.deltaY = 5;
                    } else {
                        player.deltaY = -8;
                        if (player.spriteIndex == 3) {
                            player.setAnimation(26, 0);
                        } else if (player.spriteIndex == 4 || player.spriteIndex == 5 || player.spriteIndex == 6
                                || player.spriteIndex == 91 || player.spriteIndex == 92
                                || player.spriteIndex == 93) {
                            setupSprite(player, 2, moveX, -1);
                        }
                        if (sprite.frameIndex == 0) {
                            if (player.spriteIndex == 3) {
                                player.frameIndex = 0;
                            }
                            player.setPosition(sprite.x, sprite.y - sprite.getBoxHeight(1));
                        } else {
                            if (player.spriteIndex == 3) {
                                player.frameIndex = 1;
                            }
                            // Frame 1 holds the player 6 px higher than frame 0.
                            player.setPosition(sprite.x, sprite.y - sprite.getBoxHeight(1) - 6);
                        }
                    }
                    sprite.stepFrame();
                }
                if (sprite.animationIndex == 2) {
                    if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                        if (Math.abs(player.y - sprite.y) < 10) {
                            player.setAnimation(0, 0);
                        }
                        springBoostY = 0;
                        sprite.setAnimation(0, 0);
                    }
                    sprite.advanceFrame();
                }
                break;
            case 88:
                if (sprite.animationIndex == 0) {
                    sprite.deltaX = 0;
                    if (player != null) {
                        if (player.spriteIndex == 5 && Math.abs(player.y - sprite.y) <= 20 && player.animationIndex == 5) {
                            pushSpeed = 10;
                            sprite.setAnimation(1, 0);
                            // Turn the sprite to face away from the player before it is pushed.
                            if (player.flipBits == sprite.flipBits) {
                                sprite.toggleFlip(1);
                            }
                        }
                        if (sprite.x <= LevelMap.cameraX - 50 || sprite.x >= LevelMap.cameraX + LevelMap.viewWidth + 50) {
                            sprite.setAnimation(2, 0);
                        }
                    }
                }
                // These checks are separate ifs, not else-ifs. A switch to animation 1 or 2 above
                // is acted on in the same frame.
                if (sprite.animationIndex == 1) {
                    sprite.stepFrame();
                    map.moveActor(sprite);
                    // The direction follows the player's facing, not the sprite's. pushSpeed
                    // starts at 10, so deltaX runs 10, 9, ... 0 over 11 frames, and the sprite is
                    // released when the counter reaches -1.
                    sprite.deltaX = player.flipBits == 0 ? pushSpeed-- : -pushSpeed--;
                    if (pushSpeed < 0) {
                        sprite.setAnimation(0, 0);
                    }
                }
                if (sprite.animationIndex == 2) {
                    sprite.setPosition(sprite.intData[0], sprite.intData[1]);
                    sprite.setAnimation(0, 0);
                }
                break;
            case 89:
                updateCarry(sprite, player);
                break;
            case 90:
                if (sprite.x < 0 || sprite.x > LevelMap.cameraX + LevelMap.viewWidth) {
                    if (level == 7) {
                        sprite.phase = 0;
                        sprite.x = sprite.intData[0];
                        sprite.y = sprite.intData[1];
                        sprite.deltaX = 0;
                    }
                }
                if (sprite.y > map.mapPixelHeight) {
                    spawnAndRemove(sprite, 90, 11, listSlot);
                }
                resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0);
                resolveCollisions(sprite, 2, 3, 1, true, (byte) 0, (short) 0);
                resolveCollisions(sprite, 2, 8, 1, true, (byte) 0, (short) 0);
                switch (sprite.phase) {
                    case 0:
                        if (level == 7) {
                            sprite.deltaX = 0;
                            sprite.deltaY += 4;
                        }
                        map.updateStandingOn(player, sprite);
                        SpriteObject plat = null;
                        for (int idx2 = ObjectLists.lists[11].length - 1; idx2 >= 0; idx2--) {
                            // The backward scan leaves plat as the type-82 sprite with the lowest
                            // index in list 11.
                            if (ObjectLists.lists[11][idx2].spriteIndex == 82) {
                                plat = ObjectLists.lists[11][idx2];
                            }
                        }
                        if (plat != null) {
                            // Rest on the type-82 sprite unless it is in animation 1 or the player
                            // is in animation 15 or 16.
                            if (sprite.x >= plat.x - plat.getBoxWidth(1) && sprite.x <= plat.x + plat.getBoxWidth(1) && sprite.y < plat.y - (plat.getBoxHeight(1) >> 1)
                                    && sprite.y > plat.y - plat.getBoxHeight(1) && plat.animationIndex != 1
                                    && player.animationIndex != 15 && player.animationIndex != 16) {
                                sprite.deltaX = 0;
                                sprite.deltaY = 0;
                                sprite.setPosition(plat.x, plat.y - plat.getBoxHeight(1) + 1);
                            } else if (sprite.deltaX == 0) {
                                sprite.deltaY += 3;
                                if (overlapsSmall(sprite, plat)) {
                                    if (sprite.x > plat.x && Math.abs(plat.y - sprite.y) < 5) {
                                        // Push the type-82 sprite out beside this one, offset by
                                        // its pivot minus 10 px.
                                        plat.setPosition(sprite.x - (plat.pivotX - 10), plat.y);
                                    } else if (sprite.x < plat.x && Math.abs(plat.y - sprite.y) < 5) {
                                        plat.setPosition(sprite.x + (plat.pivotX - 10), plat.y);
                                    }
                                    plat.deltaX = 0;
                                }
                            }
                        }
                        map.moveActor(sprite);
                        if (GameCanvas.isKeyActive(262176) && overlapsBig(sprite, player) && player.spriteIndex == 3) {
                            // No pickup while the type-82 sprite is in animation 1 with more than
                            // 40 ticks left on its timer.
                            if (plat != null && plat.animationIndex == 1 && plat.timer > 40) {
                                return;
                            }
                            // Unlink first when the sprite is already attached to something else,
                            // so it has only one parent.
                            if (sprite.linked != null) {
                                ObjectLists.unlink(sprite);
                                ObjectLists.link(player, sprite);
                            } else {
                                ObjectLists.link(player, sprite);
                            }
                            setupSprite(player, 14, 0, 0);
                            sprite.phase = 1;
                            sprite.kind = 4;
                            sprite.setPosition(player.x, player.y - 33);
                        }
                        resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0);
                        break;
                    case 1:
                        if (player.animationIndex != 14) {
                            sprite.phase = 0;
                        }
                        break;
                    case 2:
                        resolveCollisions(sprite, 2, 5, 1, true, (byte) 1, (short) 1);
                        sprite.deltaY = 0;
                        // Thrown at 16 px per frame. Outside level 7 the throw lasts one frame. On
                        // level 7 it continues until the sprite leaves the view and line 300
                        // resets it.
                        sprite.deltaX = player.flipBits == 0 ? 16 : -16;
                        if (level != 7) {
                            sprite.phase = 0;
                        }
                        sprite.kind = 1;
                        map.moveActor(sprite);
                        break;
                }
                break;
        }
    }

    private void spawnAndRemove(SpriteObject sprite, int type, int list, int listSlot) {
        // The replacement is spawned at the stored start position before the old entry is removed
        // from the list.
        createSprite(type, sprite.intData[0], sprite.intData[1], 0, 0, (byte) 3, 0);
        ObjectLists.removeAt(list, listSlot);
    }

    private void updateCarry(SpriteObject sprite, SpriteObject passenger) {
        // The overlap result is kept in a field, so it stays readable after this call.
        dirty = overlapsBig(sprite, passenger);
        updatePatrol(sprite);
        switch (sprite.animationIndex) {
            case 0:
                if (dirty && passenger.spriteIndex == 3) {
                    passenger.setPosition(sprite.x, sprite.y + passenger.pivotY);
                    passenger.setAnimation(24, 0);
                    carrying = true;
                    sprite.setAnimation(1, 0);
                }
                break;
            case 1:
                // While carried, the player is pinned to the sprite with no velocity of its own.
                passenger.setPosition(sprite.x, sprite.y + passenger.pivotY);
                passenger.deltaX = 0;
                passenger.deltaY = 0;
                if (moveX != 0 && moveY == -1) {
                    setupSprite(passenger, 5, moveX, moveY);
                    passenger.deltaY = -23;
                    carrying = false;
                } else if (moveX == 0 && moveY == -1) {
                    passenger.setAnimation(20, 0);
                    passenger.deltaY = -23;
                    carrying = false;
                } else if (moveY == 1 && moveX == 0) {
                    setupSprite(passenger, 21, moveX, moveY);
                    carrying = false;
                }
                if (!carrying) {
                    sprite.setAnimation(0, 0);
                }
                break;
            default:
                // Any other animation returns without stepping a frame.
                return;
        }
        sprite.stepFrame();
    }

    private void updatePatrol(SpriteObject sprite) {
        // shortData[0] == 0 turns this movement off completely.
        if (sprite.shortData[0] == 0) {
            return;
        }
        // This gives one bit per phase: phase 0..3 maps to 1, 2, 4, 8. Higher values match no
        // branch, so the sprite keeps its current velocity.
        int phaseBit = 1 << sprite.phase;
        // Movement is applied before the deltas below are set, so a new velocity takes effect on
        // the next frame.
        sprite.applyMovement();
        // The cycle runs 0 (pause), 1 (move), 2 (pause), 3 (move back), then returns to 0. A timer
        // check fires only once the pre-decrement value is negative. With shortData[0] = 10, each
        // move lasts 12 calls and each pause of 5 lasts 7.
        if (Flags.hasFlag(phaseBit, 1) && sprite.timer-- < 0) {
            setAction(sprite, 1, sprite.shortData[0]);
        }
        if (Flags.hasFlag(phaseBit, 2)) {
            if (sprite.byteData[0] == 0) {
                if (sprite.spriteIndex == 89) {
                    sprite.deltaX = -3;
                    sprite.deltaY = -3;
                } else {
                    sprite.deltaX = 3;
                }
            }
            if (sprite.byteData[0] == 1) {
                if (sprite.spriteIndex == 89) {
                    sprite.deltaX = 3;
                    sprite.deltaY = -3;
                } else {
                    sprite.deltaX = -3;
                }
            }
            if (sprite.byteData[0] == 2) {
                sprite.deltaX = 0;
                sprite.deltaY = -3;
            }
            if (sprite.timer-- < 0) {
                setAction(sprite, 2, 5);
            }
        }
        if (Flags.hasFlag(phaseBit, 4) && sprite.timer-- < 0) {
            setAction(sprite, 3, sprite.shortData[0]);
        }
        if (Flags.hasFlag(phaseBit, 8)) {
            if (sprite.byteData[0] == 0) {
                if (sprite.spriteIndex == 89) {
                    sprite.deltaX = 3;
                    sprite.deltaY = 3;
                } else {
                    sprite.deltaX = -3;
                }
            }
            if (sprite.byteData[0] == 1) {
                if (sprite.spriteIndex == 89) {
                    sprite.deltaX = -3;
                    sprite.deltaY = 3;
                } else {
                    sprite.deltaX = 3;
                }
            }
            if (sprite.byteData[0] == 2) {
                sprite.deltaX = 0;
                sprite.deltaY = 3;
            }
            if (sprite.timer-- < 0) {
                setAction(sprite, 0, 5);
            }
        }
    }

    /**
     * Velocity is zeroed, so every phase starts from rest.
     */
    private static void setAction(SpriteObject sprite, int newPhase, int phaseTicks) {
        sprite.phase = newPhase;
        sprite.timer = phaseTicks;
        sprite.deltaX = 0;
        sprite.deltaY = 0;
    }

    private final void addCameraTrigger(int x, int y, int data, byte flip) {
        SpriteObject cameraTrigger;
        (cameraTrigger = SpriteObject.create(26, x, y, (byte) 0)).byteData = new byte[1];
        cameraTrigger.byteData[0] = (byte) data;
        cameraTrigger.flipBits = flip;
        ObjectLists.add(7, cameraTrigger);
    }

    private final int startCameraPan(SpriteObject sprite, boolean removeTrigger) {
        this.letterboxOn = true;
        this.panX = sprite.x;
        this.panY = sprite.y;
        this.panFlags = 0;
        // Facing 0 sets bit 2, facing 1 sets bit 4. Any other flip value sets neither.
        if (sprite.flipBits == 0) {
            panFlags |= 2;
        }
        if (sprite.flipBits == 1) {
            panFlags |= 4;
        }
        // When true, the sprite is also removed from list 7.
        if (removeTrigger) {
            spriteManager.remove(7, sprite);
        }
        return panFlags;
    }

    private void recenterCamera() {
        touring = false;
        tourIndex = 0;
        // The camera leads the player by an eighth of AREA_WIDTH in the facing direction, for
        // example 30 px when it is 240.
        map.followCamera(player.flipBits == 1 ? player.x - AREA_WIDTH / 8 : player.x + AREA_WIDTH / 8, player.y, CAMERA_SPEED_X, CAMERA_SPEED_Y);
        GameCanvas.setSubScreen(1);
    }


    private final void updateMovement()
    {
        // This pre-decrements and then clamps, so delay drops by one per frame and stays at 0. Any
        // positive value is a number of frames to wait before the camera moves again.
        delay = --delay >= 0 ? delay : 0;
        if(delay != 0)
        {
            // When a pause starts, tourIndex has already moved on to the next point, or to keyCount
            // after the last one. So on the final waiting frame keyMarker is placed at the point the
            // camera is about to head for. The tourIndex < keyCount test keeps the read inside the
            // rows of keyPositions in use.
            if(delay == 1 && keyMarker != null && tourIndex < keyCount)
                keyMarker.setPosition(keyPositions[tourIndex][0], keyPositions[tourIndex][1]);
            return;
        }
        // In tour mode, keyPositions holds x at [i][0] and y at [i][1] and must have at least keyCount
        // rows. The bits in panFlags give the heading: 2 raises panX by 32, 4 lowers it, 8
        // lowers panY by 32 and 16 raises it.
        if(touring)
        {
            // the camera walks through the points in keyPositions, then waits on each one
            if(tourIndex == keyCount && delay == 0)
            {
                // This is reached only after the pause that follows the last point, since any
                // positive delay returns above.
                recenterCamera();
                return;
            } else
            if(Flags.hasFlag(panFlags, 2))
            {
                if(Flags.hasFlag(panFlags, 8))
                {
                    // Each axis steps 32 px only while it is short of its target, so it can
                    // overshoot by up to 31. Going from panX 0 toward 70 it reads 32, 64, 96 and
                    // counts as arrived at 96. The stepped values are stored in panX/panY before
                    // followCamera receives them.
                    map.followCamera(panX += panX >= keyPositions[tourIndex][0] ? 0 : 32, panY -= panY <= keyPositions[tourIndex][1] ? 0 : 32, 50, 50);
                    if(panX >= keyPositions[tourIndex][0] && panY <= keyPositions[tourIndex][1])
                    {
                        panFlags = 0;
                        delay = 30;
                        // After the last point, tourIndex becomes keyCount and the tour ends on the
                        // first call after the 30-frame pause. Otherwise index moves on and the
                        // heading bits are rebuilt from the new point.
                        if(tourIndex == keyCount - 1)
                        {
                            tourIndex = keyCount;
                            return;
                        }
                        panFlags |= panX >= keyPositions[++tourIndex][0] ? 4 : 2;
                        panFlags |= panY > keyPositions[tourIndex][1] ? 8 : 0x10;
                    }
                } else
                if(Flags.hasFlag(panFlags, 16))
                {
                    map.followCamera(panX += panX >= keyPositions[tourIndex][0] ? 0 : 32, panY += panY >= keyPositions[tourIndex][1] ? 0 : 32, 50, 50);
                    if(panX >= keyPositions[tourIndex][0] && panY >= keyPositions[tourIndex][1])
                    {
                        panFlags = 0;
                        delay = 30;
                        if(tourIndex == keyCount - 1)
                        {
                            tourIndex = keyCount;
                            return;
                        }
                        panFlags |= panX >= keyPositions[++tourIndex][0] ? 4 : 2;
                        panFlags |= panY >= keyPositions[tourIndex][1] ? 8 : 0x10;
                    }
                }
            } else
            if(Flags.hasFlag(panFlags, 4))
                if(Flags.hasFlag(panFlags, 8))
                {
                    map.followCamera(panX -= panX <= keyPositions[tourIndex][0] ? 0 : 32, panY -= panY <= keyPositions[tourIndex][1] ? 0 : 32, 50, 50);
                    if(panX <= keyPositions[tourIndex][0] && panY <= keyPositions[tourIndex][1])
                    {
                        panFlags = 0;
                        delay = 30;
                        if(tourIndex == keyCount - 1)
                        {
                            tourIndex = keyCount;
                            return;
                        }
                        panFlags |= panX <= keyPositions[++tourIndex][0] ? 2 : 4;
                        panFlags |= panY <= keyPositions[tourIndex][1] ? 0x10 : 8;
                    }
                } else
                if(Flags.hasFlag(panFlags, 16))
                {
                    map.followCamera(panX -= panX <= keyPositions[tourIndex][0] ? 0 : 32, panY += panY >= keyPositions[tourIndex][1] ? 0 : 32, 50, 50);
                    if(panX <= keyPositions[tourIndex][0] && panY >= keyPositions[tourIndex][1])
                    {
                        panFlags = 0;
                        delay = 30;
                        if(tourIndex == keyCount - 1)
                        {
                            tourIndex = keyCount;
                            return;
                        }
                        panFlags |= panX <= keyPositions[++tourIndex][0] ? 2 : 4;
                        panFlags |= panY >= keyPositions[tourIndex][1] ? 8 : 0x10;
                    }
                }
        } else
        if(!dying)
        {
            // In pan mode (not touring, not dying) the camera moves 8 px per frame along x. Bits 2
            // and 4 are tested independently of each other.
            if(Flags.hasFlag(panFlags, 2))
            {
                map.followCamera(panX += 8, panY, 25, 25);
                // The switch to screen 1 happens once the pan reaches or passes the player's x,
                // but only if direction has bit 4; otherwise panning continues. Clearing letterboxOn
                // makes updateScroll retract the bars.
                if(panX >= player.x && Flags.hasFlag(direction, 4))
                {
                    letterboxOn = false;
                    GameCanvas.setSubScreen(1);
                }
            }
            if(Flags.hasFlag(panFlags, 4))
            {
                map.followCamera(panX -= 8, panY, 25, 25);
                // This mirrors the rightward pan: it stops at or left of the player and needs
                // direction bit 2.
                if(panX <= player.x && Flags.hasFlag(direction, 2))
                {
                    letterboxOn = false;
                    GameCanvas.setSubScreen(1);
                }
            }
        } else
        if(checkpointX == 0 && checkpointY == 0)
        {
            // In dying mode, (checkpointX, checkpointY) = (0, 0) means no such point, so the camera heads
            // for (spawnX, spawnY) instead. A point exactly at the origin can never be chosen
            // through checkpointX/checkpointY.
            map.followCamera(spawnX, spawnY, 10, 10);
            // respawnPlayer runs on the first frame the point lies inside the view. Here the left and
            // top edges count as inside.
            if(LevelMap.cameraX <= spawnX && LevelMap.cameraX + LevelMap.viewWidth > spawnX && LevelMap.cameraY <= spawnY && LevelMap.cameraY + LevelMap.viewHeight > spawnY)
            {
                respawnPlayer(spawnX, spawnY);
            }
        } else
        {
            map.followCamera(checkpointX, checkpointY, 25, 25);
            // Here the point must lie strictly inside the view, with the edges excluded.
            if(LevelMap.cameraX < checkpointX && LevelMap.cameraX + LevelMap.viewWidth > checkpointX && LevelMap.cameraY < checkpointY && LevelMap.cameraY + LevelMap.viewHeight > checkpointY)
            {
                respawnPlayer(checkpointX, checkpointY);
            }
        }
        // This runs on every frame that takes no early return; the returns above skip it.
        processAllSprites(false);
    }

    private final void updateScroll()
    {
        if(letterboxOn)
        {
            // The assignment inside the condition already adds 2, and the else branch adds 2 more,
            // so the bars grow 4 px per frame: 0, 4, 8 … 40, then 40 + 2 = 42 is below the cap and
            // the result is 44, the cap.
            letterboxHeight = (letterboxHeight += 2) >= 44 ? 44 : letterboxHeight + 2;
        }
        if(!letterboxOn && letterboxHeight > 0)
            letterboxHeight = (letterboxHeight -= 2) <= 0 ? 0 : letterboxHeight - 2;
    }

    /**
     * This draws the letterbox: two opaque black bands, letterboxHeight px tall, along the top and
     * bottom of the play area. At letterboxHeight 0 both bands have zero height.
     */
    private final void drawLimits(Graphics g) {
        Flags.fillRectCorners(g, ORIGIN_X, ORIGIN_Y, ORIGIN_X + CELL_SIZE, ORIGIN_Y + letterboxHeight, 0xff000000);
        Flags.fillRectCorners(g, ORIGIN_X, (ORIGIN_Y + AREA_HEIGHT) - letterboxHeight, ORIGIN_X + CELL_SIZE, ORIGIN_Y + AREA_HEIGHT, 0xff000000);
    }

    /**
     * This tests mover against lists[listIndex] and applies a response chosen by target kind and
     * mover kind. It returns true when something was hit and no branch returned first. Several
     * branches return false or true at once, which leaves the rest of this call's hits
     * unprocessed.
     */
    private final boolean resolveCollisions(SpriteObject mover, int moverHitBox, int listIndex, int targetHitBox, boolean isPlayer, byte freezeTicks, short dmg) {
        byte[] hits = ObjectLists.findCollisions(mover, moverHitBox, ObjectLists.lists[listIndex], targetHitBox, isPlayer);
        boolean hit = false;
        if (hits.length > 0) {
            // Hits are handled from the last entry to the first. Each entry is a byte, so a list
            // position above 127 would read as negative; the lists used here must stay within
            // 0..127.
            for (int i = hits.length - 1; i >= 0; i--) {
                SpriteObject target = ObjectLists.lists[listIndex][hits[i]];
                hit = true;
                // There is one bit per animation index for set tests. 0x400c00 below is bits 10,
                // 11 and 22, targetAnimBit & 4 means animationIndex 2, and & 64 means animationIndex 6. Java
                // masks the shift count to 5 bits, so indices of 32 and up wrap.
                int moverAnimBit = 1 << mover.animationIndex;
                int targetAnimBit = 1 << target.animationIndex;
                switch (target.spriteIndex) {
                    case 1: // '\001'
                        if (GameCanvas.isKeyPressed(4100) && mover.spriteIndex == 3 && mover.animationIndex == 2) {
                            setupSprite(player, 0, 0, 0);
                        }
                        if ((mover.spriteIndex == 31 || mover.spriteIndex == 30 || mover.spriteIndex == 33
                                || mover.spriteIndex == 34 || mover.spriteIndex == 41 || mover.spriteIndex == 35 || mover.spriteIndex == 36)
                                && mover.flipBits != target.flipBits) {
                            mover.toggleFlip(1);
                        } else {
                            break;
                        }
                        break;
                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 91: // '['
                    case 92: // '\\'
                    case 93: // ']'
                        // Outside screen 1 the whole call ends with false, and any hits not yet
                        // visited are left unhandled.
                        if (GameCanvas.currentScreen != 1) {
                            return false;
                        }
                        switch (mover.spriteIndex) {
                            case 8: // '\b'
                                gainLife(10);
                                setupSprite(cursor, 1, 0, 0);
                                break;
                            case 9: // '\t'
                                gainLife(100);
                                setupSprite(cursor, 1, 0, 0);
                                break;
                            case 10: // '\n'
                                raiseShield();
                                setupSprite(cursor, 1, 0, 0);
                                break;
                            case 11: // '\013'
                                gainLife(1);
                                setupSprite(cursor, 4, 0, 0);
                                break;
                            case 12: // '\f'
                                keysCollected++;
                                setupSprite(cursor, 1, 0, 0);
                                // This fires only when the count equals keyCount exactly; with
                                // keyCount 0 it never fires.
                                if (keysCollected == keyCount && keysCollected != 0) {
                                    keysFlashTimer = 6;
                                }
                                break;
                            case 70: // 'F'
                                // Only targets with y greater than the mover's y minus its box
                                // height plus 4 are blocked. With mover.y 100 and box height 40,
                                // that means y > 64. A target left of the mover moving right, or
                                // right of it moving left, has its last step undone and stops.
                                if (target.y > mover.y - mover.getBoxHeight(2) + 4) {
                                    if (target.x < mover.x) {
                                        if (target.deltaX > 0) {
                                            target.setPosition(target.x - target.deltaX, target.y);
                                            target.deltaX = 0;
                                        }
                                    } else if (target.deltaX < 0) {
                                        target.setPosition(target.x - target.deltaX, target.y);
                                        target.deltaX = 0;
                                    }
                                }
                                break;
                            case 81: // 'Q'
                            case 82: // 'R'
                            case 90: // 'Z'
                                // The target turns around at speed 6 once its leading half (pivotX
                                // / 2) has crossed into the mover's box, and it is moved straight
                                // away.
                                if (target.deltaX > 0 && target.x < mover.x
                                        && target.x + (target.pivotX / 2) > mover.x + mover.getBoxLeft(1)) {
                                    target.deltaX = -6;
                                    map.moveActor(target);
                                } else if (target.deltaX < 0 && target.x > mover.x
                                        && target.x - target.pivotX / 2 < mover.x + (mover.getBoxWidth(1) / 2)) {
                                    target.deltaX = 6;
                                    map.moveActor(target);
                                }
                                break;
                        }

                        // A positive byteData[1] skips only the damage below. The pickup effects
                        // above have already run for this hit.
                        if (target.byteData[1] > 0) {
                            break;
                        }
                        switch (mover.spriteIndex) {
                            case 30: // '\036'
                            case 31: // '\037'
                            case 34: // '"'
                            case 35: // '#'
                            case 36: // '$'
                            case 37: // '%'
                            case 38: // '&'
                            case 39: // '\''
                            case 40: // '('
                            case 41: // ')'
                            case 42: // '*'
                            case 43: // '+'
                            case 44: // ','
                            case 45: // '-'
                            case 46: // '.'
                            case 47: // '/'
                            case 48: // '0'
                            case 50: // '2'
                            case 51: // '3'
                            case 52: // '4'
                            case 53: // '5'
                            case 54: // '6'
                            case 55: // '7'
                            case 63: // '?'
                            case 64: // '@'
                            case 65: // 'A'
                            case 66: // 'B'
                            case 67: // 'C'
                            case 68: // 'D'
                            case 69: // 'E'
                            case 72: // 'H'
                            case 78: // 'N'
                            case 113:
                                // The parent is moved to the player's spot and the link is cut
                                // before damage is applied.
                                if (player.linked != null && player.spriteIndex == 3) {
                                    player.linked.setPosition(player.x, player.y);
                                    ObjectLists.unlink(player);
                                }
                                applyDamage(target, dmg);
                                // Kind 48 spawns a kind 16 entity 40 px above the target only
                                // while byteData[2] is zero or below. Setting it to 30 blocks
                                // another spawn until it is back at zero or below. The mover also
                                // leaves list 6.
                                if (target.byteData[2] <= 0 && mover.spriteIndex == 48) {
                                    target.timer = 1;
                                    spawnEffect(16, 0, target.x, target.y - 40, target.flipBits, (byte) 4, 0, 0, target);
                                    controlsReversed = true;
                                    target.byteData[2] = 30;
                                    spriteManager.remove(6, mover);
                                }
                                break;
                        }
                        break;
                    case 30: // '\036'
                    case 31: // '\037'
                    case 33: // '!'
                    case 34: // '"'
                    case 35: // '#'
                    case 36: // '$'
                    case 37: // '%'
                    case 38: // '&'
                    case 39: // '\''
                    case 40: // '('
                    case 41: // ')'
                    case 42: // '*'
                    case 43: // '+'
                    case 44: // ','
                    case 45: // '-'
                    case 46: // '.'
                    case 47: // '/'
                        // Targets of kind 44–47 with a positive byteData[6] end the whole call with
                        // false.
                        if ((target.spriteIndex == 46 || target.spriteIndex == 47 || target.spriteIndex == 45 || target.spriteIndex == 44)
                                && target.byteData[6] > 0) {
                            return false;
                        }
                        setupSprite(cursor, 2, 0, 0);
                        if (target.spriteIndex == 44 && mover.spriteIndex == 90) {
                            hitTarget(mover, target, freezeTicks);
                            mover.phase = 0;
                            // The mover returns to the position stored in intData.
                            mover.x = mover.intData[0];
                            mover.y = mover.intData[1];
                        }
                        if (mover.spriteIndex == 3 && (moverAnimBit & 0x400c00) != 0) {
                            if (target.spriteIndex == 46 || target.spriteIndex == 47 || target.spriteIndex == 45) {
                                // The call ends here with the inverse of hitTarget: false when the
                                // hit lands, true when it does not.
                                return hitTarget(mover, target, freezeTicks) ? false : true;
                            }
                            if (target.spriteIndex == 44) {
                                return false;
                            }
                            // Kinds 37–40 and 42 are tested first, so an animationIndex 10 mover knocks
                            // them away instead of picking them up. deltaX is +15 when mover.x <=
                            // target.x and −15 otherwise, so equal x pushes to the right.
                            if (target.spriteIndex == 37 || target.spriteIndex == 38 || target.spriteIndex == 39
                                    || target.spriteIndex == 40 || target.spriteIndex == 42) {
                                if (target.linked != null) {
                                    ObjectLists.unlink(target);
                                }
                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                target.byteData[3] = 1;
                                target.deltaX = mover.x <= target.x ? 15 : -15;
                                setupSprite(target, 7, 0, 0);
                                freezePair(mover, target, freezeTicks);
                            } else if (target.byteData[2] == 1 && mover.animationIndex == 10
                                    && Math.abs(mover.x - target.x) <= 20) {
                                // the mover picks the target up and carries it
                                if (mover.flipBits != target.flipBits) {
                                    target.toggleFlip(1);
                                }
                                // A target that already has a parent is unlinked first, so it ends
                                // with a single parent. It is then held 16 px above the mover with
                                // kind 4.
                                if (target.linked != null) {
                                    ObjectLists.unlink(target);
                                    ObjectLists.link(mover, target);
                                } else {
                                    ObjectLists.link(mover, target);
                                }
                                target.byteData[3] = 1;
                                setupSprite(mover, 14, 0, 0);
                                setupSprite(target, 4, 0, 0);
                                target.kind = 4;
                                target.setPosition(mover.x, mover.y - 16);
                            } else if (mover.frameIndex == 2) {
                                if (mover.flipBits == target.flipBits) {
                                    target.toggleFlip(1);
                                }
                                if (hitTarget(mover, target, freezeTicks)) {
                                    if (target.spriteIndex == 43) {
                                        placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                    } else {
                                        target.byteData[2] = 0;
                                        placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                        setupSprite(target, 6, 0, 0);
                                        target.byteData[4] = 4;
                                    }
                                    freezePair(mover, target, freezeTicks);
                                } else {
                                    return false;
                                }
                            }
                        }
                        if (mover.spriteIndex == 22) {
                            if (target.spriteIndex == 44 || target.spriteIndex == 45 || target.spriteIndex == 46 || target.spriteIndex == 47) {
                                return false;
                            }
                            if (target.spriteIndex != 43) {
                                if (target.spriteIndex == 37 || target.spriteIndex == 38 || target.spriteIndex == 39
                                        || target.spriteIndex == 40 || target.spriteIndex == 42) {
                                    if (target.linked != null) {
                                        ObjectLists.unlink(target);
                                    }
                                    placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                    target.byteData[3] = 1;
                                    setupSprite(target, 7, 0, 0);
                                } else {
                                    if (mover.flipBits == target.flipBits) {
                                        target.toggleFlip(1);
                                    }
                                    if (hitTarget(mover, target, freezeTicks)) {
                                        if (target.spriteIndex != 44) {
                                            target.byteData[2] = 0;
                                            if ((targetAnimBit & 4) == 0) {
                                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                            }
                                            setupSprite(target, 6, 0, 0);
                                            target.byteData[4] = 4;
                                            freezePair(mover, target, freezeTicks);
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }
                        if (mover.spriteIndex == 6 && target.animationIndex != 7) {
                            if (target.spriteIndex != 45 && target.spriteIndex != 46 && mover.flipBits == target.flipBits) {
                                target.toggleFlip(1);
                            }
                            if (hitTarget(mover, target, freezeTicks)) {
                                target.byteData[3] = 1;
                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                if (target.spriteIndex == 43 || target.spriteIndex == 44) {
                                    setupSprite(target, 6, 0, 0);
                                } else if (target.spriteIndex != 45) {
                                    setupSprite(target, 7, 0, 0);
                                }
                                target.deltaX = mover.x <= target.x ? 15 : -15;
                                freezePair(mover, target, freezeTicks);
                            } else {
                                setupSprite(mover, 7, 0, 0);
                                return false;
                            }
                        }
                        if (mover.spriteIndex == 91) {
                            // jumpArmed is static and is set here but not cleared in this method.
                            // While it stays set, later hits skip this effect, on this Board and
                            // on any other.
                            if (!jumpArmed && target.spriteIndex != 45 && target.spriteIndex != 44
                                    && target.spriteIndex != 46 && target.spriteIndex != 47 && target.animationIndex != 5
                                    && overlapsBig(target, mover)) {
                                setupSprite(target, 4, moveX, moveY);
                                jumpArmed = true;
                            }
                            if (target.spriteIndex == 45) {
                                if (hitTarget(mover, target, freezeTicks)) {} else {
                                    setupSprite(mover, 0, 0, 0);
                                    return false;
                                }
                            }
                        }
                        if (mover.spriteIndex == 93) {
                            if (target.spriteIndex != 45 && target.spriteIndex != 44 && target.spriteIndex != 46 && target.spriteIndex != 47) {
                                if (target.animationIndex != 5 && overlapsBig(target, mover)) {
                                    setupSprite(target, 6, moveX, moveY);
                                }
                                if (target.spriteIndex == 45 && !hitTarget(mover, target, freezeTicks)) {
                                    setupSprite(mover, 0, 0, 0);
                                    return false;
                                }
                            }
                        }
                        if (mover.spriteIndex == 92) {
                            if ((target.animationIndex != 7 && target.spriteIndex != 45 && target.spriteIndex != 44
                                    && target.spriteIndex != 46 && target.spriteIndex != 47) && overlapsBig(target, mover)) {
                                if (target.spriteIndex != 45 && target.spriteIndex != 46 && mover.flipBits == target.flipBits) {
                                    target.toggleFlip(1);
                                }
                                if (hitTarget(mover, target, freezeTicks)) {
                                    target.byteData[3] = 1;
                                    placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                    if (target.spriteIndex == 43 || target.spriteIndex == 44) {
                                        setupSprite(target, 6, 0, 0);
                                    } else if (target.spriteIndex != 45) {
                                        setupSprite(target, 7, 0, 0);
                                    }
                                    target.deltaX = mover.x <= target.x ? 15 : -15;
                                    freezePair(mover, target, freezeTicks);
                                } else {
                                    return false;
                                }
                            }
                            if (target.spriteIndex == 45 && !hitTarget(mover, target, freezeTicks)) {
                                setupSprite(mover, 0, 0, 0);
                                return false;
                            }
                        }
                        switch (mover.spriteIndex) {
                            case 30: // '\036'
                            case 31: // '\037'
                            case 33: // '!'
                            case 34: // '"'
                            case 35: // '#'
                            case 36: // '$'
                            case 37: // '%'
                            case 38: // '&'
                            case 39: // '\''
                            case 40: // '('
                            case 41: // ')'
                            case 42: // '*'
                            case 43: // '+'
                                if (hitTarget(mover, target, freezeTicks)) {
                                    if (target.byteData[3] == 0) {
                                        target.byteData[3] = 1;
                                        placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                        if (target.spriteIndex != 45) {
                                            setupSprite(target, 7, 0, 0);
                                        }
                                        // The launch happens only while byteData[3] is 0; once it
                                        // is set to 1, later hits skip it. With mover.x 100 and
                                        // target.x 120 the target gets deltaX 15 and deltaY −20.
                                        target.deltaX = mover.x <= target.x ? 15 : -15;
                                        target.deltaY = -20;
                                        freezePair(mover, target, freezeTicks);
                                        shakeView((byte) 4, (byte) 6);
                                    }
                                    if (target.spriteIndex == 44) {
                                        // A mover that hits kind 44 is taken out of list 5.
                                        spriteManager.remove(5, mover);
                                    }
                                    if (mover.spriteIndex == 43 && target.spriteIndex != mover.spriteIndex) {
                                        setupSprite(mover, 6, 0, 0);
                                    }
                                } else {
                                    return false;
                                }
                                break;
                        }
                        // These movers end the call with true at the first large overlap with a
                        // target outside kinds 44–47.
                        if (mover.spriteIndex == 49 || mover.spriteIndex == 105 || mover.spriteIndex == 106) {
                            if (overlapsBig(target, mover) && (target.spriteIndex != 45 && target.spriteIndex != 44
                                    && target.spriteIndex != 46 && target.spriteIndex != 47)) {
                                setupSprite(target, 6, moveX, moveY);
                                return true;
                            }
                            if (target.spriteIndex == 45) {
                                if (hitTarget(mover, target, freezeTicks)) {} else {
                                    return false;
                                }
                            }
                        }
                        if (mover.spriteIndex == 23) {
                            if (target.spriteIndex == 44 || target.spriteIndex == 45) {
                                return false;
                            }
                            if (target.spriteIndex != 43 && target.spriteIndex != 44 && target.spriteIndex != 45
                                    && target.spriteIndex != 46
                                    && (target.spriteIndex == 37 || target.spriteIndex == 38 || target.spriteIndex == 39
                                    || target.spriteIndex == 40 || target.spriteIndex == 42)) {
                                if (target.linked != null) {
                                    ObjectLists.unlink(target);
                                }
                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                target.byteData[3] = 1;
                                target.deltaX = mover.x <= target.x ? 15 : -15;
                                setupSprite(target, 7, 0, 0);
                                freezePair(mover, target, freezeTicks);
                            }
                        }
                        // This runs only when the target's animationIndex is not 6.
                        if (mover.spriteIndex == 24 && (targetAnimBit & 64) == 0) {
                            if (target.spriteIndex != 45 && mover.flipBits == target.flipBits) {
                                target.toggleFlip(1);
                            }
                            if (hitTarget(mover, target, freezeTicks)) {
                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                placeBetween(18, 0, mover, target, (byte) 4, 0, 0);
                                spawnEffect(18, 0, target.x, target.y, target.flipBits, (byte) 4, 0, 0);
                                setupSprite(target, 6, 0, 0);
                                freezePair(mover, target, freezeTicks);
                                shakeView((byte) 4, (byte) 6);
                            } else {
                                return false;
                            }
                        }
                        break;
                    case 68: // 'D'
                        if (mover.spriteIndex == 82) {
                            hitFlagB = true;
                        }
                        break;
                    case 69: // 'E'
                        if (mover.spriteIndex == 82) {
                            hitFlagB = true;
                        }
                        break;
                    case 70: // 'F'
                        if (mover.spriteIndex == 24 && target.animationIndex == 0) {
                            freezePair(mover, target, (byte) 3);
                            setupSprite(target, 1, 0, 0);
                        }
                        break;
                    case 82: // 'R'
                        if (mover.spriteIndex == 49 || mover.spriteIndex == 105 || mover.spriteIndex == 23
                                || mover.spriteIndex == 24 || mover.spriteIndex == 106) {
                            target.setAnimation(1, 0);
                        }
                        break;
                    case 74: // 'J'
                        if (mover.spriteIndex == 82) {
                            hitFlag = true;
                        }
                        if (mover.spriteIndex == 90) {
                            mover.deltaX = 0;
                            mover.deltaY = mover.deltaY + 3;
                            // The mover stops horizontally, gains 3 in deltaY and is placed left
                            // of the target, its box width plus 10 px away, whichever side it came
                            // from.
                            mover.setPosition(target.x - target.getBoxWidth(1) - 10, mover.y);
                        }
                        break;
                }
            }
            return hit;
        }
        // This is reached only when hits is empty, so it always returns false.
        return hit;
    }


	/**
	 * Runs the check with 3 first and falls back to 8 only when that finds no hit. The outcome is
	 * left in the static attackSuccess for other code to read.
	 */
	private final void attackTarget(SpriteObject attacker, byte freezeTicks) {
		Board.attackSuccess = resolveCollisions(attacker, 2, 3, 1, false, freezeTicks, (short) 1);
		if (!Board.attackSuccess) {
			Board.attackSuccess = resolveCollisions(attacker, 2, 8, 1, false, freezeTicks, (short) 1);
		}
	}

	/**
	 * Writes only when first's slot is zero or below, so a freezeTicks already counting is not
	 * restarted. Both sprites then share the same freezeTicks.
	 */
	private static void freezePair(SpriteObject first, SpriteObject second, byte freezeTicks) {
		if (first.byteData[0] <= 0) {
			first.byteData[0] = freezeTicks;
			second.byteData[0] = freezeTicks;
		}
	}

	/**
	 * Picks a random point inside the overlap of attacker's box 2 and victim's box 1. overlapLeft..overlapRight is the x
	 * range and overlapTop..overlapBottom the y range. For example, attacker x 10..30 and victim x 20..50 give overlapLeft=20 and
	 * overlapRight=30, so x falls in 20..29. The min/max pairs keep the range ordered even when the boxes do
	 * not overlap.
	 */
	private final void placeBetween(int kind, int effectAnim, SpriteObject attacker, SpriteObject victim, byte effectLayer, int effectSpeedX, int effectSpeedY) {
		int overlapLeft = Math.max(attacker.x + attacker.getBoxLeft(2), victim.x + victim.getBoxLeft(1));
		int overlapRight = Math.min(attacker.x + attacker.getBoxLeft(2) + attacker.getBoxWidth(2), victim.x + victim.getBoxLeft(1) + victim.getBoxWidth(1));
		int overlapTop = Math.max(attacker.y + attacker.getBoxTop(2), victim.y + victim.getBoxTop(1));
		int overlapBottom = Math.min(attacker.y + attacker.getBoxTop(2) + attacker.getBoxHeight(2), victim.y + victim.getBoxTop(1) + victim.getBoxHeight(1));
		spawnEffect(kind, effectAnim, Flags.randomInRange(Math.min(overlapLeft, overlapRight - 1), Math.max(overlapLeft, overlapRight - 1)), Flags.randomInRange(Math.min(overlapTop, overlapBottom - 1), Math.max(overlapTop, overlapBottom - 1)), victim.flipBits, effectLayer, effectSpeedX, effectSpeedY, null);
	}

	private final void shakeView(byte shakeForce, byte shakeTicks) {
		this.map.shake(false, true, shakeForce, shakeTicks);
	}

	/**
	 * shieldPoints acts as a shield. Each hit drains 25, and lives in shortData[0] drop by amount only
	 * once it is empty. From 75 the hits go 50, 25, 0. The third hit costs a life and refills the
	 * shield to 75, so every third hit costs a life. Returns true while lives remain and false
	 * when they run out.
	 */
	private final boolean applyDamage(SpriteObject target, short amount) {
		boolean survived = false;

		if (this.shieldPoints > 0) {
			this.shieldPoints -= 25;
		}

		// The new life count goes to int slot 2 before saving.
		if (this.shieldPoints <= 0 && this.player.shortData[0] > 0) {
			this.player.shortData[0] -= amount;
			GameCanvas.setSaveGameInt(2, this.player.shortData[0]);
			GameCanvas.saveData(1);
		}

		// Out of lives: play each kind's final animation, then GameCanvas.fadeToSubScreen(2).
		if (this.player.shortData[0] <= 0) {
			setupSprite(this.cursor, 5, 0, 0);
			this.shieldPoints = 0;

			if (target.spriteIndex == 3) {
				if (target.animationIndex != 23) {
					setupSprite(target, 23, 0, 0);
				}
			} else {
				if (target.spriteIndex == 4 || target.spriteIndex == 5 || target.spriteIndex == 6 || target.spriteIndex == 91 || target.spriteIndex == 92 || target.spriteIndex == 93) {
					if (target.animationIndex != 8) {
						setupSprite(target, 8, 0, 0);
					}
				}
			}

			GameCanvas.fadeToSubScreen(2);

			if (bossDefeated) {
				bossDefeated = false;
			}
		} else {

			// The shield broke on this hit. Refill it and blink the bar for 10 paints through
			// shieldBlinkTimer.
			if (this.shieldPoints <= 0) {
				setupSprite(this.cursor, 5, 0, 0);
				this.shieldPoints = PLAYER_HP_MAX;
				this.shieldBlinkTimer = 10;
			} else {
				setupSprite(this.cursor, 3, 0, 0);
			}

			if (target.spriteIndex == 3) {
				if (!(target.animationIndex == 2) && !(target.animationIndex == 4)) {
					setupSprite(target, 7, 0, 0);
				} else {
					setupSprite(target, 8, 0, 0);
				}
			} else if (target.spriteIndex == 4 || target.spriteIndex == 5 || target.spriteIndex == 6 || target.spriteIndex == 91 || target.spriteIndex == 92 || target.spriteIndex == 93) {
				setupSprite(target, 4, 0, 0);
			}

			target.byteData[1] = 33;
			survived = true;
		}

		if (target.linked != null) {
			if (target.linked.spriteIndex == 43 && target.linked.animationIndex != 6) {
				setupSprite(target.linked, 1, 0, 0);
			}
		}

		return survived;
	}

	/**
	 * 1 adds a whole life (100), 10 adds a tenth and 100 adds a hundredth. Any other value adds
	 * nothing. For example, ten calls with 10 reach 100, which grants one life and wraps progress
	 * back to 0.
	 */
	private final void gainLife(int amount) {

		switch (amount) {
			case 1:
				this.lifeProgress += 100;
				break;
			case 10:
				this.lifeProgress += 10;
				break;
			case 100:
				this.lifeProgress += 1;
				break;
		}

		if (this.lifeProgress >= 100) {
			showMessage("生命数加1！", 10);
			this.lifeProgress %= 100;
			this.player.shortData[0]++;
			// The life count is held at most 10.
			if (this.player.shortData[0] >= 10) {
				this.player.shortData[0] = 10;
			}
			GameCanvas.setSaveGameInt(2, this.player.shortData[0]);
			GameCanvas.saveData(1);
			avatar.setAnimation(0, 0);
		}
	}

	/**
	 * Pauses the game. The duration is kept in messageHoldTimer.
	 */
	private final void showMessage(String text, int duration) {
		messageShown = true;
		GameCanvas.setPaused(true);
		messageSlidingIn = true;
		messageHoldTimer = duration;
		messageText = text;
	}

	private final void setStatusText(String text, int value) {
		this.message = text;
		this.hintTimer = value;
	}

	/**
	 * Adds 25 to the shield, capped at 75. For example, 60 becomes 75.
	 */
	private final void raiseShield() {
		if (this.player != null) {
			this.shieldPoints += 25;
			this.shieldPoints = shieldPoints > PLAYER_HP_MAX ? PLAYER_HP_MAX : shieldPoints;
			setupSprite(this.cursor, 1, 0, 0);
		}
	}

	private final void saveState() {
		if (this.player != null) {
			playerLives = (byte) player.shortData[0];
			energy = (byte) player.shortData[1];
		}
	}

	/**
	 * Writes back the values kept by saveState, plus the current shield into shortData[2].
	 */
	private final void restoreState() {
		if (this.player != null) {
			this.player.shortData[0] = playerLives;
			this.player.shortData[2] = shieldPoints;
			this.player.shortData[1] = energy;
		}
	}

	private final void saveCheckpoint() {
		saveState();
	}

	/**
	 * While the player plays animation 23, hits are ignored and reported as finished. Otherwise
	 * the target loses one point. Returns false while it survives and true once it reaches zero.
	 */
	private final boolean hitTarget(SpriteObject attacker, SpriteObject victim, byte freezeTicks) {
		if (this.player != null && this.player.animationIndex == 23) {
			return true;
		}

		if (victim.linked != null) {
			ObjectLists.unlink(victim);
		}

		victim.shortData[0]--;
		if (victim.shortData[0] > 0) {

			if (victim.spriteIndex == 44) {
				victim.byteData[6] = 20;
				victim.setAnimation(8, 0);
			} else if (victim.spriteIndex == 45) {
				victim.byteData[6] = 20;
				setupSprite(victim, 11, 0, 0);
			} else if (victim.spriteIndex == 46) {
				victim.byteData[6] = 20;
				setupSprite(victim, 7, 0, 0);
			} else if (victim.spriteIndex == 47) {
				// The active kind 47 unit is not hurt in place. It is swapped for entity 115 and
				// removed.
				if (victim == this.activeUnit) {
					spawnEffect(115, 0, victim.x, victim.y, 0, (byte) 4, 0, 0, null);
					this.spriteManager.removeObject(activeUnit);
				} else {
					victim.byteData[6] = 20;
					victim.setAnimation(6, 0);
				}
			} else {
				setupSprite(victim, 11, 0, 0);
			}

			// Effect 14 spawns 10 pixels toward the side the target faces and 50 above it.
			spawnEffect(14, 0, victim.x + (victim.flipBits == 0 ? 10 : -10), victim.y - 50, victim.flipBits, (byte) 4, 0, 0);
			victim.byteData[4] = 4;
			freezePair(attacker, victim, freezeTicks);

			return false;

		} else if (victim.shortData[0] <= 0) {

			// endingStep advances only from the step each kind expects: 44 at 1, 47 at 2, and
			// 45/46 at 4. A hit out of order leaves it unchanged.
			if (victim.spriteIndex == 44) {
				if (GameCanvas.endingStep == 1) {
					GameCanvas.endingStep++;
					GameCanvas.endingFlag = true;
				}

				victim.setAnimation(9, 0);

			} else if (victim.spriteIndex == 45 || victim.spriteIndex == 46) {
				if (GameCanvas.endingStep == 4) {
					GameCanvas.endingStep++;
					GameCanvas.endingFlag = true;
				}

				setupSprite(victim, 6, 0, 0);
			}

			// A kind 47 unit at zero changes animation only once the boss has no points left.
			if (victim.spriteIndex == 47) {
				if (this.boss.shortData[0] <= 0) {
					if (GameCanvas.endingStep == 2) {
						GameCanvas.endingStep++;
						GameCanvas.endingFlag = true;
					}

					victim.animationIndex = 9;
				}
			}
		}

		return true;
	}

	/**
	 * Screen 7 makes draw(Graphics) lay out and draw the speech bubble between from and to. talkLine restarts
	 * at 0.
	 */
	private final void startTalk(SpriteObject from, SpriteObject to, int talk, boolean flag) {
		this.focus = from;
		this.listener = to;
		this.talkId = talk;
		this.talkLine = 0;
		this.alternateSpeakers = flag;
		
		GameCanvas.setSubScreen(7);
	}


	private final void updateGroup1() {
		int i = ObjectLists.lists[1].length;
		while(--i >= 0) {
			updateInView(ObjectLists.lists[1][i], i);
		}
	}

	private final void updateGroup0() {
		int i = ObjectLists.lists[0].length;
		while(--i >= 0) {
			updateForceMarker(ObjectLists.lists[0][i]);
		}
	}

	private final void updateGroup3() {
		int i = ObjectLists.lists[3].length;
		while(--i >= 0) {
			updatePlayer(ObjectLists.lists[3][i], i);
		}
	}
	
	private final void updateGroup5() {
		for (int i = ObjectLists.lists[5].length - 1;i >= 0; i--) {
			updateEntity(ObjectLists.lists[5][i], i);
		}

	}
	
	private final void updateGroup6() {
		int i = ObjectLists.lists[6].length;
		while(--i >= 0) {
			updateProjectile(ObjectLists.lists[6][i], i);
		}

	}
	
	private final void updateGroup8() {
		int i = ObjectLists.lists[8].length;

		while(--i >= 0) {
			updateMount(ObjectLists.lists[8][i], i);
		}
	}
	
	/**
	 * On levels 5, 14 and 15 a finished stage cycles 5→14→15→5, and otherwise moves to the next
	 * level. Any other level is left unchanged.
	 */
	private void advanceStage() {

		switch (Board.level) {
			case 5:
				if (GameCanvas.challengeMode) {
					enterStage(14);
				} else {
					enterStage(level + 1);
				}
				break;
			case 14:
				if (GameCanvas.challengeMode) {
					enterStage(15);
				} else {
					enterStage(level + 1);
				}
				break;
			case 15:
				if (GameCanvas.challengeMode) {
					enterStage(5);
				} else {
					enterStage(level + 1);
				}
				break;
		}

	}

	private final void updateGroup2() {
		pendingMove = false;

		// Key mask 2048 skips only the bonus levels 5, 14 and 15.
		if (GameCanvas.isKeyActive(2048)) {
			if (level == 5 || level == 14 || level == 15) {
				skipRequested = true;
			}
		}

		// An empty list 2, or a skip, ends the stage instead of updating it. No entries are
		// updated on that frame.
		if (ObjectLists.lists[2] != null && (ObjectLists.lists[2].length == 0 || skipRequested)) {
			skipRequested = false;
			mapRotation = 0;

			if (Board.level == 5 && GameCanvas.challengeCount == 0) {
				GameCanvas.challengeUnlockPending = true;
			}

			advanceStage();
			return;
		}

		for (int i = 0; i < ObjectLists.lists[2].length; ++i) {
			updateBlock(ObjectLists.lists[2][i], i);
		}
	}
	
	private final void updateGroup4() {
		int i = ObjectLists.lists[4].length;
		while(--i >= 0) {
			updateAttackEffect(ObjectLists.lists[4][i], i);
		}

	}

	private final void updateGroup9() {
		int i = ObjectLists.lists[9].length;
		while(--i >= 0) {
			updateEffect(ObjectLists.lists[9][i], i);
		}
	}
	
	private final void updateGroup7() {
		updateScroll();
		int i = ObjectLists.lists[7].length;
		while(--i >= 0) {
			updateMapObject(ObjectLists.lists[7][i], i);
		}
	}

	private final void updateGroup10() {
		updateScroll();
		int i = ObjectLists.lists[10].length;
		while(--i >= 0) {
			updateMechanism(ObjectLists.lists[10][i], i);
		}
	}

	private final void updateGroup11() {
		int i = ObjectLists.lists[11].length;
		while(--i >= 0) {
			processSprite(ObjectLists.lists[11][i], i);
		}
	}

	/**
	 * Marks the sprite visible when it lies within the camera view widened by the margin. Kinds 78
	 * and 107 set their own visibility.
	 */
	private static void updateVisibility(SpriteObject sprite, int margin) {
		if (sprite.spriteIndex != 78 && sprite.spriteIndex != 107) {
			sprite.visible = sprite.x < LevelMap.cameraX + LevelMap.viewWidth + margin
				 && sprite.x > LevelMap.cameraX - margin
				 && sprite.y >= LevelMap.cameraY - margin
				 && sprite.y <= LevelMap.cameraY + LevelMap.viewHeight + margin;
		}
	}

	/**
	 * Each frame starts by clearing to opaque black. Later steps draw over it, in order.
	 */
	public final void draw(Graphics g) {
		GameCanvas.fillScreen(g, -16777216);

		if (GameCanvas.menuItems != null) {
			this.game.drawMenu(g);
		} else {
			switch (GameCanvas.currentScreen) {
				case 5:
					if (this.passImages != null) {
						passImages.drawImage(g, 0, 0, 0);
					}

					this.dialogText.paintAt(g, ORIGIN_X, ORIGIN_Y, AREA_WIDTH, AREA_HEIGHT, 33);
					break;

				case 1:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 13:
				case 15:
					// keysFlashTimer drops on every paint of screen 1. While it is positive, every
					// third frame is a plain white flash that returns before the scene or overlay
					// is drawn.
					if (GameCanvas.currentScreen == 1 && --keysFlashTimer > 0
							&& frame % 3 == 0) {
						g.setColor(0xffffff);

						g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
						return;

					}

					this.map.applyShake(g);

					if (Board.level == 5 || Board.level == 14 || Board.level == 15) {
						if (!inBonusRound) {
							drawRetryScreen(g);
						} else {
							this.game.drawBackground(g);
							Flags.drawText(g, "按*键跳过当前关卡", -1, -1, Board.AREA_WIDTH >> 1, Board.AREA_HEIGHT - 20, 0, 0, 0, 3);
							Flags.drawText(g, "剩余时间：" + timeLeft, -1, -16777216, Board.AREA_WIDTH >> 1, Board.AREA_HEIGHT - 100, 0, 0, 0, 3);
							Flags.drawText(g, "操作次数：" + moveCount, -1, -16777216, Board.AREA_WIDTH >> 1, Board.AREA_HEIGHT - 70, 0, 0, 0, 3);
							Flags.drawText(g,"返回",-1, -16777216, 0, Board.AREA_HEIGHT,0,0,0, 36);
						}
					} else {
						backLayer.drawImage(g, 0, ORIGIN_X, ORIGIN_Y);
					}

					this.map.render(g);
					this.map.renderScene(g);

					drawSpecialSprites(g);

					// The bonus levels draw their own texts, so the HUD is left out there.
					if (Board.level != 5 && Board.level != 14 && Board.level != 15) {
						drawHud(g);
					}

					if (GameCanvas.currentScreen == 13) {
						Flags.drawText(g, message, -1, -1, Board.AREA_WIDTH >> 1, Board.AREA_HEIGHT - 20, 0, 0, 0, 3);
					}

					drawLimits(g);

					if (GameCanvas.currentScreen == 7) {
						// The bubble offsets are cleared before each layout so the bubble does not
						// drift between frames.
						moveX = 0;
						moveY = 0;
						layoutBubble(this.talkLine, this.focus,
								this.listener, this.alternateSpeakers);
						drawSpeech(g);
					}

					if (GameCanvas.currentScreen == 6) {
						drawDialogBox(g);
					}
					break;

				case 2:
					drawCounter(g);

					if (this.deathScreenSprite != null) {
						this.deathScreenSprite.draw(g);
					}
					break;

				default:
					break;
			}
		}

		// Drawn last so the pause overlay sits above every screen.
		if (this.idleFlag) {
			if (messageShown) {
				drawLabel(g, messageText);
			} else {
				Flags.fillRectAlpha(g, Board.ORIGIN_X, Board.ORIGIN_Y + (Board.AREA_HEIGHT >> 1) - 10, Board.AREA_WIDTH, 20, -16777216);
				Flags.drawText(g, "按任意键继续", -1, -16777216, Board.ORIGIN_X, Board.ORIGIN_Y, Board.AREA_WIDTH, Board.AREA_HEIGHT, 0, 3);
			}
		}
	}


	private void resetTimers() {
		this.countdown = 15;
		this.timerCount = 30;
		// timeLeft starts equal to timerCount, 30.
		this.timeLeft = this.timerCount;
		this.moveCount = 0;
		this.inBonusRound = true;
	}

	private static void drawRetryScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
		Flags.drawText(g, "挑战失败，是否继续挑战？", -1, -16777216, Board.AREA_WIDTH >> 1, Board.AREA_HEIGHT - 50, 0, 0, 0, 3);
		g.drawString("是", 5, GameCanvas.canvasHeight - 5, 36);
		g.drawString("否", GameCanvas.canvasWidth - 5, GameCanvas.canvasHeight - 5, 40);
	}

	private final void drawSpecialSprites(Graphics g) {
		for (int i = ObjectLists.lists[5].length - 1; i >= 0; --i) {
			SpriteObject q;
			if ((q = ObjectLists.lists[5][i]).spriteIndex == 42 && q.animationIndex != 6 && q.animationIndex != 7) {
				Flags.drawLine(g, q.x - LevelMap.cameraX, q.intData[1] - LevelMap.cameraY, q.x - LevelMap.cameraX, q.y - LevelMap.cameraY + 10, -1);
			} else if (q.spriteIndex == 46 && q.animationIndex == 8) {
				if (q.frameIndex == q.frameSequence.length - 2) {
					for (int i2 = 0; i2 < 4; i2++) {
						Flags.drawLine(g, q.x + i2 - LevelMap.cameraX - -8, q.y - LevelMap.cameraY - 115, q.x + i2 - LevelMap.cameraX - -8 - this.beamOffset, q.y - LevelMap.cameraY - 115 + 115, -1);
					}
				}
			}
		}
	}

	/**
	 * restoreState runs after the fields are set so the player receives the fresh values.
	 */
	private void resetGame() {
		this.playerBackBlood = 3;
		this.maxEnergy = Board.PLAYER_HP_MAX;
		this.playerLives = 3;
		this.shieldPoints = Board.PLAYER_HP_MAX;
		this.energy = 80;
		this.bulletEnergy = 0;
		this.boardDirty = false;
		this.lifeProgress = 0;
		restoreState();
		savePlayerData();
		GameCanvas.saveData(1);
	}

	private void drawCounterAnim(Graphics g) {
		// Two markers sweep 2 pixels per step: A up to shieldPoints, and B back from the end of energy.
		// With shieldPoints 75, A reaches the end after 38 steps. When both finish they reset and wait
		// 30 to 50 paints, during which nothing is drawn.
		if (--animDelay <= 0) {
			shieldShineX = (shieldShineX += 2) > shieldPoints ? shieldPoints : shieldShineX;
			energyShineX = (energyShineX += 2) > energy ? energy : energyShineX;

			hudImages.drawImage(g, 13, Board.ORIGIN_X + 14 + shieldShineX, Board.ORIGIN_Y + 24);
			hudImages.drawImage(g, 13, Board.ORIGIN_X + 14 + shieldShineX + 1, Board.ORIGIN_Y + 24);
			hudImages.drawImage(g, 15, Board.ORIGIN_X + (Board.AREA_WIDTH >> 1) + 32 + (energy - energyShineX), Board.ORIGIN_Y + 24);
			hudImages.drawImage(g, 15, Board.ORIGIN_X + (Board.AREA_WIDTH >> 1) + 32 + (energy - energyShineX + 1), Board.ORIGIN_Y + 24);

			if (shieldShineX == shieldPoints && energyShineX == energy) {
				shieldShineX = energyShineX = 0;
				animDelay = Flags.randomInRange(30, 50);
			}
		}
	}

	private void drawFlashBar(Graphics g) {
		// One image per shield point, one pixel apart. While shieldBlinkTimer runs the bar shows only on
		// even frames, so it blinks for 10 paints.
		if ((this.shieldBlinkTimer <= 0)) {
			for (int i = 0; i < this.shieldPoints; ++i) {
				hudImages.drawImage(g, 14, Board.ORIGIN_X + 14 + i, Board.ORIGIN_Y + 24);
			}
		} else {
			--this.shieldBlinkTimer;
			if (frame % 2 == 0){
				for (int i = 0; i < this.shieldPoints; ++i) {
					hudImages.drawImage(g, 14, Board.ORIGIN_X + 14 + i, Board.ORIGIN_Y + 24);
				}
			}
		}
	}

	private void drawBarFill(Graphics g) {
		int i = 0;
		for (; i < this.energy; ++i) {
			hudImages.drawImage(g, 16, Board.ORIGIN_X + (Board.AREA_WIDTH >> 1) + 32 + i, Board.ORIGIN_Y + 24);
		}
	}

	/** Splits a value below 100 into its tens and ones digits. */
	private static int[] splitDigits(int value) {
		final String tmp = new StringBuffer(String.valueOf(value)).toString();
		final int[] parts = new int[2];
		if (value > 9 && value < 100) {
			parts[1] = Integer.parseInt(tmp.substring(1));
			parts[0] = Integer.parseInt(tmp.substring(0, 1));
		} else if (value <= 9) {
			parts[0] = 0;
			parts[1] = value;
		}

		return parts;
	}

	private final void drawHud(Graphics g) {
		drawSprites(g, 45);

		drawFlashBar(g);
		drawBarFill(g);
		drawCounterAnim(g);
		int i = 0;
		for (; i < this.keyCount; ++i) {
			hudImages.drawImage(g, 12, Board.ORIGIN_X + (Board.AREA_WIDTH >> 1) + 40 + i * 20, Board.ORIGIN_Y + 36);
		}

		for (i = 0; i < this.keysCollected; ++i) {
			hudImages.drawImage(g, 11, Board.ORIGIN_X + (Board.AREA_WIDTH >> 1) + 40 + i * 20, Board.ORIGIN_Y + 36);
		}

		hudImages.drawImage(g, 17, Board.ORIGIN_X + 8, Board.ORIGIN_Y + 36);
		hudImages.drawImage(g, 10, Board.ORIGIN_X + 23, Board.ORIGIN_Y + 39);
		// lifeProgress stays below 100 after gainLife, so two digits are enough.
		this.digitBuffer = splitDigits(this.lifeProgress);
		hudImages.drawImage(g, this.digitBuffer[0], Board.ORIGIN_X + 33, Board.ORIGIN_Y + 39);
		hudImages.drawImage(g, this.digitBuffer[1], Board.ORIGIN_X + 40, Board.ORIGIN_Y + 39);

		this.digitBuffer = splitDigits(this.playerLives);
		if (this.avatar != null) {
			hudImages.drawImage(g, 10, this.avatar.x - LevelMap.cameraX + 6, Board.ORIGIN_Y + 39);
			hudImages.drawImage(g, this.digitBuffer[0], this.avatar.x - LevelMap.cameraX + 16, Board.ORIGIN_Y + 39);
			hudImages.drawImage(g, this.digitBuffer[1], this.avatar.x - LevelMap.cameraX + 24, Board.ORIGIN_Y + 39);
		}

		// A boss bar appears only on levels 7, 13 and 22. The frame is 6 segments for kinds 44 and
		// 47 and 10 for kind 45. It is filled with one segment per remaining boss point. Kind 47
		// is shifted 6 pixels left.
		if ((Board.level == 7 || Board.level == 22 || Board.level == 13) && this.boss != null && this.bossUiImages != null) {
			this.bossUiImages.drawImage(g, 0, ORIGIN_X, Board.AREA_HEIGHT - this.bossUiImages.getImageHeight(0));

			if (this.boss.spriteIndex == 47) {
				for (int i2 = 0; i2 < 6; i2++) {
					hudImages.drawRegion(g, 18, ORIGIN_X - 6 + this.bossUiImages.getImageWidth(0) + i2 * this.hudImages.getImageWidth(18), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.AREA_WIDTH, Board.AREA_HEIGHT, 0, 20);
				}
			} else if (this.boss.spriteIndex == 45) {
				for (int i2 = 0; i2 < 10; i2++) {
					hudImages.drawRegion(g, 18, ORIGIN_X + 1 + this.bossUiImages.getImageWidth(0) + i2 * this.hudImages.getImageWidth(18), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.AREA_WIDTH, Board.AREA_HEIGHT, 0, 20);
				}
			} else if (this.boss.spriteIndex == 44) {
				for (int i2 = 0; i2 < 6; i2++) {
					hudImages.drawRegion(g, 18, ORIGIN_X + 1 + this.bossUiImages.getImageWidth(0) + i2 * this.hudImages.getImageWidth(18), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.AREA_WIDTH, Board.AREA_HEIGHT, 0, 20);
				}
			}

			if (this.boss.spriteIndex != 44) {
				for (int i2 = 0; i2 < this.boss.shortData[0]; i2++) {
					hudImages.drawRegion(g, 19, ORIGIN_X + (this.boss.spriteIndex == 47 ? -6 : 1) + this.bossUiImages.getImageWidth(0) + i2 * this.hudImages.getImageWidth(19), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.AREA_WIDTH, Board.AREA_HEIGHT, 0, 20);
				}
			} else if (this.boss.animationIndex != 6) {
				for (int i2 = 0; i2 < this.boss.shortData[0]; i2++) {
					hudImages.drawRegion(g, 19, ORIGIN_X + 1 + this.bossUiImages.getImageWidth(0) + i2 * this.hudImages.getImageWidth(19), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.AREA_WIDTH, Board.AREA_HEIGHT, 0, 20);
				}
			}
		}
	}

	
	private final void drawDialogBox(Graphics g){
		// Nothing is drawn unless both the text and the frame images exist. An exception stops the
		// frame partway through and is only printed.
		if(dialogText!=null&&dialogFrameImages!=null){
			try {
				int lw=dialogFrameImages.getImageWidth(0);
				int lh=dialogFrameImages.getImageHeight(0),bdh=dialogFrameImages.getImageHeight(1);
				Flags.fillRectAlpha(g,ORIGIN_X+bdh,ORIGIN_Y+bdh,AREA_WIDTH-(bdh<<1),lh*3-(bdh<<1),-10007528);
				dialogFrameImages.drawRegion(g,0,ORIGIN_X,ORIGIN_Y,AREA_WIDTH,AREA_HEIGHT,0,20);
				dialogFrameImages.drawRegion(g,0,ORIGIN_X,ORIGIN_Y+(lh<<1),AREA_WIDTH,AREA_HEIGHT,1,20);
				dialogFrameImages.drawRegion(g,0,ORIGIN_X+(AREA_WIDTH-lw),ORIGIN_Y,AREA_WIDTH,AREA_HEIGHT,2,20);
				dialogFrameImages.drawRegion(g,0,ORIGIN_X+(AREA_WIDTH-lw),ORIGIN_Y+(lh<<1),AREA_WIDTH,AREA_HEIGHT,3,20);
				// top/bottom and left/right borders of the frame
				for(int i=0;i<2;i++){
					Flags.drawLine(g,ORIGIN_X+lw,ORIGIN_Y+bdh+i*(lh*3-bdh*3+6),
							ORIGIN_X+lw+(AREA_WIDTH-(lw<<1)),ORIGIN_Y+bdh+i*(lh*3-bdh*3+6), -13558784);
					Flags.drawLine(g,ORIGIN_X+lw,ORIGIN_Y+bdh+1+i*(lh*3-bdh*3+4),
							ORIGIN_X+lw+(AREA_WIDTH-(lw<<1)),ORIGIN_Y+bdh+1+i*(lh*3-bdh*3+4), 12094003);
					Flags.fillRectAlpha(g,ORIGIN_X+lw,ORIGIN_Y+bdh+2+i*(lh*3-bdh*3+1), AREA_WIDTH-(lw<<1),2, -7852);
					Flags.drawLine(g,ORIGIN_X+lw,ORIGIN_Y+bdh+4+i*(lh*3-bdh*3-2),
							ORIGIN_X+lw+(AREA_WIDTH-(lw<<1)),ORIGIN_Y+bdh+4+i*(lh*3-bdh*3-2), -4683213);
					Flags.drawLine(g,ORIGIN_X+lw,ORIGIN_Y+bdh+5+i*(lh*3-bdh*3-4),
							ORIGIN_X+lw+(AREA_WIDTH-(lw<<1)),ORIGIN_Y+bdh+5+i*(lh*3-bdh*3-4), -10007528);
					Flags.drawLine(g,ORIGIN_X+lw,ORIGIN_Y+bdh+6+i*(lh*3-bdh*3-6),
							ORIGIN_X+lw+(AREA_WIDTH-(lw<<1)),ORIGIN_Y+bdh+6+i*(lh*3-bdh*3-6), -13558784);
					Flags.drawLine(g,ORIGIN_X+bdh+i*(AREA_WIDTH-bdh*3+6),ORIGIN_Y+lh,
							ORIGIN_X+bdh+i*(AREA_WIDTH-bdh*3+6),ORIGIN_Y+lh+lh, -13558784);
					Flags.drawLine(g,ORIGIN_X+bdh+1+i*(AREA_WIDTH-bdh*3+4),ORIGIN_Y+lh,
							ORIGIN_X+bdh+1+i*(AREA_WIDTH-bdh*3+4),ORIGIN_Y+lh+lh, 12094003);
					Flags.fillRectAlpha(g,ORIGIN_X+bdh+2+i*(AREA_WIDTH-bdh*3+1),ORIGIN_Y+lh,2,lh,-7852);
					Flags.drawLine(g,ORIGIN_X+bdh+4+i*(AREA_WIDTH-bdh*3-2),ORIGIN_Y+lh,
							  ORIGIN_X+bdh+4+i*(AREA_WIDTH-bdh*3-2),ORIGIN_Y+lh+lh, -4683213);
					Flags.drawLine(g,ORIGIN_X+bdh+5+i*(AREA_WIDTH-bdh*3-4),ORIGIN_Y+lh,
							ORIGIN_X+bdh+5+i*(AREA_WIDTH-bdh*3-4),ORIGIN_Y+lh+lh, -10007528);
					Flags.drawLine(g,ORIGIN_X+bdh+6+i*(AREA_WIDTH-bdh*3-6),ORIGIN_Y+lh,
							ORIGIN_X+bdh+6+i*(AREA_WIDTH-bdh*3-6),ORIGIN_Y+lh+lh, -13558784);
				}
				if(dialogText!=null)dialogText.paintAt(g,ORIGIN_X+bdh+4-3,ORIGIN_Y+bdh+4,AREA_WIDTH-(bdh<<1),lh*3-(bdh<<1),3);
			} catch (Exception localException){localException.printStackTrace();}
		}
	  }
	
	private final void drawSpeech(Graphics g){
		bubbleWidth+=15;
		// The bubble grows 15 px wider and 10 px taller per call and is clamped to the image size;
		// bits 2 and 4 record each limit. With an image 100 wide, the seventh call reaches 105 and
		// is clamped to 100.
		if(bubbleWidth>=bubbleImages.getImageWidth(0)){
			bubbleWidth=bubbleImages.getImageWidth(0);
			flags|=2;
		}
		bubbleHeight+=10;
		if(bubbleHeight>=bubbleImages.getImageHeight(0)){
			bubbleHeight=bubbleImages.getImageHeight(0);
			flags|=4;
		}
		
		// The clip is saved here because the icon below is drawn under a narrower clip, and it is
		// restored at the end of the method.
		int savedClipX=g.getClipX(),savedClipY=g.getClipY(),
				savedClipWidth=g.getClipWidth(),savedClipHeight=g.getClipHeight();
		int bubbleTransform=0;
		// The parity of talkLine, set from focusFlags in layoutBubble, picks the mirrored bubbleTransform and
		// which sprite the marker follows.
		if(talkLine%2==0){
			if(focus.flipBits!=0) bubbleTransform=2;
			Flags.drawRegion(g,bubbleImages.images[0],bubbleLeft,bubbleTop,bubbleWidth,bubbleHeight,bubbleTransform);
		}
		else if(focus.flipBits==0)Flags.drawRegion(g,bubbleImages.images[0],bubbleLeft,bubbleTop,bubbleWidth,bubbleHeight,2);
		else Flags.drawRegion(g,bubbleImages.images[0],bubbleLeft,bubbleTop,bubbleWidth,bubbleHeight,bubbleTransform);
		g.setClip(bubbleLeft-2,bubbleTop+10,137,80);
		// the bubble has fully grown in both directions
		if((flags&2)!=0&&(flags&4)!=0){
			if(this.speechMarker==null){
				if(talkLine%2==0)this.speechMarker=spawnMarker(player.x,player.y-player.pivotY-20,5,(byte)0);
				else this.speechMarker=spawnMarker(player.x,player.y-player.pivotY-20,5,(byte)0);
			}else{
				if(talkLine%2==0)this.speechMarker.setPosition(focus.x,focus.y-focus.pivotY-20);
				else this.speechMarker.setPosition(listener.x,listener.y-listener.pivotY-20);
			}
			bubbleText.paint(g,bubbleTextX,bubbleTextY);
		}
		// Restore the caller's clip so later drawing is not cut to the bubble area.
		g.setClip(savedClipX,savedClipY,savedClipWidth,savedClipHeight);
		skipTimer++;
		// The hint blinks over a 17-call cycle. It is shown while skipTimer is 1 to 8, hidden from
		// 9 to 17, and the counter then resets to 0.
		if(skipTimer>0&&skipTimer<=8)
			Flags.drawText(g,"按0键跳过当前对话",-1,-1,AREA_WIDTH>>1,AREA_HEIGHT-20,0,0,0,3);
		if(skipTimer>16)skipTimer=0;
		
	  }

	/**
	 * Places the bubble beside the speaker on the side it faces. When paused with odd focusFlags,
	 * it is placed over the other sprite instead.
	 */
	private void layoutBubble(int focusFlags,SpriteObject speaker,SpriteObject other,boolean paused){
		if(speaker.flipBits==0){
			if(speaker.spriteIndex==47)
				bubbleLeft=boss.x-LevelMap.cameraX-bubbleImages.getImageWidth(0)+70+player.pivotX;
			else bubbleLeft=speaker.x-LevelMap.cameraX-bubbleImages.getImageWidth(0)+70+speaker.pivotX;
			if(paused&&focusFlags%2!=0)
				bubbleLeft=other.x-LevelMap.cameraX-70-other.pivotX;
		}
		else{
			if(speaker.spriteIndex==47)
				bubbleLeft=boss.x-LevelMap.cameraX-70-player.pivotX;
			else bubbleLeft=speaker.x-LevelMap.cameraX-70-speaker.pivotX;
			if(paused&&focusFlags%2!=0)
				bubbleLeft=other.x-LevelMap.cameraX-bubbleImages.getImageWidth(0)+70+other.pivotX;
		}
		bubbleTop=speaker.y-LevelMap.cameraY-(speaker.spriteIndex==47?other.pivotY:speaker.spriteIndex==3?speaker.pivotY:speaker.getBoxHeight(1))-bubbleImages.getImageHeight(0)-30;
		if(paused&&focusFlags%2!=0)
			bubbleTop=other.y-LevelMap.cameraY-(other.spriteIndex==3?other.pivotY:other.getBoxHeight(1))-bubbleImages.getImageHeight(0)-30;
		// The advance icon is anchored 9 px right of and 10 px below the bubble's corner.
		bubbleTextX=bubbleLeft+9;
		bubbleTextY=bubbleTop+10;
		talkLine=focusFlags;
	}
	

	private final void drawCounter(Graphics g){
		if(starImages!=null)
			Flags.drawRegion(g,starImages.images[starFrame],ORIGIN_X,ORIGIN_Y,AREA_WIDTH,AREA_HEIGHT,0);
		else Flags.fillRectAlpha(g,ORIGIN_X,ORIGIN_Y,AREA_WIDTH,AREA_HEIGHT,-11023914);
		// A negative countdown is shown as 0, and the number is hidden once continuesUsed reaches 3.
		if(continuesUsed<3)
			Flags.drawNumber(g,deadNumImages,'0',2,new StringBuffer(String.valueOf(Math.max(continueCountdown,0))).toString(),ORIGIN_X,ORIGIN_Y-10+deadNumImages.getImageHeight(10)+4,AREA_WIDTH,AREA_HEIGHT,17);

	}


	private final void layoutIcons(){
		int menuW=deadNumImages.getImageWidth(11);
		int menuH=deadNumImages.getImageHeight(11);
		int helpW=deadNumImages.getImageWidth(12);
		int helpH=deadNumImages.getImageHeight(12);
		// Icons are kept 2 px inside the canvas edges.
		int maxX=GameCanvas.canvasWidth-2;
		int maxY=GameCanvas.canvasHeight-2;
		GameCanvas.placeDialog(new Widget(Widget.MENU, deadNumImages.images[11]),
				menuW,menuH,1,1,maxX,maxY,36);

		GameCanvas.placeDialog(new Widget(Widget.HELP, deadNumImages.images[12]), helpW,
				helpH,1,1,maxX,maxY,40);

	}
	    
	
	private void drawSprites(Graphics g,int roleY){
		// Each sprite is made visible only for its own draw and is hidden again afterwards.
		if(avatar!=null){
			avatar.setPosition(LevelMap.cameraX+(LevelMap.viewWidth>>2)-4,LevelMap.cameraY+54);
			avatar.visible=true;
			if(avatar.animationIndex==1)
				avatar.draw(g);
			avatar.visible=false;
		}
		if(enemy!=null){
			enemy.setPosition(LevelMap.cameraX+(LevelMap.viewWidth>>1),LevelMap.cameraY+roleY);
			enemy.visible=true;
			enemy.draw(g);
			enemy.visible=false;
		}
		if(cursor!=null){
			applyAnimation(cursor,0,0);
			cursor.setPosition(LevelMap.cameraX+(LevelMap.viewWidth>>1),LevelMap.cameraY+roleY);
			cursor.visible=true;
			cursor.draw(g);
			cursor.visible=false;
		}
	}
	
	
	private final void drawLabel(Graphics g,String label){
		// The box ends at messageRightX, so the label is right-aligned to that x.
		Flags.fillRectAlpha(g,messageRightX-nameWidth,messageBottomY-(Flags.fontHeight+messagePadding),nameWidth,Flags.fontHeight+messagePadding,-1996488705);
		Flags.setFontSize(8);
		Flags.drawText(g,label,messageRightX-nameWidth,messageBottomY-(Flags.fontHeight+messagePadding/2),
				-16777216,-1,0);

	}
	

	

	
	
	private void loadBossSprites(int id){
			// Loads only once, so later calls ignore id while bossUiImages is set.
			if(bossUiImages==null){
				Flags.openPack("/bossUI.pak");
				bossUiImages=new ImageList();
				bossUiImages.add(Flags.loadImage(id));
				Flags.closePack();
			}
	}
	
	
	/**
	 * Edges are inclusive, so a point at destX+destW or destY+destH still counts as inside, making
	 * the hit area one pixel larger than the size given.
	 */
	public static final boolean isTouchIn(int destX,int destY,int destW,int destH){
		if(GameCanvas.pointerX < destX||GameCanvas.pointerX>destX+destW||GameCanvas.pointerY<destY||GameCanvas.pointerY>destY+destH)
			return false;
		return true;
	}

	
}
