package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * A reading of a fixed number of ints, such as a trace.
 */
public class IntegerArrayReading extends Reading
{
    protected int[] trace;

    public IntegerArrayReading(int length)
    {
        trace = new int[length];
    }

    /**
     * Reads exactly trace.length ints, so the length must match what the sender wrote.
     */
    public void unpack(DataInput in) throws IOException
    {
        for (int i = 0; i < trace.length; i++)
        {
            trace[i] = in.readInt();
        }
    }

    public int[] getTrace()
    {
        return trace;
    }

    public void setTrace(int[] trace)
    {
        // Stored as given, so the array is shared with the caller.
        this.trace = trace;
    }
}
