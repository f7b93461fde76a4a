/*
 * Holds the GSM measurement's actuators and keeps them consistent with each other and with the
 * shared display settings. The constructor registers every actuator with the base settings group,
 * sets validators and increments, and wires listeners. When the global channel standard or the
 * channel/frequency units change, start, step, stop and decode position are switched between Hz
 * and channel display. Changes to the step size feed the decode position, focus index values are
 * sent on to the decode position, and the dBm/Watts selector and scale division drive the
 * reference level. One shared instance is created lazily by instance() and dropped by
 * clearInstance().
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

/**
 * Settings container for gsm measurement trace items.
 * Many settings include both interface commands and logical values.
 */
public class GsmMeasurementSettings extends MeasurementSettings
{
   /**
    * Null until the first instance() call, and null again after clearInstance(); instance() then
    * builds a new object.
    */
   static private GsmMeasurementSettings instance = null;

   private final static Logger logger = LogManager.getLogger(GsmMeasurementSettings.class);
   
   /** The measurement topic for gsm trace results. */
   public static final String TOPIC_GSM = "gsmAn";
   /** Display topic for gsm display settings. */
   static final String DISPLAY_TOPIC = "display." + TOPIC_GSM;
   

   /**
    * These are the list values of dBmWattsUnits; its listener compares the selection against
    * LEVEL_WATTS_UNIT.
    */
   public static final int LEVEL_DBM_UNIT = 0;
   public static final int LEVEL_WATTS_UNIT = 1;
   
   
   /**
    * List values of scanMode, in the order Range, Auto, List.
    */
   public static final int SCANTYPE_RANGE = 0;
   public static final int SCANTYPE_AUTO = 1;
   public static final int SCANTYPE_LIST = 2;
   
   
   /**
    * Also reused as the Off/On values of powerLimitsEnabled.
    */
   public static final int VALUE_GSM_DISPVALUE_OFF = 0;
   public static final int VALUE_GSM_DISPVALUE_PWR = 1;

   public static final int VALUE_GSM_ORDER_PWR = 0;
   public static final int VALUE_GSM_ORDER_FREQ = 1;
   
   public static final int VALUE_GSM_BAR_TOP_OFF = 0;
   public static final int VALUE_GSM_BAR_TOP_PWR = 1;

   public static final int VALUE_GSM_MID_BAR_OFF = 0;
   public static final int VALUE_GSM_MID_BAR_BSIC = 1;

   public static final int VALUE_GSM_BAR_UNITS_DBM = 0;
   public static final int VALUE_GSM_BAR_UNITS_WATTS = 1;



   /** Constant for setting scan mode to range, auto, or list */
   public static final String KEY_GSM_SCANMODE = "scanType";

   /**
    * Keys under TOPIC_GSM for the start, step and stop frequency actuators.
    */
   public static final String KEY_GSM_START_CF = "startCf";
   public static final String KEY_GSM_STEP_SIZE = "chStep";
   public static final String KEY_GSM_STOP_CF = "stopCf";

   public static final String KEY_GSM_DECODE_CF = "decodeCf";
   
   /** constant for the number of bars on the display in autoscan. */
   public static final String KEY_GSM_AUTO_CH_COUNT = "autoChCount";
   
   /** For List scan-mode the list of frequencies. */
   public static final String KEY_GSM_FREQLIST = "chFreqList";

   
   public static final String KEY_GSM_AVG_TYPE = "avgType";
   public static final String KEY_GSM_NUM_AVG = "numAvg";
   public static final String KEY_GSM_LEVELUNITS = "levelUnits";
   
   /** Constant for channel width */
   public static final String KEY_GSM_MEASBW = "chanWidth";
   /** Constant for custom channel width */
   public static final String KEY_GSM_CUST_MEASBW = "custChanWidth";
   
   public static final String KEY_GSM_UNITS = "gsmUnits";
   public static final String KEY_GSM_DISPVALUE = "dispValue";
   public static final String KEY_GSM_HIGH_LIMIT = "highLimit";
   public static final String KEY_GSM_LOW_LIMIT = "lowLimit";
   public static final String KEY_GSM_AUTO_ORDER = "autoOrder";
   public static final String KEY_GSM_BAR_TOP = "barTop";
   public static final String KEY_GSM_MID_BAR = "midBar";
   public static final String KEY_GSM_BAR_UNITS = "barUnits";

