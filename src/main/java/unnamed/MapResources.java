/*
 * Holds per-level scene file names, indexed by level. Both arrays have 24 entries, and every level
 * uses the same tile pack name.
 */
package unnamed;

/**
 * Per level 0..23: mapNames[level] names /scene/<name>.bin, mapFileNames[level] the tile pack /scene/<name>.
 */
public interface MapResources
{
    /**
     * Entry i is "map" followed by i, so level 5 reads /scene/map5.bin.
     */
    String[] mapNames = {
        "map0", "map1", "map2", "map3", "map4", "map5", "map6", "map7", "map8", "map9", "map10", "map11",
        "map12", "map13", "map14", "map15", "map16", "map17", "map18", "map19", "map20", "map21", "map22", "map23" };

    String[] mapFileNames = {
        "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak",
        "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak",
        "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak", "tiles.pak" };
}
