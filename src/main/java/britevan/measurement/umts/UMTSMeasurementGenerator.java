package britevan.measurement.umts;

import britevan.measurement.CommonUMTSMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementGenerator;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.measurement.UMTSOverAirMeasurementSettings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Produces simulated UMTS code domain results, written in the order UMTSUnpacker and
 * UMTSOverAirUnpacker read them: sensor, (over-air sensor), actuator, (over-air actuator), added
 * group A. The code domain bars come in slot order over the NUM_CODES code slots: the CPICH and
 * P-CCPCH, the S-CCPCH and PICH where they are set and on, the traffic codes that do not overlap
 * them, and noise codes, each as wide as its place allows, in the slots left. The frequency,
 * scrambling code, threshold, loss, averaging and control channels follow the settings.
 */
public class UMTSMeasurementGenerator extends MeasurementGenerator
{
    /** Spread factor, code and level (thousandths of a dB under the channel power) of the traffic codes. */
    private static final int[][] TRAFFIC = { { 128, 4, -22000 }, { 128, 10, -24000 },
                                             { 64, 8, -19000 }, { 64, 12, -26000 } };

    private Random rand = new Random();

    protected Measurement unpack(DataInput from) throws IOException
    {
        return UMTSMeasurement.unpack(from);
    }

    /** The settings of the measurement written (the over-air generator writes over air). */
    private CommonUMTSMeasurementSettings settings()
    {
        // The over-air generator extends this class, so this type check is what selects the
        // over-air settings for it.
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
        // A value of 1 means the code is searched automatically, and the result is then always
        // reported as 64.
        return s.getScramblingCodeAuto().intValue() == 1 ? 64 : s.getScramblingCode().intValue();
    }

    /** The threshold: 27 dB under the CPICH moved by the offset when automatic, else the one set. */
    private int threshold()
    {
        CommonUMTSMeasurementSettings s = settings();
        // Levels are in thousandths of a dB, so -27000 is 27 dB down; with an offset of 2000 the
        // threshold is -25000.
        return s.getThresholdAuto().intValue() == 1 ? -27000 + s.getThresholdOffset().intValue()
            : s.getThresholdLevel().intValue();
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        // The chunks must stay in this order because the unpackers read them in the same sequence.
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
        // The count goes first, so the reader knows how many of the MAX_BARS entries in each array
        // are real bars.
        Vector bars = bars();
        out.writeInt(bars.size());
        // Each bar is {spread factor, code, level}, and these indexes pick which field goes out on
        // each pass. The result is three arrays of MAX_BARS entries each (levels, then spread
        // factors, then codes), padded with 0.
        int[] fields = { 2, 0, 1 };     // levels, spread factors, codes
        for (int f = 0; f < fields.length; f++)
        {
            for (int i = 0; i < UMTSMeasurement.MAX_BARS; i++)
            {
                out.writeInt(i < bars.size() ? ((int[]) bars.elementAt(i))[fields[f]] : 0);
            }
        }
    }

    /** The code domain bars as {spread factor, code, level}, in slot order. */
    private Vector bars()
    {
        CommonUMTSMeasurementSettings s = settings();
        // There is one entry per code slot. A code at spread factor sf covers NUM_CODES / sf
        // slots, and each of those slots holds its own copy of the bar.
        int[][] codeAt = new int[UMTSMeasurement.NUM_CODES][];
        // The order of placement sets priority: a code keeps its slots, and any later code that
        // overlaps them is dropped.
        place(codeAt, 256, 0, -10000);      // CPICH
        place(codeAt, 256, 1, -13000);      // P-CCPCH
        if (s.getSCCPCHEnabled().intValue() == 1)
        {
            // A location outside the code space for this spread factor is left out by place.
            place(codeAt, s.getSCCPCHSpreadFactor().intValue(), s.getSCCPCHLocation().intValue(), -15000);
        }
        if (s.getPICHEnabled().intValue() == 1)
        {
            place(codeAt, 256, s.getPICHLocation().intValue(), -17000);
        }
        // Traffic codes are placed after the control channels, so they give way wherever they
        // overlap.
        for (int i = 0; i < TRAFFIC.length; i++)
        {
            place(codeAt, TRAFFIC[i][0], TRAFFIC[i][1], TRAFFIC[i][2]);
        }
        Vector bars = new Vector();
        int slot = 0;
        while (slot < codeAt.length)
        {
            int[] bar = codeAt[slot];
            if (bar == null)
            {
                // A noise code starts NUM_CODES / 4 slots wide and halves until it is aligned and
                // free. Width 1 always fits an empty slot, so the loop ends.
                int width = UMTSMeasurement.NUM_CODES / 4;
                while (slot % width != 0 || !isFree(codeAt, slot, width))
                {
                    width /= 2;
                }
                // Spread factor = slots / width and code = slot / width. The level is random in
                // [-32000, -28000).
                bar = new int[] { codeAt.length / width, slot / width, -32000 + rand.nextInt(4000) };
            }
            bars.addElement(bar);
            // Advancing by the bar's width means each bar is added once. Every code is aligned to
            // its width, so the next slot is always the first slot of a bar.
            slot += codeAt.length / bar[0];
        }
        return bars;
    }

    /** Puts the code on its slots when they lie in the code space and are free. */
    private static void place(int[][] codeAt, int spreadFactor, int code, int level)
    {
        // A code occupies `width` slots starting at code * width. The range check keeps an
        // out-of-range code from indexing past the array.
        int width = codeAt.length / spreadFactor;
        if (code >= 0 && code < spreadFactor && isFree(codeAt, code * width, width))
        {
            for (int i = 0; i < width; i++)
            {
                codeAt[code * width + i] = new int[] { spreadFactor, code, level };
            }
        }
    }

    /**
     * Returns true when none of the `width` slots starting at `slot` is taken.
     */
    private static boolean isFree(int[][] codeAt, int slot, int width)
    {
        for (int i = slot; i < slot + width; i++)
        {
            if (codeAt[i] != null)
            {
                return false;
            }
        }
        return true;
    }

    /** Readings an over-air result adds after the sensor group; none here. */
    void writeOverAirSensorChunk(DataOutput out) throws IOException
    {
    }

    void writeActuatorChunk(DataOutput out) throws IOException
    {
        CommonUMTSMeasurementSettings s = settings();
        // These fields must stay in the order the unpackers read them.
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
        out.writeInt(s.getSCCPCHLocation().intValue());         // S-CCPCH code
        out.writeInt(s.getPICHLocation().intValue());           // PICH code
        out.writeInt(s.getSCCPCHSpreadFactor().intValue());     // S-CCPCH spread factor
        out.writeInt(s.getSCCPCHEnabled().intValue());          // S-CCPCH enabled
        out.writeInt(s.getPICHEnabled().intValue());            // PICH enabled
    }

    /** Readings an over-air result adds after the actuator group; none here. */
    void writeOverAirActuatorChunk(DataOutput out) throws IOException
    {
    }

    void writeAddedGroupAChunk(DataOutput out) throws IOException
    {
        // The averaging mode and the number of averages decide the count reported with this
        // result.
        out.writeInt(nextAverageCount(settings().getAveraging().intValue(), settings().getNumAverages().intValue()));
    }
}
