package britevan.measurement.umts;

import britevan.measurement.BooleanReading;
import britevan.measurement.IntegerArrayReading;
import britevan.measurement.IntegerReading;
import britevan.measurement.Reading;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * Contains the measurement data for UMTS over air measurements
 */
public class UMTSOverAirMeasurement extends UMTSMeasurement 
{
    
    private static final long serialVersionUID 					= -3505941290581929945L;
    /**
     * Holds up to 3 recycled instances so unpack can reuse them instead of allocating.
     */
    private static final Queue pool 							= new Queue(3); 
    /**
     * This sets the length of both top-N array readings, and so how many ints each one consumes
     * from the stream.
     */
    public static final int NUM_TOPN							= 6;
    private IntegerReading currentPercentAmplifierCapacity		= new IntegerReading(); // PercentAmplifierCapacity
    private IntegerReading peakPercentAmplifierCapacity			= new IntegerReading();
    private IntegerReading averagePercentAmplifierCapacity		= new IntegerReading();
    private IntegerReading currentPercentUtilization 			= new IntegerReading(); // PercentUtilization
    private IntegerReading peakPercentUtilization 				= new IntegerReading();
    private IntegerReading averagePercentUtilization			= new IntegerReading();
    private IntegerArrayReading topNPnOffsets  					= new IntegerArrayReading(NUM_TOPN);
    private IntegerArrayReading topNPilots  					= new IntegerArrayReading(NUM_TOPN);
    private IntegerReading pilotDominance 						= new IntegerReading();      // PilotDominance
    private IntegerReading multipathPower 						= new IntegerReading();      // MultipathPower
    private BooleanReading resetMetrics 						= new BooleanReading();      // actuator for metrics reset
    private IntegerReading maxAmplifierCapacity 				= new IntegerReading();            // actuator for max amplifier capacity
    private IntegerReading pilotDominanceThreshold 				= new IntegerReading();     // actuator for Pilot Dominance threshold
    private IntegerReading multipathPowerThreshold 				= new IntegerReading();     // actuator for Multipath Power threshold
    private IntegerReading pilotPowerActuator 					= new IntegerReading();    // non-reporting actuator
    private IntegerReading pccpchChannelPower 					= new IntegerReading(); 
    /**
     * Id of sensor/actuator: Scrambling Code
     */
    public static final int SCRAMBLING_CODE 					= 0;
    /**
     * Id of sensor/actuator: Frequency Error
     */
    public static final int FREQUENCY_ERROR 					= 1;
    /**
     * Id of sensor/actuator: Channel Power
     */
    public static final int CHANNEL_POWER 						= 2;
    /**
     * Id of sensor/actuator: Cdp Valid
     */
    public static final int CDP_VALID 							= 3;
    /**
     * Id of sensor/actuator: EVM
     */
    public static final int EVM 								= 4;
    /**
     * Id of sensor/actuator: Pcde
     */
    public static final int PCDE 								= 5;
    /**
     * Id of sensor/actuator: Carrier Feedthrough
     */
    public static final int CARRIER_FEEDTHROUGH 				= 6;
    /**
     * Id of sensor/actuator: Noise Floor
     */
    public static final int NOISE_FLOOR 						= 7;
    /**
     * Id of sensor/actuator: CPICH
     */
    public static final int CPICH 								= 8;
    /**
     * Id of sensor/actuator: Diff PICH Power
     */
    public static final int DIFF_PICH_POWER 					= 9;
    /**
     * Id of sensor/actuator: Diff PSCH Power
     */
    public static final int DIFF_PSCH_POWER 					= 10;
    /**
     * Id of sensor/actuator: Diff SSCH Power
     */
    public static final int DIFF_SSCH_POWER 					= 11;
    /**
     * Id of sensor/actuator: Diff PCCPCH Power
     */
    public static final int DIFF_PCCPCH_POWER 					= 12;
    /**
     * Id of sensor/actuator: Diff SCCPCH Power
     */
    public static final int DIFF_SCCPCH_POWER 					= 13;
    /**
     * Id of sensor/actuator: CDP Trace Threshold
     */
    public static final int CDP_TRACE_THRESHOLD 				= 14;
    /**
     * Id of sensor/actuator: Num Bars
     */
    public static final int NUM_BARS 							= 15;
    /**
     * Id of sensor/actuator: CDP Trace
     */
    public static final int CDP_TRACE 							= 16;
    /**
     * Id of sensor/actuator: CDP Spread Factors
     */
    public static final int CDP_SPREAD_FACTORS 					= 17;
    /**
     * Id of sensor/actuator: CDP Channel Numbers
     */
    public static final int CDP_CHANNEL_NUMBERS 				= 18;
    /**
     * Id of sensor/actuator: Current Percent Amplifier Capacity
     */
    public static final int CURRENT_PERCENT_AMPLIFIER_CAPACITY 	= 19;
    /**
     * Id of sensor/actuator: Peak Percent Amplifier Capacity
     */
    public static final int PEAK_PERCENT_AMPLIFIER_CAPACITY 	= 20;
    /**
     * Id of sensor/actuator: Average Percent Amplifier Capacity
     */
    public static final int AVERAGE_PERCENT_AMPLIFIER_CAPACITY 	= 21;
    /**
     * Id of sensor/actuator: Current Percent Utilization
     */
    public static final int CURRENT_PERCENT_UTILIZATION 		= 22;
    /**
     * Id of sensor/actuator: Peak Percent Utilization
     */
    public static final int PEAK_PERCENT_UTILIZATION 			= 23;
    /**
     * Id of sensor/actuator: Average Percent Utilization
     */
    public static final int AVERAGE_PERCENT_UTILIZATION 		= 24;
    /**
     * Id of sensor/actuator: TopN PnOffset
     */
    public static final int TOP_N_PNOFFSET 						= 25;
    /**
     * Id of sensor/actuator: TopN Pilots
     */
    public static final int TOP_N_PILOTS 						= 26;
    /**
     * Id of sensor/actuator: Pilot Dominance
     */
    public static final int PILOT_DOMINANCE 					= 27;
    /**
     * Id of sensor/actuator: Mult Path Power
     */
    public static final int MULT_PATH_POWER 					= 28;
    /**
     * Id of first actuator
     */
    public static final int ACTUATOR_ID_BASE 					= 29;
    /**
     * Id of sensor/actuator: Frequency
     */
    public static final int FREQUENCY 							= 29;
    /**
     *  Id of sensor/actuator: Manual Scrambling Code
     */
    public static final int MANUAL_SCRAMBLING_CODE 				= 30;
    /**
     *  Id of sensor/actuator: Auto Scrambling Code Search
     */
    public static final int AUTO_SCRAMBLING_CODE_SEARCH 		= 31;
    /**
     *  Id of sensor/actuator: Speed Of The Measurement
     */
    public static final int SPEED_OF_THE_MEASUREMENT 			= 32;
    /**
     *  Id of sensor/actuator: Threshold Offset
     */
    public static final int THRESHOLD_OFFSET 					= 33;
    /**
     *  Id of sensor/actuator: Threshold Offset Level
     */
    public static final int THRESHOLD_OFFSET_LEVEL 				= 34;
    /**
     *  Id of sensor/actuator: Auto Threshold Enable
     */
    public static final int AUTO_THRESHOLD 						= 35;
    /**
     *  Id of sensor/actuator: Attenuation
     */
    public static final int ATTENUATION 						= 36;
    /**
     *  Id of sensor/actuator: Averaging State
     */
    public static final int AVERAGING_STATE 					= 37;
    /**
     *  Id of sensor/actuator: Num Averages
     */
    public static final int NUM_AVERAGES 						= 38;
    /**
     *  Id of sensor/actuator: SCCPCH Channel
     */
    public static final int SCCPCH_CH 							= 39;
    /**
     *  Id of sensor/actuator: PICH Channel
     */
    public static final int PICH_CH 							= 40;
    /**
     *  Id of sensor/actuator: SCCPCH Spreading Factor
     */
    public static final int SCCPCH_SF 							= 41;
    /**
     *  Id of sensor/actuator: SCCPCH Enable
     */
    public static final int SCCPCH_ENABLED 						= 42;
    /**
     *  Id of sensor/actuator: PICH Enable
     */
    public static final int PICH_ENABLED 						= 43;
    /**
     *  Id of sensor/actuator: ResetMetrics
     */
    public static final int RESET_METRICS 						= 44;
    /**
     *  Id of sensor/actuator: Maximum Amplifier Capacity
     */
    public static final int MAX_AMPLIFIER_CAPACITY 				= 45;
    /**
     *  Id of sensor/actuator: Pilot Dominance Threshold
     */
    public static final int PILOT_DOMINANCE_THRESHOLD 			= 46;
    /**
     *  Id of sensor/actuator: Multipath Power Threshold
     */
    public static final int MULTI_PATH_POWER_THRESHOLD 			= 47;
    /**
     *  non-reporting actuator Id to set Pilot power
     */
    public static final int PILOT_POWER 						= 48;
    /**
     *  non-reporting actuator Id to set PCCPCH power
     */
    public static final int PCCPCH_POWER 						= 49;
    /**
     *  Id of sensor/actuator: Average Count
     */
    public static final int AVERAGE_COUNT 						= 50;
    /**
     * Built during field initialization, so every reading field declared above it must already be
     * assigned or the array would hold nulls. It is filled once per instance and shared by every
     * reuse of a pooled object.
     */
    private Reading[] readings = createReadings();
    /**
     * Unpacks a UMTS over air measurement from a stream, reusing a pooled instance if available
     * @return UMTSOverAirMeasurement
     */
    public static UMTSMeasurement unpack(DataInput in)throws IOException{
        // The instance comes from the pool, so the caller should recycle it when finished.
        return UMTSOverAirUnpacker.instance().unpackMeasurement(createOA(), in);
    }
    /**
     * The order here is the wire order for the over-air sensor block. topNPnOffsets and topNPilots
     * each take NUM_TOPN values, so reordering or adding entries shifts every later value read
     * from the stream.
     */
    protected Reading[] getUMTSOverAirSensorReadings(){
        return new Reading[]{
                currentPercentAmplifierCapacity,
                peakPercentAmplifierCapacity,
                averagePercentAmplifierCapacity,
                currentPercentUtilization,
                peakPercentUtilization,
                averagePercentUtilization,
                topNPnOffsets, 
                topNPilots, 
                pilotDominance, 
                multipathPower
        };
    }
    /**
     * The order here is the wire order for the over-air actuator block. It must stay in step with
     * writeOverAirActuatorChunk in the generator.
     */
    protected Reading[] getUMTSOverAirActuatorReadings(){
        return new Reading[]{
                resetMetrics, 
                maxAmplifierCapacity, 
                pilotDominanceThreshold, 
                multipathPowerThreshold,
                pilotPowerActuator,
                pccpchChannelPower
                
        };
    }
    /**
     * Lays out all readings in stream order: UMTS sensors, over-air sensors, UMTS actuators,
     * over-air actuators, then added group A. This must match the order UMTSOverAirUnpacker reads
     * them in. Each block starts at the sum of the lengths before it; for example, with 10 UMTS
     * sensors the 10 over-air sensors occupy slots 10 to 19.
     */
    public Reading[] createReadings(){
        int sensorLength	 = getUMTSSensorReadings().length;
        int overAirLength	 = getUMTSOverAirSensorReadings().length;
        int actuatorLength	 = getUMTSActuatorReadings().length;
        int overAirActLength = getUMTSOverAirActuatorReadings().length;
        int aGroupALength	 = getUMTSAddedReadingsGroupA().length;
        
        Reading[] result = new Reading[
        		sensorLength +
        		overAirLength +
        		actuatorLength +
        		overAirActLength +
        		aGroupALength
        ];
        
        // Each getter builds a fresh array, but the elements are the same reading objects held in
        // the fields, so the combined array refers to this instance's live readings.
        System.arraycopy(getUMTSSensorReadings(),       0, result, 0,                                                                                              sensorLength);
        System.arraycopy(getUMTSOverAirSensorReadings(),0, result, sensorLength ,                                                                                  overAirLength);
        System.arraycopy(getUMTSActuatorReadings(),     0, result, sensorLength +          overAirLength,                                                      actuatorLength);
        System.arraycopy(getUMTSOverAirActuatorReadings(),0, result, sensorLength +          overAirLength +                   actuatorLength,                    overAirActLength);
        System.arraycopy(getUMTSAddedReadingsGroupA(),
                0, result, sensorLength +          overAirLength +                   actuatorLength +                 overAirActLength,                  aGroupALength);
        
        return result;
    }
    /**
     * Takes an instance from the pool when one is waiting, otherwise makes a new one. A reused
     * instance keeps its old values until unpacking overwrites each reading.
     */
    static UMTSOverAirMeasurement createOA(){
        UMTSOverAirMeasurement pooled = (UMTSOverAirMeasurement)pool.dequeue();
        if(pooled==null){
            return new UMTSOverAirMeasurement();
        }else{
            return pooled;
        }
    }
    /**
     * Returns object to pool for future reuse
     */
    public void recycle(){
    	// After this call the caller must not keep using the object, because a later unpack may
    	// hand it out and overwrite its readings.
    	pool.enqueue(this);
    }
    /**
     * Returns percent amplifier capacity 
     */
    public int getCurrentPercentAmplifierCapacity(){
      return currentPercentAmplifierCapacity.intValue();
    }
    /**
     * Returns peak percent amplifier capacity 
     */
    public int getPeakPercentAmplifierCapacity(){
        return peakPercentAmplifierCapacity.intValue();
    }
    /**
     * Returns average percent amplifier capacity 
     */
    public int getAveragePercentAmplifierCapacity(){
        return averagePercentAmplifierCapacity.intValue();
    }
    /**
     * Returns percent utilization
     */
    public int getCurrentPercentUtilization(){
      return currentPercentUtilization.intValue();
    }
    /**
     * Returns peak percent utilization 
     */
    public int getPeakPercentUtilization(){
        return peakPercentUtilization.intValue();
    }
    /**
     * Returns average percent utilization 
     */
    public int getAveragePercentUtilization(){
        return averagePercentUtilization.intValue();
    }
    /**
     * Returns top n pilots values
     */
    public int[] getTopNPilotsValues(){
      return topNPilots.getTrace();
    }
    /**
     * Returns pilot Dominance 
     */
    public int getPilotDominance(){
        return pilotDominance.intValue();
    }
    /**
     * Returns multipath power
     */
    public int getMultipathPower(){
        return multipathPower.intValue();
    }
    /**
     * Returns reset metrics
     */
    public boolean isResetMetrics(){
        return resetMetrics.booleanValue();
    }
    /**
     * Returns max amplifier capacity
     */
    public int getMaxAmplifierCapacity(){
        return maxAmplifierCapacity.intValue();
    }
    /**
     * Returns pilot Dominance Threshold
     */
    public int getPilotDominanceThreshold(){
        return pilotDominanceThreshold.intValue();
    }    
    /**
     * Returns multipath power threshold
     */
    public int getMultipathPowerThreshold(){
        return multipathPowerThreshold.intValue();
    }
    /**
     * Returns pilot power actuator
     */
    public int getPilotPowerActuator(){
        return pilotPowerActuator.intValue();
    }
    /**
     * Returns PCCPCH power actuator
     */
    public int getPCCPCHPowerActuator(){
        return pccpchChannelPower.intValue();
    }
    /**
     * Sets percent amplifier capacity 
     */
    protected void setCurrentPercentAmplifierCapacity(int pa){
    	currentPercentAmplifierCapacity.setValue(pa);
    }
    /**
     * Sets peak percent amplifier capacity 
     */
    protected void setPeakPercentAmplifierCapacity(int pa){
    	peakPercentAmplifierCapacity.setValue(pa);
    }
    /**
     * Sets average percent amplifier capacity 
     */
    protected void setAveragePercentAmplifierCapacity(int pa){
    	averagePercentAmplifierCapacity.setValue(pa);
    }
    /**
     * Sets percent utilization
     */
    protected void setCurrentPercentUtilization(int pa){
    	currentPercentUtilization.setValue(pa);
    }
    /**
     * Sets peak percent utilization 
     */
    protected void setPeakPercentUtilization(int pa){
    	peakPercentUtilization.setValue(pa);
    }
    /**
     * Sets average percent utilization 
     */
    protected void setAveragePercentUtilization(int pa){
    	averagePercentUtilization.setValue(pa);
    }
    /**
     * Sets top n pilots values
     */
    public void setTopNPilotValues(int[]trace){
    	topNPilots.setTrace(trace);
    }
    /**
     * Sets pilot Dominance
     */
    void setPilotDominance(int pa){
    	pilotDominance.setValue(pa);
    }
    /**
     * Sets multipath power
     */
    void setMultipathPower(int pa){
    	multipathPower.setValue(pa);
    }
    /**
     * Sets reset metrics
     */
    void setResetMetrics(boolean pa){
    	resetMetrics.setValue(pa);
    }
    /**
     * Used to store the set Pilot Power value, if needed.
     */
    void setPilotPowerActuator(int pa){
    	pilotPowerActuator.setValue(pa);
    }
    /**
     * sets max amplifier capacity
     */
    void setMaxAmplifierCapacity(int pa){
    	maxAmplifierCapacity.setValue(pa);
    }
    /**
     * Used to store the Pilot Dominance Threshold
     */
    void setPilotDominanceThreshold(int pa){
    	pilotDominanceThreshold.setValue(pa);
    }
    /**
     * Used to store the Multipath Power Threshold
     */
    void setMultipathPowerThreshold(int pa){
    	multipathPowerThreshold.setValue(pa);
    }
    /**
     * Returns top Pn Offsets
     */
    public int[] getTopPnOffsets(){
    	return topNPnOffsets.getTrace();
    }
    /**
     * Sets top Pn Offsets
     */
    public void setTopNPnOffsets(int[] offs){
    	topNPnOffsets.setTrace(offs);
    }
    /**
     * Returns if pilot dominance is above limit
     */
    public boolean isPilotDominanceAboveLimit(){
        // The comparison is strict, so a dominance equal to the threshold is not above the limit.
        return (pilotDominance.intValue()> pilotDominanceThreshold.intValue());
    }
    /**
     * Returns if multi path power is below limit
     */
    public boolean isMultipathPowerBelowLimit(){
        // The comparison is strict, so a power equal to the threshold is not below the limit.
        return (multipathPower.intValue() < multipathPowerThreshold.intValue());
    }
    public Reading[] getReadings(){
        return readings;
    }
    public String getMeasurementTitle(){
        return Text.WCDMA_Ovr_Air;
    }
    public void invalidatePilotDominance(){
        // Marks the value as invalid with -1. With a threshold of 0 or more this makes
        // isPilotDominanceAboveLimit return false.
        pilotDominance.setValue(-1);
    }
    
    
    
}
