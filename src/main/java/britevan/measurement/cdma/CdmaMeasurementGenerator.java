package britevan.measurement.cdma;

import britevan.measurement.CdmaMeasurementSettings;
import britevan.measurement.CommonCdmaMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementGenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Produces simulated CDMA code domain results, written in the reading groups of CdmaMeasurement:
 * first sensor, (over-air sensor), actuator, (over-air actuator), second sensor. The code domain
 * holds 32 bars four slots wide; the pilot, paging and sync channels stand out. The frequency, PN
 * offset, threshold, loss and averaging follow the settings, as the instrument reports them.
 */
public class CdmaMeasurementGenerator extends MeasurementGenerator
{
    static final int BAR_COUNT = 32;

    private Random rand = new Random();

    protected Measurement unpack(DataInput in) throws IOException
    {
        return CdmaMeasurement.unpack(in);
    }

    /** The settings of the measurement written. */
    CommonCdmaMeasurementSettings settings()
    {
        // The over-air generator overrides this, so the same writers echo that mode's settings.
        return CdmaMeasurementSettings.instance();
    }

    /** The PN offset found: 12 when searched automatically, else the one set. */
    private int pnOffset()
    {
        // A value of 1 means the PN offset is searched automatically.
        return settings().getPnOffsetAuto().intValue() == 1 ? 12 : settings().getPnOffsetManual().intValue();
    }

    /** The threshold: 27 dB under the pilot moved by the offset when automatic, else the one set. */
    private int threshold()
    {
        CommonCdmaMeasurementSettings s = settings();
        // Example: offset 2000 in automatic mode gives -25000, that is -25 dB.
        return s.getAutoThreshold().intValue() == 1 ? -27000 + s.getThreshOffset().intValue()
            : s.getThresholdLevel().intValue();
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        // The order must match CdmaMeasurement.createReadings. Both over-air chunks write nothing
        // here, so plain and over-air results share these writers.
        writeFirstSensorChunk(out);
        writeOverAirSensorChunk(out);
        writeActuatorChunk(out);
        writeOverAirActuatorChunk(out);
        writeSecondSensorChunk(out);
    }

    void writeFirstSensorChunk(DataOutput out) throws IOException
    {
        // Twelve ints, one for each reading of getFirstSensorReadings, in that order.
        out.writeInt(pnOffset());   // PN offset
        out.writeInt(15);       // frequency error
        out.writeInt(-45000);    // channel power
        out.writeInt(3);        // pilot delay
        out.writeInt(985);      // estimated rho
        out.writeInt(-32000);    // carrier feed through
        out.writeInt(-28000);    // noise floor
        out.writeInt(-7000);     // pilot power
        out.writeInt(-5600);     // sync power relative to pilot
        out.writeInt(-2400);     // paging power relative to pilot
        out.writeInt(-13000);    // quick paging power relative to pilot
        out.writeInt(threshold());  // code domain trace threshold
    }

    /** Readings an over-air result adds after the first sensor group; none here. */
    void writeOverAirSensorChunk(DataOutput out) throws IOException
    {
    }

    void writeActuatorChunk(DataOutput out) throws IOException
    {
        CommonCdmaMeasurementSettings s = settings();
        // writeLong because centerFreq is a LongReading. The other 13 values are ints, 14 values
        // in all.
        out.writeLong(s.getCenterFreq().longValue());  // centre frequency, Hz
        out.writeInt(s.getPnInc().intValue());          // PN increment
        out.writeInt(s.getPnOffsetManual().intValue()); // PN offset setting
        out.writeInt(s.getPnOffsetAuto().intValue());   // auto PN offset
        out.writeInt(s.getThreshOffset().intValue());   // threshold offset
        out.writeInt(s.getThresholdLevel().intValue()); // threshold setting
        out.writeInt(s.getAutoThreshold().intValue());  // auto threshold
        out.writeInt(s.getRfInLoss().intValue());       // measurement loss
        out.writeInt(1);        // radio configuration
        out.writeInt(s.getMeasTime().intValue());       // measurement time
        out.writeInt(s.getAveraging().intValue());      // averaging state
        out.writeInt(s.getNumAverages().intValue());    // number of averages
        out.writeInt(1);        // paging channels
        out.writeInt(s.getQuickPageChannels().intValue());  // quick paging channels
    }

    /** Readings an over-air result adds after the actuator group; none here. */
    void writeOverAirActuatorChunk(DataOutput out) throws IOException
    {
    }

    void writeSecondSensorChunk(DataOutput out) throws IOException
    {
        // The bar count comes first, then four arrays, each written to its full MAX_BARS length
        // with zeros past BAR_COUNT. 32 bars of 4 slots fill all 128 slots.
        out.writeInt(BAR_COUNT);
        for (int i = 0; i < CdmaMeasurement.MAX_BARS; i++)
        {
            // Bars 0, 1 and 8 get their own type and a fixed level. The rest are type 1 with a
            // random level from -32000 to -26001.
            out.writeInt(i < BAR_COUNT ? (i == 0 ? 3 : i == 1 ? 4 : i == 8 ? 5 : 1) : 0);  // types
        }
        for (int i = 0; i < CdmaMeasurement.MAX_BARS; i++)
        {
            out.writeInt(i < BAR_COUNT ? 4 : 0);        // widths
        }
        for (int i = 0; i < CdmaMeasurement.MAX_BARS; i++)
        {
            out.writeInt(i < BAR_COUNT ? i : 0);        // channel numbers
        }
        for (int i = 0; i < CdmaMeasurement.MAX_BARS; i++)
        {
            int level = (i == 0) ? -7000 : (i == 1) ? -9400 : (i == 8) ? -12600 : -32000 + rand.nextInt(6000);
            out.writeInt(i < BAR_COUNT ? level : 0);    // levels
        }
        out.writeInt(nextAverageCount(settings().getAveraging().intValue(), settings().getNumAverages().intValue()));
    }
}
