package britevan.measurement.gsm;

import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.IntegerArrayReading;
import britevan.measurement.IntegerReading;
import britevan.measurement.Reading;
import britevan.measurement.ShortArrayReading;
import britevan.measurement.TraceMeasurement;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * <code>GsmMeasurement</code> - Objects of this class contain data
 * from a GSM measurement
 *
 */
public class GsmMeasurement extends TraceMeasurement
{
	/**
	 * Kept fixed so serialized measurements stay compatible after edits to this class.
	 */
	private static final long serialVersionUID = -8610619437180698168L;
    /** Pool of recycled GsmMeasurements */
	private static final Queue pool = new Queue(3);
    /** number of channel powers */
	protected IntegerReading numChannelPowers = new IntegerReading();

    /** array of trace points for all channels*/
	protected IntegerArrayReading channelPowerArr = new IntegerArrayReading(
			CHANNEL_POWERS_ARRAY_SIZE);

    /** number of decoded channels */
	protected IntegerReading numDecodedChannels = new IntegerReading();

    /** array of channel frequencies of decoded/auto scan */
	protected IntegerArrayReading channelFreqArr = new IntegerArrayReading(
			CHANNEL_COMMON_ARRAY_SIZE);
	/** array of channel frequencies error of decoded/auto scan */
	protected IntegerArrayReading channelFreqErrArr = new IntegerArrayReading(
			CHANNEL_COMMON_ARRAY_SIZE);

    /** array of BSICs of decoded/auto scan */
	protected ShortArrayReading bsicArr = new ShortArrayReading(
			CHANNEL_COMMON_ARRAY_SIZE);

    /** array of Peak Power of decoded/auto scan */
	protected IntegerArrayReading pkTsPwrArr = new IntegerArrayReading(
			CHANNEL_COMMON_ARRAY_SIZE);

    /** array of OBWs of decoded/auto scan */
	protected IntegerArrayReading obwArr = new IntegerArrayReading(CHANNEL_COMMON_ARRAY_SIZE);

    /** array of RMS Phase Error of decoded/auto scan */
	protected IntegerArrayReading rmsPhaseErrArr = new IntegerArrayReading(
			CHANNEL_COMMON_ARRAY_SIZE);

    /** array of Peak Phase Error of decoded/auto scan */
	protected IntegerArrayReading peakPhaseErrArr = new IntegerArrayReading(
			CHANNEL_COMMON_ARRAY_SIZE);

    /** array of IQ Offset of decoded/auto scan */
	protected IntegerArrayReading iqOffsetArr = new IntegerArrayReading(CHANNEL_COMMON_ARRAY_SIZE);

    /** number of averages taken */
	protected IntegerReading averageCount = new IntegerReading();

    /** type of channel scan: scanned, decoded or auto */
	protected IntegerReading typeOfChannelScan = new IntegerReading();

    /** attenuation of channel scan */
	protected IntegerReading atten = new IntegerReading();

    /** start center frequency of channel scan */
	protected IntegerReading startCentFreq = new IntegerReading();

    /** step frequency of channel scan */
	protected IntegerReading stepSize = new IntegerReading();

    /** stop frequency of channel scan */
	protected IntegerReading stopCentFreq = new IntegerReading();

    /** decode frequency of channel scan */
	protected IntegerReading decodeCentFreq = new IntegerReading();

    /** number of auto channels */
	protected IntegerReading numOfAutoChannels = new IntegerReading();

    /** array of frequencies to scan */
	protected IntegerArrayReading freqList = new IntegerArrayReading(
			CHANNEL_COMMON_ARRAY_SIZE);

    /** type of average */
	protected IntegerReading averageType = new IntegerReading();
	/**
	 * The field order in readings must match the index constants below and the order of values in
	 * the input stream.
	 */
	protected IntegerReading numAverages = new IntegerReading();

    /** list of readings from this measurement */
	private Reading readings[] = { numChannelPowers, channelPowerArr,
			numDecodedChannels, channelFreqArr, channelFreqErrArr, bsicArr,
			pkTsPwrArr, obwArr, rmsPhaseErrArr, peakPhaseErrArr, iqOffsetArr,
			averageCount, typeOfChannelScan, atten, startCentFreq, stepSize,
			stopCentFreq, decodeCentFreq, numOfAutoChannels, freqList,
			averageType, numAverages };

