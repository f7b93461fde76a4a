package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * Produces simulated E1 results: T1 results at the E1 line rate.
 */
public class E1MeasurementGenerator extends T1MeasurementGenerator
{
    /**
     * Results come out as E1Measurement, so they carry the E1 title.
     */
    protected Measurement unpack(DataInput in) throws IOException
    {
        return E1Measurement.unpack(in);
    }

    protected int getLineRate()
    {
        // E1 line rate, in bits per second.
        return 2048000;
    }
}
