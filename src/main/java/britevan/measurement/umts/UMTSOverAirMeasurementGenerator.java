package britevan.measurement.umts;

import britevan.measurement.Measurement;
import britevan.measurement.UMTSOverAirMeasurementSettings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UMTSOverAirMeasurementGenerator extends UMTSMeasurementGenerator{
    /**
     * Generate and write overair sensor section of measurements
     * @param writeTo stream to write to
     */
    void writeOverAirSensorChunk(DataOutput writeTo)throws IOException{
        // The 20 ints follow the order of getUMTSOverAirSensorReadings: 6 scalars, 6 top-N PN
        // offsets, 6 top-N pilots, then dominance and multipath power.
        writeTo.writeInt(9990);
        writeTo.writeInt(8880);
        writeTo.writeInt(7770);
        writeTo.writeInt(6660);
        writeTo.writeInt(5550);
        writeTo.writeInt(4440);
        writeTo.writeInt(423);
        writeTo.writeInt(424);
        writeTo.writeInt(425);
        writeTo.writeInt(426);
        writeTo.writeInt(427);
        writeTo.writeInt(428);
        writeTo.writeInt(5911);
        writeTo.writeInt(6922);
        writeTo.writeInt(7933);
        writeTo.writeInt(5944);
        writeTo.writeInt(6955);
        writeTo.writeInt(7966);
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
