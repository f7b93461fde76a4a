package britevan.measurement.gsm;

import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementGenerator;
import britevan.util.FastMath;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * GsmMeasurementGenerator - Extends MeasurementGenerator to implement a method
 * to put a measurement's data on a particular output stream
 *
 */
public class GsmMeasurementGenerator extends MeasurementGenerator
{
    /**
     * Channel power levels in thousandths of a dBm, below the default reference level of 20 dBm.
     */
    static final int POWER_MIN = -80000;
    static final int POWER_MAX = -50000;

    private Random rand = new Random();
    private int phase = 0;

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
     * writePayload() - writes sample measurement data for the current settings: frequencies in
     * kilohertz, powers in thousandths of a dBm, in the order GsmMeasurement.readings reads them.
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
        GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
        int scanMode = settings.getScanMode().intValue();
        int startFreq = (int)(settings.getStartFreq().longValue() /1000);
        int stopFreq = (int)(settings.getStopFreq().longValue() /1000);
        int decodeFreq = (int)(settings.getDecodeCf().longValue() /1000);
        i= settings.getStepSize().intValue() /1000;
        // A step under 1000 would divide to 0, so 200 is written instead to keep sweep channel
        // frequencies distinct.
        if (i==0){
            i=200;
        }
        int stepSize = i;

        // A list scan measures the channels of the channel list (kilohertz, space separated), an
        // auto scan the auto channel count from the start frequency on, a range scan start to stop
        // (13 channels while no stop frequency at or above the start is set, 20 auto channels while
        // no auto channel count is set).
        StringTokenizer list = new StringTokenizer(settings.getChannelList().toString());
        int numAutoChans = settings.getAutoChCount().intValue() == 0 ? 20 : settings.getAutoChCount().intValue();
        int numChans = 13;
        if (scanMode == GsmMeasurementSettings.SCANTYPE_LIST) {
            numChans = Math.min(list.countTokens(), GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE);
        } else if (scanMode == GsmMeasurementSettings.SCANTYPE_AUTO) {
            numChans = numAutoChans;
        } else if (stopFreq != 0 && stopFreq >= startFreq) {
            numChans = Math.min((stopFreq - startFreq) / stepSize + 1, GsmMeasurement.CHANNEL_POWERS_ARRAY_SIZE);
        }
        int[] freqs = new int[GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE];
        for( i=0; i< freqs.length; i++ )
        {
            freqs[i] = list.hasMoreTokens() && scanMode == GsmMeasurementSettings.SCANTYPE_LIST
                ? Integer.parseInt(list.nextToken()) : startFreq + i * stepSize;
        }

        // NumChannelPowers
        out.writeInt(numChans);
                                                // Channel Power Trace
                                                // of 256 elements/ints
        for( i=0; i< GsmMeasurement.CHANNEL_POWERS_ARRAY_SIZE; i++ )
        {
            out.writeInt(level(i));
        }

        // ------------------
        // NumDecodedChannels: a range scan decodes the channel at the decode frequency
        // ------------------
        out.writeInt(scanMode == GsmMeasurementSettings.SCANTYPE_RANGE ? 1
            : Math.min(numChans, GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE));

                                                // Channel Freq Arr
                                                // of 40 elements/ints
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // kHz
            out.writeInt(scanMode == GsmMeasurementSettings.SCANTYPE_RANGE ? decodeFreq : freqs[i]);
        }
                                                // Channel Freq Err Arr
                                                // of 40 elements/ints
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // mHz: within 50 Hz
            out.writeInt(rand.nextInt(100000) - 50000);
        }
                                                // BSIC Arr
                                                // of 40 elements/short
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // Shorts go out here, because bsicArr is a ShortArrayReading and reads 2 bytes per
            // entry. A BSIC is 6 bits, 0..63.
            out.writeShort((i * 13 + 7) & 0x3F);
        }
                                                // Peak Ts Pwr Arr
                                                // of 40 elements/int
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // thousandths of a dBm: a little above the channel power
            out.writeInt(level(i) + 3000);
        }
                                                // OBW Arr
                                                // of 40 elements/int
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // Hz
            out.writeInt(240000 + rand.nextInt(10000));
        }
                                                // RMS Phase Err Arr
                                                // of 40 elements/int
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // thousandths of a degree
            out.writeInt(1000 + rand.nextInt(2000));
        }
                                                // PK Phase Err Arr
                                                // of 40 elements/int
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // thousandths of a degree
            out.writeInt(4000 + rand.nextInt(6000));
        }
                                                // IQ Offset Arr
                                                // of 40 elements/int
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // thousandths of a dB
            out.writeInt(-40000 + rand.nextInt(10000));
        }

        // ------------------
        // Average Taken: counts up to the number of averages while averaging is on
        // ------------------
        out.writeInt(nextAverageCount(settings.getAveraging().intValue(), settings.getNumAverages().intValue()));

        // ------------------
        // ScanType is out.writeInt(
        // ------------------
        out.writeInt( scanMode);

        // ------------------
        // Atten is out.writeInt(
        // ------------------
        out.writeInt( settings.getRfInLoss().intValue());

        // ------------------
        // StartCentFreq is out.writeInt(
        // ------------------
        out.writeInt( startFreq);
        // ------------------
        // StepSize is out.writeInt()
        // ------------------
        out.writeInt(stepSize);

        // ------------------
        // StopCentFreq is out.writeInt(
        // ------------------
        out.writeInt(stopFreq);

        // ------------------
        // DecodeCentFreq is out.writeInt(
        // ------------------
        out.writeInt(decodeFreq);
        // ------------------
        // NumOfAutoChannels is out.writeInt(
        // ------------------
        out.writeInt(numAutoChans);
        // FreqList
        for( i=0; i< GsmMeasurement.CHANNEL_COMMON_ARRAY_SIZE; i++ )
        {
            // Exactly 40 values, matching CHANNEL_COMMON_ARRAY_SIZE.
            out.writeInt(freqs[i]);
        }

        // ------------------
        // AverageType is out.writeInt(
        // ------------------
        out.writeInt(settings.getAveraging().intValue());

        // ------------------
        // Num Averages is
        // ------------------
        out.writeInt(settings.getNumAverages().intValue());

        phase++; // for viewing wave movement
    }
    /**
    * level() - a sine curve scaled into POWER_MIN..POWER_MAX; the phase rises by one per
    * payload, so the curve moves between payloads.
    * @param i - channel index
    */
    private int
    level(final int i)
    {
       return POWER_MIN + ((FastMath.sin( 32768 * (i + phase) / 40)>>1) + 32768) * (POWER_MAX - POWER_MIN) / 65536;
    }
}
// end of file
