package unnamed;

public final class Board implements Scene, Drawable, MapResources
{
   public Stage map;
   public ObjectLists spriteManager;
   public Sprite player, cursor, enemy, avatar;
   public ScriptPlayer keyListener;
   /**
    * These are fixed once Board is initialized, so a later change to the GameCanvas view fields
    * does not reach them.
    */
   public static final int LIMIT=GameCanvas.viewX,ORIGIN_Y=GameCanvas.viewY,STAGE_RANGE=GameCanvas.viewWidth,AREA_HEIGHT=GameCanvas.viewHeight;
   /**
    * Static fields like this are shared by every Board and keep their values when a new Board is
    * created, so any reset must be done explicitly.
    */
   public static int level;
   public static int countdown3;
   /**
    * Separate from the instance field paused: this one is static and shared by all boards.
    */
   public static boolean paused2=false;
   public Tile tileA,backLayer,display,audio,animations,tileC,tileD;

   public String[] labels2;
	 public Sprite inputCMode4;

	 public int[] keySequence={2,4,6,5};
	 public int count;
	 public int state;
   public int attempts;
   public boolean enabled;
   public boolean active;
   public String message="";
   public int hintTimer;
	 public Tile bounds;
	 public Sprite focus,moveTo;
	 public int damageTaken,mode;
	 public String[] labels;
	 public static int bubbleLeft;
	 public static int bubbleTop;
	 public static int arrowX;
	 public static int score;
	 public boolean paused;
	 public GameCanvas game;
	 public static boolean ready;
   public int battleState;
   public int[][][] grid;
	 public final int[][][] frames;
   public int frame;
	 public boolean idleFlag;

   public static int savedX,savedY;

	 /**
	  * Static, so a difficulty set on one board applies to every later board.
	  */
	 public static byte difficulty=4;
	 private boolean fastMode;
	 private int lineCount;
	 private int score2;
	 private int combo;
	 private int pointerY;
	 private int introTimer;
	 private int coinsCollected;
	 private int bombsLeft;
	 private int index;
	 private int[][] cells;
	 private boolean active2;
	 private int delay;
	public Sprite airborne;
	 private int moveX;
	 private int moveY;

   private boolean bonusFlag;
   private boolean dying;
   private int cooldown3;
   public static boolean jumpArmed;
   public Sprite carried,cavalryEffect;
   public Sprite endUnit;
   public int deltaX;

  public int pieceY;
  private int bulletEnergy;
  private int bonusTimer;
  private int bonusCount;

  private byte blockType;

  /**
   * A byte counter holds -128 to 127, so incrementing past 127 wraps to -128. The same holds for
   * hitTally and turnCount.
   */
  public static byte comboCount = 0;

  public int playerCount;

	public static int waitCount=0;

	public static boolean attackSuccess=false;
  private byte mode3;
  public Sprite boss;
  public Sprite leftPiece,exitUnit;
  private static boolean gameOver=false;
  private static boolean crouching=false;
  private static byte turnCount=0;
  private static boolean flipped=false;
  private byte[] keyCodes;
  private byte mode2;
  private byte[] colorCodes;
  private byte patrolIndex;
  private int beamOffset;
  private boolean turning;
  private int selectedIndex;
  private int turnPoint;
  private Sprite activeUnit;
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
	public Sprite bossUnit;

  public static boolean wasSeen=false;
	public static byte hitTally=0;
	public static byte stance=1;
  public static byte skipFlag=0;
  public static byte firstHitIndex=0;
  public static byte secondHitIndex=0;

  public int countdown;

	public int defaultLives;
	public int	lives;
	public int moveCount;
  public boolean inBonusRound;

	public Sprite backgroundSprite;
  public static boolean timerActive=false;
  public static byte blockState=0;
  public static int blockTimer=0;
  public static boolean hitFlag=false;
  public static int bonusA=0,bonusB=0;
  public static byte gauge=15;
  public static int cooldown=0;
  public Sprite lastSpawned;
  public static boolean hitFlagB=false;
	private int bonusType;
	private int cooldown2;
	private int spawnDelay;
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
	private int collisionFlags;
	private int hitX;
	private int hitY;
	private boolean flagA;
	private int scrollOffset;
  /**
   * Equal to STAGE_RANGE, which is GameCanvas.viewWidth, so cells are one view wide.
   */
  public static final int CELL_SIZE=STAGE_RANGE;

	public boolean lockedStage;
	private byte playerBackBlood;
	private byte animA;
	private byte animCounter;
	private byte deathTimer;
	/**
	 * Short fields hold at most 32767, so energy values above that wrap negative.
	 */
	private short energyA;
	private short energy;
	private short lifeProgress;
	private short maxEnergy;
	private int[] digitBuffer;
	private int animDelay;
  private int animOffsetA;
	private int animOffsetB;
	private byte flags;
  private int countdown2;
  private int itemGap;
  private int hitCount;
  private boolean blinkFlag;
	private boolean debugMode;
	private boolean loaded;
  private int mapOffset;
	private int cameraX;
  private int nameWidth;
	private int padding;
	private int fontSize;
	private int fontHeight;
  private String messageText;
	/**
	 * Sound settings are static and shared by all boards.
	 */
	public static boolean sfxEnabled = true;
  public static boolean musicEnabled = true;
  private Graphic progressBar;
	private short textIndex;
  private int pendingAction;
  private Graphic advanceIcon;
	private int moveSpeed=0;
  private int gap=0;
	private int skipTimer=0;

}