	public static final String KEY_GSM_FOCUS_INDEX = "focusIndex";

   /**
    * Each Value pairs a display text with a SCANTYPE constant, so the selected index and int value
    * agree.
    */
   private ListActuator scanMode = 
      new ListActuator(TOPIC_GSM, KEY_GSM_SCANMODE, Text.Scan_Mode, 
            new Value[]{
                  Value.createValue(Text.Range, SCANTYPE_RANGE),
                  Value.createValue(Text.Auto,  SCANTYPE_AUTO),
                  Value.createValue(Text.List,  SCANTYPE_LIST)});


   /**
    * Held in Hz (see the validators set in the constructor) and converted to kilohertz for the web
    * plug; it can be reconfigured to show channels.
    */
   private FrequencyActuator startFreq =
      FrequencyActuator.createKilohertz(TOPIC_GSM,KEY_GSM_START_CF, Text.Start_Freq);
   private FrequencyActuator stepSize = 
      FrequencyActuator.createKilohertz(TOPIC_GSM,KEY_GSM_STEP_SIZE, Text.GSM_Step_Size);
   private FrequencyActuator stopFreq = 
      FrequencyActuator.createKilohertz(TOPIC_GSM,KEY_GSM_STOP_CF, Text.Stop_Freq);

   /**
    * Decode position: written from focusIndex and stepped by the current step size or channel
    * count.
    */
   private FrequencyActuator decodeCf = 
      FrequencyActuator.createKilohertz(TOPIC_GSM, KEY_GSM_DECODE_CF, Text.Position);
   
   /**
    * Starts at 0, but the constructor later sets a validator limited to 1..20.
    */
   private LongActuator autoChCount = 
      new LongActuator(TOPIC_GSM, KEY_GSM_AUTO_CH_COUNT, Text.Auto_Mode_n_Bar_Count, 0L);

   private StringActuator chFreqList = 
      StringActuator.makeStringActuator(TOPIC_GSM, KEY_GSM_FREQLIST, "", "");

   private ListActuator averaging = ListActuator.createStandardAveraging(TOPIC_GSM);
   private LongActuator numAverages = LongActuator.createNumAverages(TOPIC_GSM, 100);

