package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * Insertion-loss trace measurement, with instances pooled and reused through create() and
 * recycle().
 */
public class TwoPortInsertionLossMeasurement extends TraceMeasurement
{
    private static final Logger logger = LogManager.getLogger(TwoPortInsertionLossMeasurement.class);

    // Note: cached instances are reused by any calling classes, therefore
    // if connected as a value listener, then disconnect before recycling

    private static final Queue pool = new Queue(3);

    //// TYPE/CONSTANT INDEXES /////////////////////////////////////////////////

    // Note: make sure these values are enumerated in the same order as their
    // reading declarations
    private static int readingCount = 0;

    /**
     * Each index addresses getReadings() through getIntegerReadingValue and getDoubleReadingValue,
     * so these values follow the position of each reading in the readings array.
     */
    public static final int INSERTION_LOSS_TRACE = readingCount++;
    public static final int AVERAGE_INSERTION_LOSS = readingCount++;

    public static final int VALID_CALIBRATION = readingCount++;
    public static final int CAL_MEASUREMENT_MODE = readingCount++;
    public static final int START_FREQUENCY = readingCount++;
    public static final int STOP_FREQUENCY = readingCount++;
    public static final int AUTOMATIC_SOURCE_AMPLITUDE = readingCount++;
    public static final int SOURCE_AMPLITUDE = readingCount++;
    public static final int AVERAGE_TYPE = readingCount++;
    public static final int NUM_AVERAGES = readingCount++;
    public static final int INTFR_MODE = readingCount++;
    public static final int OPTIMIZE_MODE = readingCount++;
    public static final int AVERAGE_COUNT = readingCount++;

    //// DATA MEMBERS //////////////////////////////////////////////////////////

    // Note: make sure these readings are enumerated in the same order as their
    // index field declarations

    private IntegerArrayReading insertionLossTrace = new IntegerArrayReading(256);
    private IntegerReading averageInsertionLoss = new IntegerReading();

    private IntegerReading validCalibration = new IntegerReading();
    private IntegerReading calMeasurementMode = new IntegerReading();
    private IntegerReading startFrequency = new IntegerReading();
    private IntegerReading stopFrequency = new IntegerReading();
    private IntegerReading automaticSourceAmplitude = new IntegerReading();
    private IntegerReading sourceAmplitude = new IntegerReading();
    private IntegerReading averageType = new IntegerReading();
    private IntegerReading numAverages = new IntegerReading();

    private IntegerReading interferenceMode = new IntegerReading();
    private IntegerReading optimizeMode = new IntegerReading();
    private IntegerReading averageCount = new IntegerReading();

    //// OPPERAND SOURCES (Value Objects) //////////////////////////////////////

    // always needs to be updated with each element added above;
    // this is the order in which readings are unpacked
    private Reading[] readings =
    {
        insertionLossTrace,
        averageInsertionLoss,

        validCalibration,
        calMeasurementMode,
        startFrequency,
        stopFrequency,
        automaticSourceAmplitude,
        sourceAmplitude,
        averageType,
        numAverages,
        interferenceMode,
        optimizeMode,
        averageCount
    };

    /** get the default array of reading objects, or override this method */
    public Reading[] getReadings()
    {
        return readings;
    }

    public TwoPortInsertionLossMeasurement()
    {
        super();

        // The insertion-loss trace is shown inverted relative to the base trace measurement.
        setTraceInverted(true);
    }

    //// CONSTRUCTORS //////////////////////////////////////////////////////////

    public static TwoPortInsertionLossMeasurement unpack(DataInput in)
        throws IOException
    {
        // A pooled instance keeps its old values until the loop below overwrites every reading.
        TwoPortInsertionLossMeasurement measurement = create();

        Reading[] readings = measurement.getReadings();

        // This saturates rather than wrapping, so once any measurement has been unpacked readCount
        // never returns to zero, and the zero check in actuatorsMatchCurrentSettings stays
        // meaningful.
        if (readCount < Integer.MAX_VALUE)
        {
            readCount++;
        }

        // The array order is the wire order. Adding, removing or moving a reading changes how
        // every later field in the stream is read.
        for (int i = 0; i < readings.length; i++)
        {
            readings[i].unpack(in);
        }

        return measurement;
    }

    public static TwoPortInsertionLossMeasurement create()
    {
        // dequeue gives null when the pool is empty, and then a fresh instance is built instead.
        TwoPortInsertionLossMeasurement measurement = (TwoPortInsertionLossMeasurement)pool.dequeue();

        return (measurement == null)
            ? new TwoPortInsertionLossMeasurement() : measurement;
    }

