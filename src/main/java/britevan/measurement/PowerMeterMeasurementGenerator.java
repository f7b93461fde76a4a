package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Produces simulated power meter results with the offset of the power meter settings, written in
 * the order PowerMeterMeasurement.unpack() reads.
 */
public class PowerMeterMeasurementGenerator extends MeasurementGenerator
{
    private Random rand = new Random();

    protected Measurement unpack(DataInput in) throws IOException
    {
        return PowerMeterMeasurement.unpack(in);
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        // the offset (the loss before the meter) is added back, as the meter reports it
        int offset = PowerMeterMeasurementSettings.instance().getPwrOffset().intValue();
        // From -10000 to -9501 thousandths of a dBm, about -10 dBm, shifted by the offset.
        out.writeInt(-10000 + rand.nextInt(500) + offset); // power
        out.writeInt(-8000 + offset);            // peak power
        out.writeInt(1);                         // sensor present
        // 1,000,000 kHz is 1 GHz.
        out.writeInt(1000000);                   // frequency, kHz
        out.writeInt(0);                         // loss
        // The offset reading itself, so the result carries the offset it was measured with.
        out.writeInt(PowerMeterMeasurementSettings.instance().getPwrOffset().intValue());
        out.writeInt(0);                         // average type
        out.writeInt(1);                         // number of averages
        out.writeInt(1);                         // average count
    }
}
