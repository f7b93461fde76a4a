package britevan.measurement.umts;

import britevan.measurement.BooleanReading;
import britevan.measurement.IntegerArrayReading;
import britevan.measurement.IntegerReading;
import britevan.measurement.LongReading;
import britevan.measurement.Reading;
import britevan.measurement.TraceMeasurement;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * A UMTS (WCDMA) code domain result. Its readings come in three groups, unpacked by UMTSUnpacker
 * in this order: the sensor readings (powers, the code domain bars), the actuator readings (the
 * settings echoed back) and added group A. Bar i is the code getChannelNumberForBar(i) at spread
 * factor getSpreadFactor(i); it covers 512 / spread factor of the NUM_CODES code slots. Powers are
 * in thousandths of a dB(m); bar powers and the trace threshold are relative to the channel power.
 */
public class UMTSMeasurement extends TraceMeasurement
{
    /**
     * Recycled results go here, and unpack takes one from here before allocating a new result.
     */
    private static final Queue pool = new Queue(3);

    public static final int MAX_BARS = 128;
    public static final int NUM_CODES = 512;

    private IntegerReading scramblingCode = new IntegerReading();
    private IntegerReading frequencyError = new IntegerReading();
    private IntegerReading channelPower = new IntegerReading();
    private BooleanReading cdpValid = new BooleanReading();
    private IntegerReading evm = new IntegerReading();
    private IntegerReading pcde = new IntegerReading();
    private IntegerReading carrierFeedthrough = new IntegerReading();
    private IntegerReading noiseFloor = new IntegerReading();
    private IntegerReading cpich = new IntegerReading();
    private IntegerReading diffPichPower = new IntegerReading();
    private IntegerReading diffPschPower = new IntegerReading();
    private IntegerReading diffSschPower = new IntegerReading();
    private IntegerReading diffPccpchPower = new IntegerReading();
    private IntegerReading diffSccpchPower = new IntegerReading();
    private IntegerReading cdpTraceThreshold = new IntegerReading();
    private IntegerReading numBars = new IntegerReading();
    private IntegerArrayReading cdpTrace = new IntegerArrayReading(MAX_BARS);
    private IntegerArrayReading cdpSpreadFactors = new IntegerArrayReading(MAX_BARS);
    private IntegerArrayReading cdpChannelNumbers = new IntegerArrayReading(MAX_BARS);

    /** Frequency in Hz. */
    private LongReading frequency = new LongReading();
    private IntegerReading manualScramblingCode = new IntegerReading();
    private IntegerReading autoScramblingCodeSearch = new IntegerReading();
    private IntegerReading speedOfTheMeasurement = new IntegerReading();
    private IntegerReading thresholdOffset = new IntegerReading();
    private IntegerReading thresholdOffsetLevel = new IntegerReading();
    private IntegerReading autoThreshold = new IntegerReading();
    private IntegerReading attenuation = new IntegerReading();
    private IntegerReading averagingState = new IntegerReading();
    private IntegerReading numAverages = new IntegerReading();
    private IntegerReading sccpchCh = new IntegerReading();
    private IntegerReading pichCh = new IntegerReading();
    private IntegerReading sccpchSf = new IntegerReading();
    private BooleanReading sccpchEnabled = new BooleanReading();
    private BooleanReading pichEnabled = new BooleanReading();

    private IntegerReading averageCount = new IntegerReading();

    // Indexes of a plain UMTS result; UMTSOverAirMeasurement has its own.
    public static final int CHANNEL_POWER = 2;
    public static final int ACTUATOR_ID_BASE = 19;
    public static final int PICH_ENABLED = 33;
    public static final int AVERAGE_COUNT = 34;

    private Reading[] readings;

    public static UMTSMeasurement unpack(DataInput in) throws IOException
    {
        UMTSMeasurement m = (UMTSMeasurement) pool.dequeue();
        // A pooled result is reused as it stands and refilled from the stream.
        return UMTSUnpacker.instance().unpackMeasurement(m == null ? new UMTSMeasurement() : m, in);
    }

    public void recycle()
    {
        pool.enqueue(this);
    }

    public Reading[] getReadings()
    {
        // Built on first use, so a subclass's overridden groups are included. Cached, because the
        // group methods build new arrays on every call.
        if (readings == null)
        {
            readings = createReadings();
        }
        return readings;
    }

