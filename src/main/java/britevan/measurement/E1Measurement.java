package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * An E1 line test result; it carries the same readings, in the same order, as a T1 result.
 */
public class E1Measurement extends T1Measurement
{
    /**
     * Recycled results, reused by unpack() instead of allocating new ones.
     */
    private static final Queue pool = new Queue(3);

    public static E1Measurement unpack(DataInput in) throws IOException
    {
        // Null when the pool is empty; a new result is made then.
        E1Measurement m = (E1Measurement) pool.dequeue();
        return (E1Measurement) (m == null ? new E1Measurement() : m).unpackReadings(in);
    }

    /**
     * This result must not be used after recycling; a later unpack() may overwrite it.
     */
    public void recycle()
    {
        pool.enqueue(this);
    }

    public String getMeasurementTitle()
    {
        return Text.E1_Analyzer;
    }
}
