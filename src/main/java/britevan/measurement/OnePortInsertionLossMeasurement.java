/*
 * Holds one one-port insertion loss sweep as ten readings unpacked from a measurement packet: a
 * 256-point loss trace, its average, the calibration flag and the sweep settings. unpack() reuses
 * an instance from a small shared pool or makes a new one, then fills every reading; recycle()
 * hands it back. The trace limits are turned from stored kHz into Hz.
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * A one-port insertion loss sweep (a cable measured through its reflection): the loss trace, its
 * average and the settings it was swept with. Losses are in thousandths of a dB, frequencies in kHz.
 */
public class OnePortInsertionLossMeasurement extends TraceMeasurement
{
    private static final Queue pool = new Queue(3);

    /**
     * Number of points in the trace reading; the generator writes exactly this many loss values
     * before the average.
     */
    static final int TRACE_LENGTH = 256;

    private IntegerArrayReading trace = new IntegerArrayReading(TRACE_LENGTH);
    private IntegerReading averageInsertionLoss = new IntegerReading();
    private BooleanReading validCalibration = new BooleanReading();
    private IntegerReading calMeasurementMode = new IntegerReading();
    private IntegerReading startFrequency = new IntegerReading();
    private IntegerReading stopFrequency = new IntegerReading();
    private IntegerReading averageType = new IntegerReading();
    private IntegerReading numAverages = new IntegerReading();
    private IntegerReading interferenceMode = new IntegerReading();
    private IntegerReading averageCount = new IntegerReading();

    /**
     * Static initialisers run top to bottom, so the constants take 0 to 9 in declaration order;
     * each is the position of its reading in the readings array, e.g.
     * getReadings()[START_FREQUENCY] is startFrequency at index 4.
     */
    private static int readingCount = 0;
    public static final int TRACE = readingCount++;
    public static final int AVERAGE_INSERTION_LOSS = readingCount++;
    public static final int VALID_CALIBRATION = readingCount++;
    public static final int CAL_MEASUREMENT_MODE = readingCount++;
    public static final int START_FREQUENCY = readingCount++;
    public static final int STOP_FREQUENCY = readingCount++;
    public static final int AVERAGE_TYPE = readingCount++;
    public static final int NUM_AVERAGES = readingCount++;
    public static final int INTERFERENCE_MODE = readingCount++;
    public static final int AVERAGE_COUNT = readingCount++;

    /**
     * The order here is the packet field order and the index constant order; moving one entry
     * shifts every later value into the wrong reading.
     */
    private Reading[] readings = { trace, averageInsertionLoss, validCalibration,
                                   calMeasurementMode, startFrequency, stopFrequency, averageType,
                                   numAverages, interferenceMode, averageCount };

    public OnePortInsertionLossMeasurement()
    {
        setTraceInverted(true);
    }

    public static OnePortInsertionLossMeasurement unpack(DataInput in) throws IOException
    {
        // A null from the pool means none is free; a reused instance keeps old values only until
        // the loop overwrites each reading.
        OnePortInsertionLossMeasurement m = (OnePortInsertionLossMeasurement) pool.dequeue();
        if (m == null)
        {
            m = new OnePortInsertionLossMeasurement();
        }
        for (int i = 0; i < m.readings.length; i++)
        {
            m.readings[i].unpack(in);
        }
        return m;
    }

    /**
     * A later unpack may hand out this same object and refill it, so it should not be kept after
     * this call.
     */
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
        return Text.One_Port_Insertion_Loss;
    }

    public int[] getTrace()
    {
        return trace.getTrace();
    }

    public long getTraceStartValue()
    {
        // Stored kHz times 1000 gives Hz: a start of 500000 kHz gives 500000000.
        return getStartFrequency() * 1000L;
    }

    public long getTraceStopValue()
    {
        return getStopFrequency() * 1000L;
    }

    public boolean isValidCalibration()
    {
        return validCalibration.booleanValue();
    }

    public long getStartFrequency()
    {
        return startFrequency.intValue();
    }

    public long getStopFrequency()
    {
        return stopFrequency.intValue();
    }
}