    public Reading[] createReadings()
    {
        // The indexes above depend on this order: sensor, then actuator, then group A.
        Reading[] sensor = getUMTSSensorReadings();
        Reading[] actuator = getUMTSActuatorReadings();
        Reading[] groupA = getUMTSAddedReadingsGroupA();
        Reading[] result = new Reading[sensor.length + actuator.length + groupA.length];
        System.arraycopy(sensor, 0, result, 0, sensor.length);
        System.arraycopy(actuator, 0, result, sensor.length, actuator.length);
        System.arraycopy(groupA, 0, result, sensor.length + actuator.length, groupA.length);
        return result;
    }

    public Reading[] getUMTSSensorReadings()
    {
        return new Reading[] { scramblingCode, frequencyError, channelPower, cdpValid, evm, pcde,
                               carrierFeedthrough, noiseFloor, cpich, diffPichPower, diffPschPower,
                               diffSschPower, diffPccpchPower, diffSccpchPower, cdpTraceThreshold,
                               numBars, cdpTrace, cdpSpreadFactors, cdpChannelNumbers };
    }

    public Reading[] getUMTSActuatorReadings()
    {
        return new Reading[] { frequency, manualScramblingCode, autoScramblingCodeSearch,
                               speedOfTheMeasurement, thresholdOffset, thresholdOffsetLevel,
                               autoThreshold, attenuation, averagingState, numAverages, sccpchCh,
                               pichCh, sccpchSf, sccpchEnabled, pichEnabled };
    }

    public Reading[] getUMTSAddedReadingsGroupA()
    {
        return new Reading[] { averageCount };
    }

    public String getMeasurementTitle()
    {
        return Text.WCDMA;
    }

    public int[] getTrace()
    {
        return cdpTrace.getTrace();
    }

    public int getTraceLength()
    {
        return getNumBars();
    }

    public long getTraceStartValue()
    {
        return 0;
    }

    public long getTraceStopValue()
    {
        return NUM_CODES - 1;
    }

    /** The bar covering the code slot, the bars lying side by side; the last bar past them all. */
    public int getIndexForXValue(long slot)
    {
        int bar = 0;
        // Example with spread factors 128, 128, 256: the widths are 4, 4, 2 and the starts are 0,
        // 4, 8, so slot 6 is bar 1. With no bars this returns 0.
        while (bar < getNumBars() - 1 && getXValueForIndex(bar + 1) <= slot)
        {
            bar++;
        }
        return bar;
    }

    /** The first code slot of the bar: the widths of the bars before it added up. */
    public long getXValueForIndex(int bar)
    {
        long slot = 0;
        for (int i = 0; i < bar; i++)
        {
            slot += getBarWidth(i);
        }
        return slot;
    }

    /** The bar's first slot: its place on an axis of one point per code slot. */
    public int linearizeXValue(int bar)
    {
        return (int) getXValueForIndex(bar);
    }

    public int getChannelPower()
    {
        return channelPower.intValue();
    }

    public int getAbsCdpTraceThreshold()
    {
        return getChannelPower() + cdpTraceThreshold.intValue();
    }

    public int getNumBars()
    {
        return numBars.intValue();
    }

    public int getRelBarPower(int bar)
    {
        return cdpTrace.getTrace()[bar];
    }

    public int getAbsBarPower(int bar)
    {
        return getChannelPower() + getRelBarPower(bar);
    }

    public int getSpreadFactor(int bar)
    {
        return cdpSpreadFactors.getTrace()[bar];
    }

    public int getChannelNumberForBar(int bar)
    {
        return cdpChannelNumbers.getTrace()[bar];
    }

    /** The number of code slots the bar covers. */
    public int getBarWidth(int bar)
    {
        // Example: spread factor 128 covers 4 slots and 512 covers 1. A spread factor of 0 throws
        // ArithmeticException; one above 512 gives width 0.
        return NUM_CODES / getSpreadFactor(bar);
    }

    /** A bar at or above the trace threshold is an active channel. */
    public boolean isBarActive(int bar)
    {
        // Both values are relative to the channel power, so they compare directly. A bar equal to
        // the threshold counts as active.
        return getRelBarPower(bar) >= cdpTraceThreshold.intValue();
    }

    public int getAttenuation()
    {
        return attenuation.intValue();
    }
}
