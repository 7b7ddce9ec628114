package unnamed;

/**
 * Holds two sparse per-level tables, grid and frames, which share the same outer key from 0 to 93,
 * along with the per-instance state that the constructor sets to its starting values.
 */
public final class Board implements Scene, Drawable, Constants {
    public Sprite player;
    public ScriptPlayer keyListener;
    /**
     * This is read once, when the class is first initialised, so later changes to GameCanvas.viewX
     * do not reach it.
     */
    public static final int LIMIT = GameCanvas.viewX;
    /**
     * This is static, so every Board shares it. The constructor reads it only while building the
     * tables, so changing it later does not rebuild an existing Board's grid.
     */
    public static int level;
    public Tile display;
    public GameCanvas game;
    /**
     * The outer array has 94 slots, but only the keys filled in the constructor are non-null.
     * Callers must null-check grid[k] before using it.
     */
    public int[][][] grid;
    /**
     * The final modifier fixes only the outer reference. The inner arrays can still be written to,
     * and any write is seen by every reader of this Board.
     */
    public final int[][][] frames;
    public boolean lockedStage;
    private int mapOffset;
    private int index;
    private int lineCount;
    private int combo;
    private int score2;
    private int pointerY;
    private int introTimer;
    private int coinsCollected;
    private int[][] cells;
    private boolean bonusFlag;
    private int bombsLeft;
    public Sprite carried;
    private int moveX;
    private int moveY;
    private boolean active2;
    private int cooldown3;
    public Sprite backgroundSprite;
    public Sprite lastSpawned;
    public int deltaX;
    public int pieceY;
    private int delay;
    private int bonusTimer;
    public int playerCount;
    public Sprite leftPiece;
    public Sprite airborne;
    private byte[] keyCodes;
    private byte[] colorCodes;
    private int selectedIndex;
    private int patternPhase;
    private int blinkCount;
    private int speedLevel;
    private boolean retreating;
    private byte crouchTimer;
    public int countdown;
    public int defaultLives;
    public int lives;
    public int moveCount;
    public boolean inBonusRound;
    public Sprite cavalryEffect;
    public Sprite exitUnit;
    private int bonusCount;
    private boolean carrying;
    private boolean dirty;
    private int hitX;
    private int hitY;
    private boolean flagA;
    public boolean idleFlag;
    private byte deathTimer;
    private byte animCounter;
    private short maxEnergy;
    private short energy;
    private short lifeProgress;
    private short energyA;
    private int[] digitBuffer;
    private int animDelay;
    private int animOffsetA;
    private int animOffsetB;
    private int hitCount;
    private boolean debugMode;
    private boolean loaded;
    private int score;
    private int cameraX;
    private int nameWidth;
    private int padding;
    private int fontSize;
    private int fontHeight;
    private String messageText;

