package britevan.util;

/**
 * Quick integer and float maths. The sine table is computed once when the class loads: sin takes
 * an angle where 65536 is a full turn and returns the sine scaled by 65536.
 */
public class FastMath
{
    private static final int TABLE_BITS = 12;
    /**
     * The table has 4096 entries, each covering 16 angle units.
     */
    private static final int[] SINE = new int[1 << TABLE_BITS];

    static
    {
        for (int i = 0; i < SINE.length; i++)
            SINE[i] = (int) Math.round(Math.sin(2 * Math.PI * i / SINE.length) * 65536);
    }

    public static int sin(int angle)
    {
        // The mask wraps any angle, negative ones too. For example, 16384 (a quarter turn) gives
        // index 1024 and returns 65536.
        return SINE[(angle >> (16 - TABLE_BITS)) & (SINE.length - 1)];
    }

    public static float float_log10(float x)
    {
        return (float) Math.log10(x);
    }

    /**
     * The largest multiple of step not above value: floor(-2, 3) is -3, floor(4, 3) is 3.
     */
    public static int floor(int value, int step)
    {
        // floorDiv rounds toward minus infinity, unlike /, so negative values go down. A step of 0
        // throws ArithmeticException.
        return Math.floorDiv(value, step) * step;
    }
}
