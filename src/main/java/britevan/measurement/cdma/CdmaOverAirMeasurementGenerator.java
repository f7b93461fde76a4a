package britevan.measurement.cdma;

import britevan.measurement.CdmaOverAirMeasurementSettings;
import britevan.measurement.CommonCdmaMeasurementSettings;
import britevan.measurement.Measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Produces simulated CDMA over-the-air results: a CDMA result with the over-air readings between
 * its groups, in the order CdmaOverAirUnpacker reads them. The amplifier capacity and utilization
 * vary; their peaks and averages run from the last reset of the metrics.
 */
public class CdmaOverAirMeasurementGenerator extends CdmaMeasurementGenerator
{
    private Random rand = new Random();
    /** Peak and sum since the reset of the amplifier capacity, and of the utilization. */
    private long[] capacity = new long[2];
    private long[] utilization = new long[2];
    private int count;

    CommonCdmaMeasurementSettings settings()
    {
        // Every chunk, including those inherited, echoes the over-air settings instead of the
        // plain CDMA ones.
        return CdmaOverAirMeasurementSettings.instance();
    }

    /** Starts the peaks and averages again, as the Reset Metrics key asks. */
    public synchronized void resetMetrics()
    {
        // Fresh arrays and count 0, under the same lock as writeOverAirSensorChunk.
        capacity = new long[2];
        utilization = new long[2];
        count = 0;
    }

    /** Takes in a current value (thousandths of a percent) and writes it with its peak and average. */
    private void writeMetric(DataOutput out, long[] metric, int current) throws IOException
    {
        // The peak starts at 0. The simulated values are always positive, so the first value
        // becomes the peak.
        metric[0] = Math.max(metric[0], current);
        metric[1] += current;
        out.writeInt(current);
        out.writeInt((int) metric[0]);
        // count is raised before this call, so it is at least 1. Example: 40000 then 45000 average
        // to 42500.
        out.writeInt((int) (metric[1] / count));
    }

    protected Measurement unpack(DataInput in) throws IOException
    {
        return CdmaOverAirMeasurement.unpack(in);
    }

    void writeOverAirSensorChunk(DataOutput out) throws IOException
    {
        // The lock keeps resetMetrics from zeroing count between count++ and the division.
        synchronized (this)
        {
            count++;
            // 35000 plus 0 to 14999: from 35% to just under 50%.
            writeMetric(out, capacity, 35000 + rand.nextInt(15000));    // percent amplifier capacity
            writeMetric(out, utilization, 30000 + rand.nextInt(15000)); // percent utilization
        }
        // Three PN offsets, then their three pilot powers in the same order.
        out.writeInt(12);       // top N PN offsets
        out.writeInt(90);
        out.writeInt(168);
        out.writeInt(-7000);    // top N pilots
        out.writeInt(-15000);
        out.writeInt(-22000);
        out.writeInt(1);        // code domain valid
        out.writeInt(8000);     // pilot dominance
        out.writeInt(-15000);   // multipath power
    }

    void writeOverAirActuatorChunk(DataOutput out) throws IOException
    {
        out.writeInt(0);        // reset metrics
        out.writeInt(1);        // pilot power actuator
        out.writeInt(4000);     // max amplifier capacity
        out.writeInt(10000);    // pilot dominance threshold
        out.writeInt(-10000);   // multipath power threshold
        out.writeInt(-16600);   // sync channel power
        out.writeInt(-13300);   // page channel power
    }
}
