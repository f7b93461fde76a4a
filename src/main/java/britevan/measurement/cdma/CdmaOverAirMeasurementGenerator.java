package britevan.measurement.cdma;

import britevan.measurement.Measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Produces simulated CDMA over-the-air results: a CDMA result with the over-air readings between
 * its groups, in the order CdmaOverAirUnpacker reads them.
 */
public class CdmaOverAirMeasurementGenerator extends CdmaMeasurementGenerator
{
    protected Measurement unpack(DataInput in) throws IOException
    {
        return CdmaOverAirMeasurement.unpack(in);
    }

    void writeOverAirSensorChunk(DataOutput out) throws IOException
    {
        out.writeInt(4200);     // current percent amplifier capacity
        out.writeInt(6100);     // peak
        out.writeInt(4500);     // average
        out.writeInt(3800);     // current percent utilization
        out.writeInt(5200);     // peak
        out.writeInt(4000);     // average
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
