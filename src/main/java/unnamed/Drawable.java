/*
 * Maps each sprite id to the base name of its resource files and lists, per level, which ids to
 * load. spriteNames has 117 entries (ids 0..116), so every id in levelSprites names a file. The 24
 * level rows in spriteSets are the same array object. Writing to one row therefore changes every
 * level's set.
 */
package unnamed;

/**
 * Sprite tables. spriteNames[id] is the base name of /sprite/<name>.bin and .pak; spriteSets[level]
 * lists the sprite ids a level loads (levels 0..23), and its last row is the loading screen's set.
 */
public interface Drawable
{
    /**
     * The array index is the sprite id. Most entries are placeholder-style names; a few are
     * descriptive, such as 4 cavalry_rabbit or 109 load_guanzi.
     */
    String[] spriteNames = {
        "s0", "s1", "s2", "s3", "cavalry_rabbit", "cavalry_tortoise", "cavalry_wildboar", "s7", "s8", "s9", "s10",
        "s11", "s12", "s13", "effect_hit", "s15", "s16", "s17", "s18", "s19", "s20", "s21", "s22", "s23", "s24",
        "s25", "s26", "s27", "s28", "s29", "s30", "s31", "s32", "s33", "s34", "s35", "s36", "s37", "s38", "s39",
        "s40", "s41", "s42", "s43", "s44", "s45", "s46", "s47", "s48", "s49", "s50", "s51", "s52", "s53", "s54",
        "s55", "s56", "s57", "s58", "s59", "s60", "s61", "s62", "s63", "s64", "s65", "s66", "s67", "s68", "s69",
        "s70", "s71", "s72", "s73", "s74", "s75", "s76", "s77", "s78", "s79", "s80", "s81", "s82", "s83", "s84",
        "s85", "s86", "s87", "s88", "s89", "s90", "cavalry_saltopusfix", "cavalry_overkill", "cavalry_waterdragon",
        "effect_xingxing", "effect_liuxing", "s96", "s97", "s98", "s99", "s100", "s101", "s102", "s103", "s104",
        "s105", "s106", "s107", "s108", "load_guanzi", "load_jiazi", "load_lvdai", "chongwu_jiantou", "s113", "s114",
        "s115", "s116" };

    /** Every sprite id that has files: each level loads them all. */
    int[] levelSprites = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
        30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56,
        57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83,
        84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108,
        109, 110, 111, 112, 113, 114, 115, 116 };

    /**
     * Has 25 rows: rows 0..23 for the levels and row 24 for the loading screen. That last set
     * resolves to names such as 94 effect_xingxing, 109 load_guanzi and 14 effect_hit.
     */
    int[][] spriteSets = {
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        levelSprites,
        { 94, 95, 3, 109, 110, 111, 41, 14 } };
}