    /**
     * Size of array to hold all trace point channel power levels.
     */
	public static final int CHANNEL_POWERS_ARRAY_SIZE = 256;

    /** 
     * Size of array to hold possible different kinds of data for each channel, freq, bsic, obw, etc.
     */
	public static final int CHANNEL_COMMON_ARRAY_SIZE = 40;

    /** array of all trace points of this measurement */
	private XYContainer[] xyContainers = new XYContainer[CHANNEL_POWERS_ARRAY_SIZE];
	{
		for (int i = 0; i < xyContainers.length; i++) {
			xyContainers[i] = new XYContainer();
		}
	}

    /**
     * This counter must come before the constants that use it, because static initializers run in
     * text order. NUM_CHANNEL_POWERS gets 0 and NUM_AVERAGES gets 21.
     */
    private static int readingCount = 0;
    // index constants for reading array
	public static final int NUM_CHANNEL_POWERS = readingCount++;
	public static final int CHANNEL_POWER_ARR = readingCount++;
	public static final int NUM_DECODED_CHANNELS = readingCount++;
	public static final int CHANNEL_FREQ_ARR = readingCount++;
	public static final int CHANNEL_FREQ_ERR_ARR = readingCount++;
	public static final int BSIC_ARR = readingCount++;
	public static final int PK_TS_PWR = readingCount++;
	public static final int OBW_ARR = readingCount++;
	public static final int RMS_PHASE_ERR_ARR = readingCount++;
	public static final int PEAK_PHASE_ERR_ARR = readingCount++;
	public static final int IQ_OFFSET_ARR = readingCount++;
	public static final int AVERAGE_COUNT = readingCount++;
	public static final int SCAN_TYPE = readingCount++;
	public static final int ATTEN = readingCount++;
	public static final int START_CENT_FREQ = readingCount++;
	public static final int STEP_SIZE = readingCount++;
	public static final int STOP_CENT_FREQ = readingCount++;
	public static final int DECODE_CENT_FREQ = readingCount++;
	public static final int NUM_OF_AUTO_CHANNELS = readingCount++;
	public static final int FREQ_LIST = readingCount++;
	public static final int AVERAGE_TYPE = readingCount++;
	public static final int NUM_AVERAGES = readingCount++;

	public GsmMeasurement() {
		super();
	}

    /**
    * getMeasurementTitle()
    *
    * @return - a String describing the title of the measurement
    */
    @Override
    public String
    getMeasurementTitle() {
        return Text.GSM;
    }

    /**
     * getTrace()
     *
     * @return - an int array of channel powers
     *
     */
     
    public int[]
    getTrace() {
        return getChannelPowerArr();
    }

	/**
	 * getTraceLength()
	 *
	 * @return - An int equal to the number of trace points in the measurement
	 */
    
	public int getTraceLength() {
		int result;

		// scan type 1: auto
		if (getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_AUTO) {
			result = getNumOfAutoChannels();
		} else {
			result = getNumChannelPowers();
		}

		return result;
	}

	/**
	 * getFrequencyForChannel
	 *
	 * @param channel -
	 *            the zero-based channel number
	 * @return - the frequency in Hz for the given channel
	 */
    
