/*
 * Supplies the readings for the GSM screen's metrics area as a three-by-three grid of value
 * sources. Each source pulls its number from the current GsmMeasurement whenever getRawValue is
 * called. All inner readers share three fields: the selected bar index from setMetricsIndex, and
 * the decode center frequency and its source from decodeCfChanged. For non-range scans a reader
 * maps the selected index through that container's xIndexOrig into the measurement arrays, while a
 * range scan reads entry 0. Integer.MIN_VALUE is the result for every case that has no reading.
 */
package britevan.gui.gsm;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.MetricsTable;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.DbmUnitsFactory;
import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.gsm.GsmMeasurement;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Font;

/**
 * The Metrics part of the GSM screen
 */


class GsmMetrics extends BasicMeasurementMetrics
{
    private static final Logger logger = LogManager.getLogger(GsmMetrics.class);
   /**
    * Number formats shared by the readers: dB and degree use fixed decimal places (1 and 2), and
    * the two maximum timeslot power entries format the same raw value once as dBm and once as
    * watts.
    */
   static final NumberFieldStrategy dB = new FixedPointNumberFieldStrategy(1, "dB");
   static final NumberFieldStrategy dBm = new DecibelStrategy(1, true);
   static final NumberFieldStrategy watts = DbmUnitsFactory.getDBToWattStrategy();
   static final NumberFieldStrategy degree = new FixedPointNumberFieldStrategy(2,"°");
   static final NumberFieldStrategy plainNum = new NumberFieldStrategy();
   static final NumberFieldStrategy freq = new FrequencyStrategy();
   static final NumberFieldStrategy freqMilliHertz = FrequencyStrategy.createMillihertzFrequencyStrategy();
   static final FrequencyStrategy freqMaxDec = FrequencyStrategy.createWithMaxDecimalPlaces(3);

   /**
    * Colours used by PowerValueSource.getValueColor: green when the selected container's y value
    * lies inside the limits, red when it lies outside.
    */
   static final Color darkGreen = new Color(  0, 160,   0);
   static final Color darkRed   = new Color(255,  40,  32);


   /**
    * Index of the selected container, where -1 blanks every reader except frequency; it is 0 until
    * setMetricsIndex is first called.
    */
   private int metricsIndex;
   /**
    * decodeCf is shown in place of the measurement's own frequency when decodeCfChangedFromWhom is
    * 1, and while that source is 1 and the scan mode is 0 every power and array reading is
    * blanked.
    */
   private long decodeCf;
   private int decodeCfChangedFromWhom;

   public GsmMetrics()
   {
      // Every metrics table from the superclass gets the same bold 12-point SansSerif font.
      Font font = new Font("SansSerif",Font.BOLD, 12);
      MetricsTable[] metricsTables = getMetricsTables();

      for (int i = 0; i < metricsTables.length; i++)
      {
         metricsTables[i].setMetricsFont(font);
      }

   }


   /**
    * No range check is made here; the readers test the index against the trace length each time
    * they read.
    */
   public void setMetricsIndex(int i)
   {
      metricsIndex = i;
   }


   /**
    * Rows are listed in display order, and each entry pairs a label and a number format with, for
    * array readers, the GsmMeasurement array id it reads.
    */
   protected ValueSource[][] createValueSources()
   {
      return
         new ValueSource[][]
         {
            {
                  new FrequencyValueSource(Text.Freq, freq),
                  new ArrayReadingValueSource(Text.Freq_Err, freqMilliHertz, GsmMeasurement.CHANNEL_FREQ_ERR_ARR),
                  new IntegerValueSource(Text.BSIC, plainNum, GsmMeasurement.BSIC_ARR)
            },
            {
                  new PowerValueSource(Text.Max_TS_Pwr, dBm),
                  new PowerValueSource(Text.Max_TS_Pwr, watts),
                  new ArrayReadingValueSource(Text.Ch_Obw, freqMaxDec, GsmMeasurement.OBW_ARR)
            },
            {
                  new ArrayReadingValueSource(Text.RMS_Ph_Err, degree, GsmMeasurement.RMS_PHASE_ERR_ARR),
                  new ArrayReadingValueSource(Text.Pk_Ph_Err, degree, GsmMeasurement.PEAK_PHASE_ERR_ARR),
                  new ArrayReadingValueSource(Text.IQ_Offset, dB, GsmMeasurement.IQ_OFFSET_ARR)
            }
         };
   }

