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
        // trace
        createTraceData(dataOutput);

        getCallibration(dataOutput);

        // mode 
        dataOutput.writeInt(1);

        // distance 
        dataOutput.writeInt(23470);

        // attenuation 
        dataOutput.writeInt(30);

        // velocity
        dataOutput.writeInt(8990);

        // average type
        dataOutput.writeInt(0);

        // number of averages
        dataOutput.writeInt(6);

        // interference rejection
        dataOutput.writeInt(9);
                                        
        // The remaining fields are, in order: start and stop frequency, dist/freq mode, calc
        // distance, calc start and stop frequency, display distance and average count.
        dataOutput.writeInt(1850000);
        dataOutput.writeInt(1990000);
        dataOutput.writeInt(0);
        dataOutput.writeInt(12768);
        dataOutput.writeInt(375000);
        dataOutput.writeInt(2360000);
        dataOutput.writeInt(22);
        dataOutput.writeInt(11);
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

    void getCallibration(DataOutput dataOutput)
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
     * An antDtf set command with mode 6 switches the emulator to writing uncalibrated results.
     */
    public void setCommandChannelEmulator(CommandChannelEmulator emulator)
    {
        // configure an uncalibrated state listener
        Command cmd = Command.makeSetCommand("antDtf");
        cmd.addProperty("mode", 6L);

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
