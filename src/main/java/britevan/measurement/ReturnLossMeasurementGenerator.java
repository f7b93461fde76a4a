package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Produces simulated return loss sweeps over the start and stop frequency of the return loss
 * settings, written in the order ReturnLossMeasurement.unpack() reads.
 */
public class ReturnLossMeasurementGenerator extends MeasurementGenerator
{
    private Random rand = new Random();

    protected Measurement unpack(DataInput in) throws IOException
    {
        return ReturnLossMeasurement.unpack(in);
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        ReturnLossMeasurementSettings settings = ReturnLossMeasurementSettings.instance();
        int startKhz = (int) (settings.getStartFrequency().longValue() / 1000);
        int stopKhz = (int) (settings.getStopFrequency().longValue() / 1000);

        // a loss (thousandths of a dB) of 15 to 25 dB, rising to 35 dB (a good match) at point 128
        for (int i = 0; i < ReturnLossMeasurement.TRACE_LENGTH; i++)
        {
            int dip = Math.max(0, 40 - Math.abs(i - 128)) * 250;
            out.writeInt(15000 + rand.nextInt(10000) + dip);
        }
        out.writeInt(1);            // valid calibration
        out.writeInt(0);            // calibration measurement mode
        out.writeInt(startKhz);
        out.writeInt(stopKhz);
        out.writeInt(0);            // average type
        out.writeInt(1);            // number of averages
        out.writeInt(0);            // interference mode
        out.writeInt((startKhz + stopKhz) / 2);  // max point frequency
        out.writeInt(35000);        // max point loss
        out.writeInt(1036);         // max point SWR
        out.writeInt(startKhz);     // minimum point frequency
        out.writeInt(15000);        // minimum point loss
        out.writeInt(1433);         // minimum point SWR
        out.writeInt(1);            // average count
    }
}
