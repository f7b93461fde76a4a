package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Produces simulated signal generator states, written in the order SigGenMeasurement.unpack()
 * reads.
 */
public class SigGenMeasurementGenerator extends MeasurementGenerator
{
    protected Measurement unpack(DataInput in) throws IOException
    {
        return SigGenMeasurement.unpack(in);
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        out.writeInt(1000000);  // frequency, kHz
        out.writeInt(-30000);   // level
        out.writeInt(0);        // modulation
        out.writeInt(0);        // output off
        out.writeInt(0);        // leveled
    }
}
