package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;
import java.io.Serializable;

/**
 * One value of a measurement, read from the measurement packet by unpack(). Scalar readings
 * override the value accessors; an array reading has no single value.
 */
public abstract class Reading implements Serializable
{
    public abstract void unpack(DataInput in) throws IOException;

    public int intValue()
    {
        throw new RuntimeException(getClass().getName() + " has no single value");
    }

    /**
     * longValue, doubleValue and booleanValue all go through intValue(), so a subclass that
     * overrides intValue() alone gets all four. A reading that doesn't override it throws from
     * each.
     */
    public long longValue()
    {
        return intValue();
    }

    public double doubleValue()
    {
        return intValue();
    }

    public boolean booleanValue()
    {
        return intValue() != 0;
    }
}
