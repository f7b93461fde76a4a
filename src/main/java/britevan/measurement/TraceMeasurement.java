package britevan.measurement;

/**
 * A measurement holding a trace: points spread evenly from getTraceStartValue() to
 * getTraceStopValue() on the x axis.
 */
public abstract class TraceMeasurement extends Measurement
{
    /**
     * False unless set.
     */
    private boolean traceInverted;

    public abstract int[] getTrace();

    public abstract long getTraceStartValue();

    public abstract long getTraceStopValue();

    public int getTraceLength()
    {
        return getTrace().length;
    }

    /** True when lower trace values are the better ones, so peaks are searched on the inverse. */
    public boolean isTraceInverted()
    {
        return traceInverted;
    }

    public void setTraceInverted(boolean traceInverted)
    {
        this.traceInverted = traceInverted;
    }

    /** Returns a negated copy of the trace. */
    public static int[] inverted(int[] trace)
    {
        int[] result = new int[trace.length];
        for (int i = 0; i < trace.length; i++)
        {
            // Negating Integer.MIN_VALUE gives Integer.MIN_VALUE again.
            result[i] = -trace[i];
        }
        return result;
    }

    /** The lowest and highest value of the trace points in use, as {min, max}. */
    public int[] getTraceMinMax()
    {
        int[] trace = getTrace();
        // getTraceLength() can be overridden to cover fewer points than the array holds, and never
        // more are read than the array has.
        int length = Math.min(getTraceLength(), trace.length);
        // With no points in use this returns {Integer.MAX_VALUE, Integer.MIN_VALUE}.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < length; i++)
        {
            min = Math.min(min, trace[i]);
            max = Math.max(max, trace[i]);
        }
        return new int[] { min, max };
    }

    /** The trace index nearest to an x value; values off the axis give indexes outside the trace. */
    public int getIndexForXValue(long xValue)
    {
        long start = getTraceStartValue();
        long span = getTraceStopValue() - start;
        int last = getTraceLength() - 1;
        // A zero span or a trace of one point or none maps every x to index 0.
        if (span == 0 || last <= 0)
        {
            return 0;
        }
        // Start 1000, stop 2000, 101 points: x = 1500 gives 500 * 100 / 1000 = 50. Working in
        // double keeps the product from overflowing a long.
        return (int) Math.round((double) (xValue - start) * last / span);
    }

    /** The x value of a trace index. */
    public long getXValueForIndex(int index)
    {
        long start = getTraceStartValue();
        int last = getTraceLength() - 1;
        if (last <= 0)
        {
            return start;
        }
        // The inverse of getIndexForXValue: with the same trace, index 50 gives 1500.
        return start + Math.round((double) (getTraceStopValue() - start) * index / last);
    }

    /** Maps a trace index to its place on a linear axis; the points of this trace are linear. */
    public int linearizeXValue(int index)
    {
        return index;
    }

    public PeakFinder createPeakFinder()
    {
        return new PeakFinder();
    }
}
