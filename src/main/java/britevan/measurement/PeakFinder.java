package britevan.measurement;

import java.util.Vector;

/**
 * Finds the local maxima of part of a trace and orders them from highest to lowest.
 */
public class PeakFinder
{
    private Vector peakIndexes = new Vector();
    private TraceMeasurement measurement;

    /**
     * Searches count points of the trace from start. A point is a peak when it is above its left
     * neighbour and not below its right neighbour within the searched part.
     */
    public void processTrace(int[] trace, int start, int count, TraceMeasurement measurement)
    {
        this.measurement = measurement;
        peakIndexes.removeAllElements();
        // A negative start still ends the search at start + count. A count of zero or less finds
        // nothing.
        int from = Math.max(0, start);
        int to = Math.min(trace.length, start + count);
        for (int i = from; i < to; i++)
        {
            // The ends of the searched part count as above their missing neighbour. Only the first
            // point of a flat top is a peak; for example, {1,3,3,2,5} gives peaks at 4 and 1.
            boolean aboveLeft = (i == from) || trace[i] > trace[i - 1];
            boolean notBelowRight = (i == to - 1) || trace[i] >= trace[i + 1];
            if (aboveLeft && notBelowRight)
            {
                insertByValue(trace, i);
            }
        }
    }

    private void insertByValue(int[] trace, int index)
    {
        int pos = 0;
        // Stepping past equal values keeps equal peaks in index order.
        while (pos < peakIndexes.size() && trace[((Integer) peakIndexes.elementAt(pos)).intValue()] >= trace[index])
        {
            pos++;
        }
        peakIndexes.insertElementAt(new Integer(index), pos);
    }

    public int getNumPeaks()
    {
        return peakIndexes.size();
    }

    /** Trace index of the peak, 0 being the highest. */
    public int getPeakIndex(int peak)
    {
        return ((Integer) peakIndexes.elementAt(peak)).intValue();
    }

    /**
     * Uses the measurement from the last processTrace() call, so that call must come first.
     */
    public long getPeakXValue(int peak)
    {
        return measurement.getXValueForIndex(getPeakIndex(peak));
    }
}