	public long getFrequencyForChannel(int channel) {
		long result;

		int scanType = getTypeOfChannelScan();
		// scan types: 0 sweep, 1 auto, 2 decode
		if (scanType == GsmMeasurementSettings.SCANTYPE_RANGE) {
			int numPowers = getNumChannelPowers();
			if ((channel < 0) || (channel >= numPowers)) {
				throw new IndexOutOfBoundsException("illegal channel "
						+ channel + ", numChannels=" + numChannelPowers);
			}

			int startFreq = getStartCentFreq();
			int stepSize = getStepSize();

			// The frequency is built in int first and widened after. Example: start 850000, step
			// 200 and channel 3 give 850600, returned as 850600000 Hz.
			int freq = startFreq + stepSize * channel;
			result = freq * 1000L;
		} else if (scanType == GsmMeasurementSettings.SCANTYPE_AUTO) {
			int numAutoPowers = getNumOfAutoChannels();
			if ((channel < 0) || (channel >= numAutoPowers)) {
				throw new IndexOutOfBoundsException("illegal channel "
						+ channel + ", numChannels=" + numOfAutoChannels);
			}

			// Frequencies come from this measurement's cache, which sortPowers may have reordered
			// by frequency.
			int freq = xyContainers[channel].xValue;
			result = freq * 1000L;
		} else if (scanType == GsmMeasurementSettings.SCANTYPE_LIST) {
			// Decode scan has no range check here; an index outside the array throws
			// ArrayIndexOutOfBoundsException.
			result = getFreqList()[channel] * 1000L;
		} else {
			throw new IllegalStateException("Invalid scanType: "
					+ typeOfChannelScan);
		}

		return result;
	}

	/**
	 * getIntegerReadingValue()
	 *
	 * @param refId -
	 *            the reading ID
	 * @return - the int value of the reading with the given reading id
	 */
    
	public int
   getIntegerReadingValue(int refId) {
		// refId must be an index constant for a reading whose intValue is meaningful.
		return getReadings()[refId].intValue();
	}

	public int
   getIntegerArrayReadingValue(int refId, int ind) {
		// The cast fails with ClassCastException if refId points to a reading that is not an
		// IntegerArrayReading, such as BSIC_ARR.
		return ((IntegerArrayReading) getReadings()[refId]).getTrace()[ind];
	}

	public long
   getTraceStartValue() {
		return startCentFreq.intValue();
	}

	public long
   getTraceStopValue() {
		return stopCentFreq.intValue();
	}

	public double
   getDoubleReadingValue(int refId) {
		throw new RuntimeException("method not implemented yet");		
	}

	public float getFloatReadingValue(int refId) {
		throw new RuntimeException("Not yet implemented");
	}

	public long
   getLongReadingValue(int readingId) {
		throw new RuntimeException("method not implemented yet");		
	}

	/**
	 * getReadings()
	 *
	 * @return - an array of Reading objects from the measurement
	 */
	public Reading[] getReadings() {
		return readings;
	}

    /**
	 * unpack() - reads a measurement from the given input
	 *
	 * @param in -
	 *            DataInput from DataOutputStream
	 * @throws IOException
	 */
	public static GsmMeasurement unpack(DataInput in) throws IOException {
		GsmMeasurement result = GsmMeasurement.create();

		Reading[] readings = result.getReadings();

		// Readings are read in array order, so the field order in readings defines the wire
		// format.
		for (int i = 0; i < readings.length; i++) {
			readings[i].unpack(in);
		}

		// The measurement's own xyContainers are rebuilt after every unpack.
		result.sortPowers();

		return result;
	}

    /**
     * create() - takes a measurement from the pool, or makes a new one
     *
     * @return GsmMeasurement
     */
    static GsmMeasurement
    create()
    {
        GsmMeasurement result;

        // The cast relies on the pool only ever holding GsmMeasurement objects enqueued by
        // recycle().
        result = (GsmMeasurement)pool.dequeue();

        if( result == null )
        {
            result = new GsmMeasurement();
        }

        return result;
    }
    
	/**
	 * recycle() - returns this measurement to the pool
	 */
    @Override
    public void
    recycle()
    {    	  
	  pool.enqueue(this);
	}



	public int
   getNumChannelPowers() {
		return numChannelPowers.intValue();
	}

	public int[]
   getChannelPowerArr() {
		return channelPowerArr.getTrace();
	}

	public int
   getNumDecodedChannels() {
		return numDecodedChannels.intValue();
	}

	public int[]
   getChannelFreqArr() {
		return channelFreqArr.getTrace();
	}

	public int[]
   getChannelFreqErrArr() {
		return channelFreqErrArr.getTrace();
	}

	public int[]
   getBsicArr() {
		return bsicArr.getTrace();
	}

	public int[]
   getPkTsPwrArr() {
		return pkTsPwrArr.getTrace();
	}

	public int[]
   getObwArr() {
		return obwArr.getTrace();
	}