    public Board() {
        // Levels 16 to 19 take the smaller of the two values in the conditional entries.
        int[][][] tempGrid = new int[94][][];
        // The outer table is sized 94 so that the highest key used, 93, fits. Every slot not
        // assigned below stays null.
        int[][] tempGrid1 = new int[24][];
        tempGrid1[0] = new int[]{13, 0, 0};
        // The test covers levels 16 to 19 inclusive. For example, level 16 gets 3 and level 20
        // gets 6.
        tempGrid1[1] = new int[]{13, level < 20 && level >= 16 ? 3 : 6, 0};
        tempGrid1[2] = new int[]{5, 0};
        tempGrid1[3] = new int[]{13, 0, 0};
        tempGrid1[4] = new int[]{13, level < 20 && level >= 16 ? 2 : 3, 0};
        tempGrid1[5] = new int[]{13, 0, level < 20 && level >= 16 ? 11 : 23};
        tempGrid1[6] = new int[]{4, 0};
        tempGrid1[7] = new int[]{21, 0, -8};
        tempGrid1[8] = new int[]{13, 0, 0};
        tempGrid1[9] = new int[]{21, 0, -8};
        tempGrid1[10] = new int[]{13, 0, 0};
        tempGrid1[11] = new int[]{5, 0};
        tempGrid1[12] = new int[]{13, 0, 0};
        tempGrid1[13] = new int[]{13, 0, 0};
        tempGrid1[14] = new int[]{13, 0, 0};
        tempGrid1[15] = new int[]{13, 0, 0};
        tempGrid1[16] = new int[]{13, 6, 0};
        tempGrid1[17] = new int[]{13, 0, 23};
        tempGrid1[18] = new int[]{5, 0};
        tempGrid1[19] = new int[]{12, 0, 0};
        tempGrid1[20] = new int[]{13, 0, (level < 20 && level >= 16 ? 11 : 23)};
        tempGrid1[21] = new int[]{4, 0};
        tempGrid1[22] = new int[]{5, 0};
        tempGrid1[23] = new int[]{21, 0, -40};
        tempGrid[3] = tempGrid1;
        int[][] tempGrid2 = new int[9][];
        tempGrid2[0] = new int[]{13, 0, 0};
        tempGrid2[1] = new int[]{13, (level < 20 && level >= 16 ? 2 : 4), 0};
        // Rows are not a fixed width. Depending on their first value they hold one, two or three
        // ints, so readers must check the row's length before indexing.
        tempGrid2[2] = new int[]{9, (level < 20 && level >= 16 ? 13 : 26)};
        // This row has one element, while the same entry at key 91 has two ({1, 0}). A reader must
        // not assume a second element exists.
        tempGrid2[3] = new int[]{1};
        tempGrid2[4] = new int[]{21, 4, -10};
        tempGrid2[5] = new int[]{21, 0, 0};
        // Rows 6 and 7 are left null here. The matching frames[4] rows 6 and 7 are also null, so
        // the two tables line up on their gaps.
        tempGrid2[8] = new int[]{21, 0, -8};
        tempGrid[4] = tempGrid2;
        int[][] tempGrid3 = new int[9][];
        tempGrid3[0] = new int[]{13, 0, 0};
        tempGrid3[1] = new int[]{13, 3, 0};
        tempGrid3[2] = new int[]{9, (level < 20 && level >= 16 ? 11 : 23)};
        tempGrid3[3] = new int[]{1};
        tempGrid3[4] = new int[]{21, 4, -10};
        tempGrid3[5] = new int[]{21, 0, 0};
        tempGrid3[8] = new int[]{21, 0, -8};
        tempGrid[5] = tempGrid3;
        int[][] tempGrid4 = new int[9][];
        tempGrid4[0] = new int[]{13, 0, 0};
        tempGrid4[1] = new int[]{13, (level < 20 && level >= 16 ? 2 : 4), 0};
        tempGrid4[2] = new int[]{9, (level < 20 && level >= 16 ? 11 : 23)};
        tempGrid4[3] = new int[]{1};
        tempGrid4[4] = new int[]{21, 4, -10};
        tempGrid4[5] = new int[]{21, 0, 0};
        tempGrid4[6] = new int[]{20, 0, (level < 20 && level >= 16 ? -13 : -26)};
        tempGrid4[7] = new int[]{20, 0, (level < 20 && level >= 16 ? -8 : -15)};
        tempGrid4[8] = new int[]{21, 0, -8};
        tempGrid[6] = tempGrid4;
        int[][] tempGrid5 = new int[10][];
        // Only rows 0, 1, 4, 8 and 9 are filled. The nulls at 2, 3 and 5 to 7 match the null rows
        // in frames[7].
        tempGrid5[0] = new int[]{13, 0, 0};
        tempGrid5[1] = new int[]{13, 0, 0};
        tempGrid5[4] = new int[]{21, 0, 0};
        tempGrid5[8] = new int[]{21, 0, 0};
        tempGrid5[9] = new int[]{21, 0, 0};
        tempGrid[7] = tempGrid5;
        int[][] tempGrid6 = new int[6][];
        tempGrid6[0] = new int[]{20, 0, 0};
        tempGrid6[1] = new int[]{20, 0, 0};
        tempGrid6[2] = new int[]{20, 0, 0};
        tempGrid6[3] = new int[]{20, 0, 0};
        tempGrid6[4] = new int[]{20, 0, 0};
        tempGrid6[5] = new int[]{20, 0, 0};
        tempGrid[19] = tempGrid6;
        int[][] tempGrid7 = new int[12][];
        tempGrid7[0] = new int[]{12, 0, 0};
        tempGrid7[1] = new int[]{12, 4, 0};
        tempGrid7[2] = new int[]{12, 0, 0};
        tempGrid7[3] = new int[]{12, 0, 0};
        tempGrid7[4] = new int[]{12, 0, 0};
        tempGrid7[5] = new int[]{20, 0, -11};
        tempGrid7[6] = new int[]{12, 0, 0};
        tempGrid7[7] = new int[]{12, 0, 0};
        tempGrid7[8] = new int[]{12, 0, 0};
        tempGrid7[9] = new int[]{12, 0, 0};
        // Keys 30 and 31 hold equal contents but separate arrays, so editing one does not change
        // the other. Rows 10 and 11 stay null.
        tempGrid[30] = tempGrid7;
        int[][] tempGrid8 = new int[12][];
        tempGrid8[0] = new int[]{12, 0, 0};
        tempGrid8[1] = new int[]{12, 4, 0};
        tempGrid8[2] = new int[]{12, 0, 0};
        tempGrid8[3] = new int[]{12, 0, 0};
        tempGrid8[4] = new int[]{12, 0, 0};
        tempGrid8[5] = new int[]{20, 0, -11};
        tempGrid8[6] = new int[]{12, 0, 0};
        tempGrid8[7] = new int[]{12, 0, 0};
        tempGrid8[8] = new int[]{12, 0, 0};
        tempGrid8[9] = new int[]{12, 0, 0};
        tempGrid[31] = tempGrid8;
        int[][] tempGrid9 = new int[12][];
        tempGrid9[0] = new int[]{12, 0, 0};
        tempGrid9[1] = new int[]{12, 2, 0};
        tempGrid9[2] = new int[]{12, 0, 0};
        tempGrid9[3] = new int[]{12, 0, 0};
        tempGrid9[4] = new int[]{12, 0, 0};
        tempGrid9[5] = new int[]{20, 0, -11};
        tempGrid9[6] = new int[]{12, 0, 0};
        tempGrid9[7] = new int[]{12, 0, 0};
        tempGrid9[8] = new int[]{12, 0, 0};
        tempGrid[33] = tempGrid9;
        int[][] tempGrid10 = new int[12][];
        tempGrid10[0] = new int[]{12, 0, 0};
        tempGrid10[1] = new int[]{12, 2, 0};
        tempGrid10[2] = new int[]{12, 0, 0};
        tempGrid10[3] = new int[]{12, 0, 0};
        tempGrid10[4] = new int[]{12, 0, 0};
        tempGrid10[5] = new int[]{20, 0, -11};
        tempGrid10[6] = new int[]{12, 0, 0};
        tempGrid10[7] = new int[]{12, 0, 0};
        tempGrid10[8] = new int[]{12, 0, 0};
        tempGrid[34] = tempGrid10;
        int[][] tempGrid11 = new int[12][];
        tempGrid11[0] = new int[]{12, 0, 0};
        tempGrid11[1] = new int[]{12, 3, 0};
        tempGrid11[2] = new int[]{12, 0, 0};
        tempGrid11[3] = new int[]{12, 0, 0};
        tempGrid11[4] = new int[]{12, 0, 0};
        tempGrid11[5] = new int[]{20, 0, -11};
        tempGrid11[6] = new int[]{12, 0, 0};
        tempGrid11[7] = new int[]{12, 0, 0};
        tempGrid11[8] = new int[]{12, 0, 0};
        // Rows 9 and 10 are skipped, so a reader that walks rows in order will hit nulls before
        // reaching row 11.
        tempGrid11[11] = new int[]{12, 0, 0};
        tempGrid[35] = tempGrid11;
        int[][] tempGrid12 = new int[12][];
        tempGrid12[0] = new int[]{12, 0, 0};
        tempGrid12[1] = new int[]{12, 3, 0};
        tempGrid12[2] = new int[]{12, 0, 0};
        tempGrid12[3] = new int[]{12, 0, 0};
        tempGrid12[4] = new int[]{12, 0, 0};
        tempGrid12[5] = new int[]{20, 0, -11};
        tempGrid12[6] = new int[]{12, 0, 0};
        tempGrid12[7] = new int[]{12, 0, 0};
        tempGrid12[8] = new int[]{12, 0, 0};
        tempGrid12[11] = new int[]{12, 0, 0};
        tempGrid[36] = tempGrid12;
        int[][] tempGrid13 = new int[12][];
        tempGrid13[0] = new int[]{12, 0, 0};
        tempGrid13[1] = new int[]{12, 3, 0};
        tempGrid13[2] = new int[]{12, 0, 0};
        tempGrid13[3] = new int[]{12, 0, 0};
        tempGrid13[4] = new int[]{12, 0, 0};
        tempGrid13[5] = new int[]{20, 0, -11};
        tempGrid13[6] = new int[]{12, 0, 0};
        // From this key on, a two-element row (8, 0) appears at row 7. Here rows 8 to 11 are null
        // even though the array has 12 slots.
        tempGrid13[7] = new int[]{8, 0};
        tempGrid[37] = tempGrid13;
        int[][] tempGrid14 = new int[12][];
        tempGrid14[0] = new int[]{12, 0, 0};
        tempGrid14[1] = new int[]{12, 3, 0};
        tempGrid14[2] = new int[]{12, 0, 0};
        tempGrid14[3] = new int[]{12, 0, 0};
        tempGrid14[4] = new int[]{12, 0, 0};
        tempGrid14[5] = new int[]{20, 0, -11};
        tempGrid14[6] = new int[]{12, 0, 0};
        tempGrid14[7] = new int[]{8, 0};
        tempGrid[38] = tempGrid14;
        int[][] tempGrid15 = new int[12][];
        tempGrid15[0] = new int[]{12, 0, 0};
        tempGrid15[1] = new int[]{12, 0, 0};
        tempGrid15[2] = new int[]{12, 0, 0};
        tempGrid15[3] = new int[]{12, 0, 0};
        tempGrid15[4] = new int[]{12, 0, 0};
        tempGrid15[5] = new int[]{20, 0, -11};
        tempGrid15[6] = new int[]{12, 0, 0};
        tempGrid15[7] = new int[]{8, 0};
        tempGrid[39] = tempGrid15;
        int[][] tempGrid16 = new int[12][];
        tempGrid16[0] = new int[]{12, 0, 0};
        tempGrid16[1] = new int[]{12, 0, 0};
        tempGrid16[2] = new int[]{12, 0, 0};
        tempGrid16[3] = new int[]{12, 0, 0};
        tempGrid16[4] = new int[]{12, 0, 0};
        tempGrid16[5] = new int[]{20, 0, -11};
        tempGrid16[6] = new int[]{12, 0, 0};
        tempGrid16[7] = new int[]{8, 0};
        tempGrid[40] = tempGrid16;
        int[][] tempGrid17 = new int[12][];
        tempGrid17[0] = new int[]{12, 0, 0};
        tempGrid17[1] = new int[]{12, 2, 0};
        tempGrid17[2] = new int[]{12, 0, 0};
        tempGrid17[3] = new int[]{12, 0, 0};
        tempGrid17[4] = new int[]{12, 0, 0};
        tempGrid17[5] = new int[]{20, 0, -11};
        tempGrid17[6] = new int[]{12, 0, 0};
        tempGrid17[7] = new int[]{12, 0, 0};
        tempGrid17[8] = new int[]{12, 0, 0};
        // Row 11 is filled while rows 9 and 10 stay null, which matches the null and non-null
        // pattern of frames[41].
        tempGrid17[11] = new int[]{12, 2, 0};
        tempGrid[41] = tempGrid17;
        int[][] tempGrid18 = new int[12][];
        tempGrid18[0] = new int[]{12, 0, 0};
        tempGrid18[1] = new int[]{12, 0, 0};
        tempGrid18[2] = new int[]{12, 0, 0};
        tempGrid18[3] = new int[]{12, 0, 0};
        tempGrid18[4] = new int[]{12, 0, 0};
        tempGrid18[5] = new int[]{20, 0, -11};
        tempGrid18[6] = new int[]{12, 0, 0};
        tempGrid18[7] = new int[]{8, 0};
        tempGrid18[8] = new int[]{12, 0, 0};
        tempGrid[42] = tempGrid18;
        int[][] tempGrid19 = new int[12][];
        // These are the only rows in the table with a non-zero third value at rows 0 and 1.
        tempGrid19[0] = new int[]{12, 0, 9};
        tempGrid19[1] = new int[]{12, 0, 9};
        tempGrid19[2] = new int[]{12, 0, 0};
        tempGrid19[3] = new int[]{12, 0, 0};
        tempGrid19[4] = new int[]{12, 0, 0};
        tempGrid19[5] = new int[]{20, 0, -11};
        tempGrid19[6] = new int[]{12, 0, 0};
        tempGrid19[7] = new int[]{8, 0};
        tempGrid[43] = tempGrid19;
        int[][] tempGrid20 = new int[12][];
        tempGrid20[0] = new int[]{12, 0, 0};
        tempGrid20[1] = new int[]{12, 0, 0};
        tempGrid20[2] = new int[]{12, 0, 0};
        tempGrid20[3] = new int[]{12, 0, 0};
        tempGrid20[4] = new int[]{12, 0, 0};
        tempGrid20[5] = new int[]{20, 0, -11};
        tempGrid20[6] = new int[]{12, 0, 0};
        tempGrid20[7] = new int[]{8, 0};
        tempGrid20[8] = new int[]{12, 0, 0};
        tempGrid20[9] = new int[]{12, 0, 0};
        tempGrid20[10] = new int[]{12, 0, 0};
        tempGrid20[11] = new int[]{12, 0, 0};
        tempGrid[44] = tempGrid20;
        int[][] tempGrid21 = new int[12][];
        tempGrid21[0] = new int[]{12, 0, 0};
        tempGrid21[1] = new int[]{12, 5, 0};
        tempGrid21[2] = new int[]{12, 0, 0};
        tempGrid21[3] = new int[]{12, 0, 0};
        tempGrid21[4] = new int[]{12, 0, 0};
        tempGrid21[5] = new int[]{20, 0, -11};
        tempGrid21[6] = new int[]{12, 0, 0};
        tempGrid21[7] = new int[]{8, 0};
        tempGrid21[8] = new int[]{12, 0, 0};
        tempGrid21[9] = new int[]{12, 0, 0};
        tempGrid21[10] = new int[]{12, 0, 0};
        tempGrid21[11] = new int[]{12, 0, 0};
        tempGrid[45] = tempGrid21;
        int[][] tempGrid22 = new int[12][];
        tempGrid22[0] = new int[]{12, 0, 0};
        tempGrid22[1] = new int[]{12, 0, 0};
        tempGrid22[2] = new int[]{12, 0, 0};
        tempGrid22[3] = new int[]{12, 0, 0};
        tempGrid22[4] = new int[]{12, 0, 0};
        tempGrid22[5] = new int[]{20, 0, -11};
        tempGrid22[6] = new int[]{12, 0, 0};
        tempGrid22[7] = new int[]{8, 0};
        tempGrid22[8] = new int[]{12, 0, 0};
        tempGrid22[9] = new int[]{12, 0, 0};
        tempGrid22[10] = new int[]{12, 0, 0};
        tempGrid22[11] = new int[]{12, 0, 0};
        tempGrid[46] = tempGrid22;
        int[][] tempGrid23 = new int[12][];
        tempGrid23[0] = new int[]{12, 0, 0};
        tempGrid23[1] = new int[]{12, 0, 0};
        tempGrid23[2] = new int[]{12, 0, 0};
        tempGrid23[3] = new int[]{12, 0, 0};
        tempGrid23[4] = new int[]{12, 0, 0};
        tempGrid23[5] = new int[]{20, 0, -11};
        tempGrid23[6] = new int[]{12, 0, 0};
        tempGrid23[7] = new int[]{8, 0};
        tempGrid23[8] = new int[]{12, 0, 0};
        tempGrid23[9] = new int[]{12, 0, 0};
        tempGrid23[10] = new int[]{12, 0, 0};
        tempGrid23[11] = new int[]{12, 0, 0};
        tempGrid[47] = tempGrid23;
        int[][] tempGrid24 = new int[4][];
        tempGrid24[0] = new int[]{12, 0, 0};
        tempGrid24[1] = new int[]{12, 0, 0};
        tempGrid24[2] = new int[]{12, 0, 0};
        tempGrid24[3] = new int[]{12, 0, 0};
        // Keys 63 to 83 use short arrays sized exactly to their rows, so there are no trailing
        // nulls here.
        tempGrid[63] = tempGrid24;
        int[][] tempGrid25 = new int[1][];
        tempGrid25[0] = new int[]{12, 0, 0};
        tempGrid[64] = tempGrid25;
        int[][] tempGrid26 = new int[3][];
        tempGrid26[0] = new int[]{12, 0, 0};
        tempGrid26[1] = new int[]{12, 0, 0};
        tempGrid26[2] = new int[]{12, 0, 0};
        tempGrid[65] = tempGrid26;
        int[][] tempGrid27 = new int[3][];
        tempGrid27[0] = new int[]{12, 0, 0};
        tempGrid27[1] = new int[]{12, 0, 0};
        tempGrid27[2] = new int[]{12, 0, 0};
        tempGrid[66] = tempGrid27;
        int[][] tempGrid28 = new int[1][];
        tempGrid28[0] = new int[]{12, 0, 0};
        tempGrid[67] = tempGrid28;
        int[][] tempGrid29 = new int[1][];
        tempGrid29[0] = new int[]{12, 0, 0};
        tempGrid[68] = tempGrid29;
        int[][] tempGrid30 = new int[1][];
        tempGrid30[0] = new int[]{12, 0, 0};
        tempGrid[69] = tempGrid30;
        int[][] tempGrid31 = new int[2][];
        tempGrid31[0] = new int[]{12, 0, 0};
        tempGrid31[1] = new int[]{12, 0, 0};
        tempGrid[70] = tempGrid31;
        int[][] tempGrid32 = new int[1][];
        tempGrid32[0] = new int[]{12, 0, 0};
        tempGrid[72] = tempGrid32;
        int[][] tempGrid33 = new int[3][];
        tempGrid33[0] = new int[]{12, 0, 0};
        tempGrid33[1] = new int[]{12, 0, 0};
        tempGrid33[2] = new int[]{12, 0, 0};
        tempGrid[83] = tempGrid33;
        int[][] tempGrid34 = new int[9][];
        tempGrid34[0] = new int[]{13, 0, 0};
        tempGrid34[1] = new int[]{13, (level < 20 && level >= 16 ? 4 : 8), 0};
        tempGrid34[2] = new int[]{9, (level < 20 && level >= 16 ? 13 : 26)};
        // This is a two-element form of the single-element row used at the other keys.
        tempGrid34[3] = new int[]{1, 0};
        tempGrid34[4] = new int[]{21, 4, -10};
        tempGrid34[5] = new int[]{21, 0, 0};
        tempGrid34[6] = new int[]{20, 0, 0};
        tempGrid34[7] = new int[]{20, 0, -15};
        tempGrid34[8] = new int[]{21, 0, -8};
        tempGrid[91] = tempGrid34;
        int[][] tempGrid35 = new int[9][];
        tempGrid35[0] = new int[]{13, 0, 0};
        tempGrid35[1] = new int[]{13, (level < 20 && level >= 16 ? 2 : 4), 0};
        tempGrid35[2] = new int[]{9, (level < 20 && level >= 16 ? 11 : 23)};
        tempGrid35[3] = new int[]{1};
        tempGrid35[4] = new int[]{21, 4, -10};
        tempGrid35[5] = new int[]{21, 0, 0};
        tempGrid35[6] = new int[]{20, 0, 0};
        tempGrid35[7] = new int[]{20, 0, -15};
        tempGrid35[8] = new int[]{21, 0, -8};
        tempGrid[92] = tempGrid35;
        int[][] tempGrid36 = new int[9][];
        tempGrid36[0] = new int[]{13, 0, 0};
        // This conditional, and the fixed 23 on the next line, do not follow the smaller-value
        // pattern of the other conditional entries.
        tempGrid36[1] = new int[]{13, (level < 20 && level >= 16 ? 7 : 2), 0};
        tempGrid36[2] = new int[]{9, 23};
        tempGrid36[3] = new int[]{1};
        tempGrid36[4] = new int[]{21, 4, -10};
        tempGrid36[5] = new int[]{21, 0, 0};
        tempGrid36[6] = new int[]{20, 0, -26};
        tempGrid36[7] = new int[]{20, 0, -15};
        tempGrid36[8] = new int[]{21, 0, -8};
        tempGrid[93] = tempGrid36;
        // The table is published to the field only after every row has been filled.
        this.grid = tempGrid;
        // This is sized to match grid, so both tables are indexed by the same key.
        int[][][] tempFrames = new int[94][][];
        // Frame rows hold one or two ints. This key has 27 rows while grid[3] has 24, so an index
        // that is valid for frames[3] can be out of range for grid[3].
        tempFrames[3] = new int[][]{{4}, {4}, {2}, {3, 0}, {4}, {2}, {2}, {2}, {3, 2}, {2}, {3, 0}, {3, 6}, {3, 0}, {4}, {3, 15}, {4}, {4}, {2}, {2}, {3, 0}, {2}, {2}, {3, 21}, {2}, {4}, {2}, {2}};
        // The nulls at rows 6 and 7 line up with the null rows of grid[4].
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
        // This key has 10 rows while grid[44] has 12, so the two tables do not share a row count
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
        // frames[74] is set but grid[74] is never assigned, so a lookup that pairs the two tables
        // at key 74 finds a null grid entry.
        tempFrames[74] = new int[][]{{3, 1}, {3, 2}, {2}};
        // This key has 12 rows against grid[91]'s 9, and frames[92] and frames[93] have 10 rows
        // each. Row counts differ between the tables at these keys.
        tempFrames[91] = new int[][]{{4}, {4}, {2}, {2}, {2}, {2}, {2}, {4}, {2}, {4}, {4}, {2}};
        tempFrames[92] = new int[][]{{4}, {4}, {2}, {2}, {2}, {4}, {4}, {4}, {2}, {4}};
        tempFrames[93] = new int[][]{{4}, {4}, {2}, {2}, {2}, {2}, {4}, {4}, {2}, {4}};
        this.frames = tempFrames;
        this.lockedStage = false;
        this.mapOffset = 0;
        this.index = 0;
        this.lineCount = 0;
        this.combo = 0;
        this.score2 = 0;
        this.pointerY = 0;
        this.introTimer = 0;
        this.coinsCollected = 0;
        // This is three pairs of ints, all starting at zero.
        this.cells = new int[3][2];
        this.bonusFlag = false;
        this.bombsLeft = 0;
        this.carried = null;
        this.moveX = 0;
        this.moveY = 0;
        this.active2 = false;
        this.cooldown3 = 20;
        this.backgroundSprite = null;
        this.lastSpawned = null;
        this.deltaX = 0;
        this.pieceY = 0;
        this.delay = 0;
        this.bonusTimer = 0;
        this.playerCount = 2;
        this.leftPiece = null;
        this.airborne = null;
        // This is a fixed byte table copied into each new Board. Writing to it affects only this
        // instance.
        this.keyCodes = new byte[]{1, 8, 1, 9};
        this.colorCodes = new byte[]{0, 9, 8};
        // This starts at -1, which lies outside any array index, rather than at 0.
        this.selectedIndex = -1;
        this.patternPhase = 0;
        this.blinkCount = 0;
        this.speedLevel = 12;
        this.retreating = false;
        this.crouchTimer = 0;
        this.countdown = 15;
        this.defaultLives = 30;
        // This must come after defaultLives is assigned, otherwise lives would take the field's
        // default of 0 instead of 30.
        this.lives = this.defaultLives;
        this.moveCount = 0;
        this.inBonusRound = true;
        this.cavalryEffect = null;
        this.exitUnit = null;
        this.bonusCount = 0;
        this.carrying = false;
        this.dirty = false;
        this.hitX = 0;
        this.hitY = 0;
        this.flagA = false;
        this.idleFlag = false;
        this.deathTimer = 0;
        this.animCounter = 0;
        this.maxEnergy = (short) 75;
        this.energy = (short) 80;
        this.lifeProgress = 0;
        this.energyA = (short) 75;
        this.digitBuffer = new int[2];
        this.animDelay = 20;
        this.animOffsetA = 0;
        this.animOffsetB = 0;
        this.hitCount = 0;
        this.debugMode = false;
        this.loaded = true;
        this.score = 0;
        // This is derived from the view height. For example, a height of 320 gives 300.
        this.cameraX = GameCanvas.viewHeight - 20;
        // This is the width of ten copies of one wide glyph, as measured by Flags.textWidth. For
        // example, a glyph width of 12 gives 120.
        this.nameWidth = Flags.textWidth("我") * 10;
        this.padding = 20;
        this.fontSize = 5;
        this.fontHeight = 13;
        this.messageText = null;
        // The shared canvas is fetched on every construction, not cached in a static field.
        this.game = GameCanvas.getInstance();
        // This is created last and is passed this. Placing it after every other assignment means
        // the ScriptPlayer constructor sees all fields and both tables already set.
        this.keyListener = new ScriptPlayer(this);
    }
}