   /**
    * The reference level increment is kept at one tenth of this value, so the default 15000 gives
    * 1500.
    */
   private ScaleDivActuator scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC, 15000);   
   private LongActuator refLevel = LongActuator.createRefLevelActuator(DISPLAY_TOPIC, 20000, "dBm", -100000, 100000,
         scaleDiv);
   private ListActuator dBmWattsUnits = new ListActuator(DISPLAY_TOPIC, KEY_GSM_LEVELUNITS, Text.Units,
         new Value[]{
         Value.createValue(Text.dBm,LEVEL_DBM_UNIT),
         Value.createValue(Text.Watts,LEVEL_WATTS_UNIT)});
   
   /**
    * Shared global display settings; its channel standard and channel/frequency units trigger
    * reconfiguration of the frequency actuators.
    */
   private final DisplayGlobalMeasurementSettings displayGlobalSettings = DisplayGlobalMeasurementSettings.instance();
   
   /**
    * Published under key "atten"; the constructor links it to the global input-loss toggle and
    * stash.
    */
   private final LongActuator rfInLoss = LongActuator.createLoss(TOPIC_GSM, "atten", Text.RF_IN_Loss, 0);

   
   private ListActuator dispValue = new ListActuator(DISPLAY_TOPIC, KEY_GSM_DISPVALUE, Text.Disp_Value, 
         new Value[]{
         Value.createValue(Text.Off,VALUE_GSM_DISPVALUE_OFF),
         Value.createValue(Text.Pwr,VALUE_GSM_DISPVALUE_PWR)});
   
   /**
    * Uses the dispValue constants, so 0 is Off and 1 is On.
    */
   private final ListActuator powerLimitsEnabled = new ListActuator(DISPLAY_TOPIC, "powerLimitsEnabled", Text.Power_n_Limits, 
            new Value[]{Value.createValue(Text.Off,VALUE_GSM_DISPVALUE_OFF), Value.createValue(Text.On,VALUE_GSM_DISPVALUE_PWR)});
   
   /**
    * High and low limits share the range -200000..100000.
    */
   private final LongActuator highLimit = LongActuator.createPower(DISPLAY_TOPIC,KEY_GSM_HIGH_LIMIT,Text.High_Limit,
            new RangeValidator(-200000L,100000L,2), "dBm", 100);

   private final LongActuator lowLimit = LongActuator.createPower(DISPLAY_TOPIC,KEY_GSM_LOW_LIMIT,Text.Low_Limit,
            new RangeValidator(-200000L,100000L,2), "dBm", 100);

   private ListActuator autoOrder = new ListActuator(DISPLAY_TOPIC, KEY_GSM_AUTO_ORDER, Text.Auto_Order, 
         new Value[]{
         Value.createValue(Text.Pwr,VALUE_GSM_ORDER_PWR),
         Value.createValue(Text.Freq,VALUE_GSM_ORDER_FREQ)});
   
   private ListActuator barTop = new ListActuator(DISPLAY_TOPIC, KEY_GSM_BAR_TOP, Text.Bar_Top, 
         new Value[]{
         Value.createValue(Text.Off,VALUE_GSM_BAR_TOP_OFF),
         Value.createValue(Text.Pwr,VALUE_GSM_BAR_TOP_PWR)});
   private ListActuator midBar = new ListActuator(DISPLAY_TOPIC, KEY_GSM_MID_BAR, Text.Mid_dash_Bar, 
         new Value[]{
         Value.createValue(Text.Off,VALUE_GSM_MID_BAR_OFF),
         Value.createValue(Text.BSIC,VALUE_GSM_MID_BAR_BSIC)});
   
   /**
    * Given this settings object; its value changes are forwarded to decodeCf by
    * addListenersForFocusIndex().
    */
   private FocusIndexLongActuator focusIndex = new FocusIndexLongActuator(this, DISPLAY_TOPIC, KEY_GSM_FOCUS_INDEX, Text.Position);

   
   /**
    * Construct with the given topic.
    * Ensure all key instance variables are added to the root single group.
    * @param name
    */
   public GsmMeasurementSettings(String name)
   {
      super(name);
      
      // Each actuator is registered with the base settings group before validators and listeners
      // are set up.
      add(scaleDiv);
      add(refLevel);
      add(dBmWattsUnits);
      add(scanMode);
      add(startFreq);
      add(stepSize);
      add(stopFreq);
      add(decodeCf);
      add(autoChCount);
      add(chFreqList);
      add(rfInLoss);
      add(averaging);
      add(numAverages);
      add(dispValue);
      add(autoOrder);
      add(barTop);
      add(midBar);
      add(powerLimitsEnabled);
      add(highLimit);
      add(lowLimit);
      add(focusIndex);
      // Couples rfInLoss with the global input-loss toggle and its stashing setting.
      makeStashedLossActuatorSet(DisplayGlobalMeasurementSettings.instance().getInLossToggle(), rfInLoss,
            DisplayGlobalMeasurementSettings.instance().getStashingInLoss());

      // The increment is derived from scaleDiv now and again in the scaleDiv listener below.
      refLevel.setUnitsFactory(new DbmUnitsFactory());
      refLevel.setIncrement(scaleDiv.intValue()/10);      

      addDBmWattsUnitsValueListeners();
      
      // Bar count for auto scan mode is limited to 1..20.
      autoChCount.setValidator(new RangeValidator(1,20));
      
      // In Hz this spans 10 MHz to 2.5 GHz; focusIndex uses the same range because its values are
      // sent to decodeCf as frequencies.
      startFreq.setValidator(new RangeValidator(10000000,2500000000L));
      stopFreq.setValidator(new RangeValidator(10000000,2500000000L));
      focusIndex.setValidator(new RangeValidator(10000000,2500000000L));
      
      // Step size steps by 1 kHz within 200 kHz..2 GHz and starts at the 200 kHz minimum. The 2
      // GHz limit still fits the int casts used for increments below.
      stepSize.setIncrement(1000);
      stepSize.setValidator(new RangeValidator(200000,2000000000L));
      stepSize.setValue(200000);
      
      // A new channel standard changes the band selector and channel width, so every frequency
      // actuator is reconfigured.
      displayGlobalSettings.getChanStd().addValueListener(new ValueListener() {
         public void valueChanged(ValueInterface vi)
         {
            configStartFreqAndStepSize();
         }
      });

      // Switching between channel and frequency units changes which configure method each actuator
      // uses.
      displayGlobalSettings.getChanFreqUnits().addValueListener(new ValueListener() {
         public void valueChanged(ValueInterface vi)
         {
            configStartFreqAndStepSize();
         }
      });
      
      // decodeCf's increment or channel adjustment depends on the step size, so it is refreshed on
      // every step change.
      stepSize.addValueListener(new ValueListener() {
         public void valueChanged(ValueInterface vi)
         {
            updateDecodeCf();
         }});

      addListenersForFocusIndex();

      // Keeps the reference level increment at one tenth of the scale division.
      scaleDiv.addValueListener(new ValueListener() {
         public void valueChanged(ValueInterface vi)
         {
            refLevel.setIncrement(scaleDiv.intValue()/10);
         }});

      // Applies the current unit mode once at construction, because the listeners above fire only
      // on later changes.
      configStartFreqAndStepSize();
      refresh();
   }
   
   
   private void addListenersForFocusIndex()
   {
      // Each focus index value is sent to decodeCf as its new value.
      focusIndex.addValueListener(new ValueListener()
      {
         public void valueChanged(ValueInterface valueObject)
         {
            decodeCf.send(valueObject.longValue());
         }
      });
   }

   
   /**
    * Steps decodeCf by the current step size. In channel mode the step is turned into a whole
    * number of channels. For example, a 600000 Hz step on a band whose channel width is 200000 Hz
    * gives 3, and that becomes the channel adjustment. Otherwise the step in Hz is used directly
    * as the increment.
    */
   private void updateDecodeCf()
   {
      BandSelector bandSelector = getBandSelector();
      // 1 selects channel units
      if (displayGlobalSettings.getChanFreqUnits().intValue() == 1)
      {
         // Integer division drops any partial channel, so a step of 1.5 channel widths counts as
         // 1.
         int numChan = (int)(stepSize.longValue()/Band.getCurrentBandChannelWidth(getBandSelector()));
         decodeCf.configureForChannels(Text.Position, bandSelector, Value.createValue("", numChan));
      }
      else 
      {
         decodeCf.configureForFreq(Text.Position);
         decodeCf.setIncrement((int)stepSize.longValue());
      }
   }
   
   
   /**
    * Reconfigures start, step, stop and decode position for the current unit mode and band.
    */
   private void configStartFreqAndStepSize()
   {
      BandSelector bandSelector = getBandSelector();
      // 1 selects channel units
      if (displayGlobalSettings.getChanFreqUnits().intValue() == 1)
      {
         // In channel mode, start and stop move one channel per adjustment, and their Hz increment
         // is one channel width.
         startFreq.configureForChannels(Text.Start_Chan, bandSelector, Value.createValue("", 1));
         startFreq.setIncrement((int)Band.getCurrentBandChannelWidth(bandSelector));
         
         // Must run before the decodeCf line below: it can raise the step to at least one channel
         // width. When it sends a new value, the stepSize listener also runs updateDecodeCf.
         stepSize.configureForChannelCount(Text.GSM_Step_Size, bandSelector);
         
         stopFreq.configureForChannels(Text.Stop_Chan, bandSelector, Value.createValue("", 1));
         stopFreq.setIncrement((int)Band.getCurrentBandChannelWidth(bandSelector));

         // Uses the step size as just adjusted, so decodeCf moves by the current number of
         // channels.
         int numChan = (int)(stepSize.longValue()/Band.getCurrentBandChannelWidth(getBandSelector()));
         decodeCf.configureForChannels(Text.Position, bandSelector, Value.createValue("", numChan));
      }
      else
      {
         // Frequency mode: start and stop step by 1 kHz, and decodeCf steps by the step size in
         // Hz.
         startFreq.configureForFreq(Text.Start_Freq);
         startFreq.setIncrement(1000);
         
         stepSize.configureForFreq(Text.GSM_Step_Size);

         stopFreq.configureForFreq(Text.Stop_Freq);
         stopFreq.setIncrement(1000);

         decodeCf.configureForFreq(Text.Position);
         decodeCf.setIncrement((int)stepSize.longValue());
      }
   }
   
   
   /**
    * Built from the global channel standard on every call, so it always reflects the current
    * standard.
    */
   public BandSelector getBandSelector()
   {
      return BandSelector.getCustomBandSelector(displayGlobalSettings.getChanStd());
   }

   
   private void addDBmWattsUnitsValueListeners()
   {
      dBmWattsUnits.addValueListener(new ValueListener()
      {
         public void valueChanged(ValueInterface vi) {
            // Chooses the Watts or dBm conversion for the reference level from the newly selected
            // unit.
            if(vi.intValue() == LEVEL_WATTS_UNIT)
               refLevel.setConversion(DbmUnitsFactory.getWattsConversion());
            else
               refLevel.setConversion(DbmUnitsFactory.getDbmConversion());
            
            // Sets the reference level to its own current value so it passes through the newly
            // installed conversion.
            refLevel.setValue(refLevel.intValue());
         }});
   }


   /**
    * @return the scaleDiv
    */
   public LongActuator getScaleDiv() 
   {
      return scaleDiv;
   }

   /**
    * @return the refLevel
    */
   public LongActuator getRefLevel() 
   {
      return refLevel;
   }
   
   /**
    * @return the dbm or Watts selector
    */
   public ListActuator getdBmWattsUnits() 
   {
      return dBmWattsUnits;
   }
   
   /**
    * @return the autoChCount
    */
   public LongActuator getAutoChCount() 
   {
      return autoChCount;
   }

   /**
    * @return the chFreqList
    */
   public StringActuator getChannelList() 
   {
      return chFreqList;
   }
   
   /**
    * @return the numAverages
    */
   public LongActuator getNumAverages() 
   {
      return numAverages;
   }
   
   /**
    * @return the scanMode
    */
   public ListActuator getScanMode() 
   {
      return scanMode;
   }
   
   /**
    * @return the startFreq
    */
   public FrequencyActuator getStartFreq() 
   {
      return startFreq;
   }

   /**
    * @return the stepSize
    */
   public FrequencyActuator getStepSize() 
   {
      return stepSize;
   }

   /**
    * @return the stopFreq
    */
   public FrequencyActuator getStopFreq() 
   {
      return stopFreq;
   }

   /**
    * @return the decodeCf
    */
   public FrequencyActuator getDecodeCf() 
   {
      return decodeCf;
   }


   /**
    * @return the averaging
    */
   public ListActuator getAveraging() 
   {
      return averaging;
   }
   
   /**
    * @return the rfInLoss
    */
   public LongActuator getRfInLoss() 
   {
      return rfInLoss;
   }
  
   /**
    * @return the dispValue
    */
   public ListActuator getDispValue() 
   {
      return dispValue;
   }
   
   
   /**
    * @return the autoOrder
    */
   public ListActuator getAutoOrder() 
   {
      return autoOrder;
   }

   /**
    * @return the barTop
    */
   public ListActuator getBarTop() 
   {
      return barTop;
   }

   /**
    * @return the midBar
    */
   public ListActuator getMidBar() 
   {
      return midBar;
   }
   
   
   /**
    * Returned as a plain LongActuator; callers do not see the nested subclass.
    */
   public LongActuator getFocusIndex()
   {
	   return focusIndex;
   }

   /**
    * Return the singleton instance of this class. 
    */
   public static GsmMeasurementSettings instance()
   {
      // Built with TOPIC_GSM as its name on first use.
      if (instance == null)		
         instance = new GsmMeasurementSettings(TOPIC_GSM);
      return instance;
   }

   /** Clear the singleton instance. */
   public static void clearInstance()
   {
      // The next instance() call builds a new object, which registers a fresh set of listeners on
      // the global settings.
      instance = null;
   }
   
   
   public ListActuator getPowerLimitsEnabled()
   {
      return powerLimitsEnabled;
   }
   
   
   public LongActuator getHighLimit()
   {
      return highLimit;
   }
   
   
   public LongActuator getLowLimit()
   {
      return lowLimit;
   }
   
   
   /**
    * A LongActuator whose setValue only validates and stores the value into its value object.
    */
   private static class FocusIndexLongActuator extends LongActuator
   {
      private final GsmMeasurementSettings gsmSettings;
      FocusIndexLongActuator(GsmMeasurementSettings gsmSettings, String defaultTopic, String defaultKey, String label)
      {
         super(defaultTopic, defaultKey, label);
         this.gsmSettings = gsmSettings;
      }

      public void setValue(long valueLong)
      {
         // The validator first maps the input to an allowed value, such as the 10 MHz..2.5 GHz
         // range set in the constructor.
         valueLong = getValidator().validValue(valueLong);
         ValueInterface valueObject = getValueObject();
         valueObject.setValue(valueLong);
         // Hands the updated value object back to the actuator.
         setValueObject(valueObject);
      }
   }
}
