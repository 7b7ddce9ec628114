package unnamed;

/**
 * Per level 0..23: mapNames[level] names /scene/<name>.bin, mapFileNames[level] the tile pack /scene/<name>.
 */
public interface MapResources
{
    String[] mapNames = {
        "map0", "map1", "map2", "map3", "map4", "map5", "map6", "map7", "map8", "map9", "map10", "map11",
        "map12", "map13", "map14", "map15", "map16", "map17", "map18", "map19", "map20", "map21", "map22", "map23" };

    String[] mapFileNames = {
        "map0.pak", "map1.pak", "map2.pak", "map3.pak", "map4.pak", "map5.pak", "map6.pak", "map7.pak",
        "map8.pak", "map9.pak", "map10.pak", "map11.pak", "map12.pak", "map13.pak", "map14.pak", "map15.pak",
        "map16.pak", "map17.pak", "map18.pak", "map19.pak", "map20.pak", "map21.pak", "map22.pak", "map23.pak" };
}
