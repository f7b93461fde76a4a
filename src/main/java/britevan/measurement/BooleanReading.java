/*
 * Unpacks a boolean reading from one int of the stream and gives it back as a boolean, as 0 or 1,
 * or as text.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * A reading sent as one int: any value but 0 is true.
 */
public class BooleanReading extends Reading
{
    private boolean value;

    public void unpack(DataInput in) throws IOException
    {
        value = (in.readInt() != 0);
    }

    public boolean booleanValue()
    {
        return value;
    }

    public int intValue()
    {
        // A sent 5 reads back as 1.
        return value ? 1 : 0;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
