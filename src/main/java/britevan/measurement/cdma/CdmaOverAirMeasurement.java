/*
 * Holds one over-the-air CDMA measurement as Reading objects: eighteen readings of its own, placed
 * between the sensor and actuator groups that CdmaMeasurement supplies. unpack takes an instance
 * from a small static pool, or builds one, and has CdmaOverAirUnpacker fill it from a DataInput.
 * recycle puts the instance back into the pool for a later unpack. At construction, createReadings
 * lays the five reading groups end to end in one array, which getReadings then returns. The
 * integer constants name the readings of the two groups defined here in that same order. Getters
 * and setters reach single readings, and a few checks compare values against their thresholds.
 */
package britevan.measurement.cdma;

import britevan.measurement.BooleanReading;
import britevan.measurement.IntegerArrayReading;
import britevan.measurement.IntegerReading;
import britevan.measurement.Reading;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * <code>CdmaOverAirMeasurement</code> - Objects of this class contain data
 * from a CDMA over the air measurement
 * 
 */
public class CdmaOverAirMeasurement extends CdmaMeasurement 
{

    /**
     * From here through multipathPower the fields form the group returned by
     * getReadingsBetweenFirstSensorAndActuator, in declaration order.
     */
    private IntegerReading currentPercentAmplifierCapacity = new IntegerReading();
    private IntegerReading peakPercentAmplifierCapacity = new IntegerReading();
    private IntegerReading averagePercentAmplifierCapacity = new IntegerReading();
    private IntegerReading currentPercentUtilization = new IntegerReading();
    private IntegerReading peakPercentUtilization = new IntegerReading();
    private IntegerReading averagePercentUtilization = new IntegerReading();
    /**
     * Both top-N readings start with three entries; isValidForMetricDisplay reads entry 0 of
     * topNPilots.
     */
    private IntegerArrayReading topNPnOffsets = new IntegerArrayReading( 3 );
    private IntegerArrayReading topNPilots = new IntegerArrayReading( 3 );
    private BooleanReading cdpValid = new BooleanReading();
    private IntegerReading pilotDominance = new IntegerReading();
    private IntegerReading multipathPower = new IntegerReading();
    /**
     * From resetMetrics through pageChannelPower the fields form the group returned by
     * getReadingsBetweenActuatorAndSecondSensor, in declaration order.
     */
    private BooleanReading resetMetrics = new BooleanReading();
    private IntegerReading pilotPowerActuator = new IntegerReading();
    private IntegerReading maxAmplifierCapacity = new IntegerReading();
    private IntegerReading pilotDominanceThreshold = new IntegerReading();
    private IntegerReading multipathPowerThreshold = new IntegerReading();
    /**
     * syncChannelPower and pageChannelPower, like cdpValid, have no getter in this class, so
     * outside code reaches their values only through the Reading arrays.
     */
    private IntegerReading syncChannelPower = new IntegerReading();
    private IntegerReading pageChannelPower = new IntegerReading();
    private static final long serialVersionUID = -3505941290581929945L;
    /** Pool of recycled over the air measurements */
    private static final Queue pool = new Queue(3);
    /**
     * unpack() - reads an over the air measurement from the given input
     * @param in DataInput
     * @throws IOException 
     */
    public static CdmaMeasurement unpack( DataInput in )
        throws IOException
    {
        // Nothing clears a recycled instance, so a pooled one reaches the unpacker still holding
        // the values of its previous use.
        return CdmaOverAirUnpacker.instance().unpackMeasurement(
            CdmaOverAirMeasurement.createOA(), in );
    }
    @Override
    protected Reading[] getReadingsBetweenFirstSensorAndActuator() {
        // A new array is built on each call. The order here is the order these readings take in
        // createReadings, and so in getReadings.
        return new Reading[] {
            currentPercentAmplifierCapacity, peakPercentAmplifierCapacity, averagePercentAmplifierCapacity, 
            currentPercentUtilization, peakPercentUtilization, averagePercentUtilization,
            topNPnOffsets, topNPilots,
            cdpValid, pilotDominance, multipathPower
        };
    }
    @Override
    protected Reading[] getReadingsBetweenActuatorAndSecondSensor() {
        // As above, a new array holding the same Reading objects is built on every call.
        return new Reading[] {
            resetMetrics, pilotPowerActuator, maxAmplifierCapacity, pilotDominanceThreshold, multipathPowerThreshold,
            syncChannelPower, pageChannelPower
        };
    }
    /**
     * createReadings() - concatenates the reading groups into one array
     * @return Reading[]
     */
    public Reading[]
    createReadings() {
        Reading[] result;
        // Each group getter is called twice, once for its length and once for the copy. The two
        // groups defined in this class are rebuilt per call but hold the same Reading objects, so
        // the lengths and copies agree.
        int cntSensor = getFirstSensorReadings().length;
        int cntPostFirstSensor = getReadingsBetweenFirstSensorAndActuator().length;
        int cntActuator = getActuatorReadings().length;
        int cntPostActuator = getReadingsBetweenActuatorAndSecondSensor().length;
        int cntSecondSensor = getSecondSensorReadings().length;
        // This sums all five lengths. The terms are listed in a different order from the copies
        // below, which does not change the total.
        result =  new Reading[
           cntSensor + cntPostFirstSensor +
           cntActuator + cntSecondSensor + cntPostActuator ];
        // The copies lay the groups end to end: first sensor, post-first-sensor, actuator,
        // post-actuator, second sensor. With, for example, 12 first-sensor readings, the next
        // eleven land at indices 12 to 22.
        System.arraycopy( 
            getFirstSensorReadings(),  0, result,  0, cntSensor );
        System.arraycopy( 
           getReadingsBetweenFirstSensorAndActuator(), 0, result, cntSensor, cntPostFirstSensor );
        System.arraycopy( 
            getActuatorReadings(),  0, result, cntSensor + cntPostFirstSensor, cntActuator );
        // The offset passes over the three earlier groups. Post-actuator readings therefore come
        // before the second-sensor readings, even though the size sum lists them last.
        System.arraycopy( 
            getReadingsBetweenActuatorAndSecondSensor(), 0, result, 
            cntSensor + cntPostFirstSensor + cntActuator, cntPostActuator );
        System.arraycopy( 
           getSecondSensorReadings(), 0, result, 
           cntSensor + cntPostFirstSensor + cntActuator + cntPostActuator, cntSecondSensor );
        return result;
    }
    /**
     * createOA() - takes a measurement from the pool, or makes a new one
     * @return CdmaOverAirMeasurement
     */
    static CdmaOverAirMeasurement
    createOA() {
        CdmaOverAirMeasurement result;
        // A null result means the pool is empty. A new instance is then built, and its constructor
        // runs createReadings.
        result = (CdmaOverAirMeasurement)pool.dequeue();
        if (result == null ) {
            result = new CdmaOverAirMeasurement();
        }
        return result;
    }
    /**
     * recycle() - returns this measurement to the pool
     */
    @Override
    public void
    recycle() {
        // No reading is reset here, so the next createOA caller gets this instance with its
        // current values.
        pool.enqueue(this);
    }
    public int
    getCurrentPercentAmplifierCapacity() {
        return currentPercentAmplifierCapacity.intValue();
    }
    public int
    getPeakPercentAmplifierCapacity() {
        return peakPercentAmplifierCapacity.intValue();
    }
    public int
    getAveragePercentAmplifierCapacity() {
        return averagePercentAmplifierCapacity.intValue();
    }
    public int
    getCurrentPercentUtilization() {
        return currentPercentUtilization.intValue();
    }
    public int
    getPeakPercentUtilization() {
        return peakPercentUtilization.intValue();
    }
    public int
    getAveragePercentUtilization() {
        return averagePercentUtilization.intValue();
    }
    public int[]
    getTopNPilotsValues() {
        return topNPilots.getTrace();
    }
    public int
    getPilotDominance() {
        return pilotDominance.intValue();
    }
    public int
    getMultipathPower() {
        return multipathPower.intValue();
    }
    public boolean
    isResetMetrics() {
        return resetMetrics.booleanValue();
    }
    public int
    getPilotPowerActuator() {
        return pilotPowerActuator.intValue();
    }
    public int
    getMaxAmplifierCapacity() {
        return maxAmplifierCapacity.intValue();
    }
    public int
    getPilotDominanceThreshold() {
        return pilotDominanceThreshold.intValue();
    }
    public int
    getMultipathPowerThreshold() {
        return multipathPowerThreshold.intValue();
    }
    // -------------------- methods to set values --------------------
    protected void
    setCurrentPercentAmplifierCapacity(int i) {
        currentPercentAmplifierCapacity.setValue(i);
    }
    protected void
    setPeakPercentAmplifierCapacity(int i) {
        peakPercentAmplifierCapacity.setValue(i);
    }
    protected void
    setAveragePercentAmplifierCapacity(int i) {
        averagePercentAmplifierCapacity.setValue(i);
    }
    protected void
    setCurrentPercentUtilization(int i) {
        currentPercentUtilization.setValue(i);
    }
    protected void
    setPeakPercentUtilization(int i) {
        peakPercentUtilization.setValue(i);
    }
    protected void
    setAveragePercentUtilization(int i) {
        averagePercentUtilization.setValue(i);
    }
    public void
    setTopNPilotValues(int[] trace ) {
        topNPilots.setTrace( trace );
    }
    void
    setCdpValid(boolean b) {
        cdpValid.setValue(b);
    }
    void
    setPilotDominance(int i) {
        pilotDominance.setValue(i);
    }
    void
    setMultipathPower(int i) {
        multipathPower.setValue(i);
    }
    void
    setResetMetrics(boolean b) {
        resetMetrics.setValue(b);
    }
    void
    setPilotPowerActuator(int i) {
        pilotPowerActuator.setValue(i);
    }
    void
    setMaxAmplifierCapacity(int i) {
        maxAmplifierCapacity.setValue(i);
    }
    void
    setPilotDominanceThreshold(int i) {
        pilotDominanceThreshold.setValue(i);
    }
    void
    setMultipathPowerThreshold(int i) {
        multipathPowerThreshold.setValue(i);
    }
    public int[]
    getTopPnOffsets() {
        return topNPnOffsets.getTrace();
    }
    public void
    setTopNPnOffsets(int[] trace ) {
        topNPnOffsets.setTrace( trace );
    }
    public boolean
    isPilotDominanceAboveLimit() {
        // The comparison is strict: a dominance of 10 against a threshold of 10 is not above the
        // limit. After invalidatePilotDominance the value is -1, so it counts as above only when
        // the threshold is below -1.
        return (pilotDominance.intValue() > pilotDominanceThreshold.intValue());
    }
    public boolean
    isMultipathPowerBelowLimit() {
        // This comparison is also strict: 5 against a threshold of 5 is not below the limit.
        return (multipathPower.intValue() < multipathPowerThreshold.intValue());
    }
    /**
     * isValidForMetricDisplay() - also requires the strongest pilot to be above -21000
     * @return boolean
     */
    public boolean
    isValidForMetricDisplay() {
        // The && short-circuits, so the pilot trace is read only when the inherited check passes.
        // A strongest pilot of exactly -21000 fails.
        return (super.isValidForMetricDisplay() && topNPilots.getTrace()[0] > -21000);
    }
    // -------------------- constants --------------------
    final public static int PN_OFFSET = 0;
    /**
     * Each constant is one more than the one before, running from PN_OFFSET = 0 up to
     * AVERAGE_COUNT = 49.
     */
    final public static int FREQ_ERROR = PN_OFFSET+1;
    final public static int CHANNEL_POWER = FREQ_ERROR+1;
    final public static int PILOT_DELAY = CHANNEL_POWER+1;
    final public static int ESTIMATED_RHO = PILOT_DELAY+1;
    final public static int CARRIER_FEED_THROUGH = ESTIMATED_RHO+1;
    final public static int NOISE_FLOOR = CARRIER_FEED_THROUGH+1;
    final public static int PILOT_POWER = NOISE_FLOOR+1;
    final public static int DIFF_SYNC_POWER = PILOT_POWER+1;
    final public static int DIFF_PAGE_POWER = DIFF_SYNC_POWER+1;
    final public static int DIFF_QUICK_PAGE_POWER = DIFF_PAGE_POWER+1;
    final public static int CDP_TRACE_THRESHOLD = DIFF_QUICK_PAGE_POWER+1;
    /**
     * CURRENT_PERCENT_AMPLIFIER_CAPACITY (12) through MULT_PATH_POWER (22) name the eleven
     * readings of getReadingsBetweenFirstSensorAndActuator, in the same order.
     */
    final public static int CURRENT_PERCENT_AMPLIFIER_CAPACITY = CDP_TRACE_THRESHOLD+1;
    final public static int PEAK_PERCENT_AMPLIFIER_CAPACITY = CURRENT_PERCENT_AMPLIFIER_CAPACITY+1;
    final public static int AVERAGE_PERCENT_AMPLIFIER_CAPACITY = PEAK_PERCENT_AMPLIFIER_CAPACITY+1;
    final public static int CURRENT_PERCENT_UTILIZATION = AVERAGE_PERCENT_AMPLIFIER_CAPACITY+1;
    final public static int PEAK_PERCENT_UTILIZATION = CURRENT_PERCENT_UTILIZATION+1;
    final public static int AVERAGE_PERCENT_UTILIZATION = PEAK_PERCENT_UTILIZATION+1;
    final public static int TOP_N_PNOFFSET = AVERAGE_PERCENT_UTILIZATION+1;
    final public static int TOP_N_PILOTS = TOP_N_PNOFFSET+1;
    final public static int CDP_VALID = TOP_N_PILOTS+1;
    final public static int PILOT_DOMINANCE = CDP_VALID+1;
    final public static int MULT_PATH_POWER = PILOT_DOMINANCE+1;
    final public static int CENTER_FREQ = MULT_PATH_POWER+1;
    final public static int PN_INCREMENT = CENTER_FREQ+1;
    final public static int PN_OFFSET_ACTUATOR = PN_INCREMENT+1;
    final public static int AUTO_PN_OFFSET = PN_OFFSET_ACTUATOR+1;
    final public static int THRESHOLD_OFFSET = AUTO_PN_OFFSET+1;
    final public static int THRESHOLD_SETTING = THRESHOLD_OFFSET+1;
    final public static int AUTO_THRESHOLD = THRESHOLD_SETTING+1;
    final public static int MEASUREMENT_LOSS = AUTO_THRESHOLD+1;
    final public static int RADIO_CONFIG = MEASUREMENT_LOSS+1;
    final public static int MEASUREMENT_TIME = RADIO_CONFIG+1;
    final public static int AVERAGING_STATE = MEASUREMENT_TIME+1;
    final public static int NUM_AVERAGES = AVERAGING_STATE+1;
    final public static int PAGING_CHANNELS = NUM_AVERAGES+1;
    final public static int QUICK_PAGING_CHANNELS = PAGING_CHANNELS+1;
    /**
     * RESET_METRICS (37) through PAGE_CHANNEL_POWER (43) name the seven readings of
     * getReadingsBetweenActuatorAndSecondSensor, in the same order. Inserting a constant anywhere
     * above shifts every later value.
     */
    final public static int RESET_METRICS = QUICK_PAGING_CHANNELS+1;
    final public static int PILOT_POWER_ACTUATOR = RESET_METRICS+1;
    final public static int MAX_AMPLIFIER_CAPACITY = PILOT_POWER_ACTUATOR+1;
    final public static int PILOT_DOMINANCE_THRESHOLD = MAX_AMPLIFIER_CAPACITY+1;
    final public static int MULTI_PATH_POWER_THRESHOLD = PILOT_DOMINANCE_THRESHOLD+1;
    final public static int SYNC_CHANNEL_POWER = MULTI_PATH_POWER_THRESHOLD+1;
    final public static int PAGE_CHANNEL_POWER = SYNC_CHANNEL_POWER+1;
    final public static int NUM_BARS = PAGE_CHANNEL_POWER+1;
    final public static int CHANNEL_TYPES = NUM_BARS+1;
    final public static int CHANNEL_WIDTHS = CHANNEL_TYPES+1;
    final public static int CHANNEL_NUMBERS = CHANNEL_WIDTHS+1;
    final public static int CHANNEL_LEVELS = CHANNEL_NUMBERS+1;
    final public static int AVERAGE_COUNT = CHANNEL_LEVELS+1;
    /**
     * This must stay below the reading fields, because instance initializers run in textual order.
     * Declared earlier, it would copy null fields into the array.
     */
    private Reading readings[] = createReadings();
    /**
    * getMeasurementTitle()
    *
    * @return - a String describing the title of the measurement
    */
    public String
    getMeasurementTitle() {
        return Text.CDMA_Over_Air;
    }
    /**
    * getReadings()
    *
    * @return - an array of Reading objects from the measurement
    * for each field in the measurement.
    */
    public Reading[]
    getReadings() {
        // This returns the array built at construction, the same one on every call and across pool
        // reuse. createReadings, by contrast, builds a new array each time.
        return readings;
    }
    /**
     * Marks the pilot dominance as invalid by setting it to -1.
     */
    public void
    invalidatePilotDominance(){
       // The -1 is written into the reading itself, so getPilotDominance returns -1 until
       // something sets the reading again.
       pilotDominance.setValue(-1);
    }

}
// end of file
