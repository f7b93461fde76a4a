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

    /** 1 calibrated, 0 not: the last calibration step sets it, clearing the calibration resets it. */
    private int calibratedState = 1;

    protected void writePayload(DataOutput out) throws IOException
    {
        ReturnLossMeasurementSettings settings = ReturnLossMeasurementSettings.instance();
        int startKhz = (int) (settings.getStartFrequency().longValue() / 1000);
        int stopKhz = (int) (settings.getStopFrequency().longValue() / 1000);

        // a loss (thousandths of a dB) of 15 to 16 dB, rising to 25 dB (a good match) at point 128
        int best = 0, worst = 0;
        int[] trace = new int[ReturnLossMeasurement.TRACE_LENGTH];
        for (int i = 0; i < trace.length; i++)
        {
            // The dip is 10000 at point 128, falls by 250 per point, and is 0 from 40 points away.
            // Points up to 88 and from 168 on therefore stay at 15 to 16 dB.
            int dip = Math.max(0, 40 - Math.abs(i - 128)) * 250;
            trace[i] = 15000 + rand.nextInt(1000) + dip;
            out.writeInt(trace[i]);
            // The strict comparisons keep the earliest point among equal losses.
            best = trace[i] > trace[best] ? i : best;
            worst = trace[i] < trace[worst] ? i : worst;
        }
        // The settings follow the trace in the order ReturnLossMeasurement.readings expects, with
        // the two points after interference mode.
        out.writeInt(calibratedState);
        out.writeInt(0);            // calibration measurement mode
        out.writeInt(startKhz);
        out.writeInt(stopKhz);
        out.writeInt(settings.getAveraging().intValue());       // average type
        out.writeInt(settings.getNumAverages().intValue());     // number of averages
        out.writeInt(0);            // interference mode
        // the maximum point is the worst match (least loss), the minimum point the best
        writePoint(out, worst, trace[worst], startKhz, stopKhz);
        writePoint(out, best, trace[best], startKhz, stopKhz);
        out.writeInt(nextAverageCount(settings.getAveraging().intValue(), settings.getNumAverages().intValue()));
    }

    /** Frequency (kHz) of the trace point, its loss and the SWR of that loss (thousandths). */
    private static void writePoint(DataOutput out, int index, int loss, int startKhz, int stopKhz) throws IOException
    {
        // Converts loss in thousandths of a dB to a reflection ratio. For example, 20000 (20 dB)
        // gives r = 0.1 and an SWR of 1.1 / 0.9, written as 1222. Losses here are at least 15 dB,
        // so r stays below 1.
        double r = Math.pow(10.0, -loss / 20000.0);
        // Index 0 gives the start and 255 the stop. The long product keeps span times index from
        // overflowing int once the span passes about 8,421,504 kHz.
        out.writeInt(startKhz + (int) ((long) (stopKhz - startKhz) * index / (ReturnLossMeasurement.TRACE_LENGTH - 1)));
        out.writeInt(loss);
        out.writeInt((int) Math.round((1 + r) / (1 - r) * 1000));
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
