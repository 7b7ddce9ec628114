/*
 * Computes integer sine and cosine from a lookup table at one-degree resolution.
 */
package unnamed;

/**
 * Angles are in 1/64 degree (a full turn is 23040); results are scaled by 64.
 */
public final class MathUtil
{
    /**
     * SIN[d] is 64·sin(d°) for d 0..90 (91 entries); for example SIN[30] is 32. The other
     * quadrants mirror it in sinDegrees.
     */
    private static final byte[] SIN = {
        0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
        31, 32, 33, 34, 35, 36, 37, 38, 39, 39, 40, 41, 42, 43, 44, 44, 45, 46, 47, 48, 48, 49, 50, 50, 51, 52, 52,
        53, 54, 54, 55, 55, 56, 57, 57, 58, 58, 58, 59, 59, 60, 60, 61, 61, 61, 62, 62, 62, 62, 63, 63, 63, 63, 63,
        64, 64, 64, 64, 64, 64, 64, 64 };

    private static int sinDegrees(int d)
    {
        d %= 360;
        if (d < 0)
            d += 360;
        if (d <= 90)
            return SIN[d];
        if (d <= 180)
            return SIN[180 - d];
        if (d <= 270)
            return -SIN[d - 180];
        return -SIN[360 - d];
    }

    public static final int sin(int angle)
    {
        // The shift drops the 1/64 fraction, so sin(1920) is SIN[30] = 32. A negative angle shifts
        // toward minus infinity: -1 gives 359°, which is -SIN[1].
        return sinDegrees(angle >> 6);
    }

    public static final int cos(int angle)
    {
        return sinDegrees((angle >> 6) % 360 + 90);
    }
}
