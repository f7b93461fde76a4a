package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Emulator source that writes a DTF payload in the same field order
 * DistanceToFaultMeasurement.unpack reads it.
 */
public class DistanceToFaultMeasurementGenerator extends MeasurementGenerator
{
    private Random rand = new Random();

    /** Metres per second. */
    static final double SPEED_OF_LIGHT = 299792458.0;

    private CommandChannelEmulator emulator;

    /** -1 is indeterminate, 0 is not calibrated, 1 is calibrated */
    private int calibratedState = 1;

    public DistanceToFaultMeasurementGenerator()
    {
        super();
    }

    protected Measurement unpack(DataInput dataInput)
    throws IOException
    {
        return DistanceToFaultMeasurement.unpack(dataInput);
    }

    /**
     * Writes one int per reading, in readings-array order; any value added or removed here shifts
     * every later field.
     */
    protected void writePayload(DataOutput dataOutput)
    throws IOException
    {
        DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
        long start = settings.getStartFreq().longValue();
        long stop = settings.getStopFreq().longValue();
        long distance = settings.getDistance().longValue();
        int velocity = settings.getCableVelocity().intValue();
        int distFreqMode = settings.getDistFreqMode().intValue();

        // In frequency mode the distance measured follows from the frequency span, in distance
        // mode the span from the distance entered.
        long calcDist = distance;
        long calcStop = stop;
        if (distFreqMode == DtfMeasurementSettings.FREQUENCY_MODE && stop > start)
            calcDist = distanceForSpan(stop - start, velocity);
        else if (distFreqMode == DtfMeasurementSettings.DISTANCE_MODE)
            calcStop = start + spanForDistance(distance, velocity);
        if (emulator != null)
        {
            // the instrument keeps what it worked out, so reading the settings back gets it
            Command calculated = Command.makeSetCommand(DtfMeasurementSettings.TOPIC_DTF);
            calculated.addProperty("calcDist", calcDist);
            calculated.addProperty("calcStart", start / 1000);
            calculated.addProperty("calcStop", calcStop / 1000);
            emulator.process(calculated);
        }

        // trace
        createTraceData(dataOutput);

        writeCalibration(dataOutput);

        // mode 
        dataOutput.writeInt(1);

        dataOutput.writeInt((int) distance);
        dataOutput.writeInt(settings.getCableAttenuation().intValue());
        dataOutput.writeInt(velocity);

        // average type
        dataOutput.writeInt(settings.getAveraging().intValue());

        // number of averages
        dataOutput.writeInt(settings.getNumAverages().intValue());

        dataOutput.writeInt(settings.getInterferenceMode().intValue());
        // start and stop frequency (kHz), dist/freq mode, calc distance, calc start and stop
        // frequency, display distance
        dataOutput.writeInt((int) (start / 1000));
        dataOutput.writeInt((int) (stop / 1000));
        dataOutput.writeInt(distFreqMode);
        dataOutput.writeInt((int) calcDist);
        dataOutput.writeInt((int) (start / 1000));
        dataOutput.writeInt((int) (calcStop / 1000));
        dataOutput.writeInt(settings.getDistanceWindowLength().intValue());
        // average count
        dataOutput.writeInt(nextAverageCount(settings.getAveraging().intValue(), settings.getNumAverages().intValue()));
    }

    /**
     * The distance (hundredths of a metre) the trace spans: its points are c * v / (2 * span)
     * apart, v the velocity factor (velocity in hundredths of a percent).
     */
    static long distanceForSpan(long spanHz, int velocity)
    {
        return Math.round((DistanceToFaultMeasurement.TRACE_LENGTH - 1) * SPEED_OF_LIGHT * velocity / 10000.0
                          / (2.0 * spanHz) * 100);
    }

    /** The frequency span (Hz) for a trace spanning the distance (hundredths of a metre). */
    static long spanForDistance(long distance, int velocity)
    {
        return Math.round((DistanceToFaultMeasurement.TRACE_LENGTH - 1) * SPEED_OF_LIGHT * velocity / 10000.0
                          / (2.0 * distance / 100));
    }

    void createTraceData(DataOutput dataOutput)
    throws IOException
    {
        int value;

        // Writes TRACE_LENGTH values on a gentle downward slope, with four V-shaped dips centred
        // at 60, 110, 160 and 210 that stand in for faults; for example at i=115 the value is
        // 50000-5*4000 plus up to 1999 of noise, giving 30000 to 31999.
        for(int i=0; i<DistanceToFaultMeasurement.TRACE_LENGTH; i++)
        {
            if (i > 50 && i < 60)
            {
                value = 50000 - ((i - 50) * 1200) + (nextInt(2000));
            }
            else if (i >= 60 && i < 70)
            {
                value = 50000 - ((70 - i) * 1200) + (nextInt(2000));
            }
            else if (i > 100 && i < 110)
            {
                value = 50000 - ((i - 100) * 4000) + (nextInt(2000));
            }
            else if (i >= 110 && i < 120)
            {
                value = 50000 - ((120 - i) * 4000) + (nextInt(2000));
            }
            else if (i > 150 && i < 160)
            {
                value = 50000 - ((i - 150) * 1200) + (nextInt(2000));
            }
            else if (i >= 160 && i < 170)
            {
                value = 50000 - ((170 - i) * 1200) + (nextInt(2000));
            }
            else if (i > 200 && i < 210)
            {
                value = 50000 - ((i - 200) * 1000) + (nextInt(2000));
            }
            else if (i >= 210 && i < 220)
            {
                value = 50000 - ((220 - i) * 1000) + (nextInt(2000));
            }
            else
            {
                value = 50000 - (10 * i) + (nextInt(1000));
            }

            dataOutput.writeInt(value);
        }
    }

    void writeCalibration(DataOutput dataOutput)
    throws IOException
    {
        if (calibratedState == -1)
        {
            // Indeterminate state picks 0 or 1 at random for each payload.
            dataOutput.writeInt(rand.nextInt() & 1);
        }
        else
        {
            dataOutput.writeInt(calibratedState);
        }
    }

    int nextInt(int range)
    {
        // If nextInt() returns Integer.MIN_VALUE, Math.abs leaves it negative, so in that one case
        // the result is negative.
        return Math.abs(rand.nextInt()) % range;
    }

    public void setCalibrated()
    {
        calibratedState = 1;
    }

    public void setUncalibrated()
    {
        calibratedState = 0;
    }

    /**
     * An antDtf set command with mode 0 switches the emulator to writing uncalibrated results.
     */
    public void setCommandChannelEmulator(CommandChannelEmulator emulator)
    {
        this.emulator = emulator;

        // configure an uncalibrated state listener
        Command cmd = Command.makeSetCommand("antDtf");
        cmd.addProperty("mode", 0L);

        emulator.addListener(cmd, new UncalibratedListener());
    }

    private class UncalibratedListener
    implements CommandChannelEmulator.EmulatorCommandListener
    {
        public Command processCommand(Command command)
        {
            setUncalibrated();
            return null;
        }
    }

}
