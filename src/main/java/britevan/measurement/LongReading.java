package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * A reading of one long, such as a frequency in Hz.
 */
public class LongReading extends Reading
{
    private long value;

    public void unpack(DataInput in) throws IOException
    {
        // Eight bytes, high byte first, as DataInput defines.
        value = in.readLong();
    }

    public int intValue()
    {
        // Only the low 32 bits are kept. A value above 2147483647 comes out wrapped.
        return (int) value;
    }

    public long longValue()
    {
        return value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
