package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Produces simulated one-port insertion loss sweeps over the start and stop frequency of the
 * one-port settings: a loss rising with frequency, written in the order
 * OnePortInsertionLossMeasurement.unpack() reads.
 */
public class OnePortInsertionLossMeasurementGenerator extends MeasurementGenerator
{
    private Random rand = new Random();
    /** 1 calibrated, 0 not: the last calibration step sets it, clearing the calibration resets it. */
    private int calibratedState = 1;

    protected Measurement unpack(DataInput in) throws IOException
    {
        return OnePortInsertionLossMeasurement.unpack(in);
    }

    /**
     * Writes the ten readings in the order of OnePortInsertionLossMeasurement.readings; any change
     * there must be made here too.
     */
    protected void writePayload(DataOutput out) throws IOException
    {
        OnePortLossMeasurementSettings settings = OnePortLossMeasurementSettings.instance();
        long sum = 0;
        for (int i = 0; i < OnePortInsertionLossMeasurement.TRACE_LENGTH; i++)
        {
            // Point 0 lies from 3000 to 3499 (about 3 dB) and point 255 from 8100 to 8599.
            int loss = 3000 + i * 20 + rand.nextInt(500);  // thousandths of a dB
            sum += loss;
            out.writeInt(loss);
        }
        // The mean is truncated; for example, a sum of 1,500,100 gives 5859.
        out.writeInt((int) (sum / OnePortInsertionLossMeasurement.TRACE_LENGTH));
        out.writeInt(calibratedState);
        out.writeInt(0);            // calibration measurement mode
        // Settings frequencies are divided by 1000 to give the kHz that the measurement multiplies
        // back.
        out.writeInt((int) (settings.getStartFrequency().longValue() / 1000));
        out.writeInt((int) (settings.getStopFrequency().longValue() / 1000));
        out.writeInt(settings.getAveraging().intValue());       // average type
        out.writeInt(settings.getNumAverages().intValue());     // number of averages
        out.writeInt(0);            // interference mode
        out.writeInt(nextAverageCount(settings.getAveraging().intValue(), settings.getNumAverages().intValue()));
    }

    public void setCalibrated()
    {
        calibratedState = 1;
    }

    public void setUncalibrated()
    {
        calibratedState = 0;
    }
}
