package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Produces simulated time and frequency reference states for the references chosen in the
 * timeFreqRef settings, written in the order TimeFreqRefMeasurement.unpack() reads. With GPS as
 * the time reference it reports a fix (PPS present, six satellites at 0 N 0 E); no external
 * reference ever locks.
 */
public class TimeFreqRefMeasurementGenerator extends MeasurementGenerator
{
    protected Measurement unpack(DataInput in) throws IOException
    {
        return TimeFreqRefMeasurement.unpack(in);
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        // Settings are read on every call, so a change shows in the next sweep.
        TimeFreqRefMeasurementSettings settings = TimeFreqRefMeasurementSettings.instance();
        out.writeInt(settings.getTimeRef().intValue());
        out.writeInt(settings.getTimeFreqRef().intValue());
        // A timeRef of 1 is GPS.
        int gps = settings.getTimeRef().intValue() == 1 ? 1 : 0;
        out.writeInt(0);    // external frequency not locked
        out.writeInt(gps);  // GPS data valid
        out.writeInt(gps);  // PPS present
        // Six satellites with GPS, none without.
        out.writeInt(6 * gps);    // satellites tracked
        out.writeInt(0);    // latitude
        out.writeInt(0);    // longitude
        out.writeInt(0);    // altitude
    }
}
