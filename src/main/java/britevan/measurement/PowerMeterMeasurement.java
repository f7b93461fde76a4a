/*
 * Holds one power meter result as nine readings unpacked from a measurement packet, in the order
 * of the readings array: power, peak power, sensor flag, frequency, loss, offset and averaging.
 * Instances come from and return to a small shared pool, so an object is refilled by a later
 * unpack after recycle().
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * A power meter result: the measured power and the settings it was measured with. Powers are in
 * thousandths of a dBm (or dB), frequencies in kHz.
 */
public class PowerMeterMeasurement extends Measurement
{
    private static final Queue pool = new Queue(3);

    private IntegerReading power = new IntegerReading();
    private IntegerReading peakPower = new IntegerReading();
    private BooleanReading sensorPresent = new BooleanReading();
    private IntegerReading frequency = new IntegerReading();
    private IntegerReading loss = new IntegerReading();
    private IntegerReading offset = new IntegerReading();
    private IntegerReading averageType = new IntegerReading();
    private IntegerReading numAverages = new IntegerReading();
    private IntegerReading averageCount = new IntegerReading();

    /**
     * The same order the generator writes its nine values; with no index constants, the position
     * here is the only link to a packet field.
     */
    private Reading[] readings = { power, peakPower, sensorPresent, frequency, loss, offset,
                                   averageType, numAverages, averageCount };

    public static PowerMeterMeasurement unpack(DataInput in) throws IOException
    {
        PowerMeterMeasurement m = (PowerMeterMeasurement) pool.dequeue();
        if (m == null)
        {
            m = new PowerMeterMeasurement();
        }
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
        return Text.Power_Meter;
    }

    public int getPower()
    {
        return power.intValue();
    }

    public boolean isSensorPresent()
    {
        return sensorPresent.booleanValue();
    }

    /** The frequency in Hz. */
    public long getFrequency()
    {
        // Multiplying by 1000L makes the product long: the generator's 1000000 kHz gives
        // 1000000000 Hz, and any value above 2147483 kHz would overflow in int arithmetic.
        return frequency.intValue() * 1000L;
    }

    public int getAverageCount()
    {
        return averageCount.intValue();
    }
}
