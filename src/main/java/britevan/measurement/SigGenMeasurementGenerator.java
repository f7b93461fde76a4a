package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Produces simulated signal generator states with the frequency, level and output switch of the
 * signal generator settings, written in the order SigGenMeasurement.unpack() reads.
 */
public class SigGenMeasurementGenerator extends MeasurementGenerator
{
    protected Measurement unpack(DataInput in) throws IOException
    {
        return SigGenMeasurement.unpack(in);
    }

    /**
     * One int per reading, in SigGenMeasurement's order; a reading added there needs a write here.
     */
    protected void writePayload(DataOutput out) throws IOException
    {
        SigGenMeasurementSettings settings = SigGenMeasurementSettings.instance();
        // Hz to kHz: 1000000000 Hz is written as 1000000.
        out.writeInt((int) (settings.getCenterFrequency().longValue() / 1000));  // kHz
        out.writeInt(settings.getLevel().intValue());
        out.writeInt(0);        // modulation
        // The list value of the on/off setting, read back as outputOn.
        out.writeInt(settings.getRfOut().intValue());
        out.writeInt(0);        // leveled
    }
}
