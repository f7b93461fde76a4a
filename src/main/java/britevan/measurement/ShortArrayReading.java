package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * A reading of a fixed number of values sent as shorts and held as ints.
 */
public class ShortArrayReading extends Reading
{
    private int[] trace;

    public ShortArrayReading(int length)
    {
        trace = new int[length];
    }

    public void unpack(DataInput in) throws IOException
    {
        for (int i = 0; i < trace.length; i++)
        {
            trace[i] = in.readShort();
        }
    }

    public int[] getTrace()
    {
        return trace;
    }
}