   protected int getBarLeftMargin()
   {
      return 3;
   }


   protected int getBarRightMargin()
   {
      return 2;
   }

   /**
    * Only stores the values; the readers pick up the new frequency and source on their next
    * getRawValue call.
    */
   public void decodeCfChanged(int decodeCfChangedFromWhom, long decodeCf)
   {
      this.decodeCfChangedFromWhom = decodeCfChangedFromWhom;
      this.decodeCf = decodeCf;
   }







   //----------------------------------------------------------------------------
   //  Inner Classes
   //----------------------------------------------------------------------------

   private class PowerValueSource extends ValueSource
   {
      public PowerValueSource(String name, NumberFieldStrategy strategy)
      {
         super(name, strategy, true);
      }


      /**
       * Returns the peak timeslot power for the selected container, checking in order: no
       * selection or no measurement, an index inside the trace length, the source-1 and
       * scan-mode-0 blanking, then the array read. An index outside the trace is logged as a
       * warning, so with a trace length of 5 a metricsIndex of 7 logs and yields no value.
       */
      protected long getRawValue()
      {
         long result;

         if (metricsIndex == -1 || getMeasurement() == null)
         {
            result = Integer.MIN_VALUE;
         }
         else if(metricsIndex >= 0 && metricsIndex < ((GsmMeasurement)getMeasurement()).getTraceLength())
         {
               if (decodeCfChangedFromWhom == 1 && 
                    GsmMeasurementSettings.instance().getScanMode().intValue() == 0)
               {
                  result = Integer.MIN_VALUE;
               }
               else
               {
                  // The container's xIndexOrig maps the displayed position back to the index in
                  // the peak timeslot power array, so the two arrays may be in different orders.
                  // A range scan sets no xIndexOrig; like the other readings it reads entry 0.
                  int xIndexOrig  = ((GsmMeasurement)getMeasurement()).getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_RANGE ? 0
                        : ((GsmMeasurement)getMeasurement()).getXYContainers()[metricsIndex].xIndexOrig;
                  result  = ((GsmMeasurement)getMeasurement()).getPkTsPwrArr()[xIndexOrig];
               }
         }
         else
         {
            logger.warn("ArrayReadingPowerValueSource(): metricsIndex = " + metricsIndex);
            result = Integer.MIN_VALUE;
         }

         return result;
      }


      /**
       * With power limits enabled, an invalid measurement or value shows dark blue; otherwise the
       * selected container's yValue, not the formatted power, is tested against the inclusive
       * low-to-high range. With limits -100 and -20, a yValue of -20 is green and -19 is red. With
       * limits disabled the superclass colour is used.
       */
      public Color getValueColor()
      {
         if (GsmMeasurementSettings.instance().getPowerLimitsEnabled().booleanValue())
         {
            if ( !isMeasurementValid() || !isValueValid())
            {
               return ValueSource.darkBlue;
            }


            int highLimit = GsmMeasurementSettings.instance().getHighLimit().intValue();
            int  lowLimit = GsmMeasurementSettings.instance().getLowLimit().intValue();
            int  yValue = ((GsmMeasurement)getMeasurement()).getXYContainers()[metricsIndex].yValue;

            if (yValue >= lowLimit && yValue <= highLimit)
            {
               return darkGreen;
            }
            else
            {
               return darkRed;
            }
         }
         else
         {
            return super.getValueColor();
         }
      }
   }


   private class IntegerValueSource extends ValueSource
   {
      /**
       * Id of the GsmMeasurement integer array this reader indexes.
       */
      private final int arrayReadingId;