    //// UTILITY METHODS ///////////////////////////////////////////////////////

    public boolean isValidCalibration()
    {
        // Only exactly 1 counts as a valid calibration. Any other value, including 0, reads as
        // invalid.
        return (validCalibration.intValue() == 1);
    }

    public int getAverageInsertionLoss()
    {
        return averageInsertionLoss.intValue();
    }

    public void setAverageInsertionLoss(int averageInsertionLoss)
    {
        this.averageInsertionLoss.setValue(averageInsertionLoss);
    }

    public int getCalMeasurementMode()
    {
        return calMeasurementMode.intValue();
    }

    public long getStartFrequency()
    {
        // The reading holds an int, which is widened to long here.
        return startFrequency.intValue();
    }

    public long getStopFrequency()
    {
        return stopFrequency.intValue();
    }

    public int getAutomaticSourceAmplitude()
    {
        return automaticSourceAmplitude.intValue();
    }

    public int getSourceAmplitude()
    {
        return sourceAmplitude.intValue();
    }

    public int getAverageType()
    {
        return averageType.intValue();
    }

    public int getNumAverages()
    {
        return numAverages.intValue();
    }

    public int getAverageCount()
    {
        return averageCount.intValue();
    }

    public void recycle()
    {
        // The instance goes back to the shared pool and may be handed out by the next create(). A
        // caller must disconnect any value listeners before calling this and must not use the
        // instance afterwards.
        pool.enqueue(this);
    }

    public int[] getTrace()
    {
        return insertionLossTrace.getTrace();
    }

    public long getTraceStartValue()
    {
        // Trace values are the stored frequency times 1000, so a stored 1500 gives 1500000. The
        // 1000L keeps the multiply in long arithmetic.
        return getStartFrequency() * 1000L;
    }

    public long getTraceStopValue()
    {
        return getStopFrequency() * 1000L;
    }

    /**
     * reading must be one of the index constants above. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getIntegerReadingValue(int reading)
    {
        return getReadings()[reading].intValue();
    }

    public double getDoubleReadingValue(int reading)
    {
        return getReadings()[reading].doubleValue();
    }

    public long getLongReadingValue(int reading)
    {
        throw new RuntimeException("method not implemented yet");
    }

    public float getFloatReadingValue(int reading)
    {
        throw new RuntimeException("method not implemented yet");
    }

    public int getIntegerArrayReadingValue(int reading, int index)
    {
        throw new RuntimeException("method not implemented yet");
    }

    public String getMeasurementTitle()
    {
        return Text.Two_Port_Insertion_Loss;
    }

    public int getInterferenceMode()
    {
        return interferenceMode.intValue();
    }

    public int getOptimizeMode()
    {
        return optimizeMode.intValue();
    }

    // count number of times result measurement mismatch to settings, if its
    // more than this limit then log this event and reset (reset means the We
    // will asume everything is ok and carry on as if the results at least
    // temporarily matched the settings)
    private static int readCount = 0;
    /**
     * Both counters are static, so they are shared by every instance, pooled or not.
     */
    private static int mismatchCount = 0;

    /**
     * Compare the start and stop frequency of this measurement with those
     * currently in the settings object
     */
    protected boolean actuatorsMatchCurrentSettings()
    {
        TwoPortInsertionLossMeasurementSettings settings =
            TwoPortInsertionLossMeasurementSettings.instance();

        // Returns true on a match, or after a forced reset on the fourth consecutive mismatch.
        boolean matched = true;

        // nothing unpacked yet
        if (readCount == 0)
            return true;

        // The stored frequency is scaled by 1000 to the settings' units before comparing, the same
        // scaling as getTraceStartValue.
        if (!resultEqualsSetting(logger,
                settings.getStartFrequency(),
                startFrequency.longValue() * 1000))
        {
            matched = false;
        }

        else if (!resultEqualsSetting(logger,
                settings.getStopFrequency(),
                stopFrequency.longValue() * 1000))
        {
            matched = false;
        }

        if (matched)
            mismatchCount = 0;
        else
            mismatchCount++;

        // This trips on the fourth consecutive mismatching result. Any match in between resets the
        // run to zero.
        if (mismatchCount > 3)
        {
            logger.warn("Result/Setting mismatch #" + mismatchCount
                + ", resetting and continuing as if matched");
            mismatchCount = 0;
            matched = true;

            // invalidate ALL settings
            settings.invalidate();
            // The settings are invalidated first so that refresh reloads every value rather than
            // only stale ones.
            settings.refresh();
        }

        return matched;
    }
}
