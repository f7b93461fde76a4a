package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * State of the instrument's power supply: external power, battery presence, charge and
 * temperature. Readings are unpacked in the order of the readings array.
 */
public class PowerSupplyMeasurement extends Measurement
{
    private static final Queue pool = new Queue(3);

    private BooleanReading externalPower = new BooleanReading();
    private BooleanReading batteryPresent = new BooleanReading();
    private BooleanReading charging = new BooleanReading();
    /** Remaining charge in percent. */
    private IntegerReading batteryCharge = new IntegerReading();
    /** Battery voltage in millivolts. */
    private IntegerReading batteryVoltage = new IntegerReading();
    /** Battery temperature in tenths of a degree Celsius. */
    private IntegerReading batteryTemperature = new IntegerReading();
    /** Remaining operating time in minutes. */
    private IntegerReading timeRemaining = new IntegerReading();

    /**
     * Packet order: unpack() reads these front to back, and PowerSupplyMeasurementGenerator writes
     * them in the same order. charging has no getter but must stay, or every later reading would
     * shift by one.
     */
    private Reading[] readings = { externalPower, batteryPresent, charging, batteryCharge,
                                   batteryVoltage, batteryTemperature, timeRemaining };

    /**
     * Reuses a recycled instance when there is one; all seven readings are overwritten.
     */
    public static PowerSupplyMeasurement unpack(DataInput in) throws IOException
    {
        PowerSupplyMeasurement m = (PowerSupplyMeasurement) pool.dequeue();
        if (m == null)
        {
            m = new PowerSupplyMeasurement();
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
        return Text.Power_Supply;
    }

    public boolean isExternalPower()
    {
        return externalPower.booleanValue();
    }

    public boolean isBatteryPresent()
    {
        return batteryPresent.booleanValue();
    }

    public int getBatteryCharge()
    {
        return batteryCharge.intValue();
    }

    /**
     * In millivolts; for example, 12600 is 12.6 V.
     */
    public int getBatteryVoltage()
    {
        return batteryVoltage.intValue();
    }

    /**
     * In tenths of a degree Celsius; for example, 250 is 25.0 °C.
     */
    public int getBatteryTemperature()
    {
        return batteryTemperature.intValue();
    }

    public int getTimeRemaining()
    {
        return timeRemaining.intValue();
    }
}
