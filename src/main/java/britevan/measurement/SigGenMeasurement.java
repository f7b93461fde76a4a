/*
 * Decodes a signal generator state from a binary stream into five readings, taken in the fixed
 * order of the readings array, and hands them out with the frequency converted to Hz. unpack()
 * takes a recycled instance from a shared pool when one is there and overwrites every reading, so
 * a caller must stop using an object once it has called recycle().
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * The state of the signal generator: output frequency (kHz), level (thousandths of a dBm),
 * modulation, and whether the output is on and its level within range.
 */
public class SigGenMeasurement extends Measurement
{
    private static final Queue pool = new Queue(3);

    private IntegerReading frequency = new IntegerReading();
    private IntegerReading level = new IntegerReading();
    private IntegerReading modulation = new IntegerReading();
    private BooleanReading outputOn = new BooleanReading();
    private BooleanReading levelUnleveled = new BooleanReading();

    /**
     * This order is the order unpack() reads from the stream; moving an entry shifts how every
     * later field is read.
     */
    private Reading[] readings = { frequency, level, modulation, outputOn, levelUnleveled };

    public static SigGenMeasurement unpack(DataInput in) throws IOException
    {
        SigGenMeasurement m = (SigGenMeasurement) pool.dequeue();
        if (m == null)
        {
            m = new SigGenMeasurement();
        }
        for (int i = 0; i < m.readings.length; i++)
        {
            m.readings[i].unpack(in);
        }
        return m;
    }

    public void recycle()
    {
        pool.enqueue(this);
    }

    public Reading[] getReadings()
    {
        return readings;
    }

    public String getMeasurementTitle()
    {
        return Text.Sig_Gen;
    }

    /** The frequency in Hz. */
    public long getFrequency()
    {
        // The frequency arrives in kHz; the long 1000L keeps the product out of int range, e.g.
        // 3000000 kHz gives 3000000000 Hz.
        return frequency.intValue() * 1000L;
    }

    public int getLevel()
    {
        return level.intValue();
    }

    public boolean isOutputOn()
    {
        return outputOn.booleanValue();
    }

    public boolean isUnleveled()
    {
        return levelUnleveled.booleanValue();
    }
}
