package britevan.measurement.cdma;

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
 * A CDMA code domain result. Its readings come in groups, unpacked in this order: the first sensor
 * readings (pilot, powers, thresholds), readings a subclass adds after them, the actuator readings
 * (the settings echoed back), readings a subclass adds after those, and the second sensor readings
 * (the code domain bars). The bars lie side by side over 128 Walsh code slots: bar i is
 * getChannelWidths()[i] slots wide. Powers are in thousandths of a dB(m); bar levels and the trace
 * threshold are relative to the channel power.
 */
public class CdmaMeasurement extends TraceMeasurement
{
    /**
     * Recycled results go here, and unpack takes one from here before allocating a new result.
     */
    private static final Queue pool = new Queue(3);

    public static final int MAX_BARS = 128;
    public static final int NUM_SLOTS = 128;

    private IntegerReading pnOffset = new IntegerReading();
    private IntegerReading freqError = new IntegerReading();
    private IntegerReading channelPower = new IntegerReading();
    private IntegerReading pilotDelay = new IntegerReading();
    private IntegerReading estimatedRho = new IntegerReading();
    private IntegerReading carrierFeedThrough = new IntegerReading();
    private IntegerReading noiseFloor = new IntegerReading();
    private IntegerReading pilotPower = new IntegerReading();
    private IntegerReading diffSyncPower = new IntegerReading();
    private IntegerReading diffPagePower = new IntegerReading();
    private IntegerReading diffQuickPagePower = new IntegerReading();
    private IntegerReading cdpTraceThreshold = new IntegerReading();

    /** Centre frequency in Hz. */
    private LongReading centerFreq = new LongReading();
    private IntegerReading pnIncrement = new IntegerReading();
    private IntegerReading pnOffsetActuator = new IntegerReading();
    private IntegerReading autoPnOffset = new IntegerReading();
    private IntegerReading thresholdOffset = new IntegerReading();
    private IntegerReading thresholdSetting = new IntegerReading();
    private IntegerReading autoThreshold = new IntegerReading();
    private IntegerReading measurementLoss = new IntegerReading();
    private IntegerReading radioConfig = new IntegerReading();
    private IntegerReading measurementTime = new IntegerReading();
    private IntegerReading averagingState = new IntegerReading();
    private IntegerReading numAverages = new IntegerReading();
    private IntegerReading pagingChannels = new IntegerReading();
    private IntegerReading quickPagingChannels = new IntegerReading();

    private IntegerReading numBars = new IntegerReading();
    private IntegerArrayReading channelTypes = new IntegerArrayReading(MAX_BARS);
    private IntegerArrayReading channelWidths = new IntegerArrayReading(MAX_BARS);
    private IntegerArrayReading channelNumbers = new IntegerArrayReading(MAX_BARS);
    private IntegerArrayReading channelLevels = new IntegerArrayReading(MAX_BARS);
    private IntegerReading averageCount = new IntegerReading();

    // Indexes of a plain CDMA result; CdmaOverAirMeasurement has its own.
    public static final int CENTER_FREQ = 12;
    public static final int AVERAGE_COUNT = 31;

    private Reading[] readings;

    public static CdmaMeasurement unpack(DataInput in) throws IOException
    {
        // A pooled result is reused as it stands. Every reading is unpacked again, in getReadings
        // order, so the stream must match that order.
        CdmaMeasurement m = (CdmaMeasurement) pool.dequeue();
        if (m == null)
        {
            m = new CdmaMeasurement();
        }
        Reading[] r = m.getReadings();
        for (int i = 0; i < r.length; i++)
        {
            // An IOException part way through leaves m partly filled; it is not returned to the
            // pool.
            r[i].unpack(in);
        }
        return m;
    }

    public void recycle()
    {
        pool.enqueue(this);
    }

    public Reading[] getReadings()
    {
        // Built on first use rather than in the constructor, so a subclass's group overrides see
        // its own fields set. Cached, because the group methods build new arrays on every call.
        if (readings == null)
        {
            readings = createReadings();
        }
        return readings;
    }

