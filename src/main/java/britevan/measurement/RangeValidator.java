package britevan.measurement;

/**
 * Accepts values from min to max, both included; others are moved to the nearer limit.
 */
public class RangeValidator extends Validator
{
    private final long min;
    private final long max;
    /** Fraction digits the user may type, -1 for no limit. */
    private final int fractionDigits;

    public RangeValidator(long min, long max)
    {
        this(min, max, -1);
    }

    public RangeValidator(long min, long max, int fractionDigits)
    {
        this.min = min;
        this.max = max;
        this.fractionDigits = fractionDigits;
    }

    /**
     * Clamps rather than rejects. With 0 to 100, for example, -5 gives 0 and 150 gives 100.
     */
    public long validValue(long value)
    {
        if (value < min)
            return min;
        if (value > max)
            return max;
        return value;
    }

    public long getMin()
    {
        return min;
    }

    public long getMax()
    {
        return max;
    }

    /**
     * Only reported here; validValue() does not look at it.
     */
    public int getFractionDigits()
    {
        return fractionDigits;
    }
}
