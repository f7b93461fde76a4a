/*
 * Writes a simulated ACP result to the stream in the order ACPMeasurement.unpack reads it back. It
 * writes random centre power and frequency error, then a low and high relative power for each
 * possible adjacent channel, then the current ACP settings and an averaging count.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Produces simulated adjacent channel power results for the channel layout of the ACP settings,
 * written in the order ACPMeasurement.unpack() reads.
 */
public class ACPMeasurementGenerator extends MeasurementGenerator
{
    private Random rand = new Random();
    protected Measurement unpack(DataInput in) throws IOException
    {
        return ACPMeasurement.unpack(in);
    }

    protected void writePayload(DataOutput out) throws IOException
    {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        // Thousandths of a dBm: from -20000 to -19001, that is -20.000 to -19.001 dBm.
        out.writeInt(-20000 + rand.nextInt(1000));  // centre channel power
        out.writeInt(rand.nextInt(200) - 100);      // frequency error
        out.writeInt(settings.getAdjChanCount().intValue());
        // All MAX_ADJ_CHANNELS pairs are written whatever the count, matching the 2 *
        // MAX_ADJ_CHANNELS powers ACPMeasurement holds. Each channel is 10 dB lower than the last:
        // n = 1 gives -50000 to -49001, and n = 3 gives -70000 to -69001.
        for (int n = 1; n <= ACPMeasurement.MAX_ADJ_CHANNELS; n++)
        {
            out.writeInt(-40000 - n * 10000 + rand.nextInt(1000));  // low side
            out.writeInt(-40000 - n * 10000 + rand.nextInt(1000));  // high side
        }
        out.writeLong(settings.getCenterFreq().longValue());
        out.writeInt(settings.getPriChanWidth().intValue());
        out.writeInt(settings.getAdjChannelOffset().intValue());
        out.writeInt(settings.getAdjChanStep().intValue());
        out.writeInt(settings.getAdjChanWidth().intValue());
        out.writeInt(settings.getAveraging().intValue());
        out.writeInt(settings.getNumAverages().intValue());
        // The count is computed from the averaging mode and the number of averages by the
        // inherited nextAverageCount.
        out.writeInt(nextAverageCount(settings.getAveraging().intValue(), settings.getNumAverages().intValue()));
    }
}
