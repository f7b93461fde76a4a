package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * An array reading whose values are sent as shorts; they are held as ints like any other array
 * reading.
 */
public class ShortArrayReading extends IntegerArrayReading
{
    public ShortArrayReading(int length)
    {
        super(length);
    }

    public void unpack(DataInput in) throws IOException
    {
        for (int i = 0; i < trace.length; i++)
        {
            // Each value takes two bytes and is sign-extended, so -1 stays -1 as an int.
            trace[i] = in.readShort();
        }
    }
}
