package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * An adjacent channel power result: the power of the centre channel (thousandths of a dBm) and
 * the power of up to MAX_ADJ_CHANNELS channels on each side relative to it (thousandths of a dB).
 * As a trace it is the row of absolute channel powers from the lowest adjacent channel to the
 * highest; channels beyond the adjacent channel count hold no value.
 */
public class ACPMeasurement extends TraceMeasurement
{
    private static final Queue pool = new Queue(3);

    public static final int MAX_ADJ_CHANNELS = 3;

    private IntegerReading centerChanPower = new IntegerReading();
    private IntegerReading frequencyError = new IntegerReading();
    private IntegerReading adjChanCount = new IntegerReading();
    /** Relative powers, low then high side of adjacent channel 1, then 2, then 3. */
    private IntegerArrayReading adjChanPowers = new IntegerArrayReading(2 * MAX_ADJ_CHANNELS);
    private LongReading centerFrequency = new LongReading();
    private IntegerReading priChanWidth = new IntegerReading();
    private IntegerReading adjChanOffset = new IntegerReading();
    private IntegerReading adjChanStep = new IntegerReading();
    private IntegerReading adjChanWidth = new IntegerReading();
    private IntegerReading averageType = new IntegerReading();
    private IntegerReading numAverages = new IntegerReading();
    private IntegerReading averageCount = new IntegerReading();

    private static int readingCount = 0;
    /**
     * These are indices into the readings array below. The order of these constants, of that array
     * and of the generator's writes must all be the same.
     */
    public static final int CENTER_CHAN_POWER = readingCount++;
    public static final int FREQUENCY_ERROR = readingCount++;
    public static final int ADJ_CHAN_COUNT = readingCount++;
    public static final int ADJ_CHAN_POWERS = readingCount++;
    public static final int CENTER_FREQUENCY = readingCount++;
    public static final int PRI_CHAN_WIDTH = readingCount++;
    public static final int ADJ_CHAN_OFFSET = readingCount++;
    public static final int ADJ_CHAN_STEP = readingCount++;
    public static final int ADJ_CHAN_WIDTH = readingCount++;
    public static final int AVERAGE_TYPE = readingCount++;
    public static final int NUM_AVERAGES = readingCount++;
    public static final int AVERAGE_COUNT = readingCount++;

    private Reading[] readings = { centerChanPower, frequencyError, adjChanCount, adjChanPowers,
                                   centerFrequency, priChanWidth, adjChanOffset, adjChanStep,
                                   adjChanWidth, averageType, numAverages, averageCount };

    /**
     * Seven slots: index MAX_ADJ_CHANNELS is the centre, with the low side below it and the high
     * side above it.
     */
    private int[] trace = new int[2 * MAX_ADJ_CHANNELS + 1];

    public static ACPMeasurement unpack(DataInput in) throws IOException
    {
        // Recycled results come back from the pool; every reading is then unpacked again over the
        // old values.
        ACPMeasurement m = (ACPMeasurement) pool.dequeue();
        if (m == null)
        {
            m = new ACPMeasurement();
        }
        for (int i = 0; i < m.readings.length; i++)
        {
            // Reads in array order, which is the order of the stream.
            m.readings[i].unpack(in);
        }
        m.fillTrace();
        return m;
    }

    private void fillTrace()
    {
        int center = MAX_ADJ_CHANNELS;
        trace[center] = getCenterChanPower();
        for (int n = 1; n <= MAX_ADJ_CHANNELS; n++)
        {
            // Relative powers are added to the centre to give absolute ones: a centre of -19500
            // and a low side of -49500 give -69000.
            trace[center - n] = getCenterChanPower() + getAdjChanLowPower(n);
            trace[center + n] = getCenterChanPower() + getAdjChanHighPower(n);
        }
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
        return Text.Adjacent_n_Channel_n_Power;
    }

    public int[] getTrace()
    {
        return trace;
    }

    /** The centre frequency of the lowest adjacent channel, in Hz. */
    public long getTraceStartValue()
    {
        // With the centre at 1000000000, offset 200000 and step 200000: 1000000000 - 200000 -
        // 400000 = 999400000. The long cast keeps the product from overflowing int.
        return getCenterFrequency() - getAdjChannelOffset() - (MAX_ADJ_CHANNELS - 1) * (long) getAdjChanStep();
    }

    public long getTraceStopValue()
    {
        return getCenterFrequency() + getAdjChannelOffset() + (MAX_ADJ_CHANNELS - 1) * (long) getAdjChanStep();
    }

    public int getCenterChanPower()
    {
        return centerChanPower.intValue();
    }

    public int getFrequencyError()
    {
        return frequencyError.intValue();
    }

    public int getAdjChanCount()
    {
        return adjChanCount.intValue();
    }

    /** Power of adjacent channel n (1 to MAX_ADJ_CHANNELS) below the centre, relative to it. */
    public int getAdjChanLowPower(int n)
    {
        // n runs from 1 to MAX_ADJ_CHANNELS; n = 1 reads index 0 and n = 3 reads index 4.
        return adjChanPowers.getTrace()[2 * (n - 1)];
    }

    public int getAdjChanHighPower(int n)
    {
        // The high side is the odd index after its low side: n = 1 reads index 1.
        return adjChanPowers.getTrace()[2 * (n - 1) + 1];
    }

    public long getCenterFrequency()
    {
        return centerFrequency.longValue();
    }

    /** Offset and step in Hz. */
    public int getAdjChannelOffset()
    {
        return adjChanOffset.intValue();
    }

    public int getAdjChanStep()
    {
        return adjChanStep.intValue();
    }
}
