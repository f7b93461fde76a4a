package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Produces simulated T1 results of a clean line whose test time is the seconds since it began,
 * written in the order T1Measurement.unpack() reads.
 */
public class T1MeasurementGenerator extends MeasurementGenerator
{
    /**
     * Taken when the generator is built, so the elapsed time counts from the construction of the
     * stub factory.
     */
    private final long start = System.currentTimeMillis();

    protected Measurement unpack(DataInput in) throws IOException
    {
        return T1Measurement.unpack(in);
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        out.writeInt(1);        // signal present
        out.writeInt(1);        // frame sync
        out.writeInt(1);        // pattern sync
        out.writeInt(0);        // AIS alarm
        out.writeInt(0);        // remote alarm
        // Thousandths of a dB: -1500 is -1.5 dB.
        out.writeInt(-1500);    // level
        out.writeInt(getLineRate());
        out.writeInt(0);        // code errors
        out.writeInt(0);        // frame errors
        out.writeInt(0);        // CRC errors
        out.writeInt(0);        // bit errors
        out.writeInt(0);        // error seconds
        out.writeInt(0);        // signal loss seconds
        // Integer division rounds down: 2999 ms reports 2 s.
        out.writeInt((int)((System.currentTimeMillis() - start) / 1000));   // elapsed seconds
    }

    /** The line rate in Hz. */
    protected int getLineRate()
    {
        return 1544000;
    }
}