      public IntegerValueSource(String name, NumberFieldStrategy strategy, int theArrayReadingId)
      {
         super(name, strategy, true);

         this.arrayReadingId = theArrayReadingId;
      }

      /**
       * Reads from index 0 when the channel scan type is 0. Otherwise it reads at the selected
       * container's xIndexOrig, and has no value when the index is outside the trace.
       */
      protected long getRawValue()
      {
         // Unlike PowerValueSource, the blanking test comes before the trace-length test, and a
         // range scan reads entry 0 without checking the index at all.
         long result;
         if (metricsIndex == -1 || getMeasurement() == null)
         {
            result = Integer.MIN_VALUE;
         }
         else
         {
            if (decodeCfChangedFromWhom == 1 && 
                 GsmMeasurementSettings.instance().getScanMode().intValue() == 0)
            {
               result = Integer.MIN_VALUE;
            }
            else 
            {  

               // A reading of -1 marks a missing value
               if(((GsmMeasurement)getMeasurement()).getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_RANGE)
               {
                  result = getMeasurement().getIntegerArrayReadingValue(arrayReadingId, 0);
                  if (result == -1) result = Integer.MIN_VALUE;
               } 
               else if (metricsIndex < 0 || metricsIndex >= ((GsmMeasurement)getMeasurement()).getTraceLength())
               {
                  result = Integer.MIN_VALUE;
               }
               else 
               {
                  // The container's xIndexOrig turns the displayed position into the array index,
                  // as for the power reading.
                  result = getMeasurement().getIntegerArrayReadingValue(arrayReadingId, ((GsmMeasurement)getMeasurement()).getXYContainers()[metricsIndex].xIndexOrig);
                  if (result == -1) result = Integer.MIN_VALUE;
               }
            }
         }

         return result;
      }
   }



   private class ArrayReadingValueSource extends ValueSource
   {
      private final int arrayReadingId;


      public ArrayReadingValueSource(String name, NumberFieldStrategy strategy, int theArrayReadingId)
      {
         super(name, strategy, true);

         this.arrayReadingId = theArrayReadingId;
      }

      /**
       * Follows the same selection, blanking and index rules as IntegerValueSource, but a stored
       * -1 is returned unchanged and shown as a number.
       */
      protected long getRawValue()
      {
         long result;
         if (metricsIndex == -1 || getMeasurement() == null)
         {
            result = Integer.MIN_VALUE;
         }
         else
         {
            if (decodeCfChangedFromWhom == 1 && 
                 GsmMeasurementSettings.instance().getScanMode().intValue() == 0)
            {
               result = Integer.MIN_VALUE;
            }
            else 
            {  

               if(((GsmMeasurement)getMeasurement()).getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_RANGE)
               {
                  result = getMeasurement().getIntegerArrayReadingValue(arrayReadingId, 0);
               } 
               else if (metricsIndex < 0 || metricsIndex >= ((GsmMeasurement)getMeasurement()).getTraceLength())
               {
                  result = Integer.MIN_VALUE;
               }
               else 
               {
                  result = getMeasurement().getIntegerArrayReadingValue(arrayReadingId, ((GsmMeasurement)getMeasurement()).getXYContainers()[metricsIndex].xIndexOrig);
               }
            }
         }

         return result;
      }
   }


   private class FrequencyValueSource extends ValueSource
   {
      public FrequencyValueSource(String name, NumberFieldStrategy strategy)
      {
         super(name, strategy, true);
      }


      /**
       * Needs only a measurement, not a selection, so the frequency stays shown while metricsIndex
       * is -1. When the last change came from source 1 the stored decodeCf is returned directly;
       * otherwise the measurement's decode center frequency is multiplied by 1000, and the long
       * literal keeps that product in long arithmetic.
       */
      protected long getRawValue()
      {
         if (getMeasurement() == null)
         {
            return Integer.MIN_VALUE;
         }

         if (decodeCfChangedFromWhom == 1)
         {
            return decodeCf;
         }
         else
         {
            return ((GsmMeasurement)getMeasurement()).getDecodeCentFreq() * 1000L;
         }
      }
   }



}
