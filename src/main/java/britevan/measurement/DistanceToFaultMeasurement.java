/*
 * Holds one distance-to-fault result, read from a binary stream as a fixed sequence of readings
 * and exposed through named getters and through reading-number indexes. Instances come from a
 * shared pool. create takes a recycled instance or builds a new one, unpack overwrites every
 * reading in place, and recycle hands the instance back. The trace spans x values from zero to the
 * active distance, and both the stop value and the fault finder use that distance. Static
 * counters, shared by all instances, track how many results were read and how many settings checks
 * have failed in a row.
 */
package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class DistanceToFaultMeasurement extends TraceMeasurement
{
    private static final long serialVersionUID = 345514086632396617L;

    private static final Logger logger = LogManager.getLogger(DistanceToFaultMeasurement.class);

    /**
     * Shared by every instance. A pooled result keeps its old readings until unpack overwrites
     * them.
     */
    private static final Queue pool = new Queue(3);

    /**
     * Number of points in each trace. DtfMeasurementSettings also uses it to derive the smallest
     * allowed distance window.
     */
    static final int TRACE_LENGTH = 256;

    private IntegerArrayReading trace = new IntegerArrayReading(TRACE_LENGTH);
    private BooleanReading      validCalibration = new BooleanReading();
    private IntegerReading      mode = new IntegerReading();
    private IntegerReading      distance = new IntegerReading();
    private IntegerReading      attenuation = new IntegerReading();
    private IntegerReading      propVelocity = new IntegerReading();
    private IntegerReading      averageType = new IntegerReading();
    private IntegerReading      numAverages = new IntegerReading();
    private IntegerReading      interferenceMode = new IntegerReading();
    private IntegerReading      startFrequency = new IntegerReading();
    private IntegerReading      stopFrequency = new IntegerReading();
    private IntegerReading      distFreqMode = new IntegerReading();
    private IntegerReading      calcDistance = new IntegerReading();
    private IntegerReading      calcStartFreq = new IntegerReading();
    private IntegerReading      calcStopFreq = new IntegerReading();
    private IntegerReading      displayDistance = new IntegerReading();
    private IntegerReading      averageCount = new IntegerReading();

    /**
     * Results unpacked so far, capped at Integer.MAX_VALUE. While it is zero,
     * actuatorsMatchCurrentSettings reports a match without comparing anything.
     */
    private static int readCount = 0;
    /**
     * Consecutive failed settings checks, shared by all instances. It returns to zero on a match
     * or after the fourth failure in a row.
     */
    private static int mismatchCount = 0;

    /**
     * Numbers the constants below from 0 to 16 in declaration order. Each constant must equal the
     * position of its reading in readings; for example MODE is 2 and readings[2] is mode.
     */
    private static int readingCount = 0;
    public static final int TRACE               = readingCount++;
    public static final int VALID_CALIBRATION   = readingCount++;
    public static final int MODE                = readingCount++;
    public static final int DISTANCE            = readingCount++;
    public static final int ATTENUATION         = readingCount++;
    public static final int PROP_VELOCITY       = readingCount++;
    public static final int AVERAGE_TYPE        = readingCount++;
    public static final int NUM_AVERAGES        = readingCount++;
    public static final int INTERFERENCE_MODE   = readingCount++;
    public static final int START_FREQUENCY     = readingCount++;
    public static final int STOP_FREQUENCY      = readingCount++;
    public static final int DIST_FREQ_MOD       = readingCount++;
    public static final int CALC_DISTANCE       = readingCount++;
    public static final int CALC_START_FREQ     = readingCount++;
    public static final int CALC_STOP_FREQ      = readingCount++;
    public static final int DISPLAY_DISTANCE    = readingCount++;
    public static final int AVERAGE_COUNT       = readingCount++;

    /**
     * This order is both the order in which unpack reads the stream and the index order the public
     * constants name. A reading added here needs its constant at the same position.
     */
    private Reading[] readings = { trace, validCalibration, mode,
                                   distance, attenuation,
                                   propVelocity, averageType,
                                   numAverages,
                                   interferenceMode, startFrequency, stopFrequency, 
                                   distFreqMode, calcDistance, calcStartFreq,
                                   calcStopFreq, displayDistance,
                                   averageCount
                                 };


    public DistanceToFaultMeasurement()
    {
        super();
        setTraceInverted(true);
    }

    /**
     * Each reading consumes its own bytes in array order, so the stream must carry all seventeen
     * readings in exactly that order.
     */
    public static DistanceToFaultMeasurement unpack(DataInput dataInput)
    throws IOException
    {
        DistanceToFaultMeasurement results = create();
        Reading[] readings = results.getReadings();

        // The count is capped rather than allowed to wrap, so it can never fall back to zero and
        // re-enable the unread shortcut.
        if (readCount < Integer.MAX_VALUE)
        {
            readCount++;
        }

        for(int i=0; i<readings.length; i++)
        	readings[i].unpack(dataInput);

        return results;
    }

    /**
     * A fresh instance, built when the pool yields none, starts with its readings at their initial
     * values.
     */
    public static DistanceToFaultMeasurement create()
    {
        DistanceToFaultMeasurement results = (DistanceToFaultMeasurement)pool.dequeue();

        if(results == null)
        {
            results = new DistanceToFaultMeasurement();
        }

        return results;
    }

    public boolean isCalibrated()
    {
        return validCalibration.booleanValue();
    }

    public int getCalibrationMeasurementMode()
    {
        return mode.intValue();
    }

    public int getDistance()
    {
        return distance.intValue();
    }

    public int getCableAttenuation()
    {
        return attenuation.intValue();
    }

    public int getCablePropogationVelocity()
    {
        return propVelocity.intValue();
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

    /**
     * After this call the caller must not keep using the instance, because a later create can
     * return it and unpack can overwrite it.
     */
    public void recycle()
    {
        pool.enqueue(this);
    }

    public int[] getTrace()
    {
        return trace.getTrace();
    }

    public long getTraceStartValue()
    {
        return 0;
    }

    /**
     * In frequency mode the trace spans the display distance, and in distance mode it spans the
     * entered distance. An unrecognised mode is logged and falls back to the entered distance.
     */
    public int getActiveDistance()
    {
        switch(distFreqMode.intValue()) {

        case DtfMeasurementSettings.FREQUENCY_MODE:
            return displayDistance.intValue();

        case DtfMeasurementSettings.DISTANCE_MODE:
            return distance.intValue();

        default:
            logger.warn("unknown dist/freq mode: "+distFreqMode.intValue());
            return distance.intValue();
        }
    }

    public long getTraceStopValue()
    {
        return getActiveDistance();
    }

    public Reading[] getReadings()
    {
        return readings;
    }

    /**
     * readingNumber is one of the constants above and indexes readings directly.
     */
    public int getIntegerReadingValue(int readingNumber)
    {
        return getReadings()[readingNumber].intValue();
    }

    public double getDoubleReadingValue(int readingNumber)
    {
        throw new RuntimeException("method not implemented yet");
    }

    public float getFloatReadingValue(int readingNumber)
    {
        throw new RuntimeException("method not implemented yet");
    }

    /**
     * Only TRACE names an IntegerArrayReading, so any other reading number fails the cast. index
     * must lie within the trace array.
     */
    public int getIntegerArrayReadingValue(int readingNumber, int index)
    {
        return ((IntegerArrayReading)getReadings()[readingNumber]).getTrace()[index];
    }

    public long getLongReadingValue(int readingNumber)
    {
        throw new RuntimeException("method not implemented yet");
    }

    public String getMeasurementTitle()
    {
        return Text.Distance_To_Fault;
    }

    public int getInterferenceMode()
    {
        return interferenceMode.intValue();
    }

    public long getStartFrequency()
    {
        return startFrequency.intValue();
    }

    public long getStopFrequency()
    {
        return stopFrequency.intValue();
    }

    public int getDistFreqMode()
    {
        return distFreqMode.intValue();
    }

    public int getCalcDistance()
    {
        return calcDistance.intValue();
    }

    public int getCalcStartFreq()
    {
        return calcStartFreq.intValue();
    }

    public int getCalcStopFreq()
    {
        return calcStopFreq.intValue();
    }

    public int getDisplayDist()
    {
        return displayDistance.intValue();
    }

    public PeakFinder createFaultFinder()
    {
        // The search ends one index short of the point for the active distance; for example, if
        // that distance maps to index 200, endIndex is 199.
        int endIndex = getIndexForXValue(getActiveDistance()) - 1;
        PeakFinder faultFinder = createPeakFinder();
        faultFinder.processTrace(inverted(getTrace()), 0, endIndex, this);
        return faultFinder;
    }

    /**
     * Only calcDist, distance, distFreqMode, the window length and the calculated start and stop
     * (reported in kHz) are compared, and checking stops at the first mismatch.
     */
    protected boolean actuatorsMatchCurrentSettings()
    {
        DtfMeasurementSettings settings = DtfMeasurementSettings.instance();

        boolean result = true;

        if (readCount == 0)
        {
            // nothing read yet, so nothing to compare
            return true;
        }

        // Calculated start and stop readings are multiplied by 1000 before comparing, so a reading
        // of 1850000 is compared as 1850000000.
        if (!resultEqualsSetting(logger, settings.getCalcDist(),
                                 calcDistance.longValue()))
        {
            result = false;
        }
        else if (!resultEqualsSetting(logger, settings.getDistance(),
                                      distance.longValue()))
        {
            result = false;
        }
        else if (!resultEqualsSetting(logger, settings.getDistFreqMode(),
                                      distFreqMode.longValue()))
        {
            result = false;
        }
        else if (!resultEqualsSetting(logger, settings.getDistanceWindowLength(),
                                      displayDistance.longValue()))
        {
            result = false;
        }
        else if (!resultEqualsSetting(logger, settings.getCalcStartFreq(), calcStartFreq.longValue() * 1000)
                 || !resultEqualsSetting(logger, settings.getCalcStopFreq(), calcStopFreq.longValue() * 1000))
        {
            result = false;
        }

        // A single match clears the run, so only consecutive mismatches count toward the limit.
        if (result)
        {
            mismatchCount = 0;
        }
        else
        {
            mismatchCount++;
        }

        // The fourth mismatch in a row is reported as a match: three calls return false, the
        // fourth returns true and the count drops back to zero. invalidate followed by refresh
        // then reads the settings back, as DtfMeasurementSettings describes.
        if (mismatchCount > 3)
        {
            logger.warn("Result/Setting mismatch #"+mismatchCount+
                               ", resetting and continuing as if matched");
            mismatchCount = 0;
            result = true;
            settings.invalidate();
            settings.refresh();
        }

        return result;
    }

}
