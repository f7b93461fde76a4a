/*
 * Fills an over-air CDMA result from a stream by unpacking its five reading groups in turn: first
 * sensor, the group after it, actuator, the group after that, and second sensor. Each reading
 * takes its own bytes from the stream, so this order must match the order the data was written in.
 * One lazily created instance serves all callers.
 */
package britevan.measurement.cdma;

import britevan.measurement.Reading;

import java.io.DataInput;
import java.io.IOException;

/**
 * Unpacks <code>CdmaOverAirMeasurement</code> objects from a stream: the CDMA groups with the
 * over-air readings between them, in the order of CdmaMeasurement.createReadings().
 */
public class CdmaOverAirUnpacker
{
    private static CdmaOverAirUnpacker cdmaOverAirUnpacker;

    public static CdmaOverAirUnpacker instance()
    {
        if (cdmaOverAirUnpacker == null)
        {
            cdmaOverAirUnpacker = new CdmaOverAirUnpacker();
        }
        return cdmaOverAirUnpacker;
    }

    /**
     * Fills the given object in place and returns it, so a pooled result has its old values
     * overwritten.
     */
    CdmaMeasurement unpackMeasurement(CdmaOverAirMeasurement m, DataInput in) throws IOException
    {
        setReadings(m.getFirstSensorReadings(), in);
        setReadings(m.getReadingsBetweenFirstSensorAndActuator(), in);
        setReadings(m.getActuatorReadings(), in);
        setReadings(m.getReadingsBetweenActuatorAndSecondSensor(), in);
        setReadings(m.getSecondSensorReadings(), in);
        return m;
    }

    /**
     * An empty group reads nothing from the stream.
     */
    private void setReadings(Reading[] r, DataInput in) throws IOException
    {
        for (int i = 0; i < r.length; i++)
        {
            r[i].unpack(in);
        }
    }
}
