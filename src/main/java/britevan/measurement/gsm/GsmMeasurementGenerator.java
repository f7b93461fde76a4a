package britevan.measurement.gsm;

import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementGenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * GsmMeasurementGenerator - Extends MeasurementGenerator to implement a method
 * to put a measurement's data on a particular output stream
 *
 */
public class GsmMeasurementGenerator extends MeasurementGenerator
{
    /**
     * These limits are not used in the code shown.
     */
    static final int POWER_MIN = 10000;
    static final int POWER_MAX = 30000;

    /**
     * unpack() - Unpacks a measurement from the given input stream
     *
     * @param in -
     *            the input stream to grab our measurement from
     * @return - a GsmMeasurement from the given input stream
     * @throws IOException
     */
    protected Measurement unpack(DataInput in) throws IOException
    {
        return GsmMeasurement.unpack(in);
    }

    /**
     * writePayload() - writes sample measurement data
     *
     * @param out -
     *            the output stream to which to write a measurement
     *
     * @throws IOException
     *
     */

    protected void
    writePayload( DataOutput out )
        throws IOException
    {
        int i;
        // Not used in the code shown.
        int idx = 20000;

        // NumChannelPowers
        out.writeInt(13);
                                                // Channel Power Trace
                                                // of 256 elements/ints
        makeAndOutIntArray(GsmMeasurement.CHANNEL_POWERS_ARRAY_SIZE, out);

        // ------------------
        // NumDecodedChannels
        // ------------------
        out.writeInt(10);

                                                // Channel Freq Arr
                                                // of 40 elements/ints
        makeAndOutIntArray(GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE, out);
                                                // Channel Freq Err Arr
                                                // of 40 elements/ints
        makeAndOutIntArray(GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE, out);
                                                // BSIC Arr
                                                // of 40 elements/short
        makeAndOutShortArray(GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE, out);
                                                // Peak Ts Pwr Arr
                                                // of 40 elements/int
        makeAndOutIntArray(GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE, out);
                                                // OBW Arr
                                                // of 40 elements/int
        makeAndOutIntArray(GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE, out);
                                                // RMS Phase Err Arr
                                                // of 40 elements/int
        makeAndOutIntArray(GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE, out);
                                                // PK Phase Err Arr
                                                // of 40 elements/int
        makeAndOutIntArray(GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE, out);
                                                // IQ Offset Arr
                                                // of 40 elements/int
        makeAndOutIntArray(GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE, out);

        // ------------------
        // Average Taken is out.writeInt()
        // ------------------
        out.writeInt(111);

        // ------------------
        // ScanType is out.writeInt(
        // ------------------
        out.writeInt( GsmMeasurementSettings.instance().getScanMode().intValue());

        // ------------------
        // Atten is out.writeInt(
        // ------------------
        out.writeInt( GsmMeasurementSettings.instance().getRfInLoss().intValue());

        // ------------------
        // StartCentFreq is out.writeInt(
        // ------------------
        out.writeInt( GsmMeasurementSettings.instance().getStartFreq().intValue() /1000);
        // ------------------
        // StepSize is out.writeInt()
        // ------------------
        i= GsmMeasurementSettings.instance().getStepSize().intValue() /1000;
        // A step under 1000 would divide to 0, so 200 is written instead to keep sweep channel
        // frequencies distinct.
        if (i==0){
            i=200;
        }
        out.writeInt(i);

        // ------------------
        // StopCentFreq is out.writeInt(
        // ------------------
        out.writeInt(500);

        // ------------------
        // DecodeCentFreq is out.writeInt(
        // ------------------
        out.writeInt(500);
        // ------------------
        // NumOfAutoChannels is out.writeInt(
        // ------------------
        out.writeInt(20);
        // FreqList
        for( i=0; i< 40; i++ )
        {
            // Exactly 40 values, matching CHANNEL_COMMON_ARRAY_SIZE. Example: entry 2 is 852000.
            out.writeInt(850000+(i*1000));
        }

        // ------------------
        // AverageType is out.writeInt(
        // ------------------
        out.writeInt(1);

        // ------------------
        // Num Averages is
        // ------------------
        out.writeInt(0x042);
    }
    /**
    * makeAndOutIntArray() - writes count filler ints
    * @param count - int
    * @param out - DataOutput
    */
    private void
    makeAndOutIntArray(final int count, final DataOutput out) throws IOException
    {
       for (int i= 0; i< count; i++) {
          out.writeInt(100); // arbitrary filler
       }
    }
    /**
    * makeAndOutShortArray() - writes count filler shorts
    * @param count - int
    * @param out - DataOutput
    */
    private void
    makeAndOutShortArray(final int count, final DataOutput out) throws IOException
    {
       for (int i= 0; i< count; i++) {
          // Shorts go out here, because bsicArr is a ShortArrayReading and reads 2 bytes per
          // entry.
          out.writeShort(100); // arbitrary filler
       }
    }
}
// end of file
