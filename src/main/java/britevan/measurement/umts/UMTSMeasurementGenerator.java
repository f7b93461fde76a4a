package britevan.measurement.umts;

import britevan.measurement.CommonUMTSMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementGenerator;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.measurement.UMTSOverAirMeasurementSettings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Produces simulated UMTS code domain results, written in the order UMTSUnpacker and
 * UMTSOverAirUnpacker read them: sensor, (over-air sensor), actuator, (over-air actuator), added
 * group A. The code domain holds the CPICH, P-CCPCH, S-CCPCH, PICH and a few traffic codes. The
 * frequency, scrambling code, threshold, loss and averaging follow the settings.
 */
public class UMTSMeasurementGenerator extends MeasurementGenerator
{
    /** Spread factor and code of each bar. */
    private static final int[][] CODES = { { 256, 0 }, { 256, 1 }, { 256, 3 }, { 256, 16 },
                                           { 128, 4 }, { 128, 10 }, { 64, 8 }, { 64, 12 } };
    private static final int[] LEVELS = { 0, -3000, -5000, -8000, -12000, -14000, -9000, -16000 };

    protected Measurement unpack(DataInput from) throws IOException
    {
        return UMTSMeasurement.unpack(from);
    }

    /** The settings of the measurement written (the over-air generator writes over air). */
    private CommonUMTSMeasurementSettings settings()
    {
        if (this instanceof UMTSOverAirMeasurementGenerator)
        {
            return UMTSOverAirMeasurementSettings.instance();
        }
        return UMTSMeasurementSettings.instance();
    }

    /** The scrambling code found: 64 when searched automatically, else the one set. */
    private int scramblingCode()
    {
        CommonUMTSMeasurementSettings s = settings();
        return s.getScramblingCodeAuto().intValue() == 1 ? 64 : s.getScramblingCode().intValue();
    }

    /** The threshold: 27 dB under the CPICH moved by the offset when automatic, else the one set. */
    private int threshold()
    {
        CommonUMTSMeasurementSettings s = settings();
        return s.getThresholdAuto().intValue() == 1 ? -27000 + s.getThresholdOffset().intValue()
            : s.getThresholdLevel().intValue();
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        writeSensorChunk(out);
        writeOverAirSensorChunk(out);
        writeActuatorChunk(out);
        writeOverAirActuatorChunk(out);
        writeAddedGroupAChunk(out);
    }

    void writeSensorChunk(DataOutput out) throws IOException
    {
        out.writeInt(scramblingCode());  // scrambling code
        out.writeInt(12);       // frequency error
        out.writeInt(-40000);    // channel power
        out.writeInt(1);        // code domain valid
        out.writeInt(520);      // EVM
        out.writeInt(-43000);    // PCDE
        out.writeInt(-35000);    // carrier feedthrough
        out.writeInt(-29000);    // noise floor
        out.writeInt(-50000);    // CPICH
        out.writeInt(-7000);     // PICH relative to CPICH
        out.writeInt(-3000);     // P-SCH
        out.writeInt(-3000);     // S-SCH
        out.writeInt(-3000);     // P-CCPCH
        out.writeInt(-5000);     // S-CCPCH
        out.writeInt(threshold());  // trace threshold
        out.writeInt(CODES.length);
        for (int i = 0; i < UMTSMeasurement.MAX_BARS; i++)
        {
            out.writeInt(i < CODES.length ? -10000 + LEVELS[i] : 0);
        }
        for (int i = 0; i < UMTSMeasurement.MAX_BARS; i++)
        {
            out.writeInt(i < CODES.length ? CODES[i][0] : 0);
        }
        for (int i = 0; i < UMTSMeasurement.MAX_BARS; i++)
        {
            out.writeInt(i < CODES.length ? CODES[i][1] : 0);
        }
    }

    /** Readings an over-air result adds after the sensor group; none here. */
    void writeOverAirSensorChunk(DataOutput out) throws IOException
    {
    }

    void writeActuatorChunk(DataOutput out) throws IOException
    {
        CommonUMTSMeasurementSettings s = settings();
        out.writeLong(s.getCenterFreq().longValue());           // frequency, Hz
        out.writeInt(s.getScramblingCode().intValue());         // manual scrambling code
        out.writeInt(s.getScramblingCodeAuto().intValue());     // automatic scrambling code search
        out.writeInt(s.getSpeedOfTheMeasurement().intValue());  // measurement speed
        out.writeInt(s.getThresholdOffset().intValue());        // threshold offset
        out.writeInt(s.getThresholdLevel().intValue());         // threshold level
        out.writeInt(s.getThresholdAuto().intValue());          // auto threshold
        out.writeInt(s.getRFInLoss().intValue());               // attenuation
        out.writeInt(s.getAveraging().intValue());              // averaging
        out.writeInt(s.getNumAverages().intValue());            // number of averages
        out.writeInt(3);        // S-CCPCH code, where CODES has it
        out.writeInt(16);       // PICH code
        out.writeInt(256);      // S-CCPCH spread factor
        out.writeInt(1);        // S-CCPCH enabled
        out.writeInt(1);        // PICH enabled
    }

    /** Readings an over-air result adds after the actuator group; none here. */
    void writeOverAirActuatorChunk(DataOutput out) throws IOException
    {
    }

    void writeAddedGroupAChunk(DataOutput out) throws IOException
    {
        out.writeInt(1);        // average count
    }
}
