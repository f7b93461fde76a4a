/*
 * Holds one channel scanner result as a fixed, ordered set of readings and rebuilds it from a
 * binary stream. unpack takes an instance from a small static pool, or makes a new one. It then
 * has each entry of the readings array read its own part of the input, in array order, so that
 * order is the wire format. The index constants name the same positions for the generic getters.
 * Callers give an instance back with recycle, after which create may hand it out again and unpack
 * overwrites its readings.
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class ChannelScannerMeasurement extends TraceMeasurement {

    private static final long serialVersionUID = -8610619437180698168L;

    /**
     * Shared by every instance: create takes from it and recycle puts back into it. An object
     * still in use after recycle can be handed out again and overwritten.
     */
    private static final Queue pool = new Queue(3);

    public static final int SCANTYPE_RANGE = 0;
    public static final int SCANTYPE_LIST = 1;

    private IntegerReading numChannels = new IntegerReading();
    /**
     * Array readings here are built with room for 40 values, the count the generator writes for
     * each array reading; numChannels says how many of them are in use.
     */
    private final IntegerArrayReading channelPowerTrace = new IntegerArrayReading( 40 );
    private final IntegerArrayReading channelFreqErrorTrace = new IntegerArrayReading( 40 );

    private IntegerReading scanType = new IntegerReading();
    private IntegerReading attenuation = new IntegerReading();
    private IntegerReading channelWidth = new IntegerReading();
    private IntegerReading measurementTime = new IntegerReading();
    
    private IntegerReading startCenterFreq = new IntegerReading();
    private IntegerReading stepSize = new IntegerReading();
    private IntegerReading rangeChannelCount = new IntegerReading();
    private final IntegerArrayReading frequencyList = new IntegerArrayReading( 40 );
    private IntegerReading averageType = new IntegerReading();
    private IntegerReading numAverages = new IntegerReading();

    private IntegerReading sensitivity = new IntegerReading();
    private IntegerReading peakPower = new IntegerReading();

    private IntegerReading rangeHold = new IntegerReading();

    private IntegerReading chanCfOffset = new IntegerReading();
    private IntegerReading noiseCorrection = new IntegerReading();
    private IntegerReading rangeSetting = new IntegerReading();
    
    private IntegerReading averageCount = new IntegerReading();
    private IntegerReading rangeUpDown = new IntegerReading();


    /**
     * Each constant below takes the next value of this counter, so they run 0 to 20 in declaration
     * order. They must stay in the same order as the readings array, so adding a reading means
     * adding both at the same position.
     */
    private static int readingCount = 0;
    public static final int NUM_CHANNELS = readingCount++;
    public static final int CHANNEL_POWER_TRACE = readingCount++;
    public static final int CHANNEL_FREQ_ERROR_TRACE = readingCount++;
    public static final int SCAN_TYPE = readingCount++;
    public static final int ATTENUATION = readingCount++;
    public static final int CHANNELWIDTH = readingCount++;
    public static final int MEASUREMENT_TIME = readingCount++;
    
    public static final int START_CENTER_FREQ = readingCount++;
    public static final int STEP_SIZE = readingCount++;
    public static final int RANGE_CHANNEL_COUNT = readingCount++;
    public static final int FREQUENCY_LIST = readingCount++;
    public static final int AVERAGE_TYPE = readingCount++;
    public static final int NUM_AVERAGES = readingCount++;
    
    public static final int SENSITIVITY = readingCount++;
    public static final int PEAK_POWER = readingCount++;
    
    public static final int RANGE_HOLD = readingCount++;
    
    public static final int CHAN_CF_OFFSET = readingCount++;
    public static final int NOISE_CORRECTION = readingCount++;
    public static final int RANGE_SETTING = readingCount++;
    
    public static final int AVERAGE_COUNT = readingCount++;
    public static final int RANGE_UPDOWN = readingCount++;
    

    /**
     * Order here is both the index order of the constants above and the order unpack reads the
     * stream in, matching what ChannelScannerMeasurementGenerator writes.
     */
    private Reading [] readings = {
            numChannels,
            channelPowerTrace,
            channelFreqErrorTrace,
            scanType,
            attenuation,
            channelWidth,            
            measurementTime,
            
            startCenterFreq,
            stepSize,
            rangeChannelCount,
            frequencyList,
            averageType,
            numAverages,
            
            sensitivity,
            peakPower,
            
            rangeHold,
            
            chanCfOffset,
            noiseCorrection,
            rangeSetting,
            
            averageCount,
            rangeUpDown
    };


    protected ChannelScannerMeasurement()
    {
        super();
    }


    public Reading[] getReadings()
    {
        return readings;
    }


    public static ChannelScannerMeasurement unpack( DataInput dataInput )
        throws IOException
    {
        // Pooled instances are not cleared first; every reading is overwritten below, so no value
        // from an earlier use survives a complete unpack. If the input fails part way, the
        // IOException leaves the instance half filled and it is not returned.
        ChannelScannerMeasurement measurement = create();
        Reading[] readings = measurement.getReadings();
        for ( int i = 0; i < readings.length; i++ )
        {
            readings[i].unpack( dataInput );
        }
        return measurement;
    }
    
    /**
     * A null from dequeue is taken as an empty pool, in which case a fresh object is built.
     */
    private static ChannelScannerMeasurement create() {
        ChannelScannerMeasurement m = (ChannelScannerMeasurement) pool
                .dequeue();
        
        return (m == null) ? new ChannelScannerMeasurement() : m;
    }
    
    public void recycle() {
        // Reuse comes only through create, so the caller must drop its reference after this call.
        pool.enqueue(this);
    }
    

    public int[] getTrace() {
        return channelPowerTrace.getTrace();
    }

    /**
     * Length is the reported channel count, not the 40 slots the power trace holds, so callers
     * read only the first getTraceLength values.
     */
    public int getTraceLength() {
        return numChannels.intValue();
    }
    
    /*
     * ChannelScannerMeasurement-Specific "Getter" Methods
     */

    public int getNumChannels() {
        return numChannels.intValue();
    }

    public int[] getChannelPowerTrace() {
        return channelPowerTrace.getTrace();
    }

    public int[] getChannelFreqErrorTrace() {
        return channelFreqErrorTrace.getTrace();
    }

    public int getScanType() {
        return scanType.intValue();
    }

    public int getAttenuation() {
        return attenuation.intValue();
    }

    public int getChannelWidth() {
        return channelWidth.intValue();
    }
    
    public int getMeasurementTime() {
        return measurementTime.intValue();
    }
    
    
    public int getStartCenterFreq() {
        return startCenterFreq.intValue();
    }

    public int getStepSize() {
        return stepSize.intValue();
    }

    public int getRangeChannelCount() {
        return rangeChannelCount.intValue();
    }

    public int[] getFrequencyList() {
        return frequencyList.getTrace();
    }

    public int getAverageType() {
        return averageType.intValue();
    }

    public int getNumAverages() {
        return numAverages.intValue();
    }
    
    
    /*
     * Specific "Getter" Trace Methods
     */
    
    public IntegerArrayReading getChannelPowerTraceReading() {
        return channelPowerTrace;
    }

    public IntegerArrayReading getChannelFreqErrorTraceReading() {
        return channelFreqErrorTrace;
    }

    public IntegerArrayReading getFrequencyListReading() {
        return frequencyList;
    }

    
    /*
     * Get methods for GUI interface.
     */
    
    public long getFrequencyForChannel(int channel) {
        long frequency;
        // Range scans derive the frequency from the start plus channel steps, and list scans look
        // it up. Both scale the stored value by 100 and add the channel CF offset. Range example:
        // start 8500, step 2, channel 3 gives 8506, then 850600 plus an offset of 0. Any scan type
        // other than the two constants is an illegal state.
        if (getScanType() == SCANTYPE_RANGE) {
            if (channel < 0 || channel >= getNumChannels()) {
                throw new IndexOutOfBoundsException("illegal channel " + channel + ", numChannels=" + numChannels);
            }
            frequency = getStartCenterFreq() + getStepSize() * channel;
            frequency = frequency*100 + chanCfOffset.longValue();
        
        } else if (getScanType() == SCANTYPE_LIST) {
            // Multiplying by 100L makes the product long, e.g. a list entry of 850000 gives
            // 85000000 before the offset is added.
            frequency = getFrequencyList()[channel] * 100L + chanCfOffset.longValue();
        } else {
            throw new IllegalStateException("Invalid scanType: " + scanType);
        }
        return frequency;
    }
    
    
    public long getTraceStartValue() {
        throw new RuntimeException("Not yet implemented");
    }

    public long getTraceStopValue() {
        throw new RuntimeException("Not yet implemented");
    }
    
    
    /**
     * index is one of the reading constants above; intValue is called on whatever Reading sits at
     * that position.
     */
    public int getIntegerReadingValue(int index)
    {
        return getReadings()[ index ].intValue();
    }
    
    public double getDoubleReadingValue(int index)
    {
        throw new RuntimeException("method not implemented yet");
    }    

    public float getFloatReadingValue(int index)
    {
        throw new RuntimeException("method not implemented yet");
    }

    
    public int getIntegerArrayReadingValue(int readingIndex, int traceIndex) {
        // readingIndex must name an array reading (CHANNEL_POWER_TRACE, CHANNEL_FREQ_ERROR_TRACE
        // or FREQUENCY_LIST); any other index fails this cast with ClassCastException.
        IntegerArrayReading reading = (IntegerArrayReading) getReadings()[ readingIndex ];
        return reading.getTrace()[ traceIndex ];
    }


    public long getLongReadingValue(int index)
    {
        throw new RuntimeException("method not implemented yet");
    }

    
    public String getMeasurementTitle()
    {
        return Text.Channel_Scanner;
    }
    
    public int getSensitivity() {
        return sensitivity.intValue();
    }
    
    public int getPeakPower() {
        return peakPower.intValue();
    }
    
    public int getRangeHold() {
        return rangeHold.intValue();
    }


    public int getChanCfOffset()
    {
        // The same offset that getFrequencyForChannel adds to every channel frequency.
        return chanCfOffset.intValue();
    }

    public int getNoiseCorrection()
    {
        return noiseCorrection.intValue();
    }


}
