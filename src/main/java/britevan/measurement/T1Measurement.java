/*
 * A T1 line result that is read from a binary stream into a fixed array of readings. unpack()
 * reuses a pooled object when there is one, or else makes a new one, and fills every reading in
 * array order. recycle() puts the object back into the shared pool. The getters then read single
 * values from the readings.
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * A T1 line test result: signal and alarm state, pulse level, counted errors and the elapsed test
 * time. Levels are in thousandths of a dB, the line frequency in Hz, times in seconds.
 */
public class T1Measurement extends Measurement
{
    /**
     * Shared by all T1 measurements: unpack() takes from it and recycle() adds to it.
     */
    private static final Queue pool = new Queue(3);

    private BooleanReading signalPresent = new BooleanReading();
    private BooleanReading frameSync = new BooleanReading();
    private BooleanReading patternSync = new BooleanReading();
    private BooleanReading aisAlarm = new BooleanReading();
    private BooleanReading remoteAlarm = new BooleanReading();
    private IntegerReading level = new IntegerReading();
    private IntegerReading frequency = new IntegerReading();
    private IntegerReading codeErrors = new IntegerReading();
    private IntegerReading frameErrors = new IntegerReading();
    private IntegerReading crcErrors = new IntegerReading();
    private IntegerReading bitErrors = new IntegerReading();
    private IntegerReading errorSeconds = new IntegerReading();
    private IntegerReading signalLossSeconds = new IntegerReading();
    private IntegerReading elapsedTime = new IntegerReading();

    /**
     * The order here is the order of the stream, so a writer must send the fourteen values in
     * exactly this sequence.
     */
    private Reading[] readings = { signalPresent, frameSync, patternSync, aisAlarm, remoteAlarm,
                                   level, frequency, codeErrors, frameErrors, crcErrors,
                                   bitErrors, errorSeconds, signalLossSeconds, elapsedTime };

    public static T1Measurement unpack(DataInput in) throws IOException
    {
        // Returns null when the pool is empty, and then a new object is made.
        T1Measurement m = (T1Measurement) pool.dequeue();
        // Every reading is overwritten, so no value from an earlier use stays in a reused object.
        return (T1Measurement) (m == null ? new T1Measurement() : m).unpackReadings(in);
    }

    /** Reads every reading in array order. */
    protected Measurement unpackReadings(DataInput in) throws IOException
    {
        for (int i = 0; i < readings.length; i++)
        {
            readings[i].unpack(in);
        }
        return this;
    }

    public void recycle()
    {
        // Once recycled, the object may be refilled by a later unpack(), so callers must not keep
        // using it.
        pool.enqueue(this);
    }

    public Reading[] getReadings()
    {
        return readings;
    }

    public String getMeasurementTitle()
    {
        return Text.T1_Analyzer;
    }

    public boolean isSignalPresent()
    {
        return signalPresent.booleanValue();
    }

    public boolean isFrameSync()
    {
        return frameSync.booleanValue();
    }

    public boolean isPatternSync()
    {
        return patternSync.booleanValue();
    }

    public boolean isAisAlarm()
    {
        return aisAlarm.booleanValue();
    }

    public boolean isRemoteAlarm()
    {
        return remoteAlarm.booleanValue();
    }

    public int getLevel()
    {
        // In thousandths of a dB, so -1500 means -1.5 dB.
        return level.intValue();
    }

    public int getFrequency()
    {
        return frequency.intValue();
    }

    public int getCodeErrors()
    {
        return codeErrors.intValue();
    }

    public int getFrameErrors()
    {
        return frameErrors.intValue();
    }

    public int getCrcErrors()
    {
        return crcErrors.intValue();
    }

    public int getBitErrors()
    {
        return bitErrors.intValue();
    }

    public int getErrorSeconds()
    {
        return errorSeconds.intValue();
    }

    public int getSignalLossSeconds()
    {
        return signalLossSeconds.intValue();
    }

    public int getElapsedTime()
    {
        // Seconds since the test began.
        return elapsedTime.intValue();
    }
}
