package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Produces simulated power supply states: on external power with a full battery, written in the
 * order PowerSupplyMeasurement.unpack() reads.
 */
public class PowerSupplyMeasurementGenerator extends MeasurementGenerator
{
    protected Measurement unpack(DataInput in) throws IOException
    {
        return PowerSupplyMeasurement.unpack(in);
    }

    /**
     * Seven ints in the order of PowerSupplyMeasurement.readings; booleans go out as 1 or 0.
     */
    protected void writePayload(DataOutput out) throws IOException
    {
        out.writeInt(1);        // external power
        out.writeInt(1);        // battery present
        out.writeInt(0);        // not charging
        out.writeInt(100);      // charge, percent
        out.writeInt(12600);    // voltage, mV
        out.writeInt(250);      // temperature, tenths of a degree
        out.writeInt(240);      // minutes remaining
    }
}