	public int[]
   getRmsPhaseErrArr() {
		return rmsPhaseErrArr.getTrace();
	}

	public int[]
   getPeakPhaseErrArr() {
		return peakPhaseErrArr.getTrace();
	}

	public int[]
   getIqOffsetArr() {
		return iqOffsetArr.getTrace();
	}

	public int getTypeOfChannelScan() {
		return typeOfChannelScan.intValue();
	}

	public int
   getAtten() {
		return atten.intValue();
	}

	public int
   getStartCentFreq() {
		return startCentFreq.intValue();
	}

	public int
   getStepSize() {
		return stepSize.intValue();
	}

	public int
   getStopCentFreq() {
		return stopCentFreq.intValue();
	}

	public int
   getDecodeCentFreq() {
		return decodeCentFreq.intValue();
	}

	public int
   getNumOfAutoChannels() {
		return numOfAutoChannels.intValue();
	}

	public int[]
   getFreqList() {
		return freqList.getTrace();
	}

	public int getAverageType() {
		return averageType.intValue();
	}

	public int
   getNumAverages() {
		return numAverages.intValue();
	}

	public int
   getAverageCount() {
		return averageCount.intValue();
	}

	/**
	 * getXYContainers() - this measurement's cache of trace points
	 *
	 * @return XYContainer[]
	 */
    public XYContainer[]
    getXYContainers() 
    {
       return xyContainers;
    }
	/**
	 * Takes the arrays of powers and frequencies
	 * and copies them to xyContainers for future use,
	 * sorting them by frequency for an auto scan when that order is selected.
	 */
	private void sortPowers() {
		int[] powers = getChannelPowerArr();
		// The length is clamped to 0 through 256, and to the powers array length, so a negative or
		// oversized count cannot index past either array.
		int traceLength = Math.max(0, Math.min(getTraceLength(),
				Math.min(powers.length, xyContainers.length)));

		for (int i = 0; i < traceLength; i++) {
			xyContainers[i].yValue = powers[i];
		}

		int[] freqs = getChannelFreqArr();
		// Frequencies are copied only for the first traceLength entries, limited by the frequency
		// array size of 40.
		int freqLength = Math.min(traceLength, freqs.length);

		// scan type 1: auto, 2: decode
		if ((getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_AUTO) ||
		(getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_LIST))
		{
			// For sweep scans, xValue and xIndexOrig keep whatever an earlier unpack left in them.
			for (int i = 0; i < freqLength; i++) {
				xyContainers[i].xValue = freqs[i];
				xyContainers[i].xIndexOrig = i;
			}
		}

		// Sorting happens only for auto scans with auto order 1; other scans keep stream order.
		if ((getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_AUTO)
                && (GsmMeasurementSettings.instance().getAutoOrder().intValue() ==
				GsmMeasurementSettings.VALUE_GSM_ORDER_FREQ)) {
			// Only the first freqLength entries are sorted; powers past that index stay unsorted.
			sort(xyContainers, freqLength);
		}
	}

	// insertion sort by ascending xValue over the first size entries
	private void sort(XYContainer [] tra, int size) {
		// The sort is stable: equal frequencies keep their original order because of the strict
		// comparison.
		int i, j;
		int val = 0;
		int yVal = 0;
		int orig = 0;
		for (i = 1; i < size; i++) {
			val = tra[i].xValue;
			yVal = tra[i].yValue;
			orig = tra[i].xIndexOrig;
			for (j = i; j > 0 && tra[j-1].xValue > val; j--){
				tra[j].xValue= tra[j-1].xValue;
				tra[j].yValue= tra[j-1].yValue;
                tra[j].xIndexOrig = tra[j-1].xIndexOrig;
			}
			tra[j].xValue = val;
			tra[j].yValue = yVal;
                tra[j].xIndexOrig = orig;
		}
	}

	// class to cache xy values for drawing and sorting traces.
	public static class XYContainer {
		public int xValue = 0;
		public int yValue = 0;
        public int xIndexOrig = 0;
        /**
         * Package-private, so only this package creates containers.
         */
        XYContainer(){};
	}
}
// end of file
