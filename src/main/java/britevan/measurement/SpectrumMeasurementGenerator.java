package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Produces simulated spectrum sweeps with the frequencies, averaging, resolution bandwidth and
 * OBW/IA switches of the spectrum settings: a noise floor with one carrier in the middle of the
 * span, written in the order SpectrumMeasurement.unpack() reads.
 */
public class SpectrumMeasurementGenerator extends MeasurementGenerator
{
    private Random rand = new Random();
    protected Measurement unpack(DataInput in) throws IOException
    {
        return SpectrumMeasurement.unpack(in);
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        SpectrumMeasurementSettings settings = SpectrumMeasurementSettings.instance();
        long start = settings.getStartFreq().longValue();
        long stop = settings.getStopFreq().longValue();
        // 990 MHz to 1010 MHz gives a center of 1000 MHz.
        long center = (start + stop) / 2;
        // 128, the middle point of the 256-point trace.
        int mid = SpectrumMeasurement.TRACE_LENGTH / 2;
        // in auto the analyzer sets the resolution bandwidth to a hundredth of the span (within its range)
        if (settings.getAutoResBandWidth().intValue() == 0)
        {
            // A 20 MHz span gives a 200 kHz resolution bandwidth.
            settings.getResBandWidth().setValue((stop - start) / 100);
        }

        out.writeInt(settings.getAveraging().intValue());
        out.writeInt(settings.getNumAverages().intValue());
        out.writeInt(settings.getRangeHold().intValue());
        out.writeInt(-20000);    // range setting
        // A twentieth of the span: 20 MHz gives 1 MHz.
        out.writeLong((stop - start) / 20);  // occupied bandwidth
        out.writeInt(-32000);    // occupied power
        out.writeInt(nextAverageCount(settings.getAveraging().intValue(), settings.getNumAverages().intValue()));
        // trace: -90000 (thousandths of a dBm) noise, a carrier peaking at -30000 in the middle
        for (int i = 0; i < SpectrumMeasurement.TRACE_LENGTH; i++)
        {
            int distance = Math.abs(i - mid);
            // Within 20 points of the middle the level falls by 150 times the squared distance: 10
            // points away gives -30000 - 15000 = -45000.
            int level = (distance < 20) ? -30000 - distance * distance * 150 : -90000;
            // Noise adds 0 to 3999, so values run from -90000 to -26001.
            out.writeInt(Math.max(level, -90000) + rand.nextInt(4000));
        }
        out.writeLong(start);
        out.writeLong(stop);
        out.writeLong(center);
        out.writeInt(settings.getRefLevel().intValue());
        out.writeInt(settings.getResBandWidth().intValue());
        out.writeInt(settings.getRfInLoss().intValue());
        out.writeInt(settings.getOccupiedBw().intValue());
        out.writeInt(settings.getObwPower().intValue());
        // The OBW edges lie 10 points either side of the carrier, at 118 and 138.
        out.writeInt(mid - 10);  // OBW start index
        out.writeInt(mid + 10);  // OBW stop index
        out.writeInt(settings.getIntfAn().intValue());
        out.writeLong(settings.getIaCf().longValue());
        out.writeInt(settings.getIaThreshold().intValue());
        out.writeLong(center);   // IA signal found at the carrier
        for (int i = 0; i < SpectrumMeasurement.IA_RESULT_COUNT; i++)
        {
            // The first two results are codes 2 and 3, GSM and CDMA; the rest are 0, no result.
            out.writeInt(i < 2 ? i + 2 : 0);            // network standard
        }
        for (int i = 0; i < SpectrumMeasurement.IA_RESULT_COUNT; i++)
        {
            // Channels 100 and 101 are written as 100000 and 101000.
            out.writeInt(i < 2 ? (100 + i) * 1000 : 0); // channel, in thousandths as IaMetrics shows it
        }
        for (int i = 0; i < SpectrumMeasurement.IA_RESULT_COUNT; i++)
        {
            out.writeInt(0);                            // no band suffix
        }
    }
}
