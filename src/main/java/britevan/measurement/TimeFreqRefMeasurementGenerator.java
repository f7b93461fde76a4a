package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Produces simulated time and frequency reference states for the references chosen in the
 * timeFreqRef settings, with no GPS fix, written in the order TimeFreqRefMeasurement.unpack()
 * reads.
 */
public class TimeFreqRefMeasurementGenerator extends MeasurementGenerator
{
    protected Measurement unpack(DataInput in) throws IOException
    {
        return TimeFreqRefMeasurement.unpack(in);
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        TimeFreqRefMeasurementSettings settings = TimeFreqRefMeasurementSettings.instance();
        out.writeInt(settings.getTimeRef().intValue());
        out.writeInt(settings.getTimeFreqRef().intValue());
        out.writeInt(0);    // external frequency not locked
        out.writeInt(0);    // GPS data not valid
        out.writeInt(0);    // no PPS
        out.writeInt(0);    // satellites tracked
        out.writeInt(0);    // latitude
        out.writeInt(0);    // longitude
        out.writeInt(0);    // altitude
    }
}
