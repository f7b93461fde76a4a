package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * A Measurement Generator for Insertion Loss measurements.
 */
public class InsertionLossMeasurementGenerator extends MeasurementGenerator
{
   private Random rand = new Random();
   /**
    * 1 means calibrated, 0 uncalibrated; -1 makes each payload pick 0 or 1 at random.
    */
   private int calibratedState = 1;

   protected Measurement unpack(DataInput dataInput) throws IOException
   {
      return TwoPortInsertionLossMeasurement.unpack(dataInput);
   }


   /**
    * Writes 256 fake trace points with a peak around point 175, followed by
    * trailer values including the calibration state.
    * 
    * @param dataOutput
    * @throws IOException
    */
   protected void writePayload(DataOutput dataOutput) throws IOException
   {
      int numFakeDataPoints = 256;
      int value;
      long sum = 0;
      for (int i = 0; i < numFakeDataPoints; i++)
      {
         // Points 151 to 174 rise by 2000 each and 175 to 199 fall, giving a peak near 175 on a
         // baseline of 5000 plus i*10 with noise.
         if (i > 150 && i < 175)
            value = 5000 + ((i-150) * 2000) + nextInt(2000);
         else if (i >= 175 && i < 200)
            value = 5000 + ((200-i) * 2000) + nextInt(2000);
         else
            value = 5000 + (i*10) + nextInt(1000);
         dataOutput.writeInt(value);
         sum += value;
      }
      
      // The average loss, the calibration state (random when -1), the calibration measurement
      // mode, the start and stop frequency of the settings in kHz, fixed values, the averaging
      // and number of averages of the settings, fixed values, and the climbing average count.
      dataOutput.writeInt((int) (sum / numFakeDataPoints));
      if (calibratedState == -1)
         dataOutput.writeInt(rand.nextInt() & 1);
      else
         dataOutput.writeInt(calibratedState);
      dataOutput.writeInt(1);
      TwoPortInsertionLossMeasurementSettings settings = TwoPortInsertionLossMeasurementSettings.instance();
      int averaging = settings.getAveraging().intValue();
      int numAverages = settings.getNumAverages().intValue();
      dataOutput.writeInt((int) (settings.getStartFrequency().longValue() / 1000));
      dataOutput.writeInt((int) (settings.getStopFrequency().longValue() / 1000));
      dataOutput.writeInt(4);
      dataOutput.writeInt(5);
      dataOutput.writeInt(averaging);
      dataOutput.writeInt(numAverages);
      dataOutput.writeInt(8);
      dataOutput.writeInt(9);
      dataOutput.writeInt(nextAverageCount(averaging, numAverages));
   }


   /**
    * Random value reduced modulo the given modulus.
    */
   private int nextInt(int modulus)
   {
      // Math.abs of Integer.MIN_VALUE stays negative, so the result can be negative in that one
      // case.
      return Math.abs(rand.nextInt()) % modulus;
   }


   public void setCalibrated()
   {
      calibratedState = 1;
   }


   public void setUncalibrated()
   {
      calibratedState = 0;
   }
   
   
   public void setCommandChannelEmulator(CommandChannelEmulator ccEmulator)
   {
      // A set of antInsLoss with mode 9 in the emulator marks later payloads as uncalibrated.
      Command c = Command.makeSetCommand("antInsLoss");
      c.addProperty("mode", 9L);
      ccEmulator.addListener(c, new UncalibratedListener());
   }

   
   
   private class UncalibratedListener implements CommandChannelEmulator.EmulatorCommandListener
   {
      public Command processCommand(Command c)
      {
         setUncalibrated();
         // No reply command is returned for the handled command.
         return null;
      }
      
   }
}