    /** The groups in unpacking order. */
    public Reading[] createReadings()
    {
        // This order is the stream order; the generator writes its chunks in the same sequence.
        Reading[][] groups = { getFirstSensorReadings(), getReadingsBetweenFirstSensorAndActuator(),
                               getActuatorReadings(), getReadingsBetweenActuatorAndSecondSensor(),
                               getSecondSensorReadings() };
        int count = 0;
        for (int i = 0; i < groups.length; i++)
        {
            count += groups[i].length;
        }
        Reading[] result = new Reading[count];
        int pos = 0;
        for (int i = 0; i < groups.length; i++)
        {
            System.arraycopy(groups[i], 0, result, pos, groups[i].length);
            pos += groups[i].length;
        }
        return result;
    }

    protected Reading[] getFirstSensorReadings()
    {
        return new Reading[] { pnOffset, freqError, channelPower, pilotDelay, estimatedRho,
                               carrierFeedThrough, noiseFloor, pilotPower, diffSyncPower,
                               diffPagePower, diffQuickPagePower, cdpTraceThreshold };
    }

    protected Reading[] getReadingsBetweenFirstSensorAndActuator()
    {
        return new Reading[0];
    }

    protected Reading[] getActuatorReadings()
    {
        return new Reading[] { centerFreq, pnIncrement, pnOffsetActuator, autoPnOffset,
                               thresholdOffset, thresholdSetting, autoThreshold, measurementLoss,
                               radioConfig, measurementTime, averagingState, numAverages,
                               pagingChannels, quickPagingChannels };
    }

    protected Reading[] getReadingsBetweenActuatorAndSecondSensor()
    {
        return new Reading[0];
    }

    protected Reading[] getSecondSensorReadings()
    {
        return new Reading[] { numBars, channelTypes, channelWidths, channelNumbers, channelLevels,
                               averageCount };
    }

    public String getMeasurementTitle()
    {
        return Text.CDMA_Analyzer;
    }

    public int[] getTrace()
    {
        return channelLevels.getTrace();
    }

    public int getTraceLength()
    {
        // Only the first numBars entries of the MAX_BARS arrays are measured bars.
        return getNumBars();
    }

    public long getTraceStartValue()
    {
        return 0;
    }

    public long getTraceStopValue()
    {
        return NUM_SLOTS - 1;
    }

    /** The bar covering the Walsh code slot; the last bar for a slot past all bars. */
    public int getIndexForXValue(long slot)
    {
        // Example with widths 4, 4, 4: slot 5 passes end 4 and stops at end 8, so bar 1. With no
        // bars this returns -1.
        int end = 0;
        int[] widths = getChannelWidths();
        for (int i = 0; i < getNumBars(); i++)
        {
            end += widths[i];
            if (slot < end)
            {
                return i;
            }
        }
        return getNumBars() - 1;
    }

    /** The first Walsh code slot of the bar. */
    public long getXValueForIndex(int bar)
    {
        // Example with widths of 4: bar 2 starts at slot 8.
        long slot = 0;
        int[] widths = getChannelWidths();
        for (int i = 0; i < bar; i++)
        {
            slot += widths[i];
        }
        return slot;
    }

    /** The bar's first slot: its place on an axis of one point per slot. */
    public int linearizeXValue(int bar)
    {
        return (int) getXValueForIndex(bar);
    }

    /** Enough of a result to show metrics for: at least one bar was measured. */
    public boolean isValidForMetricDisplay()
    {
        return getNumBars() > 0;
    }

    public int getChannelPower()
    {
        return channelPower.intValue();
    }

    public int getCdpTraceThreshold()
    {
        return cdpTraceThreshold.intValue();
    }

    public int getAbsCdpTraceThreshold()
    {
        // Example: channel power -45000 and threshold -27000 give -72000, that is -72 dBm.
        return getChannelPower() + getCdpTraceThreshold();
    }

    public int getNumBars()
    {
        return numBars.intValue();
    }

    public int[] getChannelTypes()
    {
        return channelTypes.getTrace();
    }

    public int[] getChannelWidths()
    {
        return channelWidths.getTrace();
    }

    public int[] getChannelNumbers()
    {
        return channelNumbers.getTrace();
    }

    public int[] getChannelLevels()
    {
        return channelLevels.getTrace();
    }

    /**
     * bar must be below MAX_BARS, or the array access throws.
     */
    public int getRelBarPower(int bar)
    {
        return getChannelLevels()[bar];
    }

    public int getAbsBarPower(int bar)
    {
        return getChannelPower() + getRelBarPower(bar);
    }
}
