/*
 * Builds the single shared set of channel scanner settings: actuators for display, scan, averaging
 * and detector values. Each is registered with the base settings under either the measurement
 * topic or the display topic. The constructor adds the actuators, sets validators, increments and
 * defaults, and then wires listeners. These make a change of units, channel standard, scale
 * division, measurement bandwidth or time update the dependent actuators, before a final refresh.
 * instance creates the object on first use, and clearInstance drops it so the next call builds a
 * fresh one.
 */
package britevan.measurement;

import britevan.gui.spectrum.ChannelScannerFormat;
import britevan.gui.spectrum.ChannelScannerFormats;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandNotFoundException;
import britevan.util.chanstd.BandSelector;

import java.util.Vector;

public class ChannelScannerMeasurementSettings extends MeasurementSettings 
{
	private static final Logger logger = LogManager.getLogger(ChannelScannerMeasurementSettings.class);

    public static final String TOPIC_CHANNELSCANNER = "chScan";
    
    static final String DISPLAY_TOPIC = "display.chScan";

    static final int LEVEL_DBM_UNIT = 0;
    static final int LEVEL_WATTS_UNIT = 1;
    
    public static final String KEY_CHANNELSCANNER_LEVELUNITS          =       "levelUnits";
    public static final String KEY_CHANNELSCANNER_SCANMODE            =       "scanType";
    public static final String KEY_CHANNELSCANNER_STEP_SIZE           =       "chStep";
    public static final String KEY_CHANNELSCANNER_START_CF            =       "startCf";
    public static final String KEY_CHANNELSCANNER_MEASBW              =       "chanWidth";
    public static final String KEY_CHANNELSCANNER_CUST_MEASBW         =       "custChanWidth";
    public static final String KEY_CHANNELSCANNER_FREQLIST            =       "chFreqList";
    public static final String KEY_CHANNELSCANNER_RANGECOUNT          =       "rangeCount";
    public static final String KEY_CHANNELSCANNER_MEASTIME            =       "measTime";
    public static final String KEY_CHANNELSCANNER_CUST_MEASTIME       =       "custMeasTime";
    public static final String KEY_CHANNELSCANNER_DISPVALUE           =       "dispValue";
    public static final String KEY_CHANNELSCANNER_CHANSTD             =       "chanScanChanStd";
    public static final String KEY_CHANNELSCANNER_UNITS               =       "csUnits";
    
    /**
     * Created lazily by instance and reset by clearInstance; every caller between those two points
     * shares this one object.
     */
    private static ChannelScannerMeasurementSettings instance = null;
    
