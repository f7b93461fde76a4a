package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * A spectrum sweep: the trace (thousandths of a dBm) from start to stop frequency (Hz), the
 * settings it was swept with, the occupied bandwidth result (its edges as trace indexes) and the interference analysis result:
 * the signal found near the IA centre frequency and up to IA_RESULT_COUNT possible signals it may
 * be, each a network standard and channel.
 */
public class SpectrumMeasurement extends TraceMeasurement
{
    /**
     * Recycled sweeps wait here for unpack() to reuse them.
     */
    private static final Queue pool = new Queue(3);

    /**
     * Every sweep has 256 points; the generator writes exactly this many.
     */
    public static final int TRACE_LENGTH = 256;
    public static final int IA_RESULT_COUNT = 7;
    /** The network standards an IA result names; index 0 is no result. */
    static final String[] NETWORK_STANDARDS = { "----", "AMPS", "GSM", "CDMA", "WCDMA", "TDMA", "iDEN" };

    private IntegerReading averageType = new IntegerReading();
    private IntegerReading numAverages = new IntegerReading();
    /** Range control: 1 hold, 2 max; the range setting in tenths of a dBm. */
    private IntegerReading rangeHold = new IntegerReading();
    private IntegerReading rangeSetting = new IntegerReading();
    /** The occupied bandwidth in Hz and the power in it. */
    private LongReading occupiedBw = new LongReading();
    private IntegerReading occupiedPower = new IntegerReading();
    private IntegerReading averageCount = new IntegerReading();
    private IntegerArrayReading trace = new IntegerArrayReading(TRACE_LENGTH);
    private LongReading startFrequency = new LongReading();
    private LongReading stopFrequency = new LongReading();
    private LongReading centerFrequency = new LongReading();
    private IntegerReading refLevel = new IntegerReading();
    private IntegerReading resBandWidth = new IntegerReading();
    private IntegerReading rfInLoss = new IntegerReading();
    private IntegerReading obwOnOff = new IntegerReading();
    private IntegerReading obwPercent = new IntegerReading();
    /** Trace indexes of the occupied bandwidth's edges. */
    private IntegerReading obwStart = new IntegerReading();
    private IntegerReading obwStop = new IntegerReading();
    private IntegerReading iaOnOff = new IntegerReading();
    private LongReading iaCf = new LongReading();
    private IntegerReading iaThreshold = new IntegerReading();
    /** Integer.MIN_VALUE when no signal was found. */
    private LongReading iaSignalCf = new LongReading();
    private IntegerArrayReading iaStandards = new IntegerArrayReading(IA_RESULT_COUNT);
    private IntegerArrayReading iaChannels = new IntegerArrayReading(IA_RESULT_COUNT);
    /** Character code of the channel's band suffix, 0 for none. */
    private IntegerArrayReading iaSuffixes = new IntegerArrayReading(IA_RESULT_COUNT);

    /**
     * The wire order unpack() reads. SpectrumMeasurementGenerator.writePayload() writes the same
     * order, so both must change together.
     */
    private Reading[] readings = { averageType, numAverages, rangeHold, rangeSetting, occupiedBw,
                                   occupiedPower, averageCount, trace, startFrequency,
                                   stopFrequency, centerFrequency, refLevel, resBandWidth, rfInLoss,
                                   obwOnOff, obwPercent, obwStart, obwStop, iaOnOff, iaCf,
                                   iaThreshold, iaSignalCf, iaStandards, iaChannels, iaSuffixes };

    /**
     * Made once per measurement. Each result reads the current arrays, so a reused measurement's
     * results follow its newest sweep.
     */
    private IaResult[] iaResults = new IaResult[IA_RESULT_COUNT];

    /** One possible signal of the interference analysis. */
    public class IaResult
    {
        private final int index;

        IaResult(int index)
        {
            this.index = index;
        }

        public String getNetworkStdName()
        {
            // A standard code outside 0 to 6 throws ArrayIndexOutOfBoundsException.
            return NETWORK_STANDARDS[iaStandards.getTrace()[index]];
        }

        public String getSuffix()
        {
            int c = iaSuffixes.getTrace()[index];
            // The code is a single character: 65 gives "A", 0 gives the empty string.
            return (c == 0) ? "" : String.valueOf((char) c);
        }

        public int getChanNum()
        {
            return iaChannels.getTrace()[index];
        }
    }

    public SpectrumMeasurement()
    {
        // One result per slot, 0 to IA_RESULT_COUNT - 1; they stay valid across reuse.
        for (int i = 0; i < iaResults.length; i++)
        {
            iaResults[i] = new IaResult(i);
        }
    }

    public static SpectrumMeasurement unpack(DataInput in) throws IOException
    {
        SpectrumMeasurement m = (SpectrumMeasurement) pool.dequeue();
        if (m == null)
        {
            m = new SpectrumMeasurement();
        }
        // Every reading is overwritten, so a reused sweep keeps nothing from its last use.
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
        return Text.Spectrum_Analyzer;
    }

    public int[] getTrace()
    {
        return trace.getTrace();
    }

    /**
     * A spectrum trace runs over frequency, so its axis ends are the start and stop in Hz.
     */
    public long getTraceStartValue()
    {
        return getStartFrequency();
    }

    public long getTraceStopValue()
    {
        return getStopFrequency();
    }

    public long getStartFrequency()
    {
        return startFrequency.longValue();
    }

    public long getStopFrequency()
    {
        return stopFrequency.longValue();
    }

    public long getCenterFrequency()
    {
        return centerFrequency.longValue();
    }

    public int getResBandWidth()
    {
        return resBandWidth.intValue();
    }

    public int getObwOnOff()
    {
        return obwOnOff.intValue();
    }

    public int getObwStart()
    {
        return obwStart.intValue();
    }

    public int getObwStop()
    {
        return obwStop.intValue();
    }

    public int getIaOnOff()
    {
        return iaOnOff.intValue();
    }

    public long getIaCf()
    {
        return iaCf.longValue();
    }

    public int getIaThreshold()
    {
        return iaThreshold.intValue();
    }

    public long getIaSignalCf()
    {
        return iaSignalCf.longValue();
    }

    public IaResult[] getIaResults()
    {
        return iaResults;
    }
}
