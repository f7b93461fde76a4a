package britevan.measurement.umts;

import britevan.measurement.Measurement;
import britevan.measurement.UMTSOverAirMeasurementSettings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Produces simulated W-CDMA over-the-air results: a W-CDMA result with the over-air readings
 * between its groups. The amplifier capacity and utilization vary; their peaks and averages run
 * from the last reset of the metrics. The strongest pilots come strongest first.
 */
public class UMTSOverAirMeasurementGenerator extends UMTSMeasurementGenerator{
    private Random rand = new Random();
    /** Peak and sum since the reset of the amplifier capacity, and of the utilization. */
    private long[] capacity = new long[2];
    private long[] utilization = new long[2];
    private int count;

    /** Starts the peaks and averages again, as the Reset Metrics key asks. */
    public synchronized void resetMetrics(){
        capacity = new long[2];
        utilization = new long[2];
        count = 0;
    }

    /** Takes in a current value (thousandths of a percent) and writes it with its peak and average. */
    private void writeMetric(DataOutput writeTo, long[] metric, int current)throws IOException{
        metric[0] = Math.max(metric[0], current);
        metric[1] += current;
        writeTo.writeInt(current);
        writeTo.writeInt((int) metric[0]);
        writeTo.writeInt((int) (metric[1] / count));
    }

    /**
     * Generate and write overair sensor section of measurements
     * @param writeTo stream to write to
     */
    void writeOverAirSensorChunk(DataOutput writeTo)throws IOException{
        // The 20 ints follow the order of getUMTSOverAirSensorReadings: amplifier capacity and
        // utilization (current, peak, average), 6 top-N scrambling codes, 6 top-N pilots (dB in
        // thousandths, strongest first, within the chart's 0 to -30 dB), then dominance and
        // multipath power.
        synchronized(this){
            count++;
            writeMetric(writeTo, capacity, 35000 + rand.nextInt(15000));
            writeMetric(writeTo, utilization, 30000 + rand.nextInt(15000));
        }
        for(int i=0; i<UMTSOverAirMeasurement.NUM_TOPN; i++){
            writeTo.writeInt(423 + i);
        }
        for(int i=0; i<UMTSOverAirMeasurement.NUM_TOPN; i++){
            writeTo.writeInt(-3000 - i * 4000 - rand.nextInt(1000));
        }
        writeTo.writeInt(1100);
        writeTo.writeInt(2200);
    }
    /**
     * Generate and write overair actuator section of measurements
     * @param writeTo stream to write to
     */
    void writeOverAirActuatorChunk(DataOutput writeTo)throws IOException{
        // The 6 ints match the order of getUMTSOverAirActuatorReadings, as the settings hold them.
        UMTSOverAirMeasurementSettings settings = UMTSOverAirMeasurementSettings.instance();
        writeTo.writeInt(settings.getResetMetrics().intValue());//boolean actuator
        writeTo.writeInt(settings.getAmpCap().intValue());// maxAmplifierCapacity
        writeTo.writeInt(settings.getPilotDominance().intValue());// pilotDominanceThreshold
        writeTo.writeInt(settings.getMultipathPower().intValue());// multipathPowerThreshold
        writeTo.writeInt(settings.getPilotPower().intValue());// pilotPowerActuator
        writeTo.writeInt(settings.getPCCPCHPower().intValue());// pccpchChannelPower
    }
    /**
     * Unpack object from stream
     * @param from stream to read from
     * @returns measurement
     */
    protected Measurement unpack(DataInput from)throws IOException{
        return UMTSOverAirMeasurement.unpack(from);
    }
}
