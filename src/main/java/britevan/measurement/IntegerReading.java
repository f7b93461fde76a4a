/*
 * Holds one int, set through a constructor or setValue, or read by unpack as four big-endian bytes
 * via DataInput.readInt.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * A reading of one int.
 */
public class IntegerReading extends Reading
{
    private int value;

    /**
     * The value starts at 0 until it is set or unpacked.
     */
    public IntegerReading()
    {
    }

    public IntegerReading(int value)
    {
        this.value = value;
    }

    public void unpack(DataInput in) throws IOException
    {
        value = in.readInt();
    }

    public int intValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