    /**
     * Default scale division is 15000, and the reference level step is kept at a tenth of it.
     */
    private ScaleDivActuator scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC, 15000);
    private LongActuator refLevel = LongActuator.createRefLevelActuator(DISPLAY_TOPIC, 20000, "dBm", -100000, 100000, scaleDiv);
    private ListActuator dBmWattsUnits = new ListActuator(DISPLAY_TOPIC, KEY_CHANNELSCANNER_LEVELUNITS, Text.Units, new Value[] {
    													Value.createValue(Text.dBm, LEVEL_DBM_UNIT),
    													Value.createValue(Text.Watts, LEVEL_WATTS_UNIT)}
													); 
    /**
     * Field initializers run in text order, so gsmFormat must stay above custMeasBW and
     * custMeasTime, which take their defaults from its bandwidth and time interval. Placed below
     * them, it would still be null when they are built.
     */
    private ChannelScannerFormat gsmFormat = new ChannelScannerFormats().getFormatByName("GSM");
    private FrequencyActuator measBW = FrequencyActuator.createHectohertz(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_MEASBW, Text.Meas_BW);
    private LongActuator custMeasBW = new LongActuator(DISPLAY_TOPIC, KEY_CHANNELSCANNER_CUST_MEASBW, "", gsmFormat.getBandwidth());
    

    private LongActuator measTime = new LongActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_MEASTIME, Text.Meas_Time, FactorConversion.createFixedPoint("ms", 1000));
    private LongActuator custMeasTime = new LongActuator(DISPLAY_TOPIC, KEY_CHANNELSCANNER_CUST_MEASTIME, "", gsmFormat.getTimeInterval());
   
    /**
     * Value 1 selects channel units; configStartFreqAndStepSize checks for exactly that value.
     */
    private ListActuator freqChanUnits = new ListActuator(DISPLAY_TOPIC, KEY_CHANNELSCANNER_UNITS, Text.CS_Units, new Value[] {
    													Value.createValue("Freq", 0),
    													Value.createValue("Chan", 1)}
													);
    private ListActuator chanStd = DisplayGlobalMeasurementSettings.createChanStd(DISPLAY_TOPIC, KEY_CHANNELSCANNER_CHANSTD, Text.CS_Chan_Std);
    /**
     * Values are the measurement's scan-type constants, so the generator compares getScanMode
     * directly against SCANTYPE_LIST.
     */
    private ListActuator scanMode = new ListActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_SCANMODE, Text.Scan_Mode, 
    													new Value[] { Value.createValue(Text.List, ChannelScannerMeasurement.SCANTYPE_LIST), 
    																  Value.createValue(Text.Range, ChannelScannerMeasurement.SCANTYPE_RANGE) }
														);
    private FrequencyActuator startFreq = new FrequencyActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_START_CF, Text.Start_Freq);
    private FrequencyActuator stepSize = FrequencyActuator.createHectohertz(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_STEP_SIZE, Text.CS_Step_Size);
    /**
     * Default of 3 channels; the constructor restricts the value to 1..20.
     */
    private LongActuator numChans = new LongActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_RANGECOUNT, Text.Num_Chans, 3L);
    /**
     * Space-separated list frequencies, which the generator parses as integers.
     */
    private StringActuator channelList = StringActuator.makeStringActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_FREQLIST, "" ,"");
    
    private LongActuator rfInLoss = LongActuator.createLoss(TOPIC_CHANNELSCANNER, "atten", Text.RF_IN_Loss, 0);
    private ListActuator averaging = ListActuator.createStandardAveraging(TOPIC_CHANNELSCANNER);
    private LongActuator numAverages = LongActuator.createNumAverages(TOPIC_CHANNELSCANNER, 100);
    private ListActuator dispValue = new ListActuator(DISPLAY_TOPIC, KEY_CHANNELSCANNER_DISPVALUE, Text.Disp_Value, new Value[] {
    													Value.createValue(Text.Off, 0),
    													Value.createValue(Text.Freq, 1),
    													Value.createValue(Text.Pwr, 2)}
													);
    private ListActuator powerDetector = ListActuator.createPowerDetector(TOPIC_CHANNELSCANNER);
    private ListActuator formatType = ListActuator.createFormatType(DISPLAY_TOPIC);
    /**
     * Choices come from loadFormatList, one entry per format that ChannelScannerFormats returns.
     */
    private ListActuator formatList = ListActuator.createFormatList(DISPLAY_TOPIC, loadFormatList());
    private ListActuator sensitivity = ListActuator.createSensitivity(TOPIC_CHANNELSCANNER);
    private ListActuator rangeHold = ListActuator.createRangeHold(TOPIC_CHANNELSCANNER);
    private final LongActuator rangeUpDown = new LongActuator(TOPIC_CHANNELSCANNER, "rangeUpDown", "RangeUpDown");
    private LongActuator chanCfOffset = new LongActuator(TOPIC_CHANNELSCANNER, "chanCfOffset", "Channel CF Offset");
    private ListActuator noiseCorrection = ListActuator.createNoiseCorrection(TOPIC_CHANNELSCANNER);

    private ChannelScannerMeasurementSettings() 
    {
        super (TOPIC_CHANNELSCANNER) ;

        ///////////
        // add actuators to measurement settings
        ///////////
        
        // display settings
        add(scaleDiv); 
        add(refLevel); 
        add(dBmWattsUnits);
        add(noiseCorrection);
 
        // channel scanner settings
        add(measBW); 
        add(measTime);
        add(freqChanUnits);
        add(chanStd);
        add(scanMode);
        add(startFreq);
        add(stepSize); 
        add(numChans); 
        add(channelList); 
        add(rfInLoss);
        add(averaging);
        add(numAverages);
        add(dispValue);
        
        // channel scanner: detector settings
        add(formatType);
        add(formatList);
        add(sensitivity);
        add(powerDetector);
        add(rangeHold);
        add(rangeUpDown);
        add(chanCfOffset);
        
        add(custMeasBW);
        add(custMeasTime);
        
        // Passes rfInLoss to makeStashedLossActuatorSet together with the global input-loss toggle
        // and stash actuators from DisplayGlobalMeasurementSettings.
        makeStashedLossActuatorSet(DisplayGlobalMeasurementSettings.instance().getInLossToggle(), rfInLoss,
        						   DisplayGlobalMeasurementSettings.instance().getStashingInLoss());

        
        ///////////
        // set defaults for actuators
        ///////////
        
        // display settings
        sensitivity.setValue(1);

        
        // channel scanner settings
        
        //////
        // -- ref level --
        //////
        refLevel.setUnitsFactory(new DbmUnitsFactory());
        // The initial step is a tenth of the scale division, e.g. 15000 gives 1500.
        refLevel.setIncrement(scaleDiv.intValue()/10);
        
        //////
        // -- meas BW --
        //////
        measBW.setValidator(new RangeValidator(0L, Integer.MAX_VALUE));
        // Bandwidth accepts 0 to Integer.MAX_VALUE, in steps of 1000.
        measBW.setIncrement(1000);
              
        
        //////
        // -- dBm/watts --
        //////
        addDBmWattsUnitsValueListeners();
        
        //////
        // -- numChans --
        //////
        numChans.setValidator(new RangeValidator(1L, 20L));
        
        //////
        // -- meas time --
        //////
        configureMeasTimeActuator(measTime);
        
        
        //////
        // -- start freq --
        //////
        startFreq.setValidator(new RangeValidator(10000000L, 2500000000L));
        // Values received for startFreq go through the conversion class at the end of this file,
        // which adds the current channel CF offset.
        startFreq.setWebPlugConversion(new HectohertzWithOffsetConversion(this, startFreq));
        
        
        //////
        // -- step size --
        //////
        stepSize.setIncrement(1000);
        // Step size must lie in 100..2000000000, moving by 1000 per increment.
        stepSize.setValidator(new RangeValidator(100L, 2000000000L));
                
        
        //////
        // -- add listeners --
        //////
        
        freqChanUnits.addValueListener(new ValueListener()
		{
            public void valueChanged(ValueInterface change)
            {
                configStartFreqAndStepSize(); 
            }
		});
        
        chanStd.addValueListener(new ValueListener()
		{
            public void valueChanged(ValueInterface change)
            {
            	try
				{
					// The band's channel offset is sent before start and step are reconfigured, so
					// the offset is current when they are set up. If the index names no band, the
					// error is logged and both steps are skipped, leaving the previous offset and
					// configuration in place.
					chanCfOffset.send(Band.getBandByIndex(change.intValue()).getChannelOffset());
	            	configStartFreqAndStepSize();
				}
            	catch (BandNotFoundException e)
				{
            		logger.error("Could not find band for index: " + change.intValue());
				}
            }
		});
        
        // this listener keeps the refLevel step in sync with the scale-div
        scaleDiv.addValueListener(new ValueListener()
		{
            public void valueChanged(ValueInterface change)
            {
            	refLevel.setIncrement(scaleDiv.intValue()/10);
            }
		});
        
        // Both measBW and measTime get a listener built by ACPMeasurementSettings, paired with
        // their custom actuator and with formatType.
        measBW.addValueListener(ACPMeasurementSettings.createCustomUpdaterValueListener
                                                     (custMeasBW, formatType));
                                                      
        measTime.addValueListener(ACPMeasurementSettings.createCustomUpdaterValueListener
                                                              (custMeasTime, formatType));
        // Runs only after every actuator has been added and every listener attached.
        refresh(); 
        
    }

    private void configureMeasTimeActuator(LongActuator measTime)
	{
		// The lower bound equals one increment, 1000.
		measTime.setValidator(new RangeValidator( 1000L,  Integer.MAX_VALUE));
        measTime.setIncrement(1000);
        measTime.setPalette(Palette.createUnsignedDecimal());
	}

    private void configStartFreqAndStepSize()
    {
        // Switches start and step between channel entry and frequency entry. In channel units,
        // start moves by the current band's channel width (cast to int) and step size counts
        // channels in the band chosen by chanStd. Otherwise both work in frequency, with start
        // moving by 1000.
        BandSelector bandSelector = getBandSelector();
        // 1 = channel units selected
        if (freqChanUnits.intValue() == 1)
        {
            startFreq.configureForChannels(Text.Start_Chan,
                                           bandSelector,
                                           Value.createValue("", 1));
            startFreq.setIncrement((int)Band.getCurrentBandChannelWidth(getBandSelector()));
            stepSize.configureForChannelCount(Text.CS_Step_Size, bandSelector);
        }
        else
        {
        	startFreq.configureForFreq(Text.Start_Freq);
        	startFreq.setIncrement(1000);
        	stepSize.configureForFreq(Text.CS_Step_Size);
                  
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////

    public BandSelector getBandSelector()
    {
        // A selector is built from chanStd on each call, so it follows the current channel
        // standard.
        return BandSelector.getCustomBandSelector(chanStd);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    private void addDBmWattsUnitsValueListeners() {
    	  // set dBm or watts conversion on change of units combo box
    	dBmWattsUnits.addValueListener(new ValueListener()
		{
            public void valueChanged(ValueInterface change)
            {
            	// Any value other than the watts entry falls back to the dBm conversion.
            	if (change.intValue() == LEVEL_WATTS_UNIT) {
            		refLevel.setConversion( DbmUnitsFactory.getWattsConversion() );
            	}
            	else {					// assume dBm
            		refLevel.setConversion( DbmUnitsFactory.getDbmConversion() );
            	}
            	
            	// re-send the value using new units
            	refLevel.setValue(refLevel.intValue()); 
                     
            }
		});

    }

    
    ///////////////////////////////////////////////////////////////////////////
    
    public static ChannelScannerMeasurementSettings instance() {
        // The first call runs the full constructor, registering all actuators and listeners; later
        // calls return the same object until clearInstance.
        if (instance == null) {
            instance = new ChannelScannerMeasurementSettings();
        }
        return instance;
    }
    

    public static void clearInstance() {
        // The next instance() call rebuilds every actuator from its defaults.
        instance = null;
    }

    
    public LongActuator getScaleDiv() {
		return scaleDiv;
	}

	public LongActuator getRefLevel() {
		return refLevel;
	}

	public ListActuator getdBmWattsUnits() {
		return dBmWattsUnits;
	}

	public LongActuator getNumChans() {
		return numChans;
	}

	public StringActuator getChannelList() {
		return channelList;
	}

	public LongActuator getNumAverages() {
		return numAverages;
	}

	public LongActuator getMeasBW() {
		return measBW;
	}

	public LongActuator getMeasTime() {
		return measTime;
	}

	public ListActuator getFreqChanUnits() {
		return freqChanUnits;
	}

	public ListActuator getChanStd() {
		return chanStd;
	}

	public ListActuator getScanMode() {
		return scanMode;
	}

	public FrequencyActuator getStartFreq() {
		return startFreq;
	}

	public FrequencyActuator getStepSize() {
		return stepSize;
	}

	/** The last frequency of a range scan: a step above the start for each channel after the first. */
	public LongActuator getStopFreq() {
		// Built fresh on each call with an empty topic and name, so it is a snapshot that does not
		// follow later changes. Example: start 900000000, step 200000 and 3 channels give
		// 900400000.
		return new LongActuator("", "", Text.Stop_Freq, startFreq.longValue() + stepSize.longValue() * (numChans.longValue() - 1));
	}

	public LongActuator getRfInLoss() {
		return rfInLoss;
	}

	public ListActuator getAveraging() {
		return averaging;
	}

	public ListActuator getDispValue() {
		return dispValue;
	}

	public ListActuator getFormatType() {
		return formatType;
	}

	public ListActuator getFormatList() {
		return formatList;
	}

	public ListActuator getSensitivity() {
		return sensitivity;
	}

	public ListActuator getPowerDetector() {
		return powerDetector;
	}

	public ListActuator getRangeHold() {
		return rangeHold;
	}


	public LongActuator getRangeUpDown() {
		return rangeUpDown;
	}

	public LongActuator getChanCfOffset() {
		return chanCfOffset;
	}

    
    // Private methods
    private static Value[] loadFormatList() {
    	Vector theList = new ChannelScannerFormats().getFormats();
    	Value[] returnList = new Value[theList.size()];
    	// Fills an array sized to the Vector; copyInto throws ArrayStoreException if an element is
    	// not a Value.
    	theList.copyInto(returnList);
    	return returnList;
    }

	public Actuator getCustMeasBW() {
		return custMeasBW;
	}

	public Actuator getCustMeasTime() {
		return custMeasTime;
	}

    public ListActuator getNoiseCorrection()
    {
        return noiseCorrection;
    }
    
    // converts received hectohertz values and adds the current channel CF offset
    private static class HectohertzWithOffsetConversion extends WebplugConversions.LongConversion
    {
		/**
		 * Kept so that receiveValue reads the offset current at each receive, not the one present
		 * at construction.
		 */
		private final ChannelScannerMeasurementSettings settings;

    	public HectohertzWithOffsetConversion(ChannelScannerMeasurementSettings settings, LongActuator actuator)
		{
    		super(actuator, actuator.getTopic(), actuator.getPropertyName(), 100);
    		this.settings = settings;
		}
    	
    	protected long receiveValue(long value)
    	{
    		// Example: a base result of 900000000 with an offset of 0 stays 900000000, and with an
    		// offset of 5000 it becomes 900005000.
    		return super.receiveValue(value) + settings.chanCfOffset.longValue();
    	}
    }
    
}
