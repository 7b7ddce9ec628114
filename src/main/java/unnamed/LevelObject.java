package unnamed;

/**
 * One object of a level map, in the order LevelMap reads it: name, direction, x, y, value, extra.
 */
public final class LevelObject
{
    public String name;
    public byte direction, value, extra;
    public short x, y;

    public LevelObject(String name, byte direction, short x, short y, byte value, byte extra)
    {
        this.name = name;
        this.direction = direction;
        this.x = x;
        this.y = y;
        this.value = value;
        this.extra = extra;
    }
}
